package com.evvovik.exception;

/**
 * Thrown nowhere; SchoolApp only holds a field of this type.
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;
}
