package com.zaldenix.classroom.frame.network;

import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.ErrorResponse;

/**
 * Told by ClientSession each stage a request reaches, on the request's worker thread.
 */
public interface INetStateReceiver {

	/**
	 * rspCookie is ClientSession's request id. Calls come in order: start connect, connected, the
	 * three send calls only when there is a body, then the receive calls. onNetError may come at
	 * any stage in place of the rest.
	 */
	public void onStartConnect(BaseHttpRequest request, int rspCookie);

	public void onConnected(BaseHttpRequest request, int rspCookie);

	public void onStartSend(BaseHttpRequest request, int rspCookie, int totalLen);

	public void onSend(BaseHttpRequest request, int rspCookie, int len);

	public void onSendFinish(BaseHttpRequest request, int rspCookie);

	/** totalLen is the answer's Content-Length, -1 when not known */
	public void onStartRecv(BaseHttpRequest request, int rspCookie, int totalLen);

	/** len counts the bytes received so far */
	public void onRecv(BaseHttpRequest request, int rspCookie, int len);

	public void onRecvFinish(BaseHttpRequest request, int rspCookie);

	public void onNetError(BaseHttpRequest request, int rspCookie, ErrorResponse errorInfo);

	public void onCancel(BaseHttpRequest request, int rspCookie);
}
