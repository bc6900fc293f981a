// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.request.PutObjectRequest): an
// object to store in the local object store (see BaiduBCS), from a file or a stream.
package com.baidu.inf.iis.bcs.request;

import com.baidu.inf.iis.bcs.model.ObjectMetadata;

import java.io.File;
import java.io.InputStream;

/**
 * The bucket, name, content (a file or a stream) and metadata of an object to store.
 */
public class PutObjectRequest {
	private String bucket;
	private String object;
	private File file;
	private InputStream objectContent;
	private ObjectMetadata metadata = new ObjectMetadata();

	public PutObjectRequest(String bucket, String object, File file) {
		this.bucket = bucket;
		this.object = object;
		this.file = file;
	}

	public PutObjectRequest(String bucket, String object, InputStream objectContent,
			ObjectMetadata metadata) {
		this.bucket = bucket;
		this.object = object;
		this.objectContent = objectContent;
		this.metadata = metadata;
	}

	public void setMetadata(ObjectMetadata metadata) {
		this.metadata = metadata;
	}

	public String getBucket() {
		return bucket;
	}

	public String getObject() {
		return object;
	}

	public File getFile() {
		return file;
	}

	public InputStream getObjectContent() {
		return objectContent;
	}

	public ObjectMetadata getMetadata() {
		return metadata;
	}
}
