/*
 * A bound service that owns one player and the id of the article it is playing, so screens that
 * bind through MyBinder share both across screen changes. init creates the player once, and
 * onDestroy stops it and drops it.
 */
package com.zaldenix.classroom.activity.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaldenix.classroom.activity.widget.VideoView;

/**
 * 后台服务：保存原文播放器及其正在播放的文章ID(tag)，使播放跨越界面
 */
public class Background extends Service {

	private final IBinder binder = new MyBinder();
	private VideoView player;
	/**
	 * -1 means nothing is playing until setTag is called.
	 */
	private int tag = -1;

	public class MyBinder extends Binder {
		public Background getService() {
			return Background.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 创建播放器（已有则保留，继续播放）
	 */
	public void init(Context context) {
		// Keeps an existing player, so binding again does not interrupt playback; the player stays
		// built on the first caller's context.
		if (player == null) {
			player = new VideoView(context);
		}
	}

	public VideoView getPlayer() {
		return player;
	}

	/**
	 * 正在播放的文章ID，未播放时为-1
	 */
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stopPlayback();
			player = null;
		}
		super.onDestroy();
	}
}
