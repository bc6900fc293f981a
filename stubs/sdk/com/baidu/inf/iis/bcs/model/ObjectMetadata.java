// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.model.ObjectMetadata): an
// object's metadata as the local object store (see BaiduBCS) keeps and returns it.
package com.baidu.inf.iis.bcs.model;

/**
 * Content type and length of a stored object.
 */
public class ObjectMetadata {
	private String contentType;
	private long contentLength;

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	@Override
	public String toString() {
		return "ObjectMetadata [contentType=" + contentType + ", contentLength="
				+ contentLength + "]";
	}
}
