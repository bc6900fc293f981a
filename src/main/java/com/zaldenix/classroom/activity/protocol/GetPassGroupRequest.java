/*
 * Builds a request for the passage groups of one unit. User, band, difficulty, unit, the isfirst
 * flag and both titles go in the query string, and only the English title is passed through
 * makeKey first. Replies parse into GetPassGroupResponse.
 */
package com.zaldenix.classroom.activity.protocol;

import android.util.Log;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.BaseJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPassGroupRequest extends BaseJSONRequest {

	public GetPassGroupRequest(int uid, int bandId, int difficultyId,
			int unitId, int isFirst, String title, String titleCn) {
		super();
		Log.e("uri", "http://mooc.school.example/getPasGroup.jsp?" + "&uid=" + uid
				+ "&bandid=" + bandId + "&difficultyid=" + difficultyId
				+ "&unitid=" + unitId + "&isfirst=" + isFirst + "&title="
				+ makeKey(title) + "&titleCn=" + titleCn);
		Log.v("makeKey(title)","makeKey(title)="+makeKey(title));
		this.setAbsoluteURI("http://mooc.school.example/getPasGroup.jsp?" + "&uid="
				+ uid + "&bandid=" + bandId + "&difficultyid=" + difficultyId
				+ "&unitid=" + unitId + "&isfirst=" + isFirst + "&title="
				+ makeKey(title) + "&titleCn=" + titleCn);
	}

	/**
	 * Splits on single spaces and appends %20 after every piece, including the last, so "Unit One"
	 * becomes "Unit%20One%20". Two spaces in a row give an empty piece, so "a  b" becomes
	 * "a%20%20b%20". A null key throws NullPointerException from the constructor.
	 */
	private static String makeKey(String key) {
		String[] para = key.split(" ");
		String tmp = "";
		for (int i = 0; i < para.length; i++) {
			tmp += para[i] + "%20";
		}

		return tmp;
	}

	@Override
	protected void fillBody(JSONObject jsonNode) throws JSONException {
	}

	@Override
	public BaseHttpResponse createResponse() {
		return new GetPassGroupResponse();
	}
}
