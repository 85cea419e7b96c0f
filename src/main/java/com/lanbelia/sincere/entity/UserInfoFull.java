/*
 * Full profile bundle: a PersonInfo2 profile, a question list, star members as PersonInfo, photos,
 * three URL strings, page markers and a birthday split into day, month and year strings.
 */
package com.lanbelia.sincere.entity;

import java.util.ArrayList;

public class UserInfoFull {

	public String key;
	public String result;
	public String msg;
	public PersonInfo2 personInfo;
	public ArrayList<Question> questionList = new ArrayList<Question>();
	public ArrayList<PersonInfo> star=new ArrayList<PersonInfo>();
	public ArrayList<PhotoInfo> photoInfo=new ArrayList<PhotoInfo>();
	
	public String MSurl;
	public String MMurl;
	public String MBurl;
	public String id;
	
	public String firstPage;
	public String prePage;
	public String nextPage;
	public String lastedPage;
	public String u_birthday_d;
	public String u_birthday_m;
	public String u_birthday_y;
	
}
