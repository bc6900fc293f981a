/*
 * Reports a finished passage to the server. User, band, unit, passage, difficulty, correct rate,
 * the user's answers and time used all go in the query string, the body is empty, and the reply
 * parses into UpdateUseQuesResponse.
 */
package com.zaldenix.classroom.activity.protocol;

import android.util.Log;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.BaseJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUseQuesRequest extends BaseJSONRequest {

	public UpdateUseQuesRequest(int uid, int bandId, int unitId, int pid,
			int diffcultyId, double rate, String userAnswer, int useTime) {
		super();
		Log.e("GetUseQuesRequest","http://mooc.school.example/donePassageAPI.jsp?" + "&uid="
				+ uid + "&bandid=" + bandId + "&unitid="
				+ unitId + "&pid=" + pid + "&difficultyid="
				+ diffcultyId + "&rate=" + rate
				+ "&uws="  + userAnswer + "&time="
				+ useTime);
		// rate is appended with Java's double formatting, so 0.8 becomes "0.8" and 1 becomes
		// "1.0". userAnswer is appended exactly as the caller passes it.
		setAbsoluteURI("http://mooc.school.example/donePassageAPI.jsp?" + "&uid="
				+ uid + "&bandid=" + bandId + "&unitid="
				+ unitId + "&pid=" + pid + "&difficultyid="
				+ diffcultyId + "&rate=" + rate
				+ "&uws="  + userAnswer + "&time="
				+ useTime);
	}

	@Override
	protected void fillBody(JSONObject jsonNode) throws JSONException {
	}

	@Override
	public BaseHttpResponse createResponse() {
		return new UpdateUseQuesResponse();
	}
}
