/*
 * Wraps a JSON object, given directly or parsed from a string, and reads named properties from it,
 * returning the empty string when a key is absent.
 */
package com.prisara.android.inpractice.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractContent {
	
	protected JSONObject json;
	
	public AbstractContent(JSONObject json){
		setJSON(json);
	}
	
	public AbstractContent(String jsonStr) {
		setJSON(jsonStr);
	}

	public void setJSON(JSONObject json){
		this.json = json;
	}
	
	public void setJSON(String jsonStr){
		try {
			// On a parse error the stack trace is printed and json keeps its prior value, which is
			// null when called from the constructor.
			json = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}  
	}
	
	public Object getProperty(String prop){
		Object value = "";
		
		try {
			value = json.get(prop);
		} catch (JSONException e) {
		}
		
		return value;
	}
	
}
