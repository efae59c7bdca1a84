package com.alvovia.crypto;

import com.alvovia.util.FontRegistry;

public class DefinitionRegistry {
    private static DefinitionRegistry instance = null;
    FontRegistry fontRegistry;

    private DefinitionRegistry() {
    }

    public void setFontRegistry(FontRegistry registry) {
        this.fontRegistry = registry;
    }

    /**
     * Created lazily on the first call and then shared. fontRegistry stays null until
     * setFontRegistry is called.
     */
    public static DefinitionRegistry getInstance() {
        if (instance == null) {
            instance = new DefinitionRegistry();
        }
        return instance;
    }
}
