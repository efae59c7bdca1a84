package com.alvovia.persistent;

import com.badlogic.gdx.c.a_2;
import com.badlogic.gdx.e_2;
import com.alvovia.common.PermissionProvider;

public class FileStorage
{	
	private PermissionProvider storageOptions;
	
	public FileStorage(PermissionProvider storageOptions)
	{
		super();
		this.storageOptions = storageOptions;
	}

	public a_2 openFile(String path,String filename)
	{
		a_2 res=null;
		try
		{
			// A null permission provider counts as granted.
			if (e_2.e.b() &&
				(storageOptions==null || (storageOptions!=null && storageOptions.isGranted(PermissionProvider.PermissionType.USE_EXTERNAL_STORAGE))))
			{	
				res = e_2.e.c(path+filename);				
			}
	
			// The second location is tried when the first gave nothing or res.d() is false.
			if ((res==null || !res.d())  && e_2.e.d())
			{	
				res = e_2.e.e(path+filename);				
			}		
		}
		catch(Exception e)
		{
			res=null;
		}
		
		return res;
	}
	
	public a_2 writeFile(String path,String filename, byte[] data)
	{
		a_2 res=null;
		try
		{
			if (e_2.e.b() &&
				(storageOptions==null || (storageOptions!=null && storageOptions.isGranted(PermissionProvider.PermissionType.USE_EXTERNAL_STORAGE))))
			{	
				try
				{
					res = e_2.e.c(path+filename);
					res.a().o();
					res.a(data,false);
				}
				catch(Exception e)
				{
					// A failure here drops to the second location instead of returning.
					res=null;
				}
			}
	
			// Unlike openFile, this branch does not check e_2.e.d() first; any exception returns
			// null.
			if ((res==null || !res.d()))
			{	
				res = e_2.e.e(path+filename);
	
	
				res.a().o();			
				res.a(data, false);
			}
		}
		catch(Exception e)
		{
			res=null;	
		}
		return res;
	}
}
