/*
 * Process-wide static store for file download state. The table maps a string key to each
 * download's DownloadEntity. currentState is either null, meaning nothing needs reporting, or one
 * of the four state constants. Hashtable synchronizes each single call, but a check followed by a
 * put is not atomic.
 */
package com.zaldenix.classroom.activity.manager;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * 文件下载任务相关数据保存工具
 */
public class DownloadStateManager {
	
			//当前存在的下载项
			public static Hashtable<String, DownloadEntity> downloadSet=new Hashtable<String, DownloadEntity>();
			
			//当前文件下载状态
			public static String currentState=null;//可以为null，意味着没有状况需要提示		
			//当前没有正在下载的内容
			public static final String DOWNLOAD_STATE_NO_DOWNLOADING="nothingisdownloading";
			//应用程序正在退出
			public static final String DOWNLOAD_STATE_APP_CLOSING="appisclosing";
			//当前正在下载
			public static final String DOWNLOAD_STATE_DOWNLOADING="isdownloading";
			//当前下载暂停
			public static final String DOWNLOAD_STATE_PAUSING="ispausing";
			
			//文件下载相关信息实体
			public static class DownloadEntity implements Serializable{
				
				/**
				 * Fixed at 1 so serialized entities stay readable while the field set is
				 * unchanged.
				 */
				private static final long serialVersionUID = 1L;
				
				public DownloadEntity(){
					super();
				}
				
				//传递参数的构造函数
				public DownloadEntity(String voaid,String url,long downloadedBytes,long totalBytes,int downloadPercentage,String savePath){
					// Values are stored exactly as given; the percentage is not derived from the
					// byte counts here, so callers must keep the two consistent.
					this.voaid=voaid;
					this.url=url;
					this.downloadedBytes=downloadedBytes;
					this.totalBytes=totalBytes;
					this.downloadPercentage=downloadPercentage;
					this.savePath=savePath;
				}
				
				//voaid
				public String voaid="";
				
				//下载的url
				public String url="";
				
				//下载了的字节数
				public long downloadedBytes=0;
				
				//音频总字节数
				public long totalBytes=0;
				
				//下载的百分比
				public int downloadPercentage=0;
				
				/**
				 * Empty until a path is set, like the other string fields.
				 */
				public String savePath="";
			}
}
