/*
 * Serializable single message with sender id, name, sex, three picture URLs and picture id, plus
 * text, two time strings and flags kept as strings.
 */
package com.lanbelia.sincere.entity;

import java.io.Serializable;

public class Paper implements Serializable {

	private static final long serialVersionUID = 1L;

	public String member_id;
	public String u_name;
	public String u_sex;
	public String picUrlMS;
	public String picUrlMM;
	public String picUrlMB;
	public String pic_id;
	public String message;
	public String time;
	public String phoneTime;
	public String system;
	public String driving;
	public String isNew;
}
