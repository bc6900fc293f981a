/*
 * Download outcome callback where both success and failure report only the URL.
 */
package com.zaldenix.classroom.activity.listener;

public interface DownLoadFailCallBack {

	public void downLoadSuccess(String url);

	public void downLoadFaild(String url);

}
