/*
 * Callback given a response together with the request it belongs to and that request's id.
 */
package com.zaldenix.classroom.frame.network;

import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;

public interface IResponseReceiver {

	public void onResponse(BaseHttpResponse response, BaseHttpRequest request,
			int requestId);

}
