/*
 * Process-wide singleton owning one TaskThreadPool that it forwards tasks to. destroy closes the
 * pool and clears instance, so a later getInstance builds a fresh manager and workers; an older
 * reference has a null pool, and its addTask throws NullPointerException.
 */
package com.evvovik.http.task;

import com.evvovik.utils.LogUtil;

public class TaskManager {
	
	public static TaskManager instance = new TaskManager();
	public TaskThreadPool taskThreadPool = null;
	public LogUtil logUtil = LogUtil.HLog();
	
	private TaskManager() {
		init();
	}

	private void init() {
		logUtil.d("TaskManager init()");
		if (taskThreadPool == null) {
			taskThreadPool = new TaskThreadPool();
		}
	}

	public static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}
	
	public void addTask(Task newTask) {
		taskThreadPool.addTask(newTask);
	}
	
	public void cancleTask(int taskID) {
	}
	
	public void destroy() {
		if (taskThreadPool != null) {
			taskThreadPool.closePool();
			taskThreadPool = null;
		}
		if (instance != null) {
			instance = null;
		}
	}

}
