/*
 * Serializable member profile holding u_ and p_ attribute strings, picture URLs, a photos list and
 * game flags; instances sort by the isOffLight flag, then by showNum.
 */
package com.lanbelia.sincere.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class  PersonInfo implements Serializable, Comparable<PersonInfo>{
	
	private static final long serialVersionUID = 1L;
	
	public String inMyMsgBox;
	public int giftNum;
	public String conceptMyClose;
	public String u_name;
	public String u_sex;
	public String u_age;
	public String u_birthday;
	public String u_marrige;
	public String u_haveChildren;
	public String u_income;
	public String u_degree;
	public String u_housing;
	public String p_age_min;
	public String p_age_max;
	public String p_height_min;
	public String p_height_max;
	public String p_marrige;
	public String p_haveChildren;
	public String p_income;
	public String p_degree;
	public String p_housing;
	public String p_province;
	public String p_city;
	public String p_country;
	public String u_email;
	public String u_province;
	public String u_city;
	public String u_country;
	public String u_height;
	public String member_id;
	public String pic_id;
	public String picUrlMS;
	public String picUrlMM;
	public String picUrlMB;
	public int showNum;
	public boolean isLove;
	public boolean isHand;
	public boolean isOffLight;
	
	public String num;
	public String p_condition;
	public String credit_status; //0:失败，1:正常登陆，2:异地登陆
	public ArrayList<PhotoInfo>        photos=new ArrayList<PhotoInfo>();
	
	@Override
	//光谱   排名
	public int compareTo(PersonInfo another) {
		// Lit members sort before off-light ones, and within a group showNum ascends: a lit member
		// with showNum 5 against an off one with 1 gives -1; two lit members with 3 and 7 give -4.
		// The subtraction needs showNum values whose difference fits an int.
		return another.isOffLight?(isOffLight?showNum-another.showNum:-1):(isOffLight?1:showNum-another.showNum);
	}
	
	@Override
	public String toString() {
		
		// Null fields print as the text null.
		return "姓名:"+u_name+",年龄:"+u_age+",婚姻:"+u_marrige+",子女："
				+u_haveChildren+",收入："+u_income+",购房："+u_housing+",学历："+u_degree;
	}
}
