/*
 * Result, key and message strings plus a list of PersonInfo members that starts empty.
 */
package com.lanbelia.sincere.entity;

import java.util.ArrayList;

public class DelPaperInfo {
	public String result;
	public ArrayList<PersonInfo> delMemberArray = new ArrayList<PersonInfo>();
	public String key;
	public String msg;
}
