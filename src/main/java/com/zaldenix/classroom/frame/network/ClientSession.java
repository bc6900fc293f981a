/*
 * Runs HTTP requests off the caller's thread. asynGetResponse numbers each call and starts a
 * daemon worker that runs execute. execute builds the body first; an empty body is sent as a GET,
 * any other as a POST. It reports each stage to the optional INetStateReceiver. A thrown I/O
 * error, a status other than 200, or a false result from parse all end in the catch, which tells
 * the net-state and error receivers. Only a parsed 200 answer reaches responseReceiver, and that
 * happens after the connection is closed.
 */
package com.zaldenix.classroom.frame.network;

import android.util.Log;

import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.ErrorResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends each request on its own worker thread with HttpURLConnection (GET, or POST when the
 * request has a body) and calls the receivers back on that thread.
 */
public class ClientSession {
	private static final String TAG = ClientSession.class.getSimpleName();
	/**
	 * Both values are milliseconds: 15 s to connect and 30 s per read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static ClientSession instance;

	/**
	 * Shared by every caller. incrementAndGet gives distinct ids even under concurrent calls,
	 * starting at 1.
	 */
	private final AtomicInteger lastRequestId = new AtomicInteger();

	public static synchronized ClientSession Instace() {
		if (instance == null) {
			instance = new ClientSession();
		}
		return instance;
	}

	/**
	 * The int handed to every callback is this call's request id. netStateReceiver and
	 * errorReceiver may be null.
	 */
	public void asynGetResponse(final BaseHttpRequest request,
			final IResponseReceiver responseReceiver,
			final IErrorReceiver errorReceiver,
			final INetStateReceiver netStateReceiver) {
		final int requestId = lastRequestId.incrementAndGet();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				execute(request, requestId, responseReceiver, errorReceiver,
						netStateReceiver);
			}
		}, TAG + "-" + requestId);
		// A pending request does not hold up exit of the JVM.
		worker.setDaemon(true);
		worker.start();
	}

	private void execute(BaseHttpRequest request, int requestId,
			IResponseReceiver responseReceiver, IErrorReceiver errorReceiver,
			INetStateReceiver netStateReceiver) {
		BaseHttpResponse response;
		HttpURLConnection conn = null;
		int status = 0;
		try {
			// The body is built before connecting, so a failure in getBody reaches the catch with
			// status 0 and before onStartConnect.
			byte[] body = request.getBody().getBytes("UTF-8");
			if (netStateReceiver != null) {
				netStateReceiver.onStartConnect(request, requestId);
			}
			// 不指定Proxy，走JVM的代理设置
			conn = (HttpURLConnection) new URL(request.getAbsoluteURI())
					.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// The body's byte length picks the method; with 0 bytes the connection stays a GET.
			if (body.length > 0) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", request.getContentType());
				// Sends a Content-Length header and streams the body without buffering it all.
				conn.setFixedLengthStreamingMode(body.length);
			}
			conn.connect();
			if (netStateReceiver != null) {
				netStateReceiver.onConnected(request, requestId);
			}
			if (body.length > 0) {
				if (netStateReceiver != null) {
					netStateReceiver.onStartSend(request, requestId, body.length);
				}
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				if (netStateReceiver != null) {
					// The whole body goes out in one write, so onSend reports the full length
					// once.
					netStateReceiver.onSend(request, requestId, body.length);
					netStateReceiver.onSendFinish(request, requestId);
				}
			}
			status = conn.getResponseCode();
			// Any status other than 200, such as 201 or 404, is thrown so it reaches the error
			// path with status already set.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			if (netStateReceiver != null) {
				// getContentLength gives -1 when the length is unknown.
				netStateReceiver.onStartRecv(request, requestId, conn.getContentLength());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
				if (netStateReceiver != null) {
					// This is the running total, not the chunk size; after two full chunks it is
					// 8192.
					netStateReceiver.onRecv(request, requestId, buffer.size());
				}
			}
			in.close();
			if (netStateReceiver != null) {
				netStateReceiver.onRecvFinish(request, requestId);
			}
			response = request.createResponse();
			// The body is decoded once after all bytes are in, so a multi-byte character split
			// across chunks still decodes whole.
			if (!response.parse(conn.getHeaderFields(), buffer.toString("UTF-8"))) {
				throw new IOException("unreadable answer");
			}
		} catch (Exception e) {
			Log.e(TAG, request.getAbsoluteURI() + ": " + e);
			// String.valueOf turns a null message into "null". status is 0 when no answer came,
			// the received code after a non-200 reply, and 200 after a parse failure.
			ErrorResponse error = new ErrorResponse(status, String.valueOf(e.getMessage()));
			if (netStateReceiver != null) {
				netStateReceiver.onNetError(request, requestId, error);
			}
			if (errorReceiver != null) {
				errorReceiver.onError(error, request, requestId);
			}
			// The finally block still disconnects after this return, and responseReceiver is not
			// called.
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Called outside the try, so an exception thrown by the receiver is not turned into error
		// callbacks; it escapes the worker thread.
		if (responseReceiver != null) {
			responseReceiver.onResponse(response, request, requestId);
		}
	}
}
