/*
 * Signals a failure while decoding a message package, carrying an error message and an optional
 * int code; both getters delegate unchanged to MException, so this type only adds a distinct class
 * to catch.
 */
package com.evvovik.exception;

/**
 * 消息包解析异常
 */
public class DecodeMessageException extends MException {

    private static final long serialVersionUID = 886679757189257008L;

    public DecodeMessageException(String errorMessage) {
        super(errorMessage);

    }

    public DecodeMessageException(String errorMessage, int code) {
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
