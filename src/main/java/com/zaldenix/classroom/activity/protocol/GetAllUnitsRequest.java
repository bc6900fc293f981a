/*
 * Builds a JSON request for all units of one user, band and difficulty. Every parameter goes in
 * the query string, the body stays empty, and replies parse into GetAllUnitsResponse.
 */
package com.zaldenix.classroom.activity.protocol;

import android.util.Log;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.BaseJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllUnitsRequest extends BaseJSONRequest {
	
	public GetAllUnitsRequest(int uid, int bandId, int difficultyId) {
		super();
		// Logs the exact URL the next statement sets, so a parameter added to one string must be
		// added to the other too.
		Log.e("GetAllUnitsRequest","http://mooc.school.example/getAllUnits.jsp?" + "&uid="
				+ uid + "&bandid=" + bandId + "&difficultyid="
				+ difficultyId);
		setAbsoluteURI("http://mooc.school.example/getAllUnits.jsp?" + "&uid="
				+ uid + "&bandid=" + bandId + "&difficultyid="
				+ difficultyId);
	}
	
	@Override
	protected void fillBody(JSONObject jsonNode) throws JSONException {
	}

	@Override
	public BaseHttpResponse createResponse() {
		return new GetAllUnitsResponse();
	}
}
