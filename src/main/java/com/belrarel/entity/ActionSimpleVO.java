/*
 * Holds the fields of one event, each as a string with a getter and setter, and does no checking
 * or conversion.
 */
package com.belrarel.entity;

/**
 * One event as its detail page shows it.
 */
public class ActionSimpleVO {
	/**
	 * No field has a default; each is null until set.
	 */
	private String id;
	private String title;
	private String desc;
	private String sponsor;
	private String tel;
	/**
	 * Start and end times stay as text, so comparing or ordering them needs parsing by the caller.
	 */
	private String starttime;
	private String endtime;
	private String address;
	/**
	 * browse is kept as text, not a number, so any counting needs parsing first.
	 */
	private String browse;
	private String pictureurl;
	/**
	 * scene_id and redirect_url keep their underscore names in both the field and its accessors.
	 */
	private String scene_id;
	private String redirect_url;
	/**
	 * Stored as given; no format is enforced.
	 */
	private String created;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBrowse() {
		return browse;
	}

	public void setBrowse(String browse) {
		this.browse = browse;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public String getScene_id() {
		return scene_id;
	}

	public void setScene_id(String scene_id) {
		this.scene_id = scene_id;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}
}
