/*
 * Serializable entry of three strings: a display type, a source and a link.
 */
package com.lanbelia.sincere.entity;

import java.io.Serializable;

public class AdvMsgInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	public String 		displayType;
	public String 		src;
	public String 		link;
}
