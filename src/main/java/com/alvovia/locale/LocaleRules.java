package com.alvovia.locale;

import com.alvovia.core.Languages.AppLocale;

import java.util.Map;

/**
 * LocaleManager.resolveLocale replaces a locale rejected by isSupported with getDefaultLocale for
 * the same scope.
 */
public interface LocaleRules
{
	/**
	 * @return frame index per locale for localized movies
	 */
	public Map<AppLocale, Integer> getFrameCounts();

	public Map<AppLocale, AppLocale> getLocaleOverrides();

	/**
	 * 
	 * @param scope domain the locale is requested for
	 * @param loc requested locale
	 * @return boolean
	 */
	public boolean isSupported(LocaleScope scope, AppLocale loc);

	/**
	 * 
	 * @param scope domain the locale is requested for
	 * @return default AppLocale of the domain
	 */
	public AppLocale getDefaultLocale(LocaleScope scope);

	/**
	 * Domains for which a locale is resolved.
	 */
	public enum LocaleScope
	{
		COMMON, MOVIE, TEXT, RESOURCE, PROMO;
	}
}
