/*
 * Builds a JSON request that asks the server to send a message code to the given phone number. The
 * number goes in the query string alongside format=json, the body is empty, and replies parse into
 * GetMessageCodeResponse.
 */
package com.zaldenix.classroom.activity.protocol;

import android.util.Log;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.BaseJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageCodeRequest extends BaseJSONRequest {
	private static final String TAG = GetMessageCodeRequest.class
			.getSimpleName();
	public GetMessageCodeRequest(String userphone) {
		super();
		this.setAbsoluteURI("http://api.school.example/sendMessage3.jsp?format=json" + "&userphone=" + userphone);
		
		// Logs the same URL set just above at verbose level, so the two strings must change
		// together.
		Log.v(TAG, "http://api.school.example/sendMessage3.jsp?format=json" + "&userphone=" + userphone);
	}

	@Override
	protected void fillBody(JSONObject jsonNode) throws JSONException {
	}

	@Override
	public BaseHttpResponse createResponse() {
		return new GetMessageCodeResponse();
	}
}
