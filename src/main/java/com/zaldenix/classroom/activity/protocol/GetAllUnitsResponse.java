/*
 * Parses the unit list reply into public fields that callers read after the request completes.
 * result is read first, and only when it equals "1" are the ids, the three totals and one UseUnit
 * per "unitdetail" entry filled in. A JSONException is printed and the method still returns true.
 * Callers therefore judge the outcome by result and the list, not by the return value.
 */
package com.zaldenix.classroom.activity.protocol;

import android.util.Log;

import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;
import com.zaldenix.classroom.frame.protocol.BaseJSONResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllUnitsResponse extends BaseJSONResponse {
	private static final String TAG = GetAllUnitsResponse.class.getSimpleName();
	public String result;
	public JSONArray data;
	/**
	 * Starts empty and only grows, so entries parsed before a failure part-way through unitdetail
	 * stay in it.
	 */
	public List<UseUnit> useUnitList = new ArrayList<UseUnit>();

	public int uid;
	public int bandId;
	public int diffcultyId;
	public int totalCompletion;
	public int totalTime;
	public double totalRate;
	
	
	@Override
	protected boolean extractBody(JSONObject headerEleemnt, String bodyElement) {
		try {
			Log.v(TAG, bodyElement);
			JSONObject jsonObjectRoot = new JSONObject(bodyElement);
			
			// Any result other than "1" leaves every other field at its default: 0, 0.0, null or
			// an empty list.
			result = jsonObjectRoot.getString("result");
			if(result.equals("1")){
				uid = jsonObjectRoot.getInt("uid");
				bandId = jsonObjectRoot.getInt("bandid");
				diffcultyId = jsonObjectRoot.getInt("difficultyid");
				// getJSONArray throws if unitdetail is absent or not an array, which jumps to the
				// catch with uid, bandId and diffcultyId already set.
				data = jsonObjectRoot.getJSONArray("unitdetail");
				totalRate = jsonObjectRoot.getDouble("totalRate");
				totalCompletion = jsonObjectRoot.getInt("totalCompletion");
				totalTime = jsonObjectRoot.getInt("totalTime");
				if(null!=data&&data.length()!=0){
					for (int i = 0; i < data.length(); i++) {
						UseUnit useUnit = new UseUnit();
						JSONObject jsonObject = data.getJSONObject(i);
						
						// Each entry key is required. With three entries and a missing key in the
						// second, the loop stops and only the first UseUnit is kept.
						useUnit.unitId = jsonObject.getInt("unitid");
						useUnit.isNew = jsonObject.getInt("isnew");
						useUnit.completion = jsonObject.getInt("completion");
						useUnit.correctRate = jsonObject.getDouble("rate");
						useUnit.title = jsonObject.getString("title");
						useUnit.titleCn = jsonObject.getString("titleCn");
						useUnit.useTime = jsonObject.getInt("usetime");
						
						useUnitList.add(useUnit);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
}
