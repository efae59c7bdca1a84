/*
 * Static helpers that read bundled assets, build handles in local storage and delete files. They
 * also turn a progress fraction into a star count that can be shown on a window's three star
 * clips. None of the methods keep state; the two load methods log a failure and return null, while
 * readAssetWithEncoding lets exceptions reach the caller.
 */
package com.alvovia.template;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.alvovia.core.Preferences;
import com.alvovia.core.PreferencesWrapper;
import com.alvovia.crypto.MovieClip;
import com.alvovia.logging.LogDispatcher;

import java.io.File;

public class AssetFiles {
	
	/**
     * Get a handle to the file with the specified name
     *
     * @param fileName file name
     * @return file handle
     */
    public static FileHandle getFileHandle(String rootFileDir, String  fileName) {
        // A null fileName yields the handle of rootFileDir itself instead of a child inside it.
        if (fileName != null)
        	return Gdx.files.local(rootFileDir + File.separator + fileName);
        else
        	return Gdx.files.local(rootFileDir);	
    }
   
     public static byte[] loadAssetBytes(String path, String fileName) {
     	try {
     	    // path and fileName are joined without a separator, so path must already end with one.
     	    return Gdx.files.internal(path+fileName).readBytes();
     	} catch (Exception e) {
            LogDispatcher.getInstance().logError("cannot loadFromAssetsBytes path:" + path + " fileName:" + fileName, e);
            return null;
         }        
     }
     
     public static String loadAssetText(String path, String fileName) {
    	 try {
    	    return Gdx.files.internal(path+fileName).readString("UTF-8");
    	 } catch (Exception e) {
             // Any read failure, including a missing asset, is logged and turned into null, so
             // callers must check the result.
             LogDispatcher.getInstance().logError("cannot loadFromAssets path:" + path + " fileName:" + fileName, e);
             return null;
          }         
      }

	public static File toFile(String path) {
		
		return Gdx.files.local(path).file();
	}

	public static boolean deleteFileIfExists(File file) {
		boolean result = false;
        // Directories and missing files report false; the result is true only when delete
        // succeeded.
        if (file != null && file.isFile()) {
            result = file.delete();
        }
        return result;
	}

	/**
	 * Thresholds are checked from the highest down. For example, 0.8 is below 0.999 but reaches
	 * 0.75 and gives 2 stars, while anything under 0.42, negatives included, gives 0.
	 */
	public static int starsForProgress(float fTimer) {
		int nStars;
		 if (fTimer >= 0.999f) {
			 nStars = 3;
		 } else if (fTimer>=0.75f) {
			 nStars = 2;
		 } else if (fTimer>=0.42f) {
			 nStars = 1;
		 } else {
			 nStars = 0;
		 }
		 
		 return nStars;
	}

	public static void updateStarImages(MovieClip windowBody, int nStars) {		
		
		MovieClip star1 = windowBody.findClip("star_1");
		MovieClip star2 = windowBody.findClip("star_2");
		MovieClip star3 = windowBody.findClip("star_3");
		
		// Only the clips up to nStars are moved to frame 1; the others keep their current frame,
		// so this never clears a star.
		if (nStars >= 1) 
			star1.gotoAndStop(1);
		if (nStars >= 2) 
			star2.gotoAndStop(1);
		if (nStars >= 3) 
			star3.gotoAndStop(1);
	}
	

	/** Read utf8 asset */
    public static String readAssetUtf8(String levelConfigFile) {
          return readAssetWithEncoding(levelConfigFile, "UTF-8");
    }

    public static String readAssetWithEncoding(String levelConfigFile, String encoding) {
          // Unlike loadAssetText, a failed read is not caught here.
          return Gdx.files.internal(levelConfigFile).readString(encoding);
    }
    
    public static Preferences openAssetReader(String prefsName) {
        return new PreferencesWrapper(Gdx.app.getPreferences(prefsName));
    }
}
