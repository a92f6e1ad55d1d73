package com.lidroid.xutils.exception;

/** Replacement of xUtils 2's HttpException: a failed request (an I/O error, or an HTTP status of 300 and up). */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(int statusCode, String reason) {
		// The status goes only into the message, whereas xUtils 2's HttpException keeps it apart
		// for getExceptionCode().
		super(statusCode + " " + reason);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
