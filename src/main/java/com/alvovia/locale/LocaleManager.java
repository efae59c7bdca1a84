package com.alvovia.locale;

import com.alvovia.common.locale.LocaleProvider;
import com.alvovia.common.locale.StringMapper;
import com.alvovia.core.Languages.AppLocale;
import com.alvovia.core.Preferences;
import com.alvovia.crypto.DisplayObject;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.MovieDefinition;
import com.alvovia.locale.LocaleRules.LocaleScope;
import com.alvovia.logging.LogDispatcher;

import java.util.Map;

/**
 * Locale handling: stored locale, localized texts and localized movies. <br>
 * 
 * Frames inside MovieClips<br>
 * if you mark MovieClip with instance name with prefix "loc_" locale will be applied:
 * the child movie is set to the frame that the frame counts map holds for the locale.
 */
public class LocaleManager implements LocaleProvider
{
	private Preferences prefs;

	private LocaleRules rules;

	private StringMapper strings;
	private LocaleProvider defaultInfo;
	private String defaultValue;

	public LocaleManager(Preferences prefs, LocaleRules rules, LocaleProvider defaultInfo, StringMapper strings, String defaultValue)
	{
		super();
		this.prefs = prefs;
		this.rules = rules;
		this.defaultInfo = defaultInfo;
		this.strings = strings;
		this.defaultValue = defaultValue;
	}

	public LocaleRules getLocaleRules()
	{
		return rules;
	}

	public AppLocale getStoredLocale()
	{
		// Null is passed as the fallback, so this returns null when nothing usable is stored.
		return AppLocale.fromCode(prefs.getString("loc_pk_stored_locale", null), null);
	}

	/**
	 * Saves the new locale to the preferences
	 */
	public void setStoredLocale(AppLocale loc)
	{
		// A null locale is ignored, so the stored locale cannot be cleared through this method.
		if (loc != null)
		{
			prefs.putString("loc_pk_stored_locale", loc.getCode());
			prefs.commit();
		}
	}

	public AppLocale resolveLocale(LocaleScope scope)
	{	
		return resolveLocale(scope, null);
	}
	/**
	 * Gets the locale for a resource specific domain
	 *  
	 * @param scope differentiate between Movie-, Ressource-, Promo- Text and ...
	 * @param override optional replacements for the stored or system locale
	 * @return prefered Locale
	 */
	public AppLocale resolveLocale(LocaleScope scope,Map<AppLocale,AppLocale> override)
	{
		// Order is stored locale, then system language, then the override map, then the scope
		// default for unsupported locales.
		AppLocale loc = getStoredLocale();
		
		if (loc == null)
		{	
			loc = AppLocale.fromCode(getLanguage(false), null);
		}		
				
		
		if(override!=null && override.containsKey(loc))
		{
			loc = override.get(loc);
		}
		// The support check runs after the override, so an override target the scope does not
		// support still ends at the scope default.
		if (!rules.isSupported(scope, loc))
		{
			loc = rules.getDefaultLocale(scope);
		}
		return loc;
	}

	/**
	 * @param textsByLocale a HashMap with Text given as String
	 * @return the text for the promo locale
	 */
	public String getPromoText(Map<String, String> textsByLocale)
	{
		return getTextFor(resolveLocale(LocaleScope.PROMO), textsByLocale);
	}

	/**
	 * 
	 * @param loc locale whose lower case code is the key
	 * @param textsByLocale texts keyed by locale code
	 * @return the text for the locale or a fallback text
	 */
	public String getTextFor(AppLocale loc, Map<String, String> textsByLocale)
	{
		// Keys in textsByLocale must be lower case codes; a locale with code "DE" is looked up as
		// "de". loc must not be null.
		return lookupText(loc.getCode().toLowerCase(), textsByLocale);
	}

	/**
	 * Falls back to the promo default locale, the system language and English.
	 * 
	 * @param localeCode
	 * @param textsByLocale
	 * @return
	 */
	private String lookupText(String localeCode, Map<String, String> textsByLocale)
	{
		// The fallback order is requested code, promo default, system language as returned, then
		// "en". Null when none of them is present.
		String localeText = textsByLocale.get(localeCode);
		
		if (localeText == null)
		{
			AppLocale promoDefault = getLocaleRules().getDefaultLocale(LocaleScope.PROMO);
			if (promoDefault != null)
			{
				localeText = textsByLocale.get(promoDefault.getCode().toLowerCase());
			}
			
		}
		
		
		if (localeText == null)
		{
			
			// This key is used as getLanguage() returns it, without lower casing.
			localeText = textsByLocale.get(getLanguage());
		}
		
		return (localeText == null) ? textsByLocale.get("en") : localeText;
	}

	/**
	 * Applies the movie locale to all children (recursively) whose instance name starts with "loc_".
	 */
	public void localizeMovie(MovieClip movie)
	{
		// Recursive, with a frame check, falling back to the movie default locale's frame when a
		// child is too short.
		localizeChildren(movie,
			resolveLocale(LocaleScope.MOVIE),
			true,rules.getFrameCounts(),
			true,rules.getDefaultLocale(LocaleScope.MOVIE));
	}

	/**
	 * Look through all movie children
	 * 
	 * @param movie
	 * @param loc finding the found it inside map and get index (frame number idx)
	 * @param recursive
	 * @param localeFrames
	 * @param checkFrameExists
	 * @param localeForUnexistingFrame
	 */
	private void localizeChildren(MovieClip movie, AppLocale loc, boolean recursive, Map<AppLocale, Integer> localeFrames,boolean checkFrameExists,
		AppLocale localeForUnexistingFrame)
	{
		if (movie != null && loc != null)
		{	
			int frameIdx = 0;
			try {
				// A locale missing from the map unboxes null and throws; the catch keeps frame 0.
				frameIdx = localeFrames.get(loc);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			for (DisplayObject el : movie.getChildren())
			{
				try
				{					
					if (el.getType() == DisplayObject.DisplayType.eInstanceMovie && (el instanceof MovieClip))
					{
						
						MovieClip childMovie = (MovieClip)el;

						// Children without the prefix keep their frame but are still descended
						// into when recursive.
						if (el.getName().startsWith("loc_"))
						{
							int childFrame = frameIdx;
							if (checkFrameExists)
							{
								MovieDefinition definition = childMovie.getDefinition();

								// Example: frameIdx 3 with a frame count of 3 is out of range, so
								// the fallback applies.
								if (definition!=null && childFrame >= definition.getFrameCount())
								{

									// frame not present in this child: use the frame of localeForUnexistingFrame or 0
									childFrame=0;
									if (localeForUnexistingFrame!=null)
									{
										try {
											childFrame = localeFrames.get(localeForUnexistingFrame);	
											// The fallback frame must also exist in this child,
											// otherwise frame 0 is used.
											childFrame = childFrame < definition.getFrameCount() ? childFrame : 0;
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}
									}
								}
							}

							childMovie.gotoAndStop(childFrame);
						}
						if (recursive)
						{
							localizeChildren(childMovie, loc, recursive, localeFrames,
								checkFrameExists, localeForUnexistingFrame);
						}
					}
				}
				catch (Exception e)
				{
					// A failing child is logged and skipped; the remaining siblings are still
					// processed.
					LogDispatcher.getInstance().logError("ex in localizeMovie " + "child:" + el + " movie:"
						+ movie + " locale:" + loc + " recurcive:" + recursive + " localeFrames:"
						+ localeFrames + " checkFrameExists:" + checkFrameExists + " localeForUnexistingFrame:" + localeForUnexistingFrame + " e:" + e,
						e);
					e.printStackTrace();
				
				}
			}
		}
	}
	@Override
	public String getLanguage()
	{
		return defaultInfo.getLanguage();
	}

	@Override
	public String getLanguage(boolean baseLang)
	{
		return defaultInfo.getLanguage(baseLang);
	}

	/**
	 * Maps a string key to the given string resources.
	 *
	 * @param stringKey Common String Name used  HashMaps Key
	 * @return the string, or the default value if the key is missing
	 */
	public String getString(String stringKey)
	{
		String translated = strings.transform(stringKey);
		// A missing key is logged and yields defaultValue, which may itself be null.
		if (translated == null)
			LogDispatcher.getInstance().logWarning("ALocaleUtils missed getString id:" + stringKey);

		return (translated == null) ? defaultValue : translated;
	}

	public String getFormattedString(String stringKey, Object... params)
	{
		String ret = getString(stringKey);

		// This is a reference comparison: only the defaultValue instance is left unformatted. On a
		// format error the unformatted string is returned.
		if(ret!=null && ret!=this.defaultValue)
		{
			try
			{
				ret = String.format(ret, params);
			}
			catch (Exception e)
			{
				LogDispatcher.getInstance().logError("in getString id: " + stringKey + " params:" + params + " e:" + e, e);
			}
		}
		return ret;
	}
}
