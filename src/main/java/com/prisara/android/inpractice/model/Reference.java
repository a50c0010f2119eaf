/*
 * Reads a reference's citation and page id from its JSON by key, returning "" for an absent key.
 */
package com.prisara.android.inpractice.model;

import org.json.JSONObject;

public class Reference extends AbstractContent {
	
	public static final String REFERENCE = "reference";
	
	public Reference(String jsonStr) {
		super(jsonStr);
	}
	
	public Reference(JSONObject json) {
		super(json);
	}
	
	public String getCitation() {
		return (String)super.getProperty("citation");
	}
	
	public String getPageId() {
		return (String)super.getProperty("pageId");
	}

}
