/*
 * Holds one page of results: a list of items plus the cursor for the next page. It also has
 * helpers that check the page size or map the items to another type. Both assertSize methods and
 * transform need items to be set, but the cursor-only and no-arg constructors leave it null.
 */
package com.fenlerel.connect.common.beans;

import java.util.ArrayList;
import java.util.List;

public class PaginatedResults<T> {
	private String nextCursor;
	private List<T> items;
	
	/**
	 * Builds its message before checking, so it reads getItems().size() even when the size
	 * matches.
	 */
	public PaginatedResults<T> assertSize(int expectedCount) {
		return assertSize(expectedCount, "Unexpected result size; expected: "+expectedCount+"; received: "+getItems().size());
	}

	@Override
	public String toString() {
		// One line with the size, then each item on its own line, then the cursor.
		StringBuilder s=new StringBuilder("Result size: "+items.size()+"\n");
		for (T t:items) s.append(t+"\n");
		s.append("nextCursor = "+nextCursor);
		return s.toString();
	}
	
	public PaginatedResults(String nextCursor, List<T> items) {
		super();
		this.nextCursor = nextCursor;
		this.items = items;
	}
	
	public PaginatedResults(String nextCursor) {
		super();
		this.nextCursor = nextCursor;
	}
	public PaginatedResults() {
	}
	/**
	 * Returns this on success, so calls can be chained. A mismatch throws a RuntimeException with
	 * the given message.
	 */
	public PaginatedResults<T> assertSize(int expectedCount, String message) {
		if (getItems().size()!=expectedCount) throw new RuntimeException(message);
		return this;
	}

	public List<T> getItems() {
		return items;
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public static interface MultiTransformer<Q, R> {
		public List<R> transform(List<Q> list);
	}

	public static interface Transformer<Q, R> {
		public R transform(Q o);
	}

	@FunctionalInterface
	public static interface Filter<Q> {
		public boolean accept(Q o);
	}

	public static interface TransformerAll<Q, R> {
		public List<R> transform(List<? extends Q> list);
	}
	
	/**
	 * Maps each item in order into a new list and keeps the same nextCursor. This instance is not
	 * changed.
	 */
	public <B> PaginatedResults<B> transform(Transformer<T,B> transformer) {
		List<B> l=new ArrayList<B>();
		for (T a:items) {
			B r=transformer.transform(a);
			l.add(r);
		}
		return new PaginatedResults<B>(nextCursor, l);
	}
}
