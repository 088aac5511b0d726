/*
 * Plain serializable bean with unchecked setters. TransformXml.getRegisterXml sends name,
 * password, phone and sex, and getUserCheckXml sends only name and password. userId and result
 * therefore never travel in a request; they hold only what is set on this object.
 */
package com.welvefen.houses.info;

import java.io.Serializable;

/**
 * A user as the login and register screens send it, and as comments name it; result holds the
 * server's answer to a login or register request.
 */
public class UserInfo implements Serializable {
	private String userId;
	private String userName;
	private String password;
	private String userPhone;
	private String usersex;
	private String result;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUsersex() {
		return usersex;
	}

	public void setUsersex(String usersex) {
		this.usersex = usersex;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
