/*
 * Contract for handing a key press on to a sub-activity.
 */
package com.zaldenix.classroom.activity;

import android.view.KeyEvent;

public interface OnActivityGroupKeyDown {
	public boolean onSubActivityKeyDown(int keyCode, KeyEvent event);
}
