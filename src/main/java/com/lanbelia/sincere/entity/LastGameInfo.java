/*
 * Serializable wrapper pairing a result string with a previous GameInfo.
 */
package com.lanbelia.sincere.entity;

import java.io.Serializable;

public class LastGameInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	public GameInfo preGameInfo;
	
	public String result;
}
