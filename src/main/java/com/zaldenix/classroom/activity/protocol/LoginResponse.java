package com.zaldenix.classroom.activity.protocol;

import com.zaldenix.classroom.frame.protocol.BaseJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and register answer: result "1" with uid (and username for a login), or result "0" with msg.
 */
public class LoginResponse extends BaseJSONResponse {
	public String result;
	public int uid;
	public String username;
	public String msg;

	@Override
	protected boolean extractBody(JSONObject headerEleemnt, String bodyElement) {
		try {
			JSONObject jsonObjectRoot = new JSONObject(bodyElement);
			// result is required. uid becomes 0 and username and msg become null when they are
			// absent.
			result = jsonObjectRoot.getString("result");
			uid = jsonObjectRoot.optInt("uid");
			username = jsonObjectRoot.optString("username", null);
			msg = jsonObjectRoot.optString("msg", null);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
