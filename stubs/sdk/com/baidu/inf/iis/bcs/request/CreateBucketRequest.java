// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.request.CreateBucketRequest):
// asks the local object store (see BaiduBCS) for a new bucket with an access rule.
package com.baidu.inf.iis.bcs.request;

import com.baidu.inf.iis.bcs.model.X_BS_ACL;

/**
 * A bucket to create and its access rule.
 */
public class CreateBucketRequest {
	private String bucket;
	private X_BS_ACL acl;

	public CreateBucketRequest(String bucket, X_BS_ACL acl) {
		this.bucket = bucket;
		this.acl = acl;
	}

	public String getBucket() {
		return bucket;
	}

	public X_BS_ACL getAcl() {
		return acl;
	}
}
