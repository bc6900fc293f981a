package com.zaldenix.classroom.frame.protocol;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON answer: extractBody gets the answer's headers as a JSON object and the body text.
 */
public abstract class BaseJSONResponse extends BaseHttpResponse {

	protected abstract boolean extractBody(JSONObject headerEleemnt, String bodyElement);

	@Override
	public boolean parse(Map<String, List<String>> headers, String body) {
		JSONObject header = new JSONObject();
		// With no headers, extractBody still runs, with an empty object.
		if (headers != null) {
			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
				// the status line comes under a null key
				if (entry.getKey() != null && !entry.getValue().isEmpty()) {
					try {
						// A repeated header keeps only its first value; names keep the case the
						// connection reports.
						header.put(entry.getKey(), entry.getValue().get(0));
					} catch (JSONException e) {
						// A header that cannot be put is skipped, and parsing goes on.
						e.printStackTrace();
					}
				}
			}
		}
		return extractBody(header, body);
	}
}
