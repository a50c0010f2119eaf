/*
 * Reads an asset's HTML from its JSON under the "html" key, returning "" when absent.
 */
package com.prisara.android.inpractice.model;

import org.json.JSONObject;

public class SupportingAsset extends AbstractContent {

	/**
	 * Unlike the other content type names, this value begins with a slash.
	 */
	public static final String SUPPORTING_ASSET = "/supportingAsset";
	
	public SupportingAsset(String jsonStr) {
		super(jsonStr);
	}
	
	public SupportingAsset(JSONObject json) {
		super(json);
	}
	
	public String getHTML() {
		return (String)super.getProperty("html");
	}
	
}
