package com.alvovia.common.locale;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocaleResolver implements LocaleProvider {
    /**
     * Three-letter codes compared with Locale.getISO3Language(). A match makes getLanguage return
     * "ru" whatever the flag.
     */
    public static Set<String> russianLanguageCodes = new HashSet();
    /**
     * Only the "ru" group is filled, in the static block below.
     */
    public static Map<String, Set<String>> languageGroups = new HashMap();
    private Context context;

    static {
        russianLanguageCodes.add("rus");

        russianLanguageCodes.add("hye");
        russianLanguageCodes.add("arm");

        russianLanguageCodes.add("aze");

        russianLanguageCodes.add("bel");
        russianLanguageCodes.add("blr");

        russianLanguageCodes.add("kat");
        russianLanguageCodes.add("geo");

        russianLanguageCodes.add("kaz");

        russianLanguageCodes.add("kir");
        russianLanguageCodes.add("kgz");

        russianLanguageCodes.add("lav");

        russianLanguageCodes.add("lit");
        russianLanguageCodes.add("ltu");

        russianLanguageCodes.add("mol");
        russianLanguageCodes.add("mda");

        russianLanguageCodes.add("ron");
        russianLanguageCodes.add("rum");

        russianLanguageCodes.add("ukr");

        russianLanguageCodes.add("uzb");

        russianLanguageCodes.add("est");

        russianLanguageCodes.add("tgk");

        russianLanguageCodes.add("tuk");

        languageGroups.put("ru", russianLanguageCodes);
    }

    public LocaleResolver(Context context) {
        this.context = context;
    }
    @Override
    public String getLanguage(boolean returnLangIso) {
        String lang = "en";
        try {
            Locale l = this.context.getResources().getConfiguration().locale;
            String iso3Language = l.getISO3Language();
            // Group membership is checked before the flag, so a grouped locale yields "ru" either
            // way.
            if (russianLanguageCodes.contains(iso3Language.toLowerCase()))
                return "ru";
            // With the flag set, every other locale reports Locale.US's language, "en"; otherwise
            // the device's own code.
            if (returnLangIso)
                l = Locale.US;
            lang = l.getLanguage();
        } catch (Exception e) {
            Log.e("varrav_cmn", "in getLocale: " + e, e);
        }
        return lang;
    }

    @Override
    public String getLanguage() {
        // Defaults to true, so callers only ever get "ru" or "en".
        return getLanguage(true);
    }
}
