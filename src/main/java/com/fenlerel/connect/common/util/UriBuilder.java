/*
 * Collects query parameters in a hash map through chained setParam calls, then appends them to the
 * base string on build. Each value is URL-encoded as UTF-8, but names are not. The order of
 * parameters in the result follows the map's iteration order, not the order they were set.
 */
package com.fenlerel.connect.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UriBuilder {

	private Map<String, Object> values;
	private String base;

	public UriBuilder(String url) {
		this.values = new HashMap<>();
		this.base = url;
	}

	public String build() {
		try {
			String query = buildQuery();
			// With no parameters the base is returned unchanged, without a trailing "?".
			return query == null ? base : base + "?" + query;
		} catch (UnsupportedEncodingException e) {
			System.out.println("error building uri");
			e.printStackTrace();
			return null;
		}
	}

	public String buildQuery() throws UnsupportedEncodingException {
		String query;
		if (values == null || values.isEmpty()) {
			query = null;
		} else {
			StringBuilder query1 = new StringBuilder();
			for (String name : values.keySet()) {
				query1.append(query1.length() == 0 ? "" : "&");
				// Concatenating with "" turns a null value into the text "null" instead of
				// skipping it.
				String value = values.get(name) + "";
				String urlEncoded = URLEncoder.encode(value, "UTF-8");
				query1.append(name).append("=").append(String.valueOf(urlEncoded));
			}
			query = query1.toString();
		}
		return query;
	}

	public UriBuilder setParam(String name, Object object) {
		values.put(name, object);
		return this;
	}
}
