/*
 * Bundles six string-to-string maps as public fields, each created empty by the constructor so
 * callers can put into them at once; nothing here fills or reads them.
 */
package com.lanbelia.sincere.utils;

import java.util.HashMap;

public class StatusMap {
	public HashMap<String, String> marrigeMap;
	public HashMap<String, String> degreeMap;
	public HashMap<String, String> incomeMap;
	public HashMap<String, String> houseMap;
	public HashMap<String, String> childrenMap;
	public HashMap<String, String> heightMap;

	public StatusMap() {
		marrigeMap = new HashMap<String, String>();
		degreeMap = new HashMap<String, String>();
		incomeMap = new HashMap<String, String>();
		houseMap = new HashMap<String, String>();
		childrenMap = new HashMap<String, String>();
		heightMap = new HashMap<String, String>();
	}
}
