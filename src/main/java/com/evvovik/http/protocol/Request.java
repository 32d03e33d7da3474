/*
 * Contract for an outgoing request: target URL, HTTP headers and the encoded body bytes.
 */
package com.evvovik.http.protocol;

import com.evvovik.exception.EncodeMessageException;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public interface Request {
    String getUrl();
    Header[] getHead();
    byte[]getData() throws UnsupportedEncodingException,EncodeMessageException;
}
