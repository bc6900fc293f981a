/*
 * Plays one URL at a time: playUrl releases any previous MediaPlayer and prepares a new one
 * asynchronously. onPrepared starts playback, reports success and begins a once-per-second tick on
 * the main looper that pushes position and duration to the seek bar and the listener. Completion
 * and error both release the player and stop the tick before they notify the listener.
 */
package com.zaldenix.classroom.activity.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;

import com.zaldenix.classroom.activity.listener.OnPlayStateChangedListener;

/**
 * 网络音频播放器：播放一个地址，向监听者(可为null)报告播放状态与时间，并更新进度条(可为null)。
 * 播放结束或出错后释放。
 */
public class Player implements OnPreparedListener, OnCompletionListener,
		OnErrorListener {

	private static final String TAG = "Player";

	private MediaPlayer mediaPlayer;
	private OnPlayStateChangedListener listener;
	private SeekBar seekBar;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable updateTime = new Runnable() {

		@Override
		public void run() {
			// A tick that runs after release stops here and does not post itself again.
			if (mediaPlayer == null) {
				return;
			}
			int cur = mediaPlayer.getCurrentPosition();
			int total = mediaPlayer.getDuration();
			if (seekBar != null) {
				seekBar.setMax(total);
				seekBar.setProgress(cur);
			}
			if (listener != null) {
				listener.setPlayTime(formatTime(cur), formatTime(total));
			}
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * The context is not stored.
	 */
	public Player(Context context, OnPlayStateChangedListener listener,
			SeekBar seekBar) {
		this.listener = listener;
		this.seekBar = seekBar;
	}

	/**
	 * 播放网络地址
	 */
	public void playUrl(String url) {
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "can not play " + url, e);
			release();
			if (listener != null) {
				listener.playFaild();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		if (listener != null) {
			listener.playSuccess();
		}
		handler.post(updateTime);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		if (listener != null) {
			listener.playCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		if (listener != null) {
			listener.playFaild();
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void release() {
		handler.removeCallbacks(updateTime);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private String formatTime(int ms) {
		// Only whole seconds are shown: 125400 ms gives 125 s, displayed as 02:05.
		int s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}
