// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.request.GetObjectRequest): names
// an object to read from the local object store (see BaiduBCS).
package com.baidu.inf.iis.bcs.request;

/**
 * The bucket and name of an object to read.
 */
public class GetObjectRequest {
	private String bucket;
	private String object;

	public GetObjectRequest(String bucket, String object) {
		this.bucket = bucket;
		this.object = object;
	}

	public String getBucket() {
		return bucket;
	}

	public String getObject() {
		return object;
	}
}
