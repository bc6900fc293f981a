package com.zaldenix.classroom.activity.protocol;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.BaseJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the user's word book on the server (mode "insert" adds the word); the answer is not read.
 */
public class WordUpdateRequest extends BaseJSONRequest {

	public WordUpdateRequest(int uid, String mode, String word) {
		super();
		// Only the word is encoded. uid is a number, and mode is sent as given.
		setAbsoluteURI("http://mooc.school.example/updateWord.jsp?" + "&uid=" + uid
				+ "&mode=" + mode + "&word=" + LoginRequest.encode(word));
	}

	@Override
	protected void fillBody(JSONObject jsonNode) throws JSONException {
	}

	@Override
	public BaseHttpResponse createResponse() {
		// This response is created so the session can parse the answer, but nothing reads it.
		return new FeedBackJsonResponse();
	}
}
