package com.alvovia.persistent;

import com.alvovia.IMarkerGsonSerializable;

public interface IStorageObject  extends IMarkerGsonSerializable
{
	/**
	 * Sets the preferences area and the id under which the object is stored as JSON.
	 *
	 * @param storageId Name of Preferences AREA
	 * @param id sto id within category
	 */
	public void init(String storageId, String id);
	
	public String getStorageId();
	
	public String getId();
	
	/**
	 * Returning true makes Storage.load save the object again right after loading.
	 */
	public boolean checkForUpgrade();
	
	public void initDefault();
}
