/*
 * Callback for an image download: success with a Bitmap, failure with URL.
 */
package com.zaldenix.classroom.activity.listener;

import android.graphics.Bitmap;

public interface DownLoadCallBack {

	public void downLoadSuccess(Bitmap bitmap);

	public void downLoadFaild(String url);

}
