/*
 * Builds a fresh dialog on each call from the waitting layout and MyDialogStyle; callers show and
 * dismiss it themselves.
 */
package com.zaldenix.classroom.activity.widget.cdialog;

import android.content.Context;

import com.zaldenix.classroom.R;

/**
 * 等待对话框：网络请求时显示，点击外部不消失
 */
public class WaittingDialog {

	public CustomDialog waittingDialog(Context context) {
		CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.waitting);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
