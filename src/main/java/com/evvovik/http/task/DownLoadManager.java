/*
 * Queues downloads, runs up to five at a time, and reports each download's state to a listener
 * stored with its task. addTask wraps a DownLoadInfo in a DownLoadThread, which is an Observable,
 * registers it with the one shared DownLoadObserver, and appends it to taskList. doTask moves
 * tasks from taskList into doingTask and calls reuse(), which starts a new Thread running
 * downfile. Every status change calls notifyObservers, and the observer turns it into a RespObject
 * for the listener, takes the task out of doingTask or moves it into pauseTask, and calls doTask
 * again for any status but 1. Lookups by id search taskList, then doingTask, then pauseTask.
 */
package com.evvovik.http.task;

import android.content.Context;
import android.net.Proxy;
import android.util.Log;

import com.evvovik.been.DownLoadInfo;
import com.evvovik.been.RespObject;
import com.evvovik.config.Config;
import com.evvovik.utils.CommonUtils;
import com.evvovik.utils.DBUtils;
import com.evvovik.utils.FileUtils;
import com.evvovik.utils.HttpUtils;
import com.evvovik.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownLoadManager {
	
	/**
	 * Created once and then returned on every later call; mContext is replaced on each getInstance
	 * call and is read by HttpUtils, CommonUtils.isWap and DBUtils.
	 */
	public static  DownLoadManager instance;
	public static  Context mContext;

    public ExecutorService fixedExecutorService;
    /**
     * Keyed by task id; its size caps how many downloads run, and the observer removes entries to
     * free slots.
     */
    public Hashtable<String,DownLoadTask> doingTask; // 正在执行的任务
    /**
     * FIFO queue: doTask takes from index 0 and both addTask methods append at the end.
     */
    public List<DownLoadTask> taskList; //等待执行的任务
    /**
     * Holds tasks stopped by pause or error until resume or cancel takes them out.
     */
    public Hashtable<String,DownLoadTask> pauseTask;

    /**
     * A single observer serves every DownLoadThread, so update must find the task by the thread's
     * info id.
     */
    DownLoadObserver observer;
    public LogUtil logUtil= LogUtil.HLog();


    /**
     * Turns a thread's status changes into listener calls and moves the task between the manager's
     * collections.
     */
    public class DownLoadObserver implements Observer{

        public DownLoadObserver(){

        }

        /**
         * Must be called before reuse(), or the status-1 notification from reuse reaches nobody.
         */
        public void addObserver(DownLoadThread tt){
            tt.addObserver(this);
        }

        @Override
        public void update(Observable observable, Object data) {
            DownLoadInfo info;
            RespObject down;
            DownLoadTask task;
            DownLoadThread dthread = (DownLoadThread) observable;
            info = dthread.getInfo();
            String id=info.getId();
            switch(dthread.status){
                case 5: // complete
                    // A completed task is removed from doingTask and held by no collection, so
                    // later getStatus or getProgress calls for its id return -1.
                    task = getDoingTask(id, true);
                    if (task != null && task.getCallback() != null) {
                        down = new RespObject(id,5);
                        task.getCallback().onResponse(down);
                    }
                    break;
                case 2:
                    // cancle the thread and do the next doing task
                    task = getDoingTask(id,true);
                    if (task != null&& task.getCallback() != null) {
                        down = new RespObject(id,2);
                        task.getCallback().onResponse(down);
                    }
                    break;

                case 3:
                    // pause the thread and do the next doing task
                    task = getDoingTask(id,true);
                    // Found only when the task was still in doingTask; pauseAllTask removes tasks
                    // first and stores them itself.
                    if (task != null) {
                        pauseTask.put(task.getId(), task);
						if ((task.getCallback() != null)) {
	                        down = new RespObject(id,3);
	                        down.setDownbytes(dthread.getDownByte());
	                        down.setTotalsize(dthread.getTotalSize());
	                        down.setProgress(dthread.getProgress());
	                        task.getCallback().onResponse(down);
						}
                    }
                    break;
                case 1: // downing,inform the status to the top
                    // remove is false, so a task that is still downloading keeps its slot in
                    // doingTask.
                    task = getDoingTask(id,false);
                    if (task != null&& task.getCallback() != null) {
                        down = new RespObject(id,1);
                        down.setDownbytes(dthread.getDownByte());
                        down.setTotalsize(dthread.getTotalSize());
                        down.setProgress(dthread.getProgress());
                        task.getCallback().onResponse(down);
                    }
                    break;
                case 6:// waiting
                    // The task leaves doingTask; waitCallback reports to the listener only while
                    // the thread's status is still 6.
                    task = getDoingTask(id,true);
                    if (task != null) {
                        waitCallback(task);
                    }
                    break;

                case 4:
                    // error: move the task to the paused tasks
                    task = getDoingTask(id,true);
                    // An errored task goes to pauseTask with its byte counts kept, so resume can
                    // start it again from downbyte.
                    if (task != null) {
                        pauseTask.put(task.getId(), task);
                        if(task.getCallback() != null) {
                            down = new RespObject(id,4);
                            down.setDownbytes(dthread.getDownByte());
                            down.setTotalsize(dthread.getTotalSize());
                            down.setProgress(dthread.getProgress());
                            task.getCallback().onResponse(down);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Any status but progress frees the task's slot, so the next queued task may start.
            if (dthread.status != 1) {
                doTask();
            }
        }

    }

    /**
     * Private so that getInstance is the only way to build the manager.
     */
    private DownLoadManager(){
        init();
    }

    public static DownLoadManager getInstance(Context cont){
    	mContext=cont;
        if (instance == null) {
            instance = new DownLoadManager();
        }
        return instance;
    }

    private void init() {
        doingTask = new Hashtable<String,DownLoadTask>();
        taskList = new LinkedList<DownLoadTask>();
        pauseTask = new Hashtable<String,DownLoadTask>();
        // Pool of five threads; destory() shuts it down.
        fixedExecutorService = Executors.newFixedThreadPool(5);
        observer=new DownLoadObserver();
    }

    /**
     * 增加新的下载任务
     */
    public void addTask(DownLoadInfo downinfo, DownloadListener back) {
        logUtil.i("添加下载任务id："+downinfo.getId());
        if(isTaskExist(downinfo.getId())){
            setCallback(downinfo.getId(), back);
        }else {
            DownLoadThread tt=new DownLoadThread(downinfo,6);
            observer.addObserver(tt);
            DownLoadTask task=new DownLoadTask(downinfo.getId(),tt,back);
            taskList.add(task);
            doTask();
            waitCallback(task);
        }
    }


    /**
     * 执行任务，使所有的的线程执行
     */
    private void doTask() {
        // Example: with three running and four queued, num is 2 and doNum is 2, so the two oldest
        // queued tasks start.
        if (taskList.isEmpty()) {
            return;
        }
        if (doingTask.size() >= 5) {
            return;
        }
        int num = 5 - doingTask.size();
        int size = taskList.size();
        int doNum = Math.min(size, num);
        for (int i = 0; i < doNum; i++) {
            DownLoadTask task = taskList.remove(0);
            // The task is put into doingTask before reuse(), so the status-1 notification from
            // reuse finds it and reaches its listener.
            doingTask.put(task.id, task);
            logUtil.i("doingTask天加任务："+task.id);
            task.thread.reuse();
        }
    }
	
	/**
	 * 提交回调事件
	 */
	public synchronized void setCallback(String id, DownloadListener callback) {
		DownLoadTask task = getTask(id,false);
		if (task != null) {
			task.listener = callback;
		} else {
			task = getDoingTask(id,false);
			if (task != null) {
				task.listener = callback;
			} else {
				task = getPauseTask(id,false);
                if (task != null) {
                    task.listener = callback;
                }
			}
		}
	}
	
	private DownLoadTask getTask(String id,boolean remove){
        // indexOf matches through DownLoadTask.equals, using a DownLoadTask built from the id
        // alone.
        int index = taskList.indexOf(new DownLoadTask(id));
        if (-1 == index) {
            return null;
        }
        if (remove) {
            return taskList.remove(index);
        } else {
            return taskList.get(index);
        }
	}

    /**
     * With remove true, the observer uses this to free a task's slot before doTask runs.
     */
    public DownLoadTask getDoingTask(String id,boolean remove) {
        DownLoadTask task = doingTask.get(id);
        if (task == null) {
            return null;
        }
        if (remove) {
            doingTask.remove(id);
        }
        return task;
    }
    public DownLoadTask getPauseTask(String id,boolean remove) {
        DownLoadTask task = pauseTask.get(id);
        if (task == null) {
            return null;
        }
        if (remove) {
            pauseTask.remove(id);
        }
        return task;
    }



    //下载任务管理
    /**
     * 暂停下载
     *
     * @param id
     */
    public void pause(String id) {
        // A queued task goes through doingTask so that, like a running one, it is paused through
        // its thread and the observer's status-3 branch moves it to pauseTask and tells its listener.
        DownLoadTask task = getTask(id, true);
        if (task != null) {
            doingTask.put(task.id, task);
            task.thread.pause();
        } else {
            // pause() sets status 3 and notifies at once on this thread, so the observer moves the
            // task to pauseTask and starts the next queued task; the download loop stops after its
            // current read.
            task = getDoingTask(id, false);
            logUtil.i("暂停下载："+id+task);
            if (task != null) {
                task.thread.pause();
            }
        }

    }

    /**
     * 重新下载
     *
     * @param id
     * @param callback
     */
    public void resume(String id, DownloadListener callback) {
        DownLoadTask task = getTask(id, false);
        if (task == null) {
            task = getDoingTask(id, false);
        }
        if (task == null) {
            task = getPauseTask(id, true);
            logUtil.i("回复下载："+id+task);
            if (task != null) {
                if (task.getCallback() == null) {
                    task.listener = callback;
                }
                task.thread.status = 6;
                waitCallback(task);
                addTask(task);
            }
        }
    }

    /**
     * 取消下载,执行下一个任务
     * @param id
     * @param downCallback
     */
    public void cancel(String id, DownloadListener  downCallback) {
        DownLoadTask task = getTask(id, true);
        logUtil.i("取消下载："+id+task);
        // A queued task never started, so its thread is not touched and only the listener is told.
        if (task != null) {
            cancleCallback(task, downCallback);
            doTask();
        }else{
            task = getDoingTask(id, true);
            if (task != null) {
                task.thread.cancle();
                cancleCallback(task, downCallback);
                doTask();
            } else {
                task=getPauseTask(id, true);
                if (task != null) {
                    cancleCallback(task, downCallback);
                    doTask();
                }
            }
        }
    }

    /**
     * 暂停所有任务
     */
    public void pauseAllTask(String bookName) {
        // Only running tasks are paused; each pause() notifies the observer, which calls doTask,
        // so queued tasks can start in the freed slots.
        Enumeration<String> ids = doingTask.keys();
        while (ids.hasMoreElements()) {
            String cid=ids.nextElement();
            // Each task is removed from doingTask before pause(), so the observer's status-3
            // branch does not find it; it is put into pauseTask here, and its paused state and
            // byte counts are recorded through DBUtils.
            DownLoadTask task = getDoingTask(cid, true);

                if (task != null) {
                    pauseTask.put(cid, task);
                    task.thread.pause();
                    DBUtils.updateAudio(mContext,bookName,task.thread.info.name,3,0, task.thread.downbyte,task.thread.totalsize);
            }

        }
    }


    /**
     * 添加新的下载任务
     * @param task
     */
    private void addTask(DownLoadTask task) {
        taskList.add(task);
        doTask();
    }
    
    /**
     * The given listener is used only when the task has none; it then receives a status-2
     * RespObject.
     */
    private void cancleCallback(DownLoadTask task,
                                DownloadListener callback) {
        if (task.listener == null) {
            task.listener = callback;
        }
		RespObject down = new RespObject(task.getId(),
		2);
		if (task.getCallback() != null) {
			task.getCallback().onResponse(down);
		}
    }

    /**
     * Reports waiting with the current progress, so a resumed task shows how far it got.
     */
    private void waitCallback(DownLoadTask task){
    	if ((task.thread.status == 6) && (task.listener != null)) {
    		RespObject down=new RespObject(task.getId(),6);
            down.setProgress(task.thread.getProgress());
    		task.listener.onResponse(down);
    	}
    }


    /**
     * True when the id is in any of the three collections; addTask relies on this to avoid making
     * a second thread for the same id.
     */
    private boolean isTaskExist(String id){
        DownLoadTask task = getTask(id,false);
        if (task != null)return true;
        task=getDoingTask(id,false);
        if(task != null)return true;
        return getPauseTask(id,false)==null?false:true;
    }

    /**
     * Returns -1 for an id in no collection, including a completed one, because completion removes
     * it from doingTask.
     */
    public int getStatus(String id) {
        DownLoadTask task = getTask(id,false);
        if (task == null) {
            task = getDoingTask(id,false);
        }
        if (task == null) {
            task = getPauseTask(id,false);
        }
        if (task == null) {
            return -1;
        }
        return task.thread.getStatus();
    }
    /**
     * Percentage from 0 to 100 taken from the thread, or -1 for an unknown id.
     */
    public int getProgress(String id) {
        DownLoadTask task = getTask(id,false);
        if (task == null) {
            task = getDoingTask(id,false);
        }
        if (task == null) {
            task = getPauseTask(id,false);
        }
        if (task == null) {
            return -1;
        }
        return task.thread.getProgress();
    }
    /**
     * Same search order as getStatus; -1 means the id is unknown.
     */
    public long getTotalSize(String id) {
        DownLoadTask task = getTask(id,false);
        if (task == null) {
            task = getDoingTask(id,false);
        }
        if (task== null) {
            task = getPauseTask(id, false);
        }
        if (task == null) {
            return -1;
        }
        return task.thread.getTotalSize();
    }
    /**
     * Bytes written so far, kept across pause and resume, or -1 when the id is not found.
     */
    public long getDownBytes(String id) {
        DownLoadTask task = getTask(id,false);
        if (task == null) {
            task = getDoingTask(id,false);

            if (task == null ) {
                task = getPauseTask(id, false);
            }

        }
        if (task == null) {
            return -1;
        }
        return task.thread.getDownByte();
    }
    /**
     * Downloads run on their own Thread objects, not on this pool.
     */
    public void destory() {
        fixedExecutorService.shutdown();
    }

    /**
     * Holds one download's status and byte counters and notifies the manager's observer on each
     * change or each chunk written.
     */
    public class DownLoadThread extends Observable implements Runnable{

        public static final int MAX_BUFF = 2048;
        /**
         * Values named in this class's comments: 1 downloading, 2 cancelled, 3 paused, 4 error, 5
         * complete, 6 waiting.
         */
        public int status=-1; // define the  downloads status
        public DownLoadInfo info;
        public long totalsize; // total size
        public long downbyte; // download bytes
        /**
         * 30 × 1024 = 30720 bytes, the read buffer used by downfile.
         */
        private final static int MAX_BUFFER_SIZE = 1024 * 30;

        public DownLoadThread(DownLoadInfo info,int status){
            this.info=info;
            this.status=status;
            this.totalsize=info.size;
            // No observer is registered yet, so this notification reaches nobody.
            this.stateChanged();

        }
        public DownLoadThread(DownLoadInfo info,int status,long downby){
            this.info=info;
            this.status=status;
            this.totalsize=info.size;
            this.stateChanged();


        }
        public DownLoadInfo getInfo() {
            return info;
        }
        public int getStatus() {
            return status;
        }
        public int getProgress(){
            // Example: 512 of 2048 bytes gives 51200 / 2048 = 25; a zero total gives 0 and avoids
            // dividing by zero.
            return totalsize==0?0:(int)(downbyte*100/totalsize);
        }

        public long getTotalSize() {
            return totalsize;
        }

        public long getDownByte() {
            return downbyte;
        }
        public void pause(){
            // Sets the status only; the download loop checks it between reads.
            status = 3;
            stateChanged();
        }

        public void cancle(){
            status = 2;
            stateChanged();
        }

        /**
         *  after start the thread
         */
        public void reuse(){
            // download file
            status = 1;
            stateChanged();
            downLoad();
        }

        // download exception
        public void error(){
            // Status 4 makes the observer move the task to pauseTask.
            status = 4;
            stateChanged();
        }

        /**
         * bytes change then inform the observers
         */
        private void stateChanged() {
            // setChanged is needed because notifyObservers does nothing unless the object is
            // marked changed; observers run on the calling thread.
            setChanged();
            notifyObservers();
        }

        /**
         * start download
         */
        private void downLoad() {
            // Each start creates a new Thread; the manager's executor is not used.
            Thread downthread=new Thread(this);
            downthread.start();

        }

        @Override
        public void run() {
            downfile();
        }


        /**
         * download the file
         */
        private void downloadFile(){
            HttpUtils httpUtils;
            InputStream inputStrem;
            int len=0,count=0,attempts=0;
            byte buff[]=new byte[MAX_BUFF];
            while(count<3){
                attempts++;
                try {
                    httpUtils=new HttpUtils(info.getUrl(),null,mContext);
                    inputStrem = httpUtils.getInputStream();
                    totalsize = inputStrem.available();//请求的资源的总大小
                    stateChanged();
                    File savVideoDic = new File(FileUtils.AUDIO+info.getId());    //建立存储目录文件夹
                    if(!savVideoDic.exists()){
                        savVideoDic.mkdirs();
                    }
                    File videoSavPath = new File(FileUtils.AUDIO+info.getId()+"/"+info.getName());
                    FileOutputStream fbo = new FileOutputStream(videoSavPath,true); // 继续写
                    logUtil.i("本地保存path："+FileUtils.AUDIO+info.getId()+"/"+info.getName());
                    while(status == 1 && (status != 2 && status != 4 && status != 3)){
                        len = inputStrem.read(buff);
                        if(len == -1)break;

                        fbo.write(buff,0,len);
                        downbyte+=len;
                        logUtil.i("已下载总大小："+downbyte);
                        stateChanged();
                    }

                    inputStrem.close();
                    fbo.flush();
                    fbo.close();
                    if(downbyte >= totalsize && status== 1) {
                        status = 5;
                        stateChanged();
                    }else if(downbyte < totalsize && status== 1){
                        // incomplete, tried again on the next pass
                    }
                    if(status == 2 || status == 4 || status == 3){
                        stateChanged();
                        return ;
                    }
                    count++;
                } catch (Exception e) {
                    e.printStackTrace();
                    if(attempts >= 3){
                        error();
                    }
                    break;
                }
            }
        }



        /**
         * get the Httpresponse
         * @return
         */
        private HttpResponse getResponse(){
            HttpResponse response=null;
            OutputStream dos=null;
            try{
                logUtil.i("下载地址："+info.getUrl());
                HttpGet get = new HttpGet(info.getUrl());
                HttpClient client = new DefaultHttpClient();
                HttpParams params = client.getParams();
                // 设置HttpParams
                boolean wap = CommonUtils.isWap(mContext);
                // On a WAP connection the system default proxy host and port are used; otherwise
                // any proxy setting is removed.
                if (wap) {
                    String host = Proxy.getDefaultHost();
                    int port = Proxy.getDefaultPort();
                    HttpHost proxy = new HttpHost(host, port);
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                } else {
                    params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }
                // 设置请求超时
                HttpConnectionParams.setConnectionTimeout(params, Config.HTTP_CONNECT_TIMEOUT);
                // 设置读取超时
                HttpConnectionParams.setSoTimeout(params, Config.HTTP_READ_TIMEOUT);
                // 添加头信息以支持断点续传
                String str = "bytes=" + downbyte + "-";
                logUtil.i("下载位置："+downbyte);
                get.addHeader("Range", str);
                response = client.execute(get);
            }catch(Exception e){
                response=null;

            }finally {
                try {
                    if(dos!=null)
                        dos.close();
                } catch (IOException e) {

                }
            }
            return response;
        }


        /**
         * download file with apache
         */
        private void downfile() {
            Log.i("EvvoVik-Service", "downfile");
            int count=0,respCode;
            byte[] buff = new byte[MAX_BUFFER_SIZE];

            while(count<3){
                HttpResponse response = getResponse(); // 获得相应
                // No response counts as a failed attempt and is retried at once.
                if(response==null){
                    count++;
                    continue;
                }
                InputStream is=null;
                FileOutputStream fbo=null;
                BufferedOutputStream bos = null;
                try {
                    respCode = response.getStatusLine().getStatusCode();
                    // Any other status code skips reading, and the pass still counts toward the
                    // three attempts.
                    if(respCode == 200 ||respCode==206){
                        is=response.getEntity().getContent();
                        // A 200 answer ignored the Range header and carries the whole file again.
                        if (respCode == 200) {
                            downbyte = 0;
                        }
                        // Adds what is already held to what remains. Example: 1000 bytes held and
                        // a 206 answer with length 9000 give a total of 10000.
                        totalsize = response.getEntity().getContentLength() + downbyte;//请求的资源的总大小
                        stateChanged();
                        // Saved directly under FileUtils.AUDIO by name, unlike downloadFile's
                        // folder per id.
                        File videoSavPath = new File(FileUtils.AUDIO + info.getName());
                        // The file is opened in append mode so that resumed bytes follow the ones
                        // already saved; with nothing held it is written anew. This relies on the
                        // file length equalling downbyte.
                        fbo = new FileOutputStream(videoSavPath,downbyte > 0); // 继续写
                        logUtil.i("本地保存path："+FileUtils.AUDIO + info.getName());
                        bos= new BufferedOutputStream(fbo, 1024 * 1024);
                        int len=0;
                        // Runs only while the status is 1, so pause, error or waiting set from
                        // another thread stop it after the current read.
                        while(status == 1 && (status != 3 && status != 7 && status != 4 && status != 6)){
                            len = is.read(buff);
                            if(len == -1)break;
                            fbo.write(buff,0,len);
                            downbyte+=len;
                            stateChanged();
                        }
                        bos.flush();
                        // Completion is noted here but announced only after the finally block,
                        // once the streams are closed.
                        if(status== 1  && downbyte >= totalsize) {
                            status = 5;
                            Log.i("DownLoadLog"," downBytes >= totalSize 设置状态为"+"COMPLETE");

                        }else if(status== 1  && downbyte < totalsize){
                            // incomplete, resumed on the next pass
                        }
                        // Returns before count is raised, so a stop is not treated as a failed
                        // attempt; the notification lets the observer act on it.
                        if(status == 3||status == 7 || status == 4  || status == 6) {
                            Log.i("DownLoadLog","如果状态为其他    break  status="+status);
                            stateChanged();
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                } finally{
                    try {
                        if(bos!=null)
                            bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if(fbo!=null)
                            fbo.close();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                    try {
                        if(is!=null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Announced after the file is closed, so a listener that gets status 5 sees the
                // whole file.
                if(status == 5) {
                    stateChanged();
                    return ;
                }
                // A pass that ended short or failed is retried; after three such passes error()
                // sets status 4, and resume can later restart from downbyte.
                count++;

            }
            if(count >= 3){ // retry 3,if retry > 3 then get 's error
                error();
            }
        }

    }
}
