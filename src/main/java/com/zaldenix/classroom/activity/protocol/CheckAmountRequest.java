/*
 * Builds an XML-based request to a pay check endpoint for one user id, sent in the query string
 * with an empty body. Replies are parsed by a CheckAmountResponse.
 */
package com.zaldenix.classroom.activity.protocol;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.BaseXMLRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class CheckAmountRequest extends BaseXMLRequest{
	public CheckAmountRequest(String userId) {
		super();

		this.setAbsoluteURI("http://app.school.example/pay/checkApi.jsp" + "?userId=" + userId);
	}

	@Override
	protected void fillBody(XmlSerializer xmlSerializer) throws IOException {

	}

	@Override
	public BaseHttpResponse createResponse() {

		// Returns a new response object on each call, so two replies never write into the same
		// instance.
		return new CheckAmountResponse();
	}

}
