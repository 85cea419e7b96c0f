package com.lanbelia.sincere.entity;

/**
 * Counts are kept as strings, so parse them before doing arithmetic; either may be null when
 * result is a failure.
 */
public class BuyToolInfo {
	public String result; 		//成功/失败
	public String msg;			//如果result为失败，则返回错误描述
	public String key;
	public String current_demon_num; //当前魔豆个数 如果result为”成功”，则必须返回;如果result为失败，非必须
	public String current_gold_num; //当前金钻个数 如果result为”成功”，则必须返回;如果result为失败，非必须
}
