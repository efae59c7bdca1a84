/*
 * Loads, owns and releases the game's shared resources behind one static instance: the UI skin,
 * fonts with per-resolution variants, event sounds, texture atlases, localized strings and the
 * per-scope tables of supported languages. initialize must run first, because it creates the
 * common storage wrapper and then the instance, whose constructor loads the skin, fonts and sounds
 * synchronously. Atlases load in stages: loadSplash blocks on the splash atlas, and
 * updateComponents is polled until the component atlases finish, after which getAtlas, findRegion
 * and loadScreenAssets read from that manager. Sounds are queued by enqueueSound, at most two at a
 * time, and playQueuedSounds plays them no more than ten per second. Each dispose method nulls its
 * manager, so the matching load method can build it again.
 */
package com.dalnetec.finddifferent;

import com.dalnetec.finddifferent.GameConfig.ScreenResolution;
import com.dalnetec.finddifferent.persistence.CommonSTO;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvovia.common.locale.StringMapper;
import com.alvovia.core.Languages.AppLocale;
import com.alvovia.crypto.DefinitionLoader;
import com.alvovia.crypto.DefinitionRegistry;
import com.alvovia.fonts.FontCache;
import com.alvovia.fonts.FontProvider;
import com.alvovia.fonts.FontRegistry;
import com.alvovia.fonts.FontRegistry.FontData;
import com.alvovia.fonts.Pair;
import com.alvovia.resolver.ResolverContext;
import com.alvovia.locale.LocaleRules;
import com.alvovia.locale.StringResources;
import com.alvovia.locale.StringResourcesDeserializer;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.persistent.IStorageObject;
import com.alvovia.persistent.STOWrapper;
import com.alvovia.persistent.Storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameResources implements StringMapper, FontProvider, LocaleRules {
    /**
     * Set only by initialize, so it stays null until then; playSoundSafely checks for that null
     * before using it.
     */
    private static GameResources instance;

    /**
     * Time in milliseconds of the last successful play. It starts at 0, so the first queued sound
     * is never throttled, and it is only read and written while holding the soundQueue lock.
     */
    long lastSoundTime = 0;
    /**
     * FIFO of pending sound requests. enqueueSound and playQueuedSounds both synchronize on this
     * object, so adds and removals from different threads do not interleave.
     */
    private LinkedList<SoundRequest> soundQueue = new LinkedList<>();
    
    /**
     * Created by initialize before the instance exists; enqueueSound reads its sound-on flag
     * whenever checkSoundOn is true.
     */
    public static STOWrapper<CommonSTO> commonStorage;

    private ScreenResolution resolution;

    /**
     * Locale to index, with six entries filled in the constructor; isSupported checks its keys for
     * the COMMON scope.
     */
    public Map<AppLocale, Integer> languageIndexes; 

    /**
     * Returns languageIds, which the constructor sets to the very same map object as
     * languageIndexes, so these indexes are the values returned here.
     */
    @Override
	public Map<AppLocale, Integer> getFrameCounts() {
		return languageIds;
	}

	public Map<AppLocale, Integer> languageIds;
	public Set<AppLocale> textLanguages;
	public Set<AppLocale> resourceLanguages;
	public Set<AppLocale> promoLanguages;
    /**
     * Maps IT, DE, FR and ES to EN and is returned from getLocaleOverrides; EN and RU have no
     * entry.
     */
    public Map<AppLocale, AppLocale> fallbackLanguages;

    @Override
    public AppLocale getDefaultLocale(LocaleScope scopeId) {
        return AppLocale.EN;
    }

    @Override
    public boolean isSupported(LocaleScope scopeId, AppLocale locale) {
        switch (scopeId) {
            case COMMON:
                return getLanguageIndexes().containsKey(locale);
            case MOVIE:
                return getLanguageIds().containsKey(locale);
            case PROMO:
                return getPromoLanguages().contains(locale);
            case TEXT:
                return getTextLanguages().contains(locale);
            case RESOURCE:
                return getResourceLanguages().contains(locale);
            default:
                return false;
        }
    }

    /**
     * Shortcut that honours the player's sound-on setting; it does nothing before initialize has
     * run.
     */
    public static void playSound (GameConfig.GameEvent gameEvent) {
        playSoundSafely(gameEvent, true);
    }

    public Set<AppLocale> getTextLanguages() {
        return textLanguages;
    }

    public Set<AppLocale> getResourceLanguages() {
        return resourceLanguages;
    }

    public Set<AppLocale> getPromoLanguages() {
        return promoLanguages;
    }

    private Gson gson;
    private Map <String, TextureAtlas > loadedAtlases;
    private AssetManager uiAssets;
    private Skin uiSkin;
    

    /**
     * Everything here runs synchronously. The language tables, Gson, the skin, the fonts and the
     * sounds are ready when construction returns, but the splash and component atlases are only
     * described, not loaded.
     */
    private GameResources(ScreenResolution resolution, final FindDifferentGame game) {
    	this.resolution = resolution;
    	
        languageIndexes = new HashMap<>();
        languageIndexes.put(AppLocale.EN, 0);
        languageIndexes.put(AppLocale.RU, 1);
        languageIndexes.put(AppLocale.IT, 2);
        languageIndexes.put(AppLocale.DE, 3);
        languageIndexes.put(AppLocale.FR, 4);
        languageIndexes.put(AppLocale.ES, 5);

        // Alias, not a copy: an entry put into either map is seen through both fields.
        languageIds = languageIndexes;
        
        textLanguages = new HashSet<AppLocale>();
        textLanguages.add(AppLocale.EN);
        textLanguages.add(AppLocale.RU);
        textLanguages.add(AppLocale.IT);
        textLanguages.add(AppLocale.DE);
        textLanguages.add(AppLocale.FR);
        textLanguages.add(AppLocale.ES);

        resourceLanguages = new HashSet<AppLocale>();
        resourceLanguages.add(AppLocale.EN);
        resourceLanguages.add(AppLocale.RU);
        resourceLanguages.add(AppLocale.IT);
        resourceLanguages.add(AppLocale.DE);
        resourceLanguages.add(AppLocale.FR);
        resourceLanguages.add(AppLocale.ES);

        promoLanguages = new HashSet<AppLocale>();
        promoLanguages.add(AppLocale.EN);
        promoLanguages.add(AppLocale.RU);

        fallbackLanguages = new HashMap<AppLocale, AppLocale>();
        fallbackLanguages.put(AppLocale.IT, AppLocale.EN);
        fallbackLanguages.put(AppLocale.DE, AppLocale.EN);
        fallbackLanguages.put(AppLocale.FR, AppLocale.EN);
        fallbackLanguages.put(AppLocale.ES, AppLocale.EN);

        // The custom deserializer is registered so that the fromJson calls in loadStrings build
        // StringResources through it.
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(StringResources.class,
                new StringResourcesDeserializer());
        gson = builder.create();
        
        this.loadedAtlases = new HashMap<String, TextureAtlas >();
        
        // Only FHD_1920x1080 switches to the 1920 skin; every other resolution keeps the 800 one.
        String uiSkinName = "uiskin800";
        
        switch(resolution){
	        case FHD_1920x1080:
	        	uiSkinName = "uiskin1920";
	        	break;
        }

        this.uiAssets = new AssetManager ();
        this.uiAssets.load("data/ui/" + uiSkinName + ".atlas", TextureAtlas.class);
        // finishLoading blocks until the atlas is in the manager, which the Skin built next needs,
        // since it reads the atlas of the same base name from uiAssets.
        this.uiAssets.finishLoading();
        
        uiSkin = new Skin(Gdx.files.internal("data/ui/" + uiSkinName + ".json"),
        		uiAssets.get("data/ui/" + uiSkinName + ".atlas", TextureAtlas.class));
        
        this.resolverContext = new ResolverContext();
	    this.definitionLoader = new DefinitionLoader();
	    this.sounds = new EnumMap<GameConfig.GameEvent, Sound >(GameConfig.GameEvent.class);
	    
	    // The same FHD rule as for the skin. These suffixes build the splash atlas path and both
	    // component atlas names and paths.
	    String atlasSSuffix = "800";
	    String atlasCSuffix = "800";
	    
	    switch(resolution){
	    	case FHD_1920x1080:
	    		atlasSSuffix = "1920";
	    		atlasCSuffix = "1920";
	    		break;
	    }

        this.splashAtlas = new com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas >("data/textures/splash" + atlasSSuffix + ".atlas", TextureAtlas.class);

        // Ordered name-to-descriptor list whose names equal the file base names, such as
        // fdgdxScreens1920 on FHD. getAtlas resolves names through it, updateComponents loads
        // every entry, and findRegion searches in this order, so the screens atlas wins over the
        // components atlas for the same region id.
        this.atlasEntries = Arrays.<Pair<String,  com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas >>>asList(
	    	new Pair<String,  com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas >>(
	    		"fdgdxScreens" + atlasSSuffix,
	    		new  com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas >("data/textures/fdgdxScreens" + atlasSSuffix + ".atlas", TextureAtlas.class)
	    	),
	    	new Pair<String,  com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas >>(
	    		"fdgdxComponents" + atlasCSuffix,
	    		new  com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas >("data/textures/fdgdxComponents" + atlasCSuffix + ".atlas", TextureAtlas.class)
	    	)
	    );
        
	    this.fontManager = new FontRegistry(null);
	    
	    // register fonts
	    FontData font40Handle = fontManager.register("black_40", new
				BitmapFont(Gdx.files.internal("data/fonts/black_40.fnt"),
						false), 0, 0);

	    FontData font18Handle  = fontManager.register("black_40_to_16", new
				BitmapFont(Gdx.files.internal("data/fonts/black_40_to_16.fnt"),
						false), 0, 0);

		// Each large font lists itself as its FHD variant and the smaller font as its WVGA
		// variant; the same pairing is repeated for each font family below.
		font40Handle.addVariant(ScreenResolution.FHD_1920x1080, font40Handle);
		font40Handle.addVariant(ScreenResolution.WVGA_800x480, font18Handle);
		
		
	    FontData font90Handle = fontManager.register("black_90", new
				BitmapFont(Gdx.files.internal("data/fonts/black_90.fnt"),
						false), 0, 0);

	    FontData font37Handle  = fontManager.register("black_90_to_37", new
				BitmapFont(Gdx.files.internal("data/fonts/black_90_to_37.fnt"),
						false), 0, 0);

		font90Handle.addVariant(ScreenResolution.FHD_1920x1080, font90Handle);
		font90Handle.addVariant(ScreenResolution.WVGA_800x480, font37Handle);

	    FontData fontNumYellow90Handle = fontManager.register("yellow_num_90", new
				BitmapFont(Gdx.files.internal("data/fonts/yellow_num_90.fnt"),
						false), 0, 0);

	    FontData fontNumYellow37Handle  = fontManager.register("yellow_num_90_to_37", new
				BitmapFont(Gdx.files.internal("data/fonts/yellow_num_90_to_37.fnt"),
						false), 0, 0);

	    fontNumYellow90Handle.addVariant(ScreenResolution.FHD_1920x1080, fontNumYellow90Handle);
	    fontNumYellow90Handle.addVariant(ScreenResolution.WVGA_800x480, fontNumYellow37Handle);


	    FontData fontNumYellow52Handle = fontManager.register("yellow_num_52", new
				BitmapFont(Gdx.files.internal("data/fonts/yellow_num_52.fnt"),
						false), 0, 0);

	    FontData fontNumYellow21Handle  = fontManager.register("yellow_num_52_to_21", new
				BitmapFont(Gdx.files.internal("data/fonts/yellow_num_52_to_21.fnt"),
						false), 0, 0);

	    fontNumYellow52Handle.addVariant(ScreenResolution.FHD_1920x1080, fontNumYellow52Handle);
	    fontNumYellow52Handle.addVariant(ScreenResolution.WVGA_800x480, fontNumYellow21Handle);


	    FontData fontNumYellow40Handle = fontManager.register("yellow_num_40", new
				BitmapFont(Gdx.files.internal("data/fonts/yellow_num_40.fnt"),
						false), 0, 0);

	    FontData fontNumYellow18Handle  = fontManager.register("yellow_num_40_to_16", new
				BitmapFont(Gdx.files.internal("data/fonts/yellow_num_40_to_16.fnt"),
						false), 0, 0);

	    fontNumYellow40Handle.addVariant(ScreenResolution.FHD_1920x1080, fontNumYellow40Handle);
	    fontNumYellow40Handle.addVariant(ScreenResolution.WVGA_800x480, fontNumYellow18Handle);
	    
	    FontData fontYellow40Handle = fontManager.register("yellow_40", new
				BitmapFont(Gdx.files.internal("data/fonts/yellow_40.fnt"),
						false), 0, 0);

	    FontData fontYellow18Handle  = fontManager.register("yellow_40_to_16", new
				BitmapFont(Gdx.files.internal("data/fonts/yellow_40_to_16.fnt"),
						false), 0, 0);

	    fontYellow40Handle.addVariant(ScreenResolution.FHD_1920x1080, fontYellow40Handle);
		fontYellow40Handle.addVariant(ScreenResolution.WVGA_800x480, fontYellow18Handle);
	    

		// The registry is handed to the DefinitionRegistry singleton only after every font and
		// variant has been registered.
		DefinitionRegistry.getInstance().setFontRegistry(fontManager);
		// Each call creates a Sound and stores it under its event in the EnumMap; a second load
		// for the same event would replace the earlier Sound in the map.
		loadSound(GameConfig.GameEvent.CLICK_BUTTON, "data/sounds/bttn_click_63531__maple-user__click1.mp3");
		loadSound(GameConfig.GameEvent.ITEM_FOUND, "data/sounds/item_found_160420__bluefox7__icespell.mp3");
		loadSound(GameConfig.GameEvent.CLICK_WRONG, "data/sounds/bad_click_188013__redkite42__error.mp3");
		loadSound(GameConfig.GameEvent.CLICK_PENALTY, "data/sounds/penalty_146733__pinecone__energy.mp3");
		loadSound(GameConfig.GameEvent.LEVEL_COMPLETE, "data/sounds/level_complete_171671__pinecone__success-1.mp3");
		loadSound(GameConfig.GameEvent.PACK_COMPLETE, "data/sounds/pack_complete_133284__pinecone__level-completed.mp3");
		loadSound(GameConfig.GameEvent.REWARD, "data/sounds/reward_214455__greyowl9__magic-burst.mp3");
		loadSound(GameConfig.GameEvent.HINT, "data/sounds/hint_195932__amberleaf__princess-sound.mp3");
		loadSound(GameConfig.GameEvent.DENIE, "data/sounds/denie_249300__stonebridge__access-denied.mp3");
		loadSound(GameConfig.GameEvent.LEVEL_START, "data/sounds/133429__pinecone__energy-3.mp3");
		loadSound(GameConfig.GameEvent.KNOCK, "data/sounds/knock.mp3");
		
    }

    /**
     * Both tables stay null until loadStrings runs, so transform must not be called before it.
     */
    private StringResources strings;
    private StringResources defaultStrings;
    
    // looks up the current locale first, then the default strings
    @Override
    public String transform(String x) {
        // If neither table has the key, null is returned. When the current locale is the default,
        // both lookups hit the same object.
        String resolved = strings.getString(x);
        if (resolved == null) {
        	resolved = defaultStrings.getString(x);
        }
        
        return resolved;
    }

    /**
     * The default table is parsed once and kept. For example, loadStrings(RU) called twice reads
     * the RU file once, and a later loadStrings(EN) just points strings at the default table
     * without reading any file.
     */
    public void loadStrings(AppLocale locale) {
        if (defaultStrings == null) {
            defaultStrings = gson.fromJson(Gdx.files.internal("data" +
                    "/xml/locale/strings-default.json").readString("UTF-8"),
                    StringResources.class);
            defaultStrings.setLocale(getDefaultLocale(LocaleScope.TEXT));
        }

        // Identity comparison is valid because AppLocale values are enum constants.
        if (locale == getDefaultLocale(LocaleScope.TEXT)) {
            strings = defaultStrings;
        } else if (strings == null || strings.getLocale() != locale) {
            strings = gson.fromJson(Gdx.files.internal("data" +
                    "/xml/locale/strings-"+ locale.getCode()+ ".json").readString("UTF-8"),
                    StringResources.class);
            strings.setLocale(locale);
        }
    }

    public Skin getSkin(){
        return uiSkin;
    }

    @Override
    public Map<AppLocale, AppLocale> getLocaleOverrides() {
        return fallbackLanguages;
    }

    public Map<AppLocale, Integer> getLanguageIds() {
        return languageIds;
    }

    public Map<AppLocale, Integer> getLanguageIndexes() {
        return languageIndexes;
    }

    private ResolverContext resolverContext;

    public ResolverContext getResolverContext() {
        return resolverContext;
    }

    private DefinitionLoader definitionLoader;
    private Map< GameConfig.GameEvent, Sound > sounds;

    private void disposeSounds() {
		// Disposes each Sound but leaves the entries in the map.
		for (Sound snd : sounds.values()) {
			snd.dispose();
        }
    }
    
    private void loadSound(GameConfig.GameEvent gameEvent, String path) {
		Sound sound = Gdx.audio.newSound(Gdx.files.internal(path));
		
		this.putSound(gameEvent, sound);
    }

    private void putSound(GameConfig.GameEvent gameEvent, Sound snd) {
    	this.sounds.put(gameEvent, snd);
    }
    
    private Sound getSound(GameConfig.GameEvent gameEvent) {
    	return this.sounds.get(gameEvent);
    }

    /**
     * Chooses a per-event volume. For example, ITEM_FOUND is queued at 0.2, while events without a
     * branch, such as HINT, REWARD, CLICK_WRONG and KNOCK, are queued at full volume 1.0.
     */
    public void playSoundWithVolume(GameConfig.GameEvent gameEvent, boolean checkSoundOn) {
        if (gameEvent == GameConfig.GameEvent.CLICK_BUTTON) {
            enqueueSound(gameEvent, 0.6f, checkSoundOn);
        } else if (gameEvent == GameConfig.GameEvent.ITEM_FOUND) {
            enqueueSound(gameEvent, 0.2f, checkSoundOn);
        } else if (gameEvent == GameConfig.GameEvent.CLICK_PENALTY) {
            enqueueSound(gameEvent, 0.3f, checkSoundOn);
        } else if (gameEvent == GameConfig.GameEvent.DENIE) {
            enqueueSound(gameEvent, 0.1f, checkSoundOn);
        } else if (gameEvent == GameConfig.GameEvent.LEVEL_COMPLETE) {
            enqueueSound(gameEvent, 0.1f, checkSoundOn);
        } else if (gameEvent == GameConfig.GameEvent.PACK_COMPLETE) {
            enqueueSound(gameEvent, 0.4f, checkSoundOn);
        } else if (gameEvent == GameConfig.GameEvent.LEVEL_START) {
            enqueueSound(gameEvent, 0.1f, checkSoundOn);
        } else {
            enqueueSound(gameEvent, 1.0f, checkSoundOn);
        }
    }

    
    /**
     * Event and volume captured at enqueue time and played later by playQueuedSounds.
     */
    public static class SoundRequest {
        GameConfig.GameEvent type;
        float volume;

        public SoundRequest(GameConfig.GameEvent _type, float _volume) {
            type = _type;
            volume = _volume;
        }
    }
    
    public void enqueueSound(GameConfig.GameEvent gameEvent, float volume, boolean checkSoundOn) {
    	// With checkSoundOn false, the sound-on setting is ignored and the request is always
    	// queued.
    	if (checkSoundOn && !commonStorage.getSto().isSoundOn()) {
    		return;
    	}
    	
        try {
            synchronized (soundQueue) {
                // The queue holds at most two requests; any more are dropped rather than delayed.
                // For example, three clicks before the next drain queue the first two and lose the
                // third.
                if (soundQueue.size() < 2) {
                    soundQueue.offer(new SoundRequest(gameEvent, volume));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * enqueueSound never plays anything itself, so queued sounds are heard only when this method
     * is called.
     */
    public void playQueuedSounds() {
    	
        synchronized(soundQueue) {
            // A request is removed once its sound has played, or dropped when playing it fails.
            // Because lastSoundTime is reset
            // right after each play, one call usually plays at most one request, and the rest go
            // out on later calls.
            while (true) {
                SoundRequest sndRequest = soundQueue.peekFirst();

                if (sndRequest == null) {
                    break;
                }

                try {
                    // throttle sounds to 10 per second
                    if (System.currentTimeMillis() - lastSoundTime > 100) {
                        getSound(sndRequest.type)
                                .play(sndRequest.volume);
                        soundQueue.pollFirst();
                        lastSoundTime = System.currentTimeMillis();
                    } else {
                        break;
                    }
                } catch (Throwable e) {
                    // The failing request is removed so it cannot block the queue forever. For
                    // instance, an event with no loaded sound makes getSound return null, and the
                    // resulting exception drops that request.
                    soundQueue.pollFirst();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing before initialize. Exceptions are logged with the instance and the error and
     * are not rethrown to the caller.
     */
    public static void playSoundSafely (GameConfig.GameEvent gameEvent, boolean checkSoundOn) {
        try {
            if (instance != null) {
                instance.playSoundWithVolume(gameEvent, checkSoundOn);
            }
        } catch (Exception e) {
            String errMsg = "Resources playSoundS instance: " + instance + " e:" + e;
            LogDispatcher.getInstance().logError(errMsg, e);
        }
    }

    @Override
    public FontData getDefaultFontData() {
        return
        		FontCache.getInstance().getFont("arial_black_60");
    }
    
    @Override
    public FontData getFontData(String id) {
    	// Looks up one of the names registered in the constructor, such as black_40, in
    	// fontManager.
    	return fontManager.getFont(id);
    }
    
    public BitmapFont getDefaultFont() {
    	return getDefaultFontData().font;
    }

    /**
     * Storage is created first, with its name built as prefix + "cmn" + suffix, and then the
     * instance. Calling this again replaces both.
     */
    public static void initialize(ScreenResolution resolution, final FindDifferentGame game,
    		String saveNamePrefix, String saveNameSuffix) {
    	commonStorage = new STOWrapper<>(new CommonSTO(saveNamePrefix + "cmn" + saveNameSuffix, "commonObj"));
    	
    	instance = new GameResources(resolution, game);
	}
    
	public static GameResources getInstance() {
		return instance;
	}

	
	/**
	 * Cached lookup result, cleared by disposeSplash together with splashAssets.
	 */
	private TextureAtlas splashRegion = null;
	private AssetManager splashAssets = null;
	
	private com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas > splashAtlas;
	
	public TextureAtlas getSplashRegion() {
		// loadSplash must run first. The region is looked up once a load and then reused.
		if (splashRegion == null) {
    		// splashAssets is created by loadSplash, so that method must run before this one.
    		splashRegion = this.splashAssets.get(splashAtlas.fileName, splashAtlas.type);
    	}
    	
    	return splashRegion;
	}
	
	private List<Pair<String,  com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas >>> atlasEntries;
	
	private FontRegistry fontManager;

	/**
	 * Tries each atlas in atlasEntries order and returns the first sprite found, or null if no
	 * atlas has the id. Each getAtlas call may fill the atlas cache.
	 */
	public Sprite findRegion(String id) {
		Sprite result = null;
		
		for (Pair<String,  com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas >> atlasDef : atlasEntries) {
    		result = getAtlas(atlasDef.first).createSprite(id);
    		if (result != null) {
    			break;
    		}
    	}
		
		return result;
	}
	
	/**
	 * Caches atlases by name. The atlas is read from componentAssets, so updateComponents must
	 * have finished loading first. An unknown name is not cached and returns null, so each later
	 * lookup scans the list again.
	 */
	public TextureAtlas getAtlas(String id) {
		if (!loadedAtlases.containsKey(id)) {
        	Pair<String,  com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas >> atlas = null;
        	
        	for (Pair<String,  com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas >> atlasDef : atlasEntries) {
        		if (atlasDef.first.equals(id)) {
        			atlas = atlasDef;
        			break;
        		}
        	}
        	
        	if (atlas != null) {
	        	loadedAtlases.put(id, componentAssets.get(atlas.second.fileName, atlas.second.type));
        	}

        }
		
		return loadedAtlases.get(id);
	}
	
	/**
	 * Returns the result of storage.load and logs only when it succeeds.
	 */
	public boolean loadStorage(Storage storage,
			STOWrapper<? extends IStorageObject> storageWrap) {
		
		if (!storage.load(storageWrap)) {
			return false;
		}
		
		LogDispatcher.getInstance().logInfo("Resources: loadStorage: " + storageWrap);
		
		return true;
	}
	
	public boolean loadScreenAssets() {
        List<String> atlases = null;
        
        // The names chosen here match the atlasEntries keys built with the same resolution rule.
        switch(resolution){
	        case FHD_1920x1080:
	        	atlases = Arrays.asList("fdgdxScreens1920", "fdgdxComponents1920");
	        	break;
	        default:
	        	atlases = Arrays.asList("fdgdxScreens800", "fdgdxComponents800");
        }
        
        return loadAtlases(atlases);
	}
	
	/**
	 * Pairs each name with its atlas from getAtlas and passes them to the definition loader
	 * together with the shared resolverContext; the result is whatever importAll returns.
	 */
	public boolean loadAtlases(List<String> atlases) {
		List<Pair<String,  TextureAtlas >> processedAtlases = new ArrayList<>();
		
		for (String atlasName : atlases) {
			processedAtlases.add(new Pair<String,  TextureAtlas >(atlasName, getAtlas(atlasName)));
		}
		
		boolean loaded = definitionLoader.importAll(processedAtlases, resolverContext);
		
		return loaded;
	}
	
	/**
	 * The first call queues every atlasEntries descriptor. Each call then advances loading by one
	 * AssetManager.update step and returns true once everything is loaded, so callers poll it, for
	 * example once per frame.
	 */
	public boolean updateComponents() {
		if (componentAssets == null) {
			componentAssets = new AssetManager();
			
			for (Pair<String,  com.badlogic.gdx.assets.AssetDescriptor< TextureAtlas >> atlasDefinition : atlasEntries) {
				componentAssets.load(atlasDefinition.second);
			}
		}
		
		return componentAssets.update();
	}
	
	/**
	 * Blocks until the splash atlas is loaded; repeated calls do nothing until disposeSplash has
	 * run.
	 */
	public void loadSplash() {
		if (splashAssets == null) {
			splashAssets = new AssetManager();
			splashAssets.load(splashAtlas);
			splashAssets.finishLoading();
		}
	}
	
	private AssetManager componentAssets;
	
	public void disposeComponents() {
		if (componentAssets != null) {
			componentAssets.dispose();
			componentAssets = null;
			// The cached atlases belong to the disposed manager, so the cache is cleared and
			// getAtlas will read from the next manager.
			loadedAtlases.clear();
		}
	}
	
	public void disposeSplash() {
		if (splashAssets != null) {
			splashAssets.dispose();
			splashAssets = null;
			// Clearing the cached region makes getSplashRegion look it up again after the next
			// loadSplash.
			splashRegion = null;
		}
	}
	
	/**
	 * The splash and component steps can be called even if they were already disposed, because
	 * both check for null first. The skin is disposed before the manager that holds its atlas.
	 */
	public void disposeAll() {
		disposeSplash();
		disposeComponents();
		
		if (this.fontManager != null) {
			fontManager.dispose();
		}
		
		disposeSounds();
		uiSkin.dispose();
		uiAssets.dispose();
	}
}
