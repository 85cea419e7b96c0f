/*
 * Four plain strings (result, email, question and message), all null until assigned.
 */
package com.lanbelia.sincere.entity;

public class FindPasswordInfo {
	
	public String result;
	
	public String email;
	
	public String question;
	
	public String msg;
}
