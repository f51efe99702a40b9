/*
 * Mutable holder for one album download, with no logic beyond getters and setters: each setter
 * stores its argument as given and each getter returns it, so unset fields stay 0 or null.
 */
package com.belrarel.entity;

import com.googlecode.tortazo.DownloadTask;

/**
 * One album download: what to fetch, who listens and how far it got.
 */
public class DownloadVO {
	private int album_id;
	private String album_url;
	private String cover_url;
	/**
	 * Callback of type DownloadTask.DownloadListener; it is null until setListener is called, and
	 * this class never invokes it.
	 */
	private DownloadTask.DownloadListener listener;
	private int listenerType;
	/**
	 * Stored as given: no setter clamps it or ties it to any range.
	 */
	private int progress;
	private String localPath;

	public int getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}

	public String getAlbum_url() {
		return album_url;
	}

	public void setAlbum_url(String album_url) {
		this.album_url = album_url;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public DownloadTask.DownloadListener getListener() {
		return listener;
	}

	public void setListener(DownloadTask.DownloadListener listener) {
		this.listener = listener;
	}

	public int getListenerType() {
		return listenerType;
	}

	public void setListenerType(int listenerType) {
		this.listenerType = listenerType;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
