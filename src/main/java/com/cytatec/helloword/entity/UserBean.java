/*
 * Serializable user record with id, name, phone and country code, role, portrait and chat login
 * fields. VideoCallActivity shows getUsername as the caller's nick.
 */
package com.cytatec.helloword.entity;

import java.io.Serializable;

/**
 * role holds one of the codes in entity.constant.Role.
 */
public class UserBean implements Serializable {

	private int userId;
	private String username;
	private String phoneNum;
	private String countryCode;
	private short role;
	private ImageBean portrait;
	/**
	 * These two chat fields have getters only, unlike the other fields.
	 */
	private String easemobName;
	private String easemobPass;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public short getRole() {
		return role;
	}

	public void setRole(short role) {
		this.role = role;
	}

	public ImageBean getPortrait() {
		return portrait;
	}

	public void setPortrait(ImageBean portrait) {
		this.portrait = portrait;
	}

	public String getEasemobName() {
		return easemobName;
	}

	public String getEasemobPass() {
		return easemobPass;
	}

}
