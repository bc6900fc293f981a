/*
 * Parses the passage group reply into two lists of UsePassage, warmerList from "reshenlist" and
 * practiceList from "lianxilist". result and isfirst are read for every reply, but the lists are
 * filled only when result is "1". Practice entries also carry completion, rate and time, which
 * warmer entries do not read. Any JSONException returns false, and entries already added before it
 * stay in the lists.
 */
package com.zaldenix.classroom.activity.protocol;

import android.util.Log;

import com.zaldenix.classroom.activity.sqlite.mode.UsePassage;
import com.zaldenix.classroom.frame.protocol.BaseJSONResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPassGroupResponse extends BaseJSONResponse {
	private static final String TAG = GetPassGroupResponse.class
			.getSimpleName();

	public String result;
	public JSONArray warmerData;
	public JSONArray practiceData;
	public List<UsePassage> warmerList = new ArrayList<UsePassage>();
	public List<UsePassage> practiceList = new ArrayList<UsePassage>();
	public int isFirst;

	@Override
	protected boolean extractBody(JSONObject headerEleemnt, String bodyElement) {
		try {
			Log.v(TAG, "JSONObject1");
			JSONObject jsonObjectRoot = new JSONObject(bodyElement);
			result = jsonObjectRoot.getString("result");
			// isfirst is read before result is checked, so even a reply with another result code
			// fails here, returning false, if the key is missing.
			isFirst = jsonObjectRoot.getInt("isfirst");
			Log.v(TAG, "JSONObject2");
			if (result.equals("1")) {
				Log.v(TAG, "JSONObject3");
				// Both arrays are fetched before either is parsed. A reply missing lianxilist
				// therefore fails before warmerList gets any entries.
				warmerData = jsonObjectRoot.getJSONArray("reshenlist");
				practiceData = jsonObjectRoot.getJSONArray("lianxilist");
				Log.v(TAG, "JSONObject4");
				if(null!=warmerData&&warmerData.length()!=0){
					Log.v(TAG, "JSONObject5");
					for (int i = 0; i < warmerData.length(); i++) {
						UsePassage usePassage = new UsePassage();
						JSONObject jsonObject = warmerData.getJSONObject(i);

						// Warmer entries read only number, pid, unit, band, difficulty, title and
						// sound. isCompletion, correctRate and useTime keep whatever UsePassage
						// starts them at.
						usePassage.number = jsonObject.getInt("number");
						usePassage.pid = jsonObject.getInt("pid");
						usePassage.unitId = jsonObject.getInt("unit");
						usePassage.bandId = jsonObject.getInt("band");
						usePassage.diffcultyId = jsonObject.getInt("difficulty");
						usePassage.title = jsonObject.getString("title");
						usePassage.audio = jsonObject.getString("sound");
						warmerList.add(usePassage);
					}
					Log.v(TAG, "JSONObject6");
				}
				Log.v(TAG, "JSONObject7");
				if(null!=practiceData&&practiceData.length()!=0){
					Log.v(TAG, "JSONObject8");
					for (int i = 0; i < practiceData.length(); i++) {
						UsePassage usePassage = new UsePassage();
						JSONObject jsonObject = practiceData.getJSONObject(i);
						
						usePassage.number = jsonObject.getInt("number");
						usePassage.pid = jsonObject.getInt("pid");
						usePassage.unitId = jsonObject.getInt("unit");
						usePassage.bandId = jsonObject.getInt("band");
						usePassage.diffcultyId = jsonObject.getInt("difficulty");
						usePassage.title = jsonObject.getString("title");
						// Unlike the warmer loop, iscomplete, rate and usetime are required here.
						// A missing key aborts parsing with warmerList already filled.
						usePassage.isCompletion = jsonObject.getInt("iscomplete");
						usePassage.correctRate = jsonObject.getDouble("rate");
						usePassage.useTime = jsonObject.getInt("usetime");
						usePassage.audio = jsonObject.getString("sound");
						
						practiceList.add(usePassage); 
					}
					Log.v(TAG, "JSONObject9");
				}
			}

		} catch (JSONException e) {
			Log.v(TAG, "JSONObject10");
			e.printStackTrace();
			// A body that cannot be read whole is a failed request, not empty lists.
			return false;
		}
		// The numbered log tags show how far parsing got.
		return true;
	}
}
