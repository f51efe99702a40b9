/*
 * Describes one object within a scene: its media (image sequence, file, sub-files, sounds on
 * touch), playback (loop mode, reverse mode, entry effect), placement (size, position, rotation,
 * scale as float arrays), interaction (hit, light, action), a video index and an animation.
 * setFile returns this for chaining. getSubFilesArray returns null only when subFiles is unset and
 * a zero-length array for an empty list, unlike Scene's array getters.
 */
package com.belrarel.entity;

import java.util.ArrayList;

//场景中单个对象
public class ScenesElement {
	String image_sequences[];
	/**
	 * Defaults to 1, so an element whose loop mode is never set takes the mode marked 1;
	 * setLoopMode and getLoopMode are its accessors.
	 */
	int loop = 1;// 1-单次播放 0-循环播放
	int reverse_sequence;  // 0-播放到最后，返回到第一个循环播放 1-播放到最后，依次返回到第一个
	String name;
	ArrayList<SubFile> subFiles;
	String enter; //  NULL 默认入场  FADEIN 淡入 RECT_H 水平展开 RECT_V 垂直展开
	int can_hit;
	int use_light;
	int type;// 0-图片 1-向量矢量图 2-video视频
	/**
	 * Stores the argument unchecked, so values other than 0 or 1 are kept as given.
	 */
	public void setLoopMode(int isLoop){
		this.loop = isLoop;
	}
	public int getLoopMode(){
		return loop;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	//单个对象的文件路径
	String file;
	//单个对象的大小
	float[] size;
	//单个对象的位置
	float[] position;
	//单个对象的旋转
	float[] rotation;
	//单个对象的缩放
	float[] scale;
	//单个对象的事件
	ElementAction action;
	// 视频索引
	int video_index;
	
	Animation animation;
	
	
	
	public String getFile() {
		return file;
	}
	public ScenesElement setFile(String file) {
		this.file = file;
		return this;
	}
	public float[] getSize() {
		return size;
	}
	public void setSize(float[] size) {
		this.size = size;
	}
	public float[] getPosition() {
		return position;
	}
	
	public void setPosition(float[] position) {
		this.position = position;
	}
	
	public float[] getRotation() {
		return rotation;
	}
	public void setRotation(float[] rotation) {
		this.rotation = rotation;
	}
	public float[] getScale() {
		return scale;
	}
	public void setScale(float[] scale) {
		this.scale = scale;
	}
	public ElementAction getAction() {
		return action;
	}
	public void setAction(ElementAction action) {
		this.action = action;
	}
	
	public int getVideo_index() {
		return video_index;
	}
	public void setVideo_index(int video_index) {
		this.video_index = video_index;
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public int getUse_light() {
		return use_light;
	}

	public void setUse_light(int use_light) {
		this.use_light = use_light;
	}

	public int getCan_hit() {
		return can_hit;
	}

	public void setCan_hit(int can_hit) {
		this.can_hit = can_hit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<SubFile> getSubFiles() {
		return subFiles;
	}
	public SubFile[] getSubFilesArray(){
		if(subFiles==null){
			return null;
		}
		return subFiles.toArray(new SubFile[0]);
	}

	public void setSubFiles(ArrayList<SubFile> subFiles) {
		this.subFiles = subFiles;
	}


	public String[] getImage_sequences() {
		return image_sequences;
	}

	public void setImage_sequences(String[] image_sequences) {
		this.image_sequences = image_sequences;
	}

	public int getReverse_sequence(){
		return reverse_sequence;
	}

	public void setReverse_sequence(int reverse_sequence){
		this.reverse_sequence = reverse_sequence;
	}
	/**
	 * This array and the float arrays are stored by reference, so later edits to the caller's
	 * array show through; null until setSoundsTouch is called.
	 */
	String soundsTouch[];

	public String[] getSoundsTouch() {
		return soundsTouch;
	}
	public void setSoundsTouch(String[] soundsTouch) {
		this.soundsTouch = soundsTouch;
	}
	public String getEnter() {
		return enter;
	}
	public void setEnter(String enter) {
		this.enter = enter;
	}
}
