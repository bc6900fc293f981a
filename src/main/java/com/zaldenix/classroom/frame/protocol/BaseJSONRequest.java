package com.zaldenix.classroom.frame.protocol;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose body is the JSON object fillBody fills; with no key filled it is sent as a GET.
 */
public abstract class BaseJSONRequest extends BaseHttpRequest {

	protected abstract void fillBody(JSONObject jsonNode) throws JSONException;

	@Override
	public String getBody() throws IOException {
		JSONObject jsonNode = new JSONObject();
		try {
			fillBody(jsonNode);
		} catch (JSONException e) {
			// Wrapped so that ClientSession reports a fill failure through its error path.
			throw new IOException(e);
		}
		// An empty object gives "" rather than "{}", so a request that fills no key goes out as a
		// GET.
		return jsonNode.length() == 0 ? "" : jsonNode.toString();
	}

	@Override
	public String getContentType() {
		return "application/json; charset=UTF-8";
	}
}
