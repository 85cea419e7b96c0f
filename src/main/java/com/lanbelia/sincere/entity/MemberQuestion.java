/*
 * Links one member id to one Question; both fields start null.
 */
package com.lanbelia.sincere.entity;

public class MemberQuestion {
	
	public String member_id;
	
	public Question question;
}
