package com.lanbelia.sincere.entity;

import java.io.Serializable;

public class Tool implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String id;                 //id
	public String tool_demon;       //道具所用魔豆
	public String tool_gold;        //道具所用金钻
	public String tool_funtion_type;//道具类型（1：可视光，2：留灯，3：咨询，4：魔梳；5：魔使；6：邮戳，7：引导，8：帮助）
	public String number;          //道具值
	public String tool_id;         //工具主键id
	public String tool_desc;        //界面上的提示语
	public String tool_title;       //道具名称
	public String tool_img;         //图片地址
	/**
	 * A text timestamp, so parse it with that pattern before comparing times.
	 */
	public String time;             //使用过期时间 格式（yyyy-mm-dd hh:mi:ss）
	/**
	 * Picks which price applies: 1 means tool_demon and 2 means tool_gold.
	 */
	public String money_type;       //货币类型【1：魔豆；2：金钻】

}
