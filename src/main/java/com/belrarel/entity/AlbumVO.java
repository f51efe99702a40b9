/*
 * Holds one album's fields with a getter and setter each, and no logic. The video screen sums
 * getSize() against its 99-picture cap and loads targets from getLocalPath().
 */
package com.belrarel.entity;

/**
 * A downloaded or online album as the album screens and the history list show it.
 */
public class AlbumVO {
	private int album_id;
	private String name;
	private String cover_url;
	private String album_url;
	/**
	 * The album folder the video screen reads targets from; null until set.
	 */
	private String localPath;
	/**
	 * Summed in album order by the video screen; 0 by default, so an unset album adds nothing to
	 * the total.
	 */
	private int size;
	/**
	 * false until set.
	 */
	private boolean loaded;
	private String lastModifydate;

	public int getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getAlbum_url() {
		return album_url;
	}

	public void setAlbum_url(String album_url) {
		this.album_url = album_url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public String getLastModifydate() {
		return lastModifydate;
	}

	public void setLastModifydate(String lastModifydate) {
		this.lastModifydate = lastModifydate;
	}
}
