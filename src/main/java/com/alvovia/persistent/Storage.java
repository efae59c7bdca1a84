/*
 * Persists storage objects as JSON strings in libGDX Preferences, one preferences area per storage
 * id and one key per object id. load reads the JSON back using the wrapped object's runtime class,
 * replaces the wrapped object, and calls save whenever the key is absent or checkForUpgrade asks
 * for it, so the first load stores the current object.
 */
package com.alvovia.persistent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.google.gson.Gson;
import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.logging.LogDispatcher;

public class Storage implements IMarkerGsonSerializable
{		
	private Gson gson = new Gson();
	
	/**
	 * 
	 * @param wrapper
	 * @param commit
	 * @return boolean true if successful
	 */
	public <T extends IStorageObject> boolean save(STOWrapper<T> wrapper,boolean commit)
	{		
		
		LogDispatcher.getInstance().logInfo("Storage save StorageId:" + wrapper.getStorageId()+" Sto:"+wrapper.getSto());
		
		Preferences prefs = Gdx.app.getPreferences(wrapper.getStorageId());
		
		boolean err=false;
		if(prefs==null)
		{
			err=true;
			LogDispatcher.getInstance().logInfo("Storage save prefs==null");
		}
		else
		{
			LogDispatcher.getInstance().logInfo("Storage save StorageId:" + wrapper.getStorageId()+" Sto:"+wrapper.getSto()+" -> "+gson.toJson(wrapper.getSto()));
			
			// The JSON replaces any earlier value under this id; without commit it stays unflushed
			// until a later flush.
			prefs.putString(wrapper.getId(), gson.toJson(wrapper.getSto()));
			
			if(commit)
			{
				prefs.flush();
			}
		}
		
		return !err;
	}

	
	
	/**
	 * Loads the STO from its preferences. If it is not stored yet the current one is saved;
	 * after loading it is saved again when checkForUpgrade() returns true.
	 * 
	 * @param wrapper
	 * @return false if the preferences are not available
	 */
	public <T extends IStorageObject> boolean load(STOWrapper<T> wrapper)
	{
		
		LogDispatcher.getInstance().logInfo("Storage load StorageId:" + wrapper.getStorageId()+" Sto:"+wrapper.getSto());
		Preferences prefs = Gdx.app.getPreferences(wrapper.getStorageId());
		
		boolean err=false;
		
		if(prefs==null)
		{
			err=true;
			LogDispatcher.getInstance().logInfo("Storage  load prefs==null");
		}
		else
		{
			String id = wrapper.getId();
			LogDispatcher.getInstance().logInfo("Storage  load id:"+id);
			
			if(!prefs.contains(id))
			{
				LogDispatcher.getInstance().logInfo("Storage  load !prefs.contains(id):");
				
				// The key is absent, so the wrapper's current object is written and committed as
				// is; it is not replaced.
				save(wrapper,true);
			}
			else
			{				
				LogDispatcher.getInstance().logInfo("Storage load StorageId:" + wrapper.getStorageId()+" Sto:"+wrapper.getSto()+" -> "+prefs.getString(id)+" klass:"+wrapper.getKlass());
				
				// Uses the runtime class from getKlass rather than T, which is erased at run time.
				Object obj = gson.fromJson(prefs.getString(id),wrapper.getKlass());
				
				LogDispatcher.getInstance().logInfo("Storage  load obj:"+obj);
								
				wrapper.setSto((T)obj);
				
				if(wrapper.checkForUpgrade())
				{	
					LogDispatcher.getInstance().logInfo("Storage  load checkForUpgrade->save:");
					save(wrapper,true);
				}
				
				
			}
		}
		// Returns false only when the preferences are null; the result of the save calls inside
		// load is ignored.
		return !err;
	}
}
