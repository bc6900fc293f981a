/*
 * Parses the question reply. When result is "1" it reads uid and turns each "quesdetail" entry
 * into a UseQuestion appended to useQuestionList. Every per-question field is optional, so an
 * entry with missing keys is still added with those fields left at their defaults. A JSONException
 * returns false and leaves any questions parsed before it in the list.
 */
package com.zaldenix.classroom.activity.protocol;

import android.util.Log;

import com.zaldenix.classroom.activity.sqlite.mode.UseQuestion;
import com.zaldenix.classroom.frame.protocol.BaseJSONResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUseQuesResponse extends BaseJSONResponse {
	public String result;
	public JSONArray data;
	public List<UseQuestion> useQuestionList = new ArrayList<UseQuestion>();
	

	public int uid;
	public int pid;
	
	
	@Override
	protected boolean extractBody(JSONObject headerEleemnt, String bodyElement) {
		try {
			JSONObject jsonObjectRoot = new JSONObject(bodyElement);
			result = jsonObjectRoot.getString("result");
			Log.e("result",result);
			if(result.equals("1")){
				uid = jsonObjectRoot.getInt("uid");
				data = jsonObjectRoot.getJSONArray("quesdetail");
				if(null!=data&&data.length()!=0){
					for (int i = 0; i < data.length(); i++) {
						UseQuestion useQuestion = new UseQuestion();
						JSONObject jsonObject = data.getJSONObject(i);
						
						// has() guards each key, so an absent key leaves the field unset instead
						// of throwing. A key that is present but of the wrong type, such as a
						// non-numeric id, still throws.
						if(jsonObject.has("id")){
							useQuestion.quesId = jsonObject.getInt("id");
						}
						if(jsonObject.has("type")){
							useQuestion.type = jsonObject.getInt("type");
						}
						if(jsonObject.has("audio")){
							useQuestion.audio = jsonObject.getString("audio");
						}
						
						// number comes from position, not from the reply: the third entry gets 3
						// whatever its id is.
						useQuestion.number = i+1;
						if(jsonObject.has("question")){
							useQuestion.question = jsonObject.getString("question");
						}
						if(jsonObject.has("answer")){
							useQuestion.rightAnswer = jsonObject.getString("answer");
						}
						if(jsonObject.has("useranswer")){
							useQuestion.userAnswer = jsonObject.getString("useranswer");
						}
						
						if(jsonObject.has("tag")){
							useQuestion.tag = jsonObject.getString("tag");
						}
						
						useQuestionList.add(useQuestion);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A body that cannot be read whole is a failed request, not a short question list.
			return false;
		}
		// Reached only after a successful parse. For five questions it logs "5**********".
		Log.e("useQuestionList",String.valueOf(useQuestionList.size())+"**********");
		return true;
	}
}
