/*
 * Builds typed display-object descriptions from XML: load checks the type and name attributes,
 * creates an image or movie subclass, stamps the name and type on it, and calls the subclass's
 * populate with the element, its size element and the atlas. Each rejection yields null instead of
 * a partly filled object, and subclasses later turn a definition into display objects through
 * instantiate.
 */
package com.alvovia.crypto;

import com.badlogic.gdx.utils.XmlReader;

/** A definition is the description of a display object loaded from a library XML file.
 *
 */

public abstract class Definition {
    public static enum DefinitionType {
        eDefinitionImage, eDefinitionMovie
    }
    
    int width;
    int height;
    public DefinitionType type;
    public String name;

    public void setSize(int width, int height){
    	this.width = width;
    	this.height = height;
    }

    public int getWidth(){
    	return width;
    }
    public int getHeight(){
    	return height;
    }
    DefinitionType getDefinitionType() {
        return type;
    }

    String getName() {
        return name;
    }

    /**
     * Same as the two-argument form with a null ancestor.
     */
    public DisplayObject instantiate(String text) {
    	return instantiate(text, null);
    }
    public abstract DisplayObject instantiate(String instanceName, Class ancestor);

    protected abstract boolean populate(XmlReader.Element definition, XmlReader.Element size, com.badlogic.gdx.graphics.g2d.TextureAtlas atlas);
    protected static Definition load(XmlReader.Element definition, XmlReader.Element size, com.badlogic.gdx.graphics.g2d.TextureAtlas atlas){
    	Definition definitionObject = null;
    	String type = definition.getAttribute("type", null);
        String name = definition.getAttribute("name", null);
        // Both attributes are required; if either is missing nothing is created and null is
        // returned.
        if ( (type == null) || (name == null) ) {
            System.out.println("Invalid definition in library - couldn't get type or name");
            return definitionObject;
        }
        Definition.DefinitionType fType;
        // Matching ignores case, so "Image" and "IMAGE" select the image subclass; any other value
        // returns null.
        if (type.equalsIgnoreCase("movie")) {
            fType = Definition.DefinitionType.eDefinitionMovie;
        } else if (type.equalsIgnoreCase("image")) {
            fType = Definition.DefinitionType.eDefinitionImage;
        } else {
        	System.out.println("Unknown DefinitionType Type:" + type);
        	return definitionObject;
        }
        
        switch (fType) {
    	    case eDefinitionImage:
    	    	definitionObject = new ImageDefinition();
		    	break;
		    case eDefinitionMovie:
		    	definitionObject = new MovieDefinition();
		    	break;
		}
        
        // Set before populate so subclass error messages can use getName.
        definitionObject.name = name;
        definitionObject.type = fType;
        boolean fail = !definitionObject.populate(definition, size, atlas);
        // populate returning false drops the new object, so the caller sees null.
        return !fail? definitionObject:null;
    }
}
