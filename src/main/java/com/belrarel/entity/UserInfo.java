/*
 * Plain bean carrying one user's account data between screens; setters store their arguments
 * unchanged and getters hand them back, so unset fields stay null or 0.
 */
package com.belrarel.entity;

/**
 * The user being logged in, registered or edited.
 */
public class UserInfo {
	private String userid;
	private String mobile;
	/**
	 * Held as the exact string passed to setPassword; nothing here transforms it.
	 */
	private String password;
	private String nickname;
	/**
	 * An int here, while PhotoUser keeps sex as a String; this class makes no mapping between the
	 * two.
	 */
	private int gender;
	private String headimgurl;
	private String openid;
	private String access_token;
	private String type;
	/**
	 * Int flag whose values are not checked here; it stays 0 until setRegister is called.
	 */
	private int register;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getRegister() {
		return register;
	}

	public void setRegister(int register) {
		this.register = register;
	}
}
