/*
 * Loads images for display by trying, in order, an in-memory map keyed by URL, a local cache file,
 * and an HTTP download retried up to three times on a pooled thread. Downloaded bitmaps are
 * written to the cache directory and added to a size-bounded map that evicts its oldest entries
 * first. Download results reach the listener through a Handler, while memory and file hits call
 * the listener directly on the caller's thread. A separate path, loadStartImg, compares file names
 * and downloads a replacement image to a ".temp" file on its own thread.
 */
package com.evvovik.http.downlaod.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.evvovik.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 下载获取图片
 */
public class ImageShow {
    private static final String TAG = "ImageShow.java";

    /**
     * Cap of 10,485,760 bytes on the summed row bytes times height of the bitmaps in imageCache,
     * enforced in addDrawable.
     */
    private static final int IMAGE_CACHE_MAX_SIZE = 10 * 1024 * 1024;

    private static ImageShow ourInstance = new ImageShow();

    /**
     * All callers share this instance, its handler, its eviction queue and the static imageCache.
     */
    public static ImageShow getInstance() {
        if(ourInstance == null){
            ourInstance = new ImageShow();
        }
        return ourInstance;
    }
    public LogUtil logUtil = LogUtil.HLog();
    private Object lock = new Object();

    private boolean mAllowLoad = true;
    private boolean firstLoad = true;
    private int mStartLoadLimit = 0;
    private int mStopLoadLimit = 0;
    /**
     * URLs in the order they were added to imageCache; the head is the oldest and is evicted
     * first.
     */
    private LinkedList<String> cache_drawable = new LinkedList<String>();

    /**
     * Running byte total of the bitmaps in imageCache, raised and lowered only in addDrawable.
     */
    private float byteSize = 0;

    /**
     * Carries the ShowImage arguments inside a Message, so handleMessage can call the listener on
     * the handler's thread.
     */
    private class MSGBox{
        public Bitmap bitmap;
        public int methord;
        public boolean success;
        public DownImageListener listener;
    }

    /**
     * Values passed as methord to ShowImage: 1 for a memory hit, 2 for a cache file, 3 for a
     * download.
     */
    public static final int SOFTREFERENCE_BITMAP = 1;
    public static final int CACHE_FILE=2;
    public static final int URL_DOWNLOAD=3;

    private static Map<String, Bitmap> imageCache= Collections.synchronizedMap(new HashMap<String, Bitmap>());


    /**
     * A Handler built with no Looper argument binds to the thread that creates the instance, so
     * download callbacks run there and not on the pool thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            MSGBox obj = (MSGBox) msg.obj;
            obj.listener.ShowImage(obj.success,obj.methord,obj.bitmap);
        }
    };




    /**
     * A range with start greater than stop, such as (5, 2), is ignored and the previous limits
     * stay.
     */
    public void setLoadLimit(int startLimit, int stopLimit) {
        if (startLimit > stopLimit) {
            return;
        }

        mStartLoadLimit = startLimit;
        mStopLoadLimit = stopLimit;
    }

    public void restore() {
        mAllowLoad = true;
        firstLoad = true;
    }

    public void lock() {
        mAllowLoad = false;
        firstLoad = false;
    }

    public void unlock() {
        mAllowLoad = true;
        // notifyAll must be called while holding the lock's monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (lock) {
            lock.notifyAll();
        }
    }



    /**
     * If the URL's last path segment equals the cache file's, the callback (false, true, null)
     * runs at once on the caller's thread. Otherwise a new thread fetches the image and reports
     * (true, true, tempPath) from that worker thread, or (true, false, tempPath) after the third
     * failure.
     */
    public void loadStartImg(final String url, final String cacheFileStr, final DownStartImageListener downStartImageListener){
        logUtil.i("url:" + url);
        logUtil.i("cache:" + cacheFileStr);

        // With no '/', lastIndexOf gives -1, so +1 gives 0 and the whole string is taken as the
        // name.
        final String urlName = url.substring(url.lastIndexOf('/')+1);
        final String cacheName = cacheFileStr.substring(cacheFileStr.lastIndexOf('/') + 1);
        logUtil.i("urlname:"+urlName);
        logUtil.i("cacheName:"+cacheName);
        if (!urlName.equals(cacheName)){
            logUtil.i("开启下载");
            Thread thread = new Thread(){
                @Override
                public void run() {
                    int index = 0;
                    String tmpImgForFile = "";
                    while (index >= 0 && index < 3) {
                        Bitmap bm = null;
                        try{
                            // Keeps the directory including its trailing slash; for example
                            // "/sd/img/old.png" with URL name "new.png" gives
                            // "/sd/img/new.png.temp".
                            String tmpImg = cacheFileStr.substring(0,cacheFileStr.lastIndexOf('/') + 1);
                            logUtil.i(tmpImg);
                            tmpImg +=urlName;
                            tmpImg +=".temp";
                            tmpImgForFile = tmpImg;
                            URL fileUrl = new URL(url);
                            HttpURLConnection conn = (HttpURLConnection)
                                    fileUrl.openConnection();
                            conn.setDoInput(true);
                            conn.connect();

                            InputStream is = conn.getInputStream();
                            // getContentLength returns -1 when the length is unknown, and then
                            // decodeStream reads the body to its end.
                            int len = conn.getContentLength();

                            if (len != -1) {
                                byte[] data = new byte[len];
                                byte[] tmp = new byte[512];

                                int destPos = 0;
                                int count;

                                // Reads in chunks of up to 512 bytes, never past len, and stops
                                // when read returns -1 or 0.
                                while (destPos < len && (count = is.read(tmp, 0,
                                        Math.min(tmp.length, len - destPos))) > 0) {
                                    System.arraycopy(tmp, 0, data, destPos, count);
                                    destPos += count;
                                }

                                // 数据不完整时重新下载（计一次失败）
                                if (destPos < len) {
                                    throw new IOException("incomplete: " + destPos + "/" + len);
                                }

                                bm = BitmapFactory.decodeByteArray(data, 0,
                                        data.length);
                            } else {
                                bm = BitmapFactory.decodeStream(is);
                            }

                            BufferedOutputStream bos = null;

                                bos = new BufferedOutputStream(
                                        new FileOutputStream(tmpImg));
                                // Always saved as PNG, a lossless format for which the quality
                                // value 100 has no effect.
                                bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                bos.flush();
                                bos.close();

                            is.close();

                            downStartImageListener.getStartImageInfo(true,true,tmpImg);
                            break;

                        }catch(Exception e){
                            e.printStackTrace();
                            // index counts failures; the third one sends the failure callback, and
                            // index 3 ends the loop.
                            if(3 == ++index){
                                downStartImageListener.getStartImageInfo(true,false,tmpImgForFile);
                            }
                        }
                    }
                }
            };
            thread.start();
        }else {
            downStartImageListener.getStartImageInfo(false,true,null);
        }

    }


    public void setImageUrl(final String url, final String cacheFileDir,final DownImageListener listener) {
        // An entry evicted between containsKey and get yields null, so the lookup falls through to
        // the cache file.
        if (imageCache.containsKey(url)) {
            Bitmap bm = imageCache.get(url);
            if (bm != null) {
                listener.ShowImage(true,SOFTREFERENCE_BITMAP,bm);
                return;
            }
        }
        // cacheFileDir is joined directly to the last URL segment, so it needs a trailing
        // separator; "/sd/cache/" plus "a.jpg" gives "/sd/cache/a.jpg".
        String fileName = url.substring(url.lastIndexOf('/')+1);
        fileName = cacheFileDir + fileName;
        logUtil.i("fileName:"+fileName);

        final File cacheFile = new File(fileName);
        // 创建父目录
        File parentFile = cacheFile.getParentFile();
        if(!parentFile.exists()){
            parentFile.mkdirs();
            logUtil.i("CREATPARENT");
        }

        final String finalFileName = fileName;
        if (cacheFile.exists()) {
            /*----------------------------------存在缓存-------------------------------------*/
            Bitmap bm = createBitmap(null, finalFileName);

            // If decoding fails, the file is deleted and the call repeats once; with the file
            // gone, the repeat goes straight to download.
            if (bm != null) {
                listener.ShowImage(true,CACHE_FILE,bm);

                if (!imageCache.containsKey(url)) {
                    addDrawable(bm, url);
                }
            } else if (cacheFile.delete()) {
                // 缓存文件损坏时重新下载
                setImageUrl(url, cacheFileDir, listener);
            }
        } else {
            /*----------------------------------下载网络图片-------------------------------------*/
            logUtil.i("getThreaPoolFactoryInstance");
            // The pool has two threads, so at most two downloads run at the same time and later
            // ones wait in its queue.
            ThreadPoolFactory.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    int index = 0;
                    while (index >= 0 && index < 3) {
                        Bitmap bm = null;
                        try{
                            URL fileUrl = new URL(url);
                            HttpURLConnection conn = (HttpURLConnection)
                                    fileUrl.openConnection();
                            conn.setDoInput(true);
                            conn.connect();

                            InputStream is = conn.getInputStream();
                            int len = conn.getContentLength();

                            if (len != -1) {
                                byte[] data = new byte[len];
                                byte[] tmp = new byte[512];

                                int destPos = 0;
                                int count;

                                while (destPos < len && (count = is.read(tmp, 0,
                                        Math.min(tmp.length, len - destPos))) > 0) {
                                    System.arraycopy(tmp, 0, data, destPos, count);
                                    destPos += count;
                                }

                                // 数据不完整时重新下载（计一次失败）
                                if (destPos < len) {
                                    throw new IOException("incomplete: " + destPos + "/" + len);
                                }

                                bm = BitmapFactory.decodeByteArray(data, 0,
                                        data.length);
                            } else {
                                bm = BitmapFactory.decodeStream(is);
                            }
                            is.close();
                            // A body that cannot be decoded counts as a failed attempt and is
                            // retried.
                            if (bm == null) {
                                throw new IOException("undecodable image: " + url);
                            }


                            BufferedOutputStream bos = null;

                            if (bm != null) {

                                // If the file appeared during the download, it is not rewritten
                                // and the bitmap is not added to imageCache; it is only delivered.
                                if (!cacheFile.exists()) {
                                    bos = new BufferedOutputStream(
                                            new FileOutputStream(finalFileName));
                                    // An extension of "png", in any case, is saved as PNG;
                                    // anything else is saved as JPEG at quality 100.
                                    String ext = finalFileName.substring(finalFileName
                                            .lastIndexOf('.') + 1);
                                    logUtil.i("ext:"+ext);

                                    if (ext.equalsIgnoreCase("png")) {
                                        bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                    } else {
                                        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    }

                                    bos.flush();
                                    // 添加图片引用
                                    addDrawable(bm, url);
                                    MSGBox box = new MSGBox();
                                    box.bitmap=bm;
                                    box.listener = listener;
                                    box.methord = URL_DOWNLOAD;
                                    box.success = true;
                                    Message msg = new Message();
                                    msg.obj = box;
                                    // The message is sent after the data is compressed and
                                    // flushed, so the file is complete apart from close.
                                    handler.sendMessage(msg);
                                    bos.close();

                                }else{
                                    MSGBox box = new MSGBox();
                                    box.bitmap=bm;
                                    box.listener = listener;
                                    box.methord = URL_DOWNLOAD;
                                    box.success = true;
                                    Message msg = new Message();
                                    msg.obj = box;
                                    handler.sendMessage(msg);
                                }
                            }


                            break;
                        }catch(Exception e){
                            e.printStackTrace();
                            // After three failures the listener gets success=false with a null
                            // bitmap, still through the handler.
                            if(3 == ++index){
                                MSGBox box = new MSGBox();
                                box.bitmap=null;
                                box.listener = listener;
                                box.methord = URL_DOWNLOAD;
                                box.success = false;
                                Message msg = new Message();
                                msg.obj = box;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            });

            // Runs right after the task is submitted, before the download has finished.
            System.gc();
        }

    }



    /**
     * Decodes with RGB_565, 2 bytes per pixel, plus purgeable options. A null or empty path
     * decodes the stream, and otherwise the file.
     */
    public Bitmap createBitmap(InputStream is, String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        if (filePath == null || filePath.equals("")) {
            return BitmapFactory.decodeStream(is, null, opts);
        } else {
            return BitmapFactory.decodeFile(filePath, opts);
        }
    }
    /**
     * 将图像加入引用Queue
     *
     * @param drawable
     * @param imageUrl
     */

    public synchronized void  addDrawable(Bitmap drawable,String imageUrl) {
        // 同一URL只计一次
        if(drawable==null || imageCache.containsKey(imageUrl)){

            return ;
        }

        // The method is synchronized so the queue and byteSize change together; a null bitmap or a
        // URL already present leaves both unchanged.
        cache_drawable.addLast(imageUrl);

        // 增加缓存大小
        byteSize += (drawable.getRowBytes() * drawable.getHeight());
        imageCache.put(imageUrl, drawable);					//映射URL对应的bitmap,

        // 是否超过图像缓存最大值
        while (byteSize > IMAGE_CACHE_MAX_SIZE) {
            // Evicts from the head while over the cap. For example, five 2,560,000-byte bitmaps
            // total 12,800,000; removing the oldest leaves 10,240,000 and stops the loop.
            String oldestUrl = cache_drawable.removeFirst();
            Bitmap oldest = imageCache.remove(oldestUrl);
            // Bytes are subtracted only for entries still in the map.
            if (oldest != null) {
                byteSize -= (oldest.getRowBytes() * oldest.getHeight());

                System.gc();
            }
        }
        System.gc();
    }



}
