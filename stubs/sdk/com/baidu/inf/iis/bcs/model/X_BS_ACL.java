// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.model.X_BS_ACL): the canned
// access rules of a bucket; the local object store (see BaiduBCS) records the one given.
package com.baidu.inf.iis.bcs.model;

/**
 * Who may read a bucket's objects.
 */
public enum X_BS_ACL {
	PublicRead("public-read");

	private final String header;

	X_BS_ACL(String header) {
		this.header = header;
	}

	@Override
	public String toString() {
		return header;
	}
}
