package com.lidroid.xutils.http.client;

/** Replacement of xUtils 2's HttpRequest, as far as it is named: its HttpMethod. */
public final class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * Only GET and POST exist here; xUtils 2 also has PUT, DELETE, HEAD and more.
		 */
		GET, POST
	}
}
