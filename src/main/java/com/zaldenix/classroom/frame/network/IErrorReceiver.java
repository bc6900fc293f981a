/*
 * Callback given an error response together with the request it belongs to and that request's id.
 */
package com.zaldenix.classroom.frame.network;

import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.ErrorResponse;

public interface IErrorReceiver {

	public void onError(ErrorResponse response, BaseHttpRequest request,
			int requestId);

}
