/*
 * Contract for a response that parses raw bytes, reporting XML or decoding failures.
 */
package com.evvovik.http.protocol;

import com.evvovik.exception.DecodeMessageException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface Response {
    void  parseData(byte[] data)throws ParserConfigurationException,DecodeMessageException, SAXException;

}
