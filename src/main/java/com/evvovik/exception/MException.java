package com.evvovik.exception;

/**
 * Base of the app's own exceptions: a message, and a code that stays 0 since no constructor
 * takes one.
 */
public class MException extends Exception {

	private static final long serialVersionUID = 1L;

	private int causeCode;

	public MException(String errorMessage) {
		super(errorMessage);
	}

	public String getCauseMsg() {
		return getMessage();
	}

	public int getCauseCode() {
		return causeCode;
	}
}
