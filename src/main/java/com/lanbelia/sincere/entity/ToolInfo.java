/*
 * Page of Tool entries in tools, which starts empty, with string page markers, key and result.
 */
package com.lanbelia.sincere.entity;

import java.util.ArrayList;

public class ToolInfo {

	public ArrayList<Tool> tools = new ArrayList<Tool>();
	
	public String firstPage;
	
	public String prePage;
	
	public String nextPage;
	
	public String lastedPage;
	
	public String key;
	
	public String result;
}
