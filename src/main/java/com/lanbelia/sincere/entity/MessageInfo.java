/*
 * Conversation between one member and another: ids, names, sexes, picture URLs and picture ids for
 * both sides, and the messages themselves.
 */
package com.lanbelia.sincere.entity;

import java.util.ArrayList;

public class MessageInfo {
	public String key;
	public String result;
	public String member_id;
	public String u_name;
	public String u_sex;
	public String other_id;
	public String other_name;
	public String other_sex;
	public String picUrlMS;
	public String picUrlMM;
	public String picUrlMB;
	public String ohter_picUrlMS;
	public String other_picUrlMM;
	public String other_picUrlMB;
	public String pic_id;
	public String other_pic_id;
	
	/**
	 * Here msg is a list of Paper entries, not a text message as in other classes.
	 */
	public ArrayList<Paper> msg = new ArrayList<Paper>();
}
