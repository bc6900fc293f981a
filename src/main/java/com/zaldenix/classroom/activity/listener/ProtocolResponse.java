/*
 * Callback for a protocol call that finishes with a BaseHttpResponse or errors.
 */
package com.zaldenix.classroom.activity.listener;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;

public interface ProtocolResponse {

	public void finish(BaseHttpResponse bhr);

	public void error();
}
