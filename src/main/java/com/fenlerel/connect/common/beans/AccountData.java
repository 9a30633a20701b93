/*
 * One string key/value data item of an account, stamped with the server's update time;
 * convertToMap indexes a list of such items by key.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Example("")
public class AccountData {

	public AccountData() {

	}

	/**
	 * Builds a new HashMap from key to item. When two items share a key, the later one in the list
	 * replaces the earlier, and an empty list gives an empty map.
	 */
	public static Map<String, AccountData> convertToMap(List<AccountData> list) {
		HashMap<String, AccountData> map = new HashMap<>();
		for (AccountData item : list) {
			map.put(item.getKey(), item);
		}
		return map;
	}

	/**
	 * Sample item whose key is the argument and whose value is "value of " followed by it, stamped
	 * with the current time.
	 */
	public AccountData(String mock) {
		super();
		key = mock;
		value = "value of " + mock;
		updated = new Date();
	}

	public AccountData(String key, String value, Date updated) {
		super();
		this.key = key;
		this.value = value;
		this.updated = updated;
	}

	@Description("Data item key. Might be any string")
	private String key;
	@Description("Data item value as string")
	private String value;
	@Description("Server 'updated' timestamp")
	private Date updated;

	public String getKey() {
		return key;
	}

	public Date getUpdated() {
		return updated;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
