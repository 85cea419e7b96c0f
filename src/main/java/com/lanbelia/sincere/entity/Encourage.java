/*
 * Pairs a reason string with an int getMsg; the two-argument constructor sets both fields.
 */
package com.lanbelia.sincere.entity;

/**
 * 
 * 提示信息
 *
 */
public class Encourage {

	public Encourage() {
		super();
	}

	public Encourage(String reason, int getMsg) {
		super();
		this.reason = reason;
		this.getMsg = getMsg;
	}

	public String 		reason;
	public int 		getMsg;
}
