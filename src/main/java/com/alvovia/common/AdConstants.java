/*
 * Groups the ad module's fixed vocabularies as nested enums, most of which pair each constant with
 * a short string code read through getValue. The lookups for AdType, AdNetwork and PlacementId map
 * a code back to its constant by a case-sensitive linear scan and give null when nothing matches.
 * ProviderChoice instead matches ignoring case and falls back to a default the caller passes.
 * Stored ad data keeps these codes: AdPart holds an AdNetwork code and AdBlock an AdType code, and
 * both convert them back through these lookups.
 */
package com.alvovia.common;

public interface AdConstants {

    public static enum LoadMode {
        WITH_PRELOAD("withPreload"),
        AUTO_CACHE("autoCache");
        String value;

        LoadMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RenderEngine {
        NATIVE,
        GDX,
    }

    public enum ResizeMode {
        SKIP,
        DEVIDE,
        USE_AS_IS
    }

    /**
     * Names one provider; ProviderChoice repeats the same two codes and adds NONE with code none.
     */
    public enum ProviderKind {
        ANCLIX("anclix"),
        ADVAR("advar");

        String value;

        ProviderKind(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ProviderChoice {
        NONE("none"),
        ANCLIX("anclix"),
        ADVAR("advar");

        String value;

        ProviderChoice(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans every constant and returns the first whose code equals value ignoring case, else
         * defValue. For example, fromValue("ADVAR", NONE) gives ADVAR and fromValue("x", NONE)
         * gives NONE. A null value matches nothing, because equalsIgnoreCase(null) is false, so it
         * also yields defValue.
         */
        public static ProviderChoice fromValue(String value, ProviderChoice defValue) {
            ProviderChoice result = defValue;
            for (ProviderChoice ac : ProviderChoice.values())
                if (ac.getValue().equalsIgnoreCase(value)) {
                    result = ac;
                    break;
                }
            return result;
        }
    }

    public enum AdType {
        INTERSTITIAL("interstitial"),
        REWARDED_VIDEO("rewarded_video"),
        BANNER("banner"),
        DIALOG("dialog"),
        LIST("list");

        String value;

        private AdType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Exact, case-sensitive match on the code, returning null for an unknown or null value.
         * For example, "banner" gives BANNER but "Banner" gives null, and AdBlock.getTypeE passes
         * that null on.
         */
        public static AdType fromValue(String value) {
            AdType result = null;
            for (AdType at : AdType.values())
                if (at.getValue().equals(value)) {
                    result = at;
                    break;
                }
            return result;
        }

    }

    /**
     * SITE and SELF_GAME are the only constants with both flags false; every other network has
     * both cacheable and mediated true, and all two-letter codes are distinct.
     */
    public enum AdNetwork {
        SITE("si", false, false),
        SELF_GAME("sg", false, false),

        ADMOB("am", true, true),
        FLURRY("fl", true, true),
        TAPJOY("tj", true, true),
        LEADBOLT("lb", true, true),
        APPFLOOD("af", true, true),
        INMOBI("im", true, true),
        VUNGLE("vu", true, true),
        CHARTBOOST("cb", true, true),
        REVMOB("rm", true, true),
        MOBFOX("mf", true, true),
        MOPUB("mp", true, true),
        MOBCLIX("mc", true, true),
        ADBUDDIZ("ab", true, true),
        STARTAPP("sa", true, true),
        MMEDIA("mm", true, true),
        APPLOVIN("al", true, true),
        UPSIGHT("us", true, true),
        SMAATO("sm", true, true),
        OGURY("og", true, true),
        APPODEAL("ad", true, true),
        ADTOAPP("at", true, true),
        AMAZON("az", true, true),
        MYTARGET("mt", true, true),
        UNITY("un", true, true);

        String value;
        boolean cacheable;
        boolean mediated;

        private AdNetwork(String value, boolean cacheable, boolean mediated) {
            this.value = value;
            this.cacheable = cacheable;
            this.mediated = mediated;
        }

        public String getValue() {
            return value;
        }

        public boolean isCacheable() {
            return cacheable;
        }

        public boolean isMediated() {
            return mediated;
        }


        /**
         * Case-sensitive lookup as in AdType.fromValue: "am" gives ADMOB, while "AM" or null gives
         * null. AdPart.getAdType relies on it, so a part with an unknown code has a null network.
         */
        public static AdNetwork fromValue(String value) {
            AdNetwork result = null;
            for (AdNetwork an : AdNetwork.values())
                if (an.getValue().equals(value)) {
                    result = an;
                    break;
                }
            return result;
        }
    }

    public enum PlacementId {
        LEVEL_PACKS_LIST_BANNER("pl_b"),
        GAME_WIN_SCREEN_BANNER("ws_b"),
        GAME_WIN_SCREEN_INTERSTITIAL("ws_i"),
        GAME_DEFAULT_REWARDED_VIDEO("def_rv"),
        GAME_DEFAULT_BANNER("def_b"),
        IN_GAME_TEXT_DIALOG("ig_td"),
        END_PACK_TEXT_DIALOG("ep_td"),
        EXIT_GAME_TEXT_DIALOG("eg_td"),
        ADS_OFF_APPS_LIST("aoa_li"),
        COINS_FOR_APPS_LIST("cfa_li"),
        MAIN_MENU_NOTICE("mm_no"),
        NEW_VER_NOTICE("nv_no"),
        MORE_LEVELS_LIST_BUTTON("ml_lb"),
        MAIN_MENU_BANNER("mm_b");

        String value;

        private PlacementId(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns the placement with exactly this code, or null; for example, "mm_b" gives
         * MAIN_MENU_BANNER.
         */
        public static PlacementId fromValue(String value) {
            PlacementId result = null;
            for (PlacementId pl : PlacementId.values())
                if (pl.getValue().equals(value)) {
                    result = pl;
                    break;
                }
            return result;
        }
    }
}
