/*
 * Describes a loaded scene: where its description file sits, ids, style, physical width, target
 * rotate and translate offsets, a reference width, overlays with a current overlay index,
 * elements, an animation chain, music and a rotate flag. getOverlaysArray and getElementsArray
 * turn an unset or empty list into null, so callers test for null rather than length.
 * setOverlaysPos only stores the index and never checks it against the overlays size.
 */
package com.belrarel.entity;

import java.util.ArrayList;

public class Scene {
	//scene描述文件所在的路径
	String pathInSdcard;
	String pId;
	String scene_id;
	int style;
	float real_width;
	/**
	 * Both offset arrays are stored by reference, so the getter hands back the caller's own array
	 * and edits on either side show through.
	 */
	float off_target_rotate[];
	float off_target_translate[];
	
	/**
	 * Defaults to 50; the setter takes an int while getReference_width widens it to float, so 50
	 * reads as 50.0f.
	 */
	int reference_width = 50;
	
	ArrayList<SceneOverlay> overlays;
	int overlaysPos = 0;
	ArrayList<ScenesElement> elements;

	AnimationChain animationChain;
	String music;
	boolean can_rotate;

    public String getScene_id() {
        return scene_id;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

	public float getReference_width() {
		return reference_width;
	}

	public void setReference_width(int reference_width) {
		this.reference_width = reference_width;
	}

	public ArrayList<SceneOverlay> getOverlays() {
		return overlays;
	}
	public SceneOverlay[] getOverlaysArray() {
		// Example: an empty overlays list returns null, not a zero-length array, while a list of
		// two gives a two-element array.
		if(this.overlays==null)
		{
			return null;
		}
		if(this.overlays.size()==0){
			return null;
		}
		return this.overlays.toArray(new SceneOverlay[0]);
	}
	public void setOverlays(ArrayList<SceneOverlay> overlays) {
		this.overlays = overlays;
	}
	public ArrayList<ScenesElement> getElements() {
		return elements;
	}
	public ScenesElement[] getElementsArray() {
		if(this.elements==null){
			return null;
		}
		if(this.elements.size()==0){
			return null;
		}
		return this.elements.toArray(new ScenesElement[0]);
	}
	public void setElements(ArrayList<ScenesElement> elements) {
		this.elements = elements;
	}

	public String getpId() {
		return pId;
	}
	public void setpId(String pId) {
		this.pId = pId;
	}
	public int getOverlaysPos() {
		return overlaysPos;
	}
	public void setOverlaysPos(int overlaysPos) {
		this.overlaysPos = overlaysPos;
	}
	public String getPathInSdcard() {
		if(pathInSdcard==null)
		{
			return null;
		}
		return pathInSdcard;
	}
	public void setPathInSdcard(String pathInSdcard) {
		this.pathInSdcard = pathInSdcard;
	}
	public float getReal_width() {
		return real_width;
	}
	public void setReal_width(float real_width) {
		this.real_width = real_width;
	}
	public float[] getOff_target_rotate() {
		return off_target_rotate;
	}
	public void setOff_target_rotate(float[] off_target_rotate) {
		this.off_target_rotate = off_target_rotate;
	}
	public float[] getOff_target_translate() {
		return off_target_translate;
	}
	public void setOff_target_translate(float[] off_target_translate) {
		this.off_target_translate = off_target_translate;
	}

	public AnimationChain getAnimationChain() {
		return animationChain;
	}

	public void setAnimationChain(AnimationChain animationChain) {
		this.animationChain = animationChain;
	}

	

	public String getMusic() {
		return music;
	}
	public void setMusic(String music) {
		this.music = music;
	}
	public boolean getCanRotate() {
		return can_rotate;
	}
	public void setCanRotate(boolean canRotate) {
		this.can_rotate = canRotate;
	}
}
