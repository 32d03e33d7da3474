/*
 * Signals an HTTP failure with an error message and an optional int code; the getter overrides
 * only delegate to MException, so behaviour matches the parent exactly.
 */
package com.evvovik.exception;

/**
 * Http异常
 */
public class HttpException extends MException {

    private static final long serialVersionUID = -1760551601965868561L;

    public HttpException(String errorMessage) {
        super(errorMessage);
    }

    public HttpException(String errorMessage, int code) {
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
