package com.zaldenix.classroom.activity.protocol;

import com.zaldenix.classroom.frame.protocol.BaseJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register answer: result "1" with the new uid, or result "0" (name taken) with msg.
 */
public class RegistResponse extends BaseJSONResponse {
	public String result;
	public int uid;
	public String msg;

	@Override
	protected boolean extractBody(JSONObject headerEleemnt, String bodyElement) {
		try {
			JSONObject jsonObjectRoot = new JSONObject(bodyElement);
			result = jsonObjectRoot.getString("result");
			uid = jsonObjectRoot.optInt("uid");
			msg = jsonObjectRoot.optString("msg", null);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
