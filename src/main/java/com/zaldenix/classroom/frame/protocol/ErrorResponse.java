package com.zaldenix.classroom.frame.protocol;

/**
 * Why a request failed: the HTTP status (0 when no answer came) and a message.
 */
public class ErrorResponse {
	public int status;
	public String message;

	/**
	 * From ClientSession the message is String.valueOf of the exception's message, so it reads
	 * "null" when there was none.
	 */
	public ErrorResponse(int status, String message) {
		this.status = status;
		this.message = message;
	}
}
