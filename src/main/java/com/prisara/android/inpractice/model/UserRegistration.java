/*
 * Holds a username and password as public fields; the no-argument constructor sets both to empty
 * strings rather than leaving them null.
 */
package com.prisara.android.inpractice.model;

public class UserRegistration {
	
	public String username;
	public String password;
	
	public UserRegistration() {
		this.username = "";
		this.password = "";
	}
	
	public UserRegistration(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
