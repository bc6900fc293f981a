// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.BaiduBCS): a small working object
// store that keeps buckets and objects, with their metadata, in a local folder and never touches
// the network. The folder is the system property "bcs.store.dir", else "bcs-store" under
// java.io.tmpdir, with one subfolder per host and per bucket.
package com.baidu.inf.iis.bcs;

import com.baidu.inf.iis.bcs.auth.BCSCredentials;
import com.baidu.inf.iis.bcs.model.Empty;
import com.baidu.inf.iis.bcs.model.ObjectListing;
import com.baidu.inf.iis.bcs.model.ObjectMetadata;
import com.baidu.inf.iis.bcs.model.ObjectSummary;
import com.baidu.inf.iis.bcs.request.CreateBucketRequest;
import com.baidu.inf.iis.bcs.request.GetObjectRequest;
import com.baidu.inf.iis.bcs.request.ListObjectRequest;
import com.baidu.inf.iis.bcs.request.PutObjectRequest;
import com.baidu.inf.iis.bcs.response.BaiduBCSResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;

/**
 * A bucket is a folder holding "objects/" (one file per object, its name URL-encoded), "meta/"
 * (the object's metadata as properties) and "acl". An object name is its path in the bucket, so
 * "/a.txt" and "a.txt" name the same object. Putting into a bucket that does not exist yet
 * creates it; failures (a missing object, an unreadable file) throw IllegalStateException.
 */
public class BaiduBCS {
	private static final String CONTENT_TYPE = "Content-Type";

	private BCSCredentials credentials;
	private File root;

	public BaiduBCS(BCSCredentials credentials, String host) {
		// The credentials are kept but never used: no request is signed or checked. The real
		// client signs each request with them, and the service checks the signature.
		this.credentials = credentials;
		String dir = System.getProperty("bcs.store.dir",
				new File(System.getProperty("java.io.tmpdir"), "bcs-store").getPath());
		root = new File(dir, host);
	}

	public synchronized BaiduBCSResponse<Empty> createBucket(CreateBucketRequest request) {
		File bucket = bucketDir(request.getBucket());
		new File(bucket, "objects").mkdirs();
		new File(bucket, "meta").mkdirs();
		write(new ByteArrayInputStream(request.getAcl().toString().getBytes()),
				new File(bucket, "acl"));
		return response(new Empty());
	}

	/** Removes the bucket with all its objects. */
	public synchronized BaiduBCSResponse<Empty> deleteBucket(String bucket) {
		deleteTree(bucketDir(bucket));
		return response(new Empty());
	}

	/** Lists the bucket's objects in name order, from the request's start, at most its limit. */
	public synchronized BaiduBCSResponse<ObjectListing> listObject(ListObjectRequest request) {
		ObjectListing listing = new ObjectListing();
		String[] names = new File(bucketDir(request.getBucket()), "objects").list();
		if (names != null) {
			Arrays.sort(names);
			for (int i = request.getStart(); i < names.length
					&& listing.getObjectSummaries().size() < request.getLimit(); i++) {
				File file = new File(new File(bucketDir(request.getBucket()), "objects"), names[i]);
				listing.getObjectSummaries().add(new ObjectSummary("/" + decode(names[i]),
						file.length(), file.lastModified()));
			}
		}
		return response(listing);
	}

	/** Stores the object's content and metadata and answers the metadata kept. */
	public synchronized BaiduBCSResponse<ObjectMetadata> putObject(PutObjectRequest request) {
		File bucket = bucketDir(request.getBucket());
		new File(bucket, "objects").mkdirs();
		new File(bucket, "meta").mkdirs();
		InputStream in = request.getObjectContent();
		try {
			if (request.getFile() != null) {
				in = new FileInputStream(request.getFile());
			}
			write(in, objectFile(request.getBucket(), request.getObject()));
			if (request.getFile() != null) {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		writeMetadata(request.getBucket(), request.getObject(), request.getMetadata());
		return response(readMetadata(request.getBucket(), request.getObject()));
	}

	public synchronized BaiduBCSResponse<Empty> deleteObject(String bucket, String object) {
		File file = existingObject(bucket, object);
		file.delete();
		metaFile(bucket, object).delete();
		return response(new Empty());
	}

	/** Replaces the metadata of a stored object. */
	public synchronized BaiduBCSResponse<Empty> setObjectMetadata(String bucket, String object,
			ObjectMetadata metadata) {
		existingObject(bucket, object);
		writeMetadata(bucket, object, metadata);
		return response(new Empty());
	}

	/** Answers the object's content as a stream. */
	public synchronized BaiduBCSResponse<InputStream> getObject(GetObjectRequest request) {
		File file = existingObject(request.getBucket(), request.getObject());
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			InputStream in = new FileInputStream(file);
			copy(in, content);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return response(new ByteArrayInputStream(content.toByteArray()));
	}

	/** Writes the object's content into destFile and answers its metadata. */
	public synchronized BaiduBCSResponse<ObjectMetadata> getObject(GetObjectRequest request,
			File destFile) {
		File file = existingObject(request.getBucket(), request.getObject());
		try {
			InputStream in = new FileInputStream(file);
			write(in, destFile);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return response(readMetadata(request.getBucket(), request.getObject()));
	}

	private <T> BaiduBCSResponse<T> response(T result) {
		return new BaiduBCSResponse<T>(UUID.randomUUID().toString(), result);
	}

	private File bucketDir(String bucket) {
		return new File(root, bucket);
	}

	private File objectFile(String bucket, String object) {
		return new File(new File(bucketDir(bucket), "objects"), encode(object));
	}

	private File metaFile(String bucket, String object) {
		return new File(new File(bucketDir(bucket), "meta"), encode(object));
	}

	private File existingObject(String bucket, String object) {
		File file = objectFile(bucket, object);
		if (!file.isFile()) {
			throw new IllegalStateException("no such object: " + bucket + " " + object);
		}
		return file;
	}

	private void writeMetadata(String bucket, String object, ObjectMetadata metadata) {
		Properties properties = new Properties();
		if (metadata != null && metadata.getContentType() != null) {
			properties.setProperty(CONTENT_TYPE, metadata.getContentType());
		}
		try {
			OutputStream out = new FileOutputStream(metaFile(bucket, object));
			properties.store(out, null);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private ObjectMetadata readMetadata(String bucket, String object) {
		Properties properties = new Properties();
		try {
			InputStream in = new FileInputStream(metaFile(bucket, object));
			properties.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType(properties.getProperty(CONTENT_TYPE));
		metadata.setContentLength(objectFile(bucket, object).length());
		return metadata;
	}

	/** Copies in into file through a temporary file, so a failed copy leaves the old content. */
	private static void write(InputStream in, File file) {
		File temp = new File(file.getPath() + ".part");
		try {
			OutputStream out = new FileOutputStream(temp);
			copy(in, out);
			out.close();
		} catch (IOException e) {
			temp.delete();
			throw new IllegalStateException(e);
		}
		file.delete();
		if (!temp.renameTo(file)) {
			throw new IllegalStateException("cannot write " + file);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	/** The object's name without its leading slashes, as one file name. */
	private static String encode(String object) {
		while (object.startsWith("/")) {
			object = object.substring(1);
		}
		try {
			return URLEncoder.encode(object, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String name) {
		try {
			return URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
