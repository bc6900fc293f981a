/*
 * Wraps one MediaPlayer in a View so that layouts can hold it, though nothing is drawn.
 * setVideoPath releases the old player and prepares a new one asynchronously. Until onPrepared
 * sets mPrepared, start only records mStartWhenPrepared and seekTo only records mSeekWhenPrepared,
 * and the prepared callback replays both. While unprepared, the queries return 0 and pause does
 * nothing. An error or stopPlayback releases the player, and after that a new setVideoPath is
 * needed.
 */
package com.zaldenix.classroom.activity.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 原文音频播放器：对MediaPlayer的封装，接口与系统VideoView相同，不绘制画面。
 * 未准备好时调用start/seekTo，在准备完成后生效。
 */
public class VideoView extends View {

	private static final String TAG = "VideoView";

	private MediaPlayer mMediaPlayer;
	/**
	 * release clears this flag together with nulling mMediaPlayer, so each call that checks
	 * mPrepared first also finds a non-null player.
	 */
	private boolean mPrepared;
	private boolean mStartWhenPrepared;
	private int mSeekWhenPrepared;
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置音频地址（本地路径或网络地址）并开始异步准备
	 */
	public void setVideoPath(String path) {
		release();
		// A seek recorded for the previous source is dropped, but mStartWhenPrepared is kept, so a
		// start requested before this call still applies to the new source.
		mSeekWhenPrepared = 0;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				// A recorded position of 0 means no seek is pending, so a seek to 0 made before
				// preparation is not replayed; 0 is the default start position anyway.
				if (mSeekWhenPrepared != 0) {
					mp.seekTo(mSeekWhenPrepared);
					mSeekWhenPrepared = 0;
				}
				// The caller's listener runs before start, so it can still call pause, which
				// clears mStartWhenPrepared and keeps the start below from happening.
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				if (mStartWhenPrepared) {
					mp.start();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Clearing the flag keeps a finished run from auto-starting when the player is
				// prepared again.
				mStartWhenPrepared = false;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		mMediaPlayer
				.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						if (mOnBufferingUpdateListener != null) {
							mOnBufferingUpdateListener.onBufferingUpdate(mp,
									percent);
						}
					}
				});
		mMediaPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "error " + what + "," + extra);
				// After this release mPrepared is false, so the queries return 0 until a new path
				// is set.
				release();
				return true;
			}
		});
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "can not open " + path, e);
			release();
		}
	}

	public void start() {
		mStartWhenPrepared = true;
		if (mPrepared) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * @param msec
	 *            毫秒
	 */
	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/**
	 * 当前位置（毫秒），未准备好时为0
	 */
	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * 总时长（毫秒），未准备好时为0
	 */
	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : 0;
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	/**
	 * 停止播放并释放播放器，需重新setVideoPath才能播放
	 */
	public void stopPlayback() {
		mStartWhenPrepared = false;
		// stop is called only after preparation; an unprepared player goes straight to release.
		if (mMediaPlayer != null && mPrepared) {
			mMediaPlayer.stop();
		}
		release();
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	private void release() {
		mPrepared = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
