/*
 * Holds display fields for one scene: id, image URL, title, producer, a date string, a unique
 * target id and a scene path, all Strings with plain getters and setters. Nothing here checks the
 * values or links them to each other, so callers fill and read each field on its own.
 */
package com.belrarel.entity;

public class SceneVO {
	String sceneId;
    String imgUrl;
    String sceneTitle;
    String sceneProducer;
    /**
     * Kept as a String rather than a Date, unlike SceneRecord's date, so any formatting or parsing
     * happens in callers.
     */
    String saodongDate;
    String uniqueTargetId;
    String scenePath;

    public String getUniqueTargetId() {
		return uniqueTargetId;
	}

	public void setUniqueTargetId(String uniqueTargetId) {
		this.uniqueTargetId = uniqueTargetId;
	}

	public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSceneTitle() {
        return sceneTitle;
    }

    public void setSceneTitle(String sceneTitle) {
        this.sceneTitle = sceneTitle;
    }

    public String getSceneProducer() {
        return sceneProducer;
    }

    public void setSceneProducer(String sceneProducer) {
        this.sceneProducer = sceneProducer;
    }

    public String getSaodongDate() {
        return saodongDate;
    }

    public void setSaodongDate(String saodongDate) {
        this.saodongDate = saodongDate;
    }

    public String getScenePath() {
        return scenePath;
    }

    public void setScenePath(String scenePath) {
        this.scenePath = scenePath;
    }
}
