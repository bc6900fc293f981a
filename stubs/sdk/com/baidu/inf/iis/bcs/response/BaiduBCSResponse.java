// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.response.BaiduBCSResponse): the
// answer of the local object store (see BaiduBCS) with the id it gave the request.
package com.baidu.inf.iis.bcs.response;

/**
 * The result of one call and the id of its request.
 */
public class BaiduBCSResponse<T> {
	private String requestId;
	private T result;

	public BaiduBCSResponse(String requestId, T result) {
		this.requestId = requestId;
		this.result = result;
	}

	public T getResult() {
		return result;
	}

	public String getRequestId() {
		return requestId;
	}
}
