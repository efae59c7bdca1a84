/*
 * Loads packaged library XML into the registry obtained from LibraryManager. importAll feeds each
 * (name, atlas) pair to importPackage and then asks that registry whether its references are
 * resolved; importPackage parses data/xml/packages/<name>/libraries.xml from internal files and
 * passes the root, overwrite flag, atlas and context to registerLibraries. Failures are printed
 * and returned as false, not thrown.
 */
package com.alvovia.crypto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;

import com.badlogic.gdx.utils.SerializationException;
import java.util.List;

public class DefinitionLoader {
	public DefinitionLoader(){
		
	}
    
    public boolean importAll(List<com.alvovia.fonts.Pair<String, com.badlogic.gdx.graphics.g2d.TextureAtlas>> atlases, com.alvovia.resolver.ResolverContext context) {

        boolean success = true;

        for(com.alvovia.fonts.Pair<String, com.badlogic.gdx.graphics.g2d.TextureAtlas> atlZ : atlases) {
            // &= records a failure but keeps looping, so later packages are still imported.
            success &= importPackage(atlZ.first, false, atlZ.second, context);
        }
        // Checked after every package is in; unresolved references fail the whole import even when
        // each package loaded.
        if (!LibraryManager.getInstance().getRegistry().isResolved()) {
            System.out.println("Unresolved references, import library list failed.");
            success = false;
        }
        
        return success;
    }

    public boolean importPackage(String name , boolean overwrite, com.badlogic.gdx.graphics.g2d.TextureAtlas atlas, com.alvovia.resolver.ResolverContext context){
        // Defaults skipUrl to false, so the file is always read.
        return importPackage(name, overwrite, false, atlas, context);
    }

    public boolean importPackage(String name, boolean overwrite, boolean skipUrl, com.badlogic.gdx.graphics.g2d.TextureAtlas atlas, com.alvovia.resolver.ResolverContext context){
        boolean result = true;
        // With skipUrl true nothing is read or registered and true is returned.
        if(!skipUrl){
            String url = "data/xml/packages/" + name + "/libraries.xml";
            FileHandle xmlFile = Gdx.files.internal(url);
            XmlReader xmlReader = new XmlReader();
            XmlReader.Element xmlRoot = null;
            try {
            	xmlRoot = xmlReader.parse(xmlFile);
            } catch(SerializationException e){
            	System.out.println("Error importing library, no package! package name: " + name);
            	return false;
            }

            if (!LibraryManager.getInstance().getRegistry().registerLibraries(name, xmlRoot, overwrite, atlas, context)) {
                System.out.println("Error importing library, something needs to be fixed! package name: "+ name);
                result = false;
            }else{
                result = true;
            }
        }

        return result;
    }
}
