package com.lidroid.xutils.http;

/** Replacement of xUtils 2's HttpHandler: the handle of a request sent by HttpUtils; cancel() stops its callbacks. */
public class HttpHandler<T> {
	private volatile boolean cancelled;

	public void cancel() {
		// This only sets the flag; xUtils 2's cancel() also aborts the running request.
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
