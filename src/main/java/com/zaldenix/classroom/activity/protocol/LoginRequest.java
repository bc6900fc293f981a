/*
 * Builds the login URL with the name and password as encoded query parameters. The body stays
 * empty, and the answer is parsed as a LoginResponse.
 */
package com.zaldenix.classroom.activity.protocol;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.BaseJSONRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in; name and password go URL-encoded in the query string.
 */
public class LoginRequest extends BaseJSONRequest {

	public LoginRequest(String userName, String userPwd) {
		super();
		setAbsoluteURI("http://api.school.example/login.jsp?username="
				+ encode(userName) + "&password=" + encode(userPwd));
	}

	/**
	 * Shared by the other requests in this package: "a b&c" becomes "a+b%26c". UTF-8 is a standard
	 * charset, so the catch that returns the raw value is only there for the checked exception.
	 */
	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	protected void fillBody(JSONObject jsonNode) throws JSONException {
	}

	@Override
	public BaseHttpResponse createResponse() {
		return new LoginResponse();
	}
}
