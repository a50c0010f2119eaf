/*
 * Reads a PubMed entry's title, authors, source, abstract, PubMed id and page id from its JSON by
 * key, returning "" for any absent key.
 */
package com.prisara.android.inpractice.model;

import org.json.JSONObject;

public class Pubmed extends AbstractContent {
	
	public static final String PUB_MED = "pubmed";
	
	public Pubmed(String jsonStr) {
		super(jsonStr);
	}
	
	public Pubmed(JSONObject json) {
		super(json);
	}
	
	public String getTitle(){
		return (String)super.getProperty("title");
	}
	
	public String getAuthors() {
		return (String)super.getProperty("authors");
	}
	
	public String getSource() {
		return (String)super.getProperty("source");
	}
	
	/**
	 * The abstract is stored under the key "abstract".
	 */
	public String getAbstractText() {
		return (String)super.getProperty("abstract");
	}
	
	public String getPubMedId() {
		return (String)super.getProperty("pubMedId");
	}
	
	public String getPageId() {
		return (String)super.getProperty("pageId");
	}
	
}
