/*
 * Callback for a start image check, telling whether a new image exists, whether it loaded, and its
 * local path.
 */
package com.evvovik.http.downlaod.image;

public interface DownStartImageListener {

    /**
     * @param newImg true:有更新
     * @param isload true:加载缓存
     * @param localPath 下载图片的本地路径
     */
    public void getStartImageInfo(boolean newImg, boolean isload, String localPath);


}
