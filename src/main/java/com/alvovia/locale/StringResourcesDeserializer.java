/*
 * Builds StringResources from JSON with Gson: deserialize hands off to parseStringResources, which
 * copies every member of the top-level "data" object into a new map as text.
 */
package com.alvovia.locale;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class StringResourcesDeserializer implements JsonDeserializer<StringResources>
{
	@Override
	public StringResources deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		
		return parseStringResources(json, typeOfT, context);
	}
	public StringResources parseStringResources(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		// Throws when the JSON is not an object, so a bare array or string fails the whole parse.
		JsonObject jsonObject = json.getAsJsonObject();
		
		Map<String,String> data = new HashMap<String, String>();
		
		// Without a "data" member the resources are empty.
		JsonObject subObj =  jsonObject.get("data")!=null?jsonObject.get("data").getAsJsonObject():new JsonObject();  
		
		for(Map.Entry<String, JsonElement> entry : subObj.entrySet())
		{
			// Each value is read with getAsString, so a nested object inside "data" makes the
			// parse throw.
			data.put(entry.getKey(), entry.getValue().getAsString());
			
		}
		
		// The locale is left unset here; callers that need it must set it themselves.
		StringResources res = new StringResources();
		res.setData(data);
		
		return res;
	}
	
}
