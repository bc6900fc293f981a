/*
 * Single callback that receives a Context and an Intent, like a broadcast.
 */
package com.zaldenix.classroom.activity.listener;

import android.content.Context;
import android.content.Intent;

public interface CallBackReceiver {

	public void onReceived(Context context, Intent intent);

}
