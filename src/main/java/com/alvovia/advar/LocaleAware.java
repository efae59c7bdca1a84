package com.alvovia.advar;

import com.alvovia.locale.LocaleManager;

/**
 * Implemented by components that resolve their string ids through a LocaleManager.
 */
public interface LocaleAware {

    /**
     * Set this before any promo is shown; promo string ids are resolved through it.
     */
    void setLocale(LocaleManager manager);
}
