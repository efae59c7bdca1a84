/*
 * Base for stored objects that keeps the preferences area and id; both fields are transient, so
 * Gson leaves them out of the stored JSON.
 */
package com.alvovia.persistent;

import com.alvovia.IMarkerGsonSerializable;

public abstract  class DefaultSTO implements IMarkerGsonSerializable,IStorageObject
{
	private transient String storageId;
	
	private transient  String id;
	
	
	public DefaultSTO(){	}
	
	public DefaultSTO(String storageId, String id)
	{
		this.init(storageId, id);
		// Runs after init, so defaults are set with the ids already in place.
		this.initDefault();
	}

	@Override
	public void init(String storageId, String id)
	{
		this.storageId = storageId;
		this.id = id;
	}
	
	@Override
	public String getStorageId()
	{
		return storageId;
	}
	@Override
	public String getId()
	{
		return id;
	}
	
	
	
}
