package com.alvovia.resolver;

import com.badlogic.gdx.math.Vector3;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries the references between library packages while they are imported: each referenced
 * definition name with the definition that uses it, until the registry checks they all resolve.
 */
public class ResolverContext {

    private final Map<String, String> references = new LinkedHashMap<String, String>();
    private final Map<String, Vector3> positions = new LinkedHashMap<String, Vector3>();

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
     * Notes where a movie first places the definition name: its instance's first frame, in the
     * library's y-down coordinates (e.g. the scroll-area marker images of a screen).
     */
    public void addPosition(String name, float x, float y) {
        if (!positions.containsKey(name)) {
            positions.put(name, new Vector3(x, y, 0));
        }
    }

    /**
     * The position noted for the definition name, null when no movie places it.
     */
    public Vector3 getPosition(String name) {
        return positions.get(name);
    }

    /**
     * Referenced name to the first definition that uses it.
     */
    public Map<String, String> getReferences() {
        return references;
    }
}
