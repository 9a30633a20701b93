/*
 * Options for listing sub-keys one page at a time: the sort field, the direction, the page size, a
 * paging cursor and an orderFirst flag. The no-arg constructor leaves order and cursor null, size
 * 0 and both flags false.
 */
package com.fenlerel.connect.common.beans;

import java.util.UUID;

public class ListSubKeysSortOptions {
	public enum SubKeysSortingOrder {activationDate, renewed, active};

	private SubKeysSortingOrder order;
	private int size;
	private String cursor;
	private boolean asc;
	private boolean orderFirst;

	public ListSubKeysSortOptions() {
	}

	/**
	 * Ignores spec. It gives ascending activationDate order, 100 per page and orderFirst set, with
	 * a random UUID as the cursor, so each call gives a different cursor.
	 */
	public ListSubKeysSortOptions(String spec) {
		order = SubKeysSortingOrder.activationDate;
		asc = true;
		size = 100;
		cursor = UUID.randomUUID().toString();
		orderFirst = true;
	}
	public ListSubKeysSortOptions(SubKeysSortingOrder order, int size, String cursor, boolean asc, boolean orderFirst) {
		super();
		this.order = order;
		this.size = size;
		this.cursor = cursor;
		this.asc = asc;
		this.orderFirst = orderFirst;
	}

	public String getCursor() {
		return cursor;
	}

	public SubKeysSortingOrder getOrder() {
		return order;
	}

	public int getSize() {
		return size;
	}

	public boolean isAsc() {
		return asc;
	}

	public boolean isOrderFirst() {
		return orderFirst;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public void setOrder(SubKeysSortingOrder order) {
		this.order = order;
	}

	public void setOrderFirst(boolean orderFirst) {
		this.orderFirst = orderFirst;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
