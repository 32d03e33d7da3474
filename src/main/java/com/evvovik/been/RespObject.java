/*
 * Holds one download's state. Id and status are fixed by the constructor, while progress,
 * downbytes and totalsize are set afterwards and start at 0 until then.
 */
package com.evvovik.been;

/**
 * A download's state as DownLoadManager reports it to a DownloadListener; status as in
 * DownLoadInfo.
 */
public class RespObject {
	public String id;
	public int status;
	public int progress = 0;
	/**
	 * Only the accessors reach this and totalsize.
	 */
	private long downbytes = 0;
	private long totalsize = 0;

	public RespObject(String id, int status) {
		this.id = id;
		this.status = status;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getDownbytes() {
		return downbytes;
	}

	public void setDownbytes(long downbytes) {
		this.downbytes = downbytes;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}
}
