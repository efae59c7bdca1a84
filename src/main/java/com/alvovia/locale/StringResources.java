/*
 * Holds a key-to-text string table together with the locale it belongs to, so texts can be looked
 * up by key.
 */
package com.alvovia.locale;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.core.Languages;

import java.util.Map;

public class StringResources implements IMarkerGsonSerializable
{
	private Map<String, String> data;
	private Languages.AppLocale locale;

	public Map<String, String> getData()
	{
		return data;
	}

	public void setData(Map<String, String> data)
	{
		this.data = data;
	}

	public void setLocale(Languages.AppLocale locale)
	{
		this.locale = locale;
	}

	public Languages.AppLocale getLocale()
	{
		return locale;
	}

	/**
	 * Returns null both when no map is set and when the key is missing.
	 */
	public String getString(String key)
	{
		return data != null ? data.get(key) : null;
	}

}
