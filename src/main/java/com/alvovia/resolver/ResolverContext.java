package com.alvovia.resolver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries the references between library packages while they are imported: each referenced
 * definition name with the definition that uses it, until the registry checks they all resolve.
 */
public class ResolverContext {

    private final Map<String, String> references = new LinkedHashMap<String, String>();

    public ResolverContext() {
    }

    /**
     * Notes that the definition user refers to the definition name.
     */
    public void addReference(String name, String user) {
        if (!references.containsKey(name)) {
            references.put(name, user);
        }
    }

    /**
     * Referenced name to the first definition that uses it.
     */
    public Map<String, String> getReferences() {
        return references;
    }
}
