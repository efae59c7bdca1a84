/*
 * Image kind of Definition: populate reads src and the size element's Width and Height, then wraps
 * the matching atlas region in a drawable; instantiate builds an ImageNode that shows that
 * drawable at the parsed size and records the definition name.
 */
package com.alvovia.crypto;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.XmlReader;

public class ImageDefinition extends Definition {
    String m_Source;
    com.badlogic.gdx.scenes.scene2d.utils.Drawable drawable;
    int height2, width2;
    ImageDefinition(){
    	width2 = 0; height2 = 0;
    }

    @Override
    protected boolean populate(XmlReader.Element definition, XmlReader.Element size, com.badlogic.gdx.graphics.g2d.TextureAtlas atlas) {
        boolean success = true;

        m_Source = definition.getAttribute("src", null);
        // src is required; without it the definition fails.
        if (m_Source == null) {
            return false;
        }
        String width = size.getAttribute("Width");
        String height = size.getAttribute("Height");
        width2 = Integer.parseInt(width);
        height2 = Integer.parseInt(height);
        
        try{
		    // The region name is src minus its first seven and last four characters; a src shorter
		    // than eleven characters throws, which the catch turns into failure.
		    drawable = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable( atlas.findRegion(m_Source.substring(7, m_Source.length()-4)));
        }catch(Exception e){
        	System.out.println("!!!m_Source: " + m_Source);
        	e.printStackTrace();
        	return false;
        }
        
        return success;
    }

    @Override
    public DisplayObject instantiate(String instanceName, Class ancestor) {

        ImageNode image = new ImageNode();
        image.setName(instanceName);
        Image act = (Image) image.getActor();
        act.setDrawable(drawable);
        image.setSize(width2, height2);
        image.definitionName = this.getName();
        image.displayHeight = height2;
        image.displayWidth = width2;

        return image;
    }
}
