/*
 * Wraps a single PersonInfo with result and message strings.
 */
package com.lanbelia.sincere.entity;

public class PersonDetailInfo {

	public String result;
	public String msg;
	
	public PersonInfo personInfo;
}
