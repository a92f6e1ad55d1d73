package com.easemob.exceptions;

/** Stand-in for Easemob 2's EaseMobException: a chat call that failed. */
public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
