// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.auth.BCSCredentials): the
// access key pair. The local object store (see BaiduBCS) keeps it but signs nothing with it.
package com.baidu.inf.iis.bcs.auth;

/**
 * An access key and its secret.
 */
public class BCSCredentials {
	private String accessKey;
	private String secretKey;

	public BCSCredentials(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}
}
