/*
 * Runs tasks on NUM worker threads sharing one FIFO queue guarded by the pool's monitor. addTask
 * appends and wakes a worker; getTask blocks until work arrives; each worker posts the request,
 * decodes the reply into the task's response, then hands status and task to a Handler that calls
 * the task's listener. closePool empties the queue and interrupts the workers so they leave their
 * loops.
 */
package com.evvovik.http.task;

import android.os.Handler;
import android.os.Message;

import com.evvovik.exception.DecodeMessageException;
import com.evvovik.exception.EncodeMessageException;
import com.evvovik.http.protocol.Response;
import com.evvovik.utils.HttpUtils;
import com.evvovik.utils.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TaskThreadPool extends ThreadGroup {

	private boolean isClosed = false;

	private static int NUM = 2; // 此线程池中线程个数
	private LinkedList<Task> mTaskQueue;
	public static TaskThreadPool instance;
	private LogUtil logUtil = LogUtil.HLog();

	/**
	 * 创建线程池
	 * 在TaskManager构造函数中调用
	 */
	public TaskThreadPool() {
		super("Group");
		// A daemon ThreadGroup is destroyed automatically once its last thread ends.
		this.setDaemon(true);
		mTaskQueue = new LinkedList<Task>();
		for (int i = 0; i < NUM; i++) {
			new WorkThread(i).start(); // 创建并启动工作线程
		}
	}

	/**
	 * Builds a pool separate from the one TaskManager creates with new, so the two never share a
	 * queue.
	 */
	public static TaskThreadPool getInstance() {
		if (instance == null) {
			instance = new TaskThreadPool();
		}
		return instance;
	}

	/**
	 * 将任务加入任务队列并唤醒一个等待中的工作线程
	 * 这个方法会立即返回，任务由空闲的工作线程执行
	 * 线程池关闭后调用会抛出IllegalStateException
	 * @param task 任务
	 */
	public synchronized void addTask(Task task) {
		if (isClosed) {
			throw new IllegalStateException();
		}

		if (task != null) {
			mTaskQueue.add(task);
			notify();
		}
	}

	/**
	 * 从任务队列中取出一个任务
	 * 如果任务队列为空，就阻塞，直到有任务加入
	 * 如果任务队列为空，并且isClosed被标记了，就会返回null
	 * 执行该方法时会加锁(加同步锁)
	 * @param threadid 线程id
	 */
	private synchronized Task getTask(int threadid) throws InterruptedException {
		// A loop rather than an if, because a woken worker may find the queue already emptied by
		// another worker or be woken spuriously.
		while (mTaskQueue.size() == 0) {
			if (isClosed) {
				return null;
			}
			wait();
		}
		return mTaskQueue.removeFirst();
	}

	/**
	 * 关闭线程池，这个方法执行后，任务队列中的所有任务被清空
	 */
	public synchronized void closePool() {
		if (!isClosed) {
			isClosed = true;
			mTaskQueue.clear(); // 清空任务队列
			interrupt(); // 中断所有的工作线程,该方法继承自ThreadGroup类
		}
	}

	/**
	 * 内部类,创建工作线程,执行任务
	 */
	private class WorkThread extends Thread {
		/**
		 * 该线程所在任务组中的编号
		 */
		private int id;
		private Task mTask = null;
		public HttpUtils mHttpUtils;
        
		private int taskStatus;
		/**
		 * new Handler() binds to the Looper of the thread running this initializer, the one
		 * constructing the pool, so listeners run there and that thread needs a Looper.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ITask task = (ITask)msg.obj;
				Response resp = task.getResp();
				task.getITaskListener().onResponse(msg.what, resp);
			}
		};

		public WorkThread(int id) {
			super(TaskThreadPool.this, id + "");
			this.id = id;
		}

		public void run() {
			while (!isInterrupted()) {//当前线程未被中断
				try {
					mTask = getTask(id);//得到任务，任务队列为空时会在getTask中等待
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// After closePool, getTask returns null or its wait is interrupted, leaving mTask
				// null, and the worker exits.
				if (mTask == null) {
					break;
				}
				httpPost();
			}
		}
		
		private void httpPost()
		{
		    logUtil.d("---------线程编号："+Thread.currentThread().getName()+"---------post被调用");
		    
			// 4096 stays only if post throws an Error. 4097 is IO or an unchecked exception, 4098
			// parse or decode, 4099 encoding.
			taskStatus = 4096;
			try
			{
				byte[] data = mTask.getReq().getData();
				mHttpUtils = new HttpUtils(mTask.getReq().getUrl(),mTask.getReq().getHead(),data,mTask.getContext());
				
				byte[] pData = mHttpUtils.post();
				taskStatus = mHttpUtils.getRespStatus();
				logUtil.i("taskStatus = " + taskStatus);
				logUtil.i("task:" + mTask.request.getClass().getSimpleName());
				// A decode failure after a successful post replaces the status from HttpUtils with
				// 4098, so the listener sees the failure.
				mTask.getResp().parseData(pData);
			}
			catch (UnsupportedEncodingException e)
			{
				// Caught before IOException because it is a subclass of it; in the other order
				// this catch would not compile.
				e.printStackTrace();
				taskStatus = 4099;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				taskStatus = 4097;
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
				taskStatus = 4098;
			}
			catch (SAXException e)
			{
				e.printStackTrace();
				taskStatus = 4098;
			}
			catch ( DecodeMessageException e ) 
			{
			    e.printStackTrace();
                taskStatus = 4098;
			}
			catch(EncodeMessageException e)
			{
				e.printStackTrace();
				taskStatus = 4099;
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
				taskStatus = 4097;
			}
			finally
			{
				if(mTask == null) logUtil.w("task is null");
				// Sent from finally so the listener hears back on failure too; the message holds
				// its own reference to the task, so clearing mTask afterwards does not affect
				// delivery.
				Message msg = handler.obtainMessage(taskStatus,mTask);
				handler.sendMessage(msg);
				
				mTask = null;
			}
		}
	}
}
