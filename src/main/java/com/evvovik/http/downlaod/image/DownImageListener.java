/*
 * Callback that receives an image result: success flag, a code for its source, and the bitmap.
 */
package com.evvovik.http.downlaod.image;

import android.graphics.Bitmap;

public interface DownImageListener {
    void ShowImage(boolean success,int methord,Bitmap bitmap);
}
