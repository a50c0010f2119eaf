/*
 * Reads a guideline's title, author, date, URLs, description and page id from its JSON by key; the
 * keys are the ones GuidelineResultView.getGuidelineJSON writes, so that string can go straight
 * into the string constructor.
 */
package com.prisara.android.inpractice.model;

import org.json.JSONObject;

public class Guideline extends AbstractContent {

	public static final String GUIDLINE = "guideline";
	
	public Guideline(String jsonStr) {
		super(jsonStr);
	}
	
	public Guideline(JSONObject json) {
		super(json);
	}
	
	public String getTitle(){
		// A missing key yields "" rather than null.
		return (String)super.getProperty("title");
	}
	
	public String getAuthor(){
		return (String)super.getProperty("author");
	}
	
	public String getPublicationDate(){
		return (String)super.getProperty("publicationDate");
	}
	
	public String getWebsiteUrl(){
		return (String)super.getProperty("websiteUrl");
	}
	
	public String getPdfUrl(){
		return (String)super.getProperty("pdfUrl");
	}
	
	public String getDescription(){
		return (String)super.getProperty("description");
	}
	
	public String getPageId() {
		return (String)super.getProperty("pageId");
	}
	
}
