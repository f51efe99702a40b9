/*
 * Carries per-picture metadata with plain getters and setters: version, picture id, video URL,
 * full-screen flag, ad type, timer, image and URL, target name, online flag and an oldVersion
 * marker. Every field is an int, String or boolean, stored without validation.
 */
package com.belrarel.entity;

public class MetadataCloud {
	
	private int version;
	private int pic_id;
	private String video_url;
	private int full_screen_only;
	private int ad_type;
	private int ad_timer;
	private String ad_image;
	private String ad_url;
	private String target_name;
	private int is_online;
	private boolean oldVersion;

	/**
	 * pic_id starts at -1 rather than 0, so an object whose id was never set reads -1; oldVersion
	 * false and full_screen_only 0 restate Java's defaults, and the other ints stay 0 and Strings
	 * null.
	 */
	public MetadataCloud(){
		this.oldVersion = false;
		this.pic_id = -1;
		this.full_screen_only = 0;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getPic_id() {
		return pic_id;
	}
	public void setPic_id(int pic_id) {
		this.pic_id = pic_id;
	}


	public String getVideo_url() {
		return video_url;
	}
	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public int getFull_screen_only() {
		return full_screen_only;
	}
	public void setFull_screen_only(int full_screen_only) {
		this.full_screen_only = full_screen_only;
	}

	public int getAd_type() {
		return ad_type;
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}
	public int getAd_timer() {
		return ad_timer;
	}

	public void setAd_timer(int ad_timer) {
		this.ad_timer = ad_timer;
	}
	public String getAd_image() {
		return ad_image;
	}
	public void setAd_image(String ad_image) {
		this.ad_image = ad_image;
	}
	public String getAd_url() {
		return ad_url;
	}
	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}
	public String getTarget_name() {
		return target_name;
	}
	public void setTarget_name(String target_name) {
		this.target_name = target_name;
	}
	public int getIs_online() {
		return is_online;
	}
	public void setIs_online(int is_online) {
		this.is_online = is_online;
	}
	/**
	 * False from the constructor until setOldVersion changes it.
	 */
	public boolean isOldVersion() {
		return oldVersion;
	}
	public void setOldVersion(boolean oldVersion) {
		this.oldVersion = oldVersion;
	}
	
	

}
