/*
 * Signals a failure while encoding a message package, carrying an error message and an optional
 * int code; both getters delegate unchanged to MException, so this type only adds a distinct class
 * to catch.
 */
package com.evvovik.exception;

/**
 * 消息包编码异常
 */
public class EncodeMessageException extends MException {

    private static final long serialVersionUID = -242527246862074519L;

    public EncodeMessageException(String errorMessage) {
        super(errorMessage);

    }

    public EncodeMessageException(String errorMessage, int code) {
        super(errorMessage, code);
    }

    @Override
    public String getCauseMsg() {
        return super.getCauseMsg();
    }

    @Override
    public int getCauseCode() {
        return super.getCauseCode();
    }

}
