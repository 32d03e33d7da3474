/*
 * Identifies a download by id and carries its listener and worker thread; equality and hash use
 * only the id, so two tasks with the same id count as one in collections.
 */
package com.evvovik.http.task;

import android.content.Context;

public class DownLoadTask {
    public Context mContext;
    public DownloadListener listener;
    public String id;
    public DownLoadManager.DownLoadThread thread;
    
    public DownloadListener getCallback() {
        return  listener;
    }
    /**
     * The id must be non-null, because equals and hashCode call methods on it.
     */
    public DownLoadTask(String id) {
        this.id = id;
    }
    public DownLoadTask(String id, DownLoadManager.DownLoadThread thread, DownloadListener listener) {
        this.id = id;
        this.listener = listener;
        this.thread = thread;
    }
    
    public String getId(){
        return this.id;
    }

    // One id is one download: DownLoadManager finds queued tasks with a probe built from the id.
    @Override
    public boolean equals(Object o) {
        return o instanceof DownLoadTask && id.equals(((DownLoadTask) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
