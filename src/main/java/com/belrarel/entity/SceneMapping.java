/*
 * Pairs the current picture id with the current scene id; reset() sets both back to null, the
 * state of a new instance.
 */
package com.belrarel.entity;

/**
 * 云端识图记录<图片,场景>
 *
 */
public class SceneMapping {
	String currentPicId;
	String currentSceneId;

    public String getCurrentPicId() {
        return currentPicId;
    }

    public void setCurrentPicId(String currentPicId) {
        this.currentPicId = currentPicId;
    }

    public String getCurrentSceneId() {
        return currentSceneId;
    }

    public void setCurrentSceneId(String currentSceneId) {
        this.currentSceneId = currentSceneId;
    }
    public void reset(){
		this.currentPicId = null;
		this.currentSceneId = null;
	}

}
