/*
 * Wraps a storage object so Storage can swap in a freshly loaded instance while all IStorageObject
 * calls keep going to whichever object is current.
 */
package com.alvovia.persistent;

import com.alvovia.IMarkerGsonSerializable;

public class STOWrapper<T extends IStorageObject> implements IMarkerGsonSerializable,IStorageObject
{
	/**
	 * Wrapped storage object
	 */
	private T sto;
	
	public STOWrapper(T sto)
	{
		super();
		
		this.sto = sto;
	}

	public T getSto()
	{
		return sto;
	}

	public Class <? extends IStorageObject> getKlass()
	{
		return sto.getClass();
	}
	
	public void setSto(T sto)
	{
		//init storage and id Object
		sto.init(this.sto.getStorageId(), this.sto.getId());
		this.sto = sto;	
	}

	@Override
	public void init(String storageId, String id)
	{
		sto.init(storageId, id);	
	}

	@Override
	public void initDefault()
	{
		sto.initDefault();
		
	}

	@Override
	public String getStorageId()
	{
		return sto.getStorageId();
	}

	@Override
	public String getId()
	{
		return sto.getId();
	}
	
	@Override
	public String toString()
	{
		return "STOWrapper [sto=" + sto + "]";
	}

	
	@Override
	public boolean checkForUpgrade()
	{
		return sto.checkForUpgrade();
	}

}
