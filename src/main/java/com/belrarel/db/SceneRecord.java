/*
 * Holds one row of the SCENE_RECORD table plus in-memory download state. The seven fields set by
 * the long constructor (picture id as key, cloud and local target ids, local scene path, version,
 * scene id, date) map to columns through SceneRecordDao, which calls that constructor when reading
 * a cursor. sceneUrl, progress and listener have no column, so they live only in memory and are
 * lost when a record is reloaded.
 */
package com.belrarel.db;

import com.googlecode.tortazo.DownloadScene;

import java.util.Date;

// Key is the picture Id
public class SceneRecord {
    private String pictureId;
    private String cloudTargetId;
    private String localScenePath;
    private String localTargetId;
    /**
     * Defaults to 0 for objects made with the no-arg or one-arg constructor; the seven-argument
     * constructor overwrites it, with null when the VERSION column is null.
     */
    private Integer version = 0;
    private String sceneId;
    private Date date;
    
    /**
     * Not persisted: the DAO never binds or reads sceneUrl, progress or listener, so a record
     * loaded from the database has null, 0 and null here.
     */
    private String sceneUrl;
    private int progress = 0;
    private DownloadScene.DownloadListener listener;

    public SceneRecord() {
        super();
    }
    
    
    /**
     * Leaves sceneId null; SceneRecordDao.bindValues binds sceneId with bindString, which on
     * Android throws IllegalArgumentException for null, so set it before inserting.
     */
    public SceneRecord(String pictureId) {
        super();
        this.pictureId = pictureId;
    }

    public SceneRecord(String pictureId, String cloudTargetId,
            String localScenePath, String localTargetId, Integer version,
            String sceneId, Date date) {
        super();
        this.pictureId = pictureId;
        this.cloudTargetId = cloudTargetId;
        this.localScenePath = localScenePath;
        this.localTargetId = localTargetId;
        this.version = version;
        this.sceneId = sceneId;
        this.date = date;
    }
    
    

    public String getSceneUrl() {
        return sceneUrl;
    }

    public void setSceneUrl(String sceneUrl) {
        this.sceneUrl = sceneUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public DownloadScene.DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadScene.DownloadListener listener) {
        this.listener = listener;
    }

    public String getPictureId() {
        return pictureId;
    }
    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }
    public String getCloudTargetId() {
        return cloudTargetId;
    }
    public void setCloudTargetId(String cloudTargetId) {
        this.cloudTargetId = cloudTargetId;
    }
    public String getLocalScenePath() {
        return localScenePath;
    }
    public void setLocalScenePath(String localScenePath) {
        this.localScenePath = localScenePath;
    }
    public String getLocalTargetId() {
        return localTargetId;
    }
    public void setLocalTargetId(String localTargetId) {
        this.localTargetId = localTargetId;
    }
    public Integer getVersion() {
        return version;
    }
    public void setVersion(Integer version) {
        this.version = version;
    }
    public String getSceneId() {
        return sceneId;
    }
    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }
    public Date getDate() {
        return date;
    }
    public void setDate(Date date) {
        this.date = date;
    }
    
    
}
