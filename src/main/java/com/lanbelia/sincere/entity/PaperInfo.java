/*
 * One page of Paper messages in msg, plus string page markers, key and result.
 */
package com.lanbelia.sincere.entity;

import java.util.ArrayList;

public class PaperInfo {

	public String firstPage;
	public String prePage;
	public String nextPage;
	public String lastedPage;
	public String key;
	public String result;
	public ArrayList<Paper> msg = new ArrayList<Paper>();
}
