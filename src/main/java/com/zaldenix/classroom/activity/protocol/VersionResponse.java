package com.zaldenix.classroom.activity.protocol;

import com.zaldenix.classroom.frame.protocol.BaseJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Latest version answer: result, version (a versionCode) and the url of its apk.
 */
public class VersionResponse extends BaseJSONResponse {
	public String result;
	public String version;
	public String url;

	@Override
	protected boolean extractBody(JSONObject headerEleemnt, String bodyElement) {
		try {
			JSONObject jsonObjectRoot = new JSONObject(bodyElement);
			// result is required, so a body without it fails the parse. version and url are
			// optional and stay null when absent, and VersionManager catches the failed trim on a
			// null version.
			result = jsonObjectRoot.getString("result");
			version = jsonObjectRoot.optString("version", null);
			url = jsonObjectRoot.optString("url", null);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
