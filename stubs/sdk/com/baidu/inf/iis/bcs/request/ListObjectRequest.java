// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.request.ListObjectRequest): asks
// the local object store (see BaiduBCS) for one page of a bucket's objects.
package com.baidu.inf.iis.bcs.request;

/**
 * A bucket, the index of the first object wanted and the page size.
 */
public class ListObjectRequest {
	private String bucket;
	private int start = 0;
	private int limit = 50;

	public ListObjectRequest(String bucket) {
		this.bucket = bucket;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getBucket() {
		return bucket;
	}

	public int getStart() {
		return start;
	}

	public int getLimit() {
		return limit;
	}
}
