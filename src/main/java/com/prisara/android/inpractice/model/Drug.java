/*
 * Keeps a drug's content and page id per section name in two maps that addSection always writes
 * together, so both maps have the same keys and adding a section again replaces both values.
 */
package com.prisara.android.inpractice.model;

import java.io.Serializable;
import java.util.HashMap;

public class Drug implements Serializable {
	
	private static final long serialVersionUID = 4983727210084170626L;
	
	private HashMap<String, String> sectionContent = new HashMap<String, String>();
	private HashMap<String, String> sectionPageId = new HashMap<String, String>();
	
	public void addSection(String section, String content, String pageID) {
		sectionContent.put(section, content);
		sectionPageId.put(section, pageID);
	}
	
	public String getSectionContent(String section) {
		return sectionContent.containsKey(section) ?  sectionContent.get(section) : null;
	}
	
	public String getSectionPageId(String section) {
		return sectionPageId.containsKey(section) ?  sectionPageId.get(section) : null;
	}
	
	public boolean containsSection(String section) {
		// True only when the section exists and its content is not the literal text "[]"; for
		// example "[]" gives false and "[x]" gives true.
		return sectionContent.containsKey(section) ? !sectionContent.get(section).equals("[]") : false;
	}

}
