// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.model.ObjectSummary): one entry
// of a bucket listing made by the local object store (see BaiduBCS).
package com.baidu.inf.iis.bcs.model;

/**
 * Name, size and last change of a stored object.
 */
public class ObjectSummary {
	private String name;
	private long size;
	private long lastModifiedTime;

	public ObjectSummary(String name, long size, long lastModifiedTime) {
		this.name = name;
		this.size = size;
		this.lastModifiedTime = lastModifiedTime;
	}

	@Override
	public String toString() {
		return "ObjectSummary [name=" + name + ", size=" + size
				+ ", lastModifiedTime=" + lastModifiedTime + "]";
	}
}
