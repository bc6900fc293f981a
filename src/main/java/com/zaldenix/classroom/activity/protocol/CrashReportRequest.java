package com.zaldenix.classroom.activity.protocol;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.BaseJSONRequest;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one crash report kept by CrashHandler; the body is the report's JSON object.
 */
public class CrashReportRequest extends BaseJSONRequest {
	private JSONObject report;

	public CrashReportRequest(JSONObject report) {
		super();
		this.report = report;
		setAbsoluteURI("http://app.school.example/crash.jsp");
	}

	@Override
	protected void fillBody(JSONObject jsonNode) throws JSONException {
		// Every top-level key of the report goes into the body under the same name.
		Iterator<String> keys = report.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			jsonNode.put(key, report.get(key));
		}
	}

	/** The answer is result and msg, as UpdateUseQuesResponse reads them. */
	@Override
	public BaseHttpResponse createResponse() {
		return new UpdateUseQuesResponse();
	}
}
