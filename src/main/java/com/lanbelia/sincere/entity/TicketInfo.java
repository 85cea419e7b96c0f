/*
 * Result, message and two ticket counts, all held as strings.
 */
package com.lanbelia.sincere.entity;

public class TicketInfo {
	public String result;
	public String nowTicketNum;  //现有的求姻缘次数
	public String getTicketNum;  //领取到的求姻缘次数
	public String msg;
}
