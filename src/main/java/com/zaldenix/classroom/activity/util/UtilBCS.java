/*
 * Wraps one static BCS client, built from fixed host and credential constants, for object storage
 * operations on a single bucket. The file upload and the custom-destination download each run the
 * blocking client call on a new thread and only log a RuntimeException. The remaining client calls
 * run on the caller's thread and let exceptions reach it. Some methods add a leading slash to the
 * object name and others do not, so callers must pass names in the form each method expects.
 * createSampleFile builds a small temporary text file.
 */
package com.zaldenix.classroom.activity.util;

import android.util.Log;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.baidu.inf.iis.bcs.auth.BCSCredentials;
import com.baidu.inf.iis.bcs.model.Empty;
import com.baidu.inf.iis.bcs.model.ObjectListing;
import com.baidu.inf.iis.bcs.model.ObjectMetadata;
import com.baidu.inf.iis.bcs.model.ObjectSummary;
import com.baidu.inf.iis.bcs.model.X_BS_ACL;
import com.baidu.inf.iis.bcs.request.CreateBucketRequest;
import com.baidu.inf.iis.bcs.request.GetObjectRequest;
import com.baidu.inf.iis.bcs.request.ListObjectRequest;
import com.baidu.inf.iis.bcs.request.PutObjectRequest;
import com.baidu.inf.iis.bcs.response.BaiduBCSResponse;
import com.zaldenix.classroom.activity.setting.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class UtilBCS {

    /**
     * bcs主机名
     */
    public static final String BCS_HOST = "bcs.duapp.com";
    /**
     * Every request in this class targets this one bucket.
     */
    public static final String BCS_BUCKET = "voaspecial";
    public static final String BCS_ACCESSKEY = "YOUR_BCS_ACCESS_KEY";
    public static final String BCS_SECRETKEY = "YOUR_BCS_SECRET_KEY";
    public static final String BCS_FLAG_MBO = "MBO";
    public static final String BCS_FLAG_MBOTIS = "MBOTIS";
    public static final BCSCredentials credentials = new BCSCredentials(
            BCS_ACCESSKEY, BCS_SECRETKEY);
    /**
     * Shared client; the private helpers and deleteObject take a client as a parameter instead,
     * while the other methods use this field.
     */
    public static final BaiduBCS baiduBCS = new BaiduBCS(credentials, BCS_HOST);

    /**
     * Lists up to 20 objects starting from index 0, then logs the count and each summary.
     */
    private static void listObject(BaiduBCS baiduBCS) {
        ListObjectRequest listObjectRequest = new ListObjectRequest(BCS_BUCKET);
        listObjectRequest.setStart(0);
        listObjectRequest.setLimit(20);

        BaiduBCSResponse<ObjectListing> response = baiduBCS
                .listObject(listObjectRequest);
        Log.d("",
                "we get ["
                        + response.getResult().getObjectSummaries().size()
                        + "] object record.");
        for (ObjectSummary s : response.getResult().getObjectSummaries()) {
            Log.d("", s.toString());
        }

        return;
    }

    private static void createBucket(BaiduBCS baiduBCS) {
        // The bucket is created with public-read access.
        CreateBucketRequest createBucketRequest = new CreateBucketRequest(
                BCS_BUCKET, X_BS_ACL.PublicRead);
        baiduBCS.createBucket(createBucketRequest);
        return;
    }

    private static void deleteBucket(BaiduBCS baiduBCS) {
        baiduBCS.deleteBucket(BCS_BUCKET);
        return;
    }

    /*
     * 传Object 上传之核心方法
     */
    public static void putObjectByFile(final String object, final File file) {
        Log.d("out", "out");
        // The upload runs on its own thread, so this returns before it finishes and the caller
        // gets no result or error.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d("", "be");
                try {
                    // The key gets a leading slash here, so callers pass object names without one.
                    PutObjectRequest putObjectRequest = new PutObjectRequest(
                            BCS_BUCKET, "/" + object, file);
                    // 为上传的Object设置元数据
                    ObjectMetadata objectMetadata = new ObjectMetadata();

                    putObjectRequest.setMetadata(objectMetadata);
                    BaiduBCSResponse<ObjectMetadata> response = baiduBCS
                            .putObject(putObjectRequest);
                    ObjectMetadata objectMetadataResp = response.getResult();
                    Log.d("", "x-bs-request-id: " + response.getRequestId());
                    Log.d("", objectMetadataResp.toString());
                } catch (RuntimeException e) {
                    // 网络或服务端错误：上传失败，只结束本线程
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * Unlike putObjectByFile, this blocks the caller, does not add a slash to the key, and lets
     * client exceptions reach the caller; meta becomes the content type.
     */
    public static void putObjectByInputStream(String object, InputStream data,
                                              String meta) throws FileNotFoundException {
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType(meta);

        PutObjectRequest putObjectRequest = new PutObjectRequest(BCS_BUCKET,
                object, data, objectMetadata);
        BaiduBCSResponse<ObjectMetadata> response = baiduBCS
                .putObject(putObjectRequest);
        ObjectMetadata objectMetadataResp = response.getResult();
        Log.d("", objectMetadataResp + "");
    }


    public static void deleteObject(BaiduBCS baiduBCS, String object) {
        BaiduBCSResponse<Empty> response = baiduBCS.deleteObject(BCS_BUCKET,
                object);
        // The result is fetched but not used.
        response.getResult();
    }

    /*
     * 设置Object元数据
     */
    public static void setObjectMetadata(String object, String meta) {
        // Sends metadata that holds only the given content type; the key is used as given, with no
        // leading slash added.
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType(meta);
        baiduBCS.setObjectMetadata(BCS_BUCKET, object, objectMetadata);
        return;
    }

    /*
     * 利用自定义文件地址下载 参照上传核心代码
     */
    public static void getObjectWithDestFile(final String object,
                                             final File destFile) {
        // Runs on a new thread like the upload; unlike getObject, it does not create destFile's
        // parent folders.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    GetObjectRequest getObjectRequest = new GetObjectRequest(
                            BCS_BUCKET, "/" + object);
                    baiduBCS.getObject(getObjectRequest, destFile);
                } catch (RuntimeException e) {
                    // 网络或服务端错误：下载失败，只结束本线程
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    /**
     * 采用默认文件地址：应用目录Constant.ENVIR下，以object为文件名
     */
    public static void getObject(String object) {
        GetObjectRequest getObjectRequest = new GetObjectRequest(BCS_BUCKET,
                "/" + object);
        // The local path mirrors the object name under Constant.ENVIR, so a/b.mp3 lands in
        // ENVIR/a/b.mp3; parent folders are created first.
        File destFile = new File(Constant.ENVIR, object);
        destFile.getParentFile().mkdirs();
        baiduBCS.getObject(getObjectRequest, destFile);
        return;
    }

    /**
     * 生成一个新文件
     *
     * @return 生成的文件，失败时为null
     */
    public static File createSampleFile() {
        // Writes five lines of 21 characters each (20 digits plus a newline), 105 bytes in all, to
        // a temp file marked for deletion when the JVM exits.
        File file = null;
        Writer writer = null;
        try {
            file = File.createTempFile("java-sdk-", ".txt");
            file.deleteOnExit();

            writer = new OutputStreamWriter(new FileOutputStream(file));
            writer.write("01234567890123456789\n");
            writer.write("01234567890123456789\n");
            writer.write("01234567890123456789\n");
            writer.write("01234567890123456789\n");
            writer.write("01234567890123456789\n");
            writer.close();
        } catch (IOException e) {
            Log.d("", "tmp file create failed.");
            // Closes the writer if it was opened; a close error is ignored because null is
            // returned either way.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException closeError) {
            }
            return null;
        }
        return file;
    }

}
