/*
 * Summary of the current member: sex, id, name, avatar path, ticket, gold and bean counts, pending
 * tickets and rank. Every field is a string that starts null, so counts need a null check and
 * parsing.
 */
package com.lanbelia.sincere.entity;

public class UserInfo {
  
	public String u_sex                 = null;  //性别
	public String memberId              = null;  //会员id
	public String u_name                = null;  //姓名
	public String u_pic                 = null;  //头像路径
	public String ticket_num            = null;  //求姻缘次数
	public String gold_num              = null;  //金钻数
	public String demon_num             = null;  //魔豆数

	public String to_be_receive_ticket_num     = null; //待领取的求姻录次数
	public String to_be_receive_ticket_time     = null; //待领取的求姻录最近的过期时间（年月日时分秒）
	public String rank                  = null;  //排名信息
}
