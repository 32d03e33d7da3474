/*
 * Holds one courseware download as DBUtils reads and writes it. Only id, name, url and size have
 * accessors. Callers read and set status and progress through the public fields directly.
 */
package com.evvovik.been;

/**
 * One courseware download. status: -1 not started, 1 downloading, 2 deleted, 3 paused,
 * 4 failed, 5 complete, 6 waiting; progress in percent.
 */
public class DownLoadInfo {
	public String id = null;
	public String name = null;
	public String url = null;
	/**
	 * Stored in the download table's size column as an integer.
	 */
	public long size = 0;
	public int status = -1;
	public int progress = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
