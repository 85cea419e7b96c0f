package com.lanbelia.sincere.entity;

public class UnReadInfo {
	
	public String result                = null;    //true :成功 false:失败  
	public String suc                   = null;    //true :成功 false:失败  
	public String key                   = null;    //操作key
	/**
	 * A string count that may be null, so parse it before treating it as a number.
	 */
	public String msgNum                = null;    //未读信息数 
	public String msg                   = null;    //描述消息
	public String errCode               = null;

}
