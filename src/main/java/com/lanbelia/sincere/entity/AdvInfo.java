/*
 * Serializable holder pairing a result string with a list of AdvMsgInfo entries that starts empty.
 */
package com.lanbelia.sincere.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AdvInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	public String 		result;
	public ArrayList<AdvMsgInfo> 		advmsgs=new ArrayList<AdvMsgInfo>();
}
