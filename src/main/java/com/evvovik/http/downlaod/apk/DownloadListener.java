/*
 * Callbacks ApkDownload's Handler invokes after completion or failed attempts.
 */
package com.evvovik.http.downlaod.apk;

public interface DownloadListener {

	void downloadComplete();

	void downloadFaild();
}
