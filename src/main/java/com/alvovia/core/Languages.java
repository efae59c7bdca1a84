/*
 * Lists the app's supported locales, each with a two-letter code, and maps a code string back to
 * its locale with a caller-chosen fallback.
 */
package com.alvovia.core;

public interface Languages {

    /**
     * application locales
     */
    public static enum AppLocale {
        EN("en"),
        FR("fr"),
        IT("it"),
        DE("de"),
        ES("es"),
        RU("ru"),
        ;

        String code;

        AppLocale(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * @param id
         * @param def return default if not found
         * @return return default if not found
         */
        public static AppLocale fromCode(String id, AppLocale def) {
            for (AppLocale locale : values()) {
                if (locale.getCode().equals(id)) {
                    def = locale;
                    break;
                }
            }
            return def;
        }

        @Override
        public String toString() {
            return "ALocale{" +
                    "id='" + code + '\'' +
                    '}';
        }
    }
}
