/*
 * Holds a drug section's name and URL as plain public fields with no behaviour.
 */
package com.prisara.android.inpractice.model;

public class DrugSection {

	public String name;
	public String url;
	
}
