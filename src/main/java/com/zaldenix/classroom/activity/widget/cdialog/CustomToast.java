/*
 * Keeps one static toast and a main-looper handler. Each show cancels the pending hide and the
 * current toast, shows a new long toast, and schedules its hide after duration milliseconds.
 */
package com.zaldenix.classroom.activity.widget.cdialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 可在任意线程调用的提示：在主线程显示，duration毫秒后收起；新的提示替换旧的
 */
public class CustomToast {

	private static Handler handler;
	private static Toast toast;

	private static Runnable cancel = new Runnable() {

		@Override
		public void run() {
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
		}
	};

	/**
	 * 创建主线程的Handler
	 */
	public static void createHander() {
		handler = new Handler(Looper.getMainLooper());
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	public static void showToast(final Context context, final String text,
			final int duration) {
		// The handler is created lazily, so callers need not call createHander first.
		if (handler == null) {
			createHander();
		}
		Runnable show = new Runnable() {

			@Override
			public void run() {
				handler.removeCallbacks(cancel);
				cancel.run();
				toast = Toast.makeText(context.getApplicationContext(), text,
						Toast.LENGTH_LONG);
				toast.show();
				handler.postDelayed(cancel, duration);
			}
		};
		// On the main thread the toast shows at once; from any other thread it is posted, so toast
		// and cancel are only touched on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			handler.post(show);
		}
	}
}
