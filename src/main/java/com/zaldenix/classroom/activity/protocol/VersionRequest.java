/*
 * Encodes the app id (VersionManager passes the package name) into the version URL's query. The
 * body stays empty, and the answer is read as a VersionResponse.
 */
package com.zaldenix.classroom.activity.protocol;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.BaseJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the latest version of the app with the given id.
 */
public class VersionRequest extends BaseJSONRequest {

	public VersionRequest(String appId) {
		super();
		setAbsoluteURI("http://app.school.example/version.jsp?appid="
				+ LoginRequest.encode(appId));
	}

	@Override
	protected void fillBody(JSONObject jsonNode) throws JSONException {
	}

	@Override
	public BaseHttpResponse createResponse() {
		return new VersionResponse();
	}
}
