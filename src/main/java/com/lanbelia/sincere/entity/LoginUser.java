package com.lanbelia.sincere.entity;

/**
 * 本地保存的登录账号
 */
public class LoginUser {

	public LoginUser() {
		super();
	}

	public LoginUser(String username, String password) {
		super();
		this.username = username;
		this.password = password;
	}

	public String username;
	public String password;
	public String u_sex;
	public String member_id;
}
