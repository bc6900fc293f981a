/*
 * Builds a request for one user's questions on a passage, given by pid, with an isnew flag. All
 * three values go in the query string, the body is empty, and replies parse into
 * GetUseQuesResponse.
 */
package com.zaldenix.classroom.activity.protocol;

import android.util.Log;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.BaseJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUseQuesRequest extends BaseJSONRequest {

	public GetUseQuesRequest(int uid, int pid, int isNew) {
		super();
		// Logs the same URL the next statement sets, so the two strings must be kept in step.
		Log.e("GetUseQuesRequest","http://mooc.school.example/getUserQues.jsp?" + "&uid="
				+ uid + "&pid=" + pid + "&isnew="
				+ isNew);
		setAbsoluteURI("http://mooc.school.example/getUserQues.jsp?" + "&uid="
				+ uid + "&pid=" + pid + "&isnew="
				+ isNew);
	}

	@Override
	protected void fillBody(JSONObject jsonNode) throws JSONException {
	}

	@Override
	public BaseHttpResponse createResponse() {
		return new GetUseQuesResponse();
	}
}
