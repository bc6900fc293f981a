package com.zaldenix.classroom.activity.protocol;

import com.zaldenix.classroom.frame.protocol.BaseJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a message code request: result "1" when the code was sent.
 */
public class GetMessageCodeResponse extends BaseJSONResponse {
	public String result;

	@Override
	protected boolean extractBody(JSONObject headerEleemnt, String bodyElement) {
		try {
			// A body without "result" throws here, and the parse fails.
			result = new JSONObject(bodyElement).getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
