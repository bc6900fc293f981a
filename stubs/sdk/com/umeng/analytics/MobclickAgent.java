// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): a plain no-op, no
// usage data is collected or sent.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page statistics hooks every screen calls in onResume and onPause; they do nothing here.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
