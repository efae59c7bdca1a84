/*
 * Opens and writes files by name, preferring external storage when it is available and, if a
 * permission provider is given, granted, and falling back to local storage otherwise. Both methods
 * catch any exception and return null instead.
 */
package com.alvovia.persistent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.alvovia.common.PermissionProvider;

public class FileStorage
{	
	private PermissionProvider storageOptions;
	
	public FileStorage(PermissionProvider storageOptions)
	{
		super();
		this.storageOptions = storageOptions;
	}

	public FileHandle openFile(String path,String filename)
	{
		FileHandle res=null;
		try
		{
			// A null provider counts as permission granted.
			if (Gdx.files.isExternalStorageAvailable() &&
				(storageOptions==null || (storageOptions!=null && storageOptions.isGranted(PermissionProvider.PermissionType.USE_EXTERNAL_STORAGE))))
			{	
				res = Gdx.files.external(path+filename);				
			}
	
			// The second location is tried when the first gave nothing or res.exists() is false.
			if ((res==null || !res.exists())  && Gdx.files.isLocalStorageAvailable())
			{	
				// The local handle is returned even when that file does not exist either, so
				// callers still need to check exists().
				res = Gdx.files.local(path+filename);				
			}		
		}
		catch(Exception e)
		{
			res=null;
		}
		
		return res;
	}
	
	public FileHandle writeFile(String path,String filename, byte[] data)
	{
		FileHandle res=null;
		try
		{
			if (Gdx.files.isExternalStorageAvailable() &&
				(storageOptions==null || (storageOptions!=null && storageOptions.isGranted(PermissionProvider.PermissionType.USE_EXTERNAL_STORAGE))))
			{	
				try
				{
					res = Gdx.files.external(path+filename);
					// Parent directories are created before writing; append is false, so any
					// existing file is overwritten.
					res.parent().mkdirs();
					res.writeBytes(data,false);
				}
				catch(Exception e)
				{
					res=null;
				}
			}
	
			// Unlike openFile, this branch does not check Gdx.files.isLocalStorageAvailable() first; any exception returns
			// null.
			if ((res==null || !res.exists()))
			{	
				// A successful external write leaves res existing, so this branch runs only when
				// the external write was skipped or failed.
				res = Gdx.files.local(path+filename);
	
	
				res.parent().mkdirs();			
				res.writeBytes(data, false);
			}
		}
		catch(Exception e)
		{
			res=null;	
		}
		return res;
	}
}
