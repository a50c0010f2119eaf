/*
 * Static name-to-name registry; a repeat registration replaces the old entry, unknown names give
 * null, and the map exists only after the first registerClass call.
 */
package com.prisara.android.inpractice.util;

import java.util.HashMap;

public class ClassLocator {
	private static HashMap<String, String> classMap;
	public static void registerClass(String fromClass, String toClass){
		if (classMap == null) classMap = new HashMap<String, String>();
		classMap.put(fromClass, toClass);
	}
	public static String locateImplementationClass(String fromClass){
		return classMap.get(fromClass);
	}
}
