package com.zaldenix.classroom.frame.protocol;

import java.util.List;
import java.util.Map;

/**
 * The parsed answer to a BaseHttpRequest; ClientSession hands it the answer's headers and body.
 */
public abstract class BaseHttpResponse {

	/** 解析应答，返回false表示应答无法解析 */
	public abstract boolean parse(Map<String, List<String>> headers, String body);
}
