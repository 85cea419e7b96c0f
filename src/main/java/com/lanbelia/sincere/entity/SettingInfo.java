/*
 * Settings strings: result, update flag and link, new version, restriction code, key, message and
 * error code.
 */
package com.lanbelia.sincere.entity;

public class SettingInfo {
	
	public String result;
	public String update;
	public String update_link;
	public String new_version;
	public String restrict;               //使用限制(1：无限制、2：完全禁用、3：警告禁用)
	public String key;
	public String msg;
	public String errCode;

}
