/*
 * Page of ranked PersonInfo members in rankMemberInfo, with free box, chair count and page
 * markers, all held as strings.
 */
package com.lanbelia.sincere.entity;

import java.util.ArrayList;

public class RankInfo {

	public String key;
	public String result;
	public String freeBox;
	public String chairNum;
	public String firstPage;
	public String prePage;
	public String nextPage;
	public String lastedPage;
	public ArrayList<PersonInfo> rankMemberInfo = new ArrayList<PersonInfo>();
}
