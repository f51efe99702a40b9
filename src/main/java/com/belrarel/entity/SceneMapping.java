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

    /**
     * The parameter is named currentPic but it sets currentPicId.
     */
    public void setCurrentPicId(String currentPic) {
        this.currentPicId = currentPic;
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
