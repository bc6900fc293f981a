/*
 * Builds the registration URL from the name, password and email. Each value goes through
 * LoginRequest.encode, so an & or + inside one of them cannot split the query. The body stays
 * empty.
 */
package com.zaldenix.classroom.activity.protocol;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.BaseJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a user by name, password and email, all URL-encoded in the query string.
 */
public class RegistRequest extends BaseJSONRequest {

	public RegistRequest(String userName, String userPwd, String email) {
		super();
		setAbsoluteURI("http://api.school.example/regist.jsp?username="
				+ LoginRequest.encode(userName) + "&password="
				+ LoginRequest.encode(userPwd) + "&email="
				+ LoginRequest.encode(email));
	}

	@Override
	protected void fillBody(JSONObject jsonNode) throws JSONException {
	}

	@Override
	public BaseHttpResponse createResponse() {
		// Uses the login answer type, since RegistActivity reads only its result field.
		return new LoginResponse();
	}
}
