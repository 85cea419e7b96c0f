/*
 * Serializable photo record: an id, three picture URL strings and string flags for main photo and
 * selection.
 */
package com.lanbelia.sincere.entity;

import java.io.Serializable;

public class PhotoInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String id;
	public String picUrlMS;
	public String picUrlMM;
	public String picUrlMB;
	public String isMainPhoto;
	public String checked;   //是否选中
}
