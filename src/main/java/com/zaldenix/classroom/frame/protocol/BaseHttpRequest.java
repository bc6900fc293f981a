package com.zaldenix.classroom.frame.protocol;

import java.io.IOException;

/**
 * A request sent by ClientSession: its absolute URI, its body (empty for a GET) and the response
 * object that parses the answer.
 */
public abstract class BaseHttpRequest {
	/**
	 * Must be set before the request is sent; ClientSession opens it as a URL and reports a null
	 * or malformed value as an error.
	 */
	private String absoluteURI;

	public void setAbsoluteURI(String uri) {
		absoluteURI = uri;
	}

	public String getAbsoluteURI() {
		return absoluteURI;
	}

	/** 请求正文，空字符串表示用GET发送 */
	public abstract String getBody() throws IOException;

	/** Content-Type of a non-empty body */
	public abstract String getContentType();

	/**
	 * Called once per answer, only after a 200 reply has been read in full.
	 */
	public abstract BaseHttpResponse createResponse();
}
