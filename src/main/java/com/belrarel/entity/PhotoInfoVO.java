/*
 * Plain bean for one photo-wall entry whose setters store values unchecked; ActionAdapter reads
 * its like count, url and user to fill a grid cell.
 */
package com.belrarel.entity;

/**
 * One photo of the photo wall.
 */
public class PhotoInfoVO {
	private String id;
	private String url;
	private String message;
	private int sceneid;
	/**
	 * Kept as text; nothing here parses it.
	 */
	private String created;
	/**
	 * ActionAdapter shows this count as text through String.valueOf.
	 */
	private int like;
	private String picid;
	/**
	 * May be null; ActionAdapter then shows an empty author name instead of calling getNickname.
	 */
	private PhotoUser user;
	private int liked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSceneid() {
		return sceneid;
	}

	public void setSceneid(int sceneid) {
		this.sceneid = sceneid;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public String getPicid() {
		return picid;
	}

	public void setPicid(String picid) {
		this.picid = picid;
	}

	public PhotoUser getUser() {
		return user;
	}

	public void setUser(PhotoUser user) {
		this.user = user;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}
}
