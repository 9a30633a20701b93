package com.fenlerel.connect.common.push;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP headers of a push send: the JSON content type, the server key as "key=..." authorization,
 * then the message's own custom headers (which may be null).
 */
public class PushMessageHeaders extends HashMap<String, String> {

	public PushMessageHeaders(String apiKey, Map<String, String> customHeaders) {
		put("Content-Type", "application/json");
		put("Authorization", "key=" + apiKey);
		if (customHeaders != null) {
			putAll(customHeaders);
		}
	}
}
