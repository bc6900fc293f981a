/*
 * Holds status and msg fields for a JSON reply. extractBody reports success without reading the
 * body, so this class itself never sets either field.
 */
package com.zaldenix.classroom.activity.protocol;

import com.zaldenix.classroom.frame.protocol.BaseJSONResponse;

import org.json.JSONObject;

public class FeedBackJsonResponse extends BaseJSONResponse {
	public String status;
	public String msg;

	@Override
	protected boolean extractBody(JSONObject headerEleemnt,
			String bodyElement) {
		
		
		
		return true;
	}

}
