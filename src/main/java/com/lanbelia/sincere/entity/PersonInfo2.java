/*
 * Serializable profile like PersonInfo, but most attributes carry a matching _code string beside
 * the text value, and there is no toString. Instances sort the same way as PersonInfo.
 */
package com.lanbelia.sincere.entity;

import java.io.Serializable;
import java.util.ArrayList;

//个人信息
public class PersonInfo2 implements Serializable, Comparable<PersonInfo2>{
	private static final long serialVersionUID = 1L;
	
	public String conceptMyClose; //1没有概念 2比较熟 3有概念
	public String u_name;
	public String u_sex;
	public String u_age;
	public String u_birthday;
	public String u_marrige;
	/**
	 * Each _code field sits beside its text field; the two are set independently, so nothing here
	 * keeps them in step.
	 */
	public String u_marrige_code;
	public String u_haveChildren;
	public String u_haveChildren_code;
	public String u_income;
	public String u_income_code;
	public String u_degree;
	public String u_degree_code;
	public String u_housing;
	public String u_housing_code;//【1：有房，2：没房】
	public String p_age_min;
	public String p_age_max;
	public String p_height_min;
	public String p_height_max;
	public String p_marrige;
	public String p_marrige_code;
	public String p_haveChildren;
	public String p_haveChildren_code;
	public String p_income;
	public String p_income_code;
	public String p_degree;
	public String p_degree_code;
	public String p_housing;
	public String p_housing_code;//【1：无要求，2：有房】
	public String p_province;
	public String p_province_code;
	public String p_city;
	public String p_city_code;
	public String p_country;
	public String p_country_code;
	public String u_email;
	public String u_province;
	public String u_province_code;
	public String u_city;
	public String u_city_code;
	public String u_country;
	public String u_country_code;
	public String u_height;//175~223
	public String member_id;
	public String pic_id;
	public String picUrlMS;
	public String picUrlMM;
	public String picUrlMB;
	/**
	 * Sort key used by compareTo.
	 */
	public int showNum;
	public boolean isLove;
	public boolean isHand;
	public boolean isOffLight;
	
	public String num;
	public String p_condition; //有个性，有责任 
	public ArrayList<PhotoInfo>        photos=new ArrayList<PhotoInfo>();
	
	@Override
	//光谱   排名
	public int compareTo(PersonInfo2 another) {
		// Off-light members sort after lit ones, and ties within a group order by showNum
		// ascending: two off-light members with 9 and 2 give 7, so the second comes first.
		return another.isOffLight?(isOffLight?showNum-another.showNum:-1):(isOffLight?1:showNum-another.showNum);
	}
}
