/*
 * Reads result and msg from the reply to a passage update. If result is missing both stay null,
 * and if only msg is missing result is set and msg stays null. In both cases the exception is
 * printed and true is returned.
 */
package com.zaldenix.classroom.activity.protocol;

import android.util.Log;

import com.zaldenix.classroom.frame.protocol.BaseJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUseQuesResponse extends BaseJSONResponse {
	public String result;
	public String msg;
	
	
	@Override
	protected boolean extractBody(JSONObject headerEleemnt, String bodyElement) {
		try {
			JSONObject jsonObjectRoot = new JSONObject(bodyElement);
			result = jsonObjectRoot.getString("result");
			msg = jsonObjectRoot.getString("msg");
			Log.e("result",result+"");
			Log.e("msg",msg+"");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
}
