/*
 * Carries one row for several lists, with a getter and setter per field and no logic. Which fields
 * are filled depends on the code that builds it; unset strings stay null, ints 0 and the flag
 * false.
 */
package com.belrarel.entity;

/**
 * A cloud picture of the discover list, a collected one, or a history row (local album or downloaded scene).
 */
public class DiscoverSimpleVO {
	private String id;
	private String imgUrl;
	/**
	 * Praise and comment counts are strings, so incrementing them needs parsing.
	 */
	private String praiseNum;
	private String title;
	/**
	 * The scene id uses sceneid while the target id uses target_id; each accessor follows its
	 * field's name.
	 */
	private String sceneid;
	private String commentNum;
	private String target_id;
	private String desc;
	private String tel;
	private String address;
	private String postcode;
	private String website;
	private String company;
	/**
	 * favorite and liked are ints, 0 when never set.
	 */
	private int favorite;
	private int liked;
	private String modifyDate;
	private String localPath;
	/**
	 * An int whose values are chosen by the code that fills the row; 0 by default.
	 */
	private int type;
	private int album_id;
	/**
	 * A text modifyDate and a Date are both kept, and nothing here keeps them in agreement.
	 */
	private java.util.Date date;
	/**
	 * A per-item view flag kept on the row itself; false by default.
	 */
	private boolean menuClicked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSceneid() {
		return sceneid;
	}

	public void setSceneid(String sceneid) {
		this.sceneid = sceneid;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}

	/**
	 * Returns the stored Date object itself, so a caller changing it changes this row.
	 */
	public java.util.Date getDate() {
		return date;
	}

	/**
	 * Keeps the given Date reference, so later changes to that object show through getDate.
	 */
	public void setDate(java.util.Date date) {
		this.date = date;
	}

	public boolean isMenuClicked() {
		return menuClicked;
	}

	public void setMenuClicked(boolean menuClicked) {
		this.menuClicked = menuClicked;
	}
}
