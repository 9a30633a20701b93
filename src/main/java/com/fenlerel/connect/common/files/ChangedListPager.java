/*
 * Holds one page of items with a cursor string, a changed/unchanged marker and a change date.
 * toPager narrows it to the plain item-and-cursor form.
 */
package com.fenlerel.connect.common.files;

import java.util.Date;
import java.util.List;

public class ChangedListPager<T> {
	private List<T> items;
	private String cursor;
	private Type type;
	private Date changed;

	public ChangedListPager() {
	}

	public ChangedListPager(List<T> items, String cursor, Type type, Date changed) {
		super();
		this.items = items;
		this.cursor = cursor;
		this.type = type;
		this.changed = changed;
	}

	public Date getChanged() {
		return changed;
	}

	public String getCursor() {
		return cursor;
	}

	public List<T> getItems() {
		return items;
	}

	public Type getType() {
		return type;
	}

	public void setChanged(Date changed) {
		this.changed = changed;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Keeps only items and cursor; type and changed are lost in the conversion.
	 */
	public Pager<T> toPager() {
		return new Pager<>(getItems(), getCursor());
	}

	public enum Type {
		unchanged,
		changed
	}
}
