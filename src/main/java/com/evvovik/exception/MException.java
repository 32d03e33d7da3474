package com.evvovik.exception;

/**
 * Base of the app's own exceptions: a message, and a code that stays 0 unless a constructor
 * is given one.
 */
public class MException extends Exception {

	private static final long serialVersionUID = 1L;

	private int causeCode;

	public MException(String errorMessage) {
		super(errorMessage);
	}

	public MException(String errorMessage, int code) {
		super(errorMessage);
		causeCode = code;
	}

	public String getCauseMsg() {
		return getMessage();
	}

	public int getCauseCode() {
		return causeCode;
	}
}
