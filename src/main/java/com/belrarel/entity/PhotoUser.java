/*
 * Plain bean for the author attached to a PhotoInfoVO: every field is a String, including sex and
 * created, and each setter stores its argument without conversion or checks. Of these, only
 * nickname is read by the adapter code here, as the author line under a photo.
 */
package com.belrarel.entity;

/**
 * The user who posted a photo of the photo wall.
 */
public class PhotoUser {
	private String id;
	/**
	 * Read by ActionAdapter for the cell's author line.
	 */
	private String nickname;
	/**
	 * Text, unlike the int gender that UserInfo keeps.
	 */
	private String sex;
	private String city;
	private String province;
	private String headimgurl;
	private String openid;
	private String token;
	private String type;
	/**
	 * Stored as text and never parsed here.
	 */
	private String created;
	private String role;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
