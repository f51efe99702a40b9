/*
 * Holds one coupon's fields, all as strings, with a getter and setter each and no checks or
 * conversion.
 */
package com.belrarel.entity;

/**
 * One coupon of the coupon list.
 */
public class CouponVO {
	private String id;
	/**
	 * Start and end times stay as text, so checking whether a coupon is current needs parsing by
	 * the caller.
	 */
	private String start_time;
	private String end_time;
	private String title;
	private String desc;
	private String pictureurl;
	private String created;
	/**
	 * A separate value from id; nothing here links the two.
	 */
	private String detail_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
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

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getDetail_id() {
		return detail_id;
	}

	public void setDetail_id(String detail_id) {
		this.detail_id = detail_id;
	}
}
