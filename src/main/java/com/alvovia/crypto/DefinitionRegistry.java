package com.alvovia.crypto;

import com.alvovia.fonts.FontRegistry;
import com.alvovia.resolver.ResolverContext;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;
import java.util.Map;

public class DefinitionRegistry {
    private static DefinitionRegistry instance = null;
    FontRegistry fontRegistry;
    private final Map<String, Definition> definitions = new HashMap<String, Definition>();
    private ResolverContext context = new ResolverContext();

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

    /**
     * Null when no package registered the name.
     */
    public Definition findDefinition(String name) {
        return definitions.get(name);
    }

    /**
     * Registers every definition of a package's library XML: each element with a name and a type
     * of movie or image, at any depth under the root. Its size element is the first child carrying
     * Width, or the definition itself. A name already registered is kept unless overwrite is set.
     * The library instances of each movie are noted in the context as references to resolve. The
     * result is false when any definition fails to load; the others are still registered.
     */
    public boolean registerLibraries(String packageName, XmlReader.Element root, boolean overwrite, TextureAtlas atlas,
            ResolverContext context) {
        if (root == null) {
            return false;
        }
        // A new context is a new import (the resources of a new game in the same process): its
        // definitions replace the last one's, so their atlases and the noted positions are its own.
        if (context != this.context) {
            definitions.clear();
        }
        this.context = context;
        return registerElement(packageName, root, overwrite, atlas, context);
    }

    private boolean registerElement(String packageName, XmlReader.Element element, boolean overwrite,
            TextureAtlas atlas, ResolverContext context) {
        boolean success = true;
        for (int i = 0; i < element.getChildCount(); i++) {
            XmlReader.Element child = element.getChild(i);
            String type = child.getAttribute("type", null);
            String name = child.getAttribute("name", null);
            if (name != null && ("movie".equalsIgnoreCase(type) || "image".equalsIgnoreCase(type))) {
                if (!overwrite && definitions.containsKey(name)) {
                    System.out.println("Definition '" + name + "' of package " + packageName + " is already registered, kept");
                    continue;
                }
                Definition definition = Definition.load(child, findSize(child), atlas);
                if (definition == null) {
                    System.out.println("Definition '" + name + "' of package " + packageName + " failed to load");
                    success = false;
                    continue;
                }
                definitions.put(name, definition);
                if (definition instanceof MovieDefinition) {
                    for (MovieDefinition.Instance inst : ((MovieDefinition) definition).instances) {
                        if (inst.type == MovieDefinition.Instance.InstanceType.eInstanceLibrary) {
                            context.addReference(inst.definitionName, name);
                            if (inst.frames != null && inst.frames.length > 0) {
                                context.addPosition(inst.definitionName, inst.frames[0].x, inst.frames[0].y);
                            }
                        }
                    }
                }
            } else {
                success &= registerElement(packageName, child, overwrite, atlas, context);
            }
        }
        return success;
    }

    private static XmlReader.Element findSize(XmlReader.Element definition) {
        for (int i = 0; i < definition.getChildCount(); i++) {
            XmlReader.Element child = definition.getChild(i);
            if (child.getAttribute("Width", null) != null) {
                return child;
            }
        }
        return definition;
    }

    /**
     * True when every library reference noted so far names a registered definition. The missing
     * ones are printed.
     */
    public boolean isResolved() {
        boolean resolved = true;
        for (Map.Entry<String, String> reference : context.getReferences().entrySet()) {
            if (!definitions.containsKey(reference.getKey())) {
                System.out.println("Unresolved definition '" + reference.getKey() + "' used by '" + reference.getValue() + "'");
                resolved = false;
            }
        }
        return resolved;
    }
}
