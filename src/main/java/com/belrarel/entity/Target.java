/*
 * Holds a scene, a mask, a picture id, a list of video URLs and two float-array mask color bounds
 * behind plain getters and setters, with no checks on any value.
 */
package com.belrarel.entity;

import java.util.ArrayList;

public class Target {
	String scene;
	/**
	 * Setters store the given array or list itself and getters return that same object, so every
	 * holder of it shares and can change one copy.
	 */
	float[] mask_min_color;
	float[] mask_max_color;
	String mask;
	String pic_id;
	ArrayList<String>video_url;
	public ArrayList<String> getVideo_url() {
		return video_url;
	}
	public void setVideo_url(ArrayList<String> video_url) {
		this.video_url = video_url;
	}
	public String getPic_id() {
		return pic_id;
	}
	public void setPic_id(String pic_id) {
		this.pic_id = pic_id;
	}
	public String getScene() {
		return scene;
	}
	public void setScene(String scene) {
		this.scene = scene;
	}
	public String getMask() {
		return mask;
	}
	public void setMask(String mask) {
		this.mask = mask;
	}
	public void setMaskMinColor(float[] mask_min_color){
		this.mask_min_color=mask_min_color;
	}
	public float[] getMaskMinColor(){
		return mask_min_color;
	}
	public void setMaskMaxColor(float[] mask_max_color){
		this.mask_max_color=mask_max_color;
	}
	public float[] getMaskMaxColor(){
		return mask_max_color;
	}
}
