/*
 * Accepts a location-upload reply; decode reads nothing from the root and stores nothing.
 */
package com.evvovik.http.protocol.response;

import com.evvovik.exception.DecodeMessageException;

import org.w3c.dom.Element;

/**
 * 
 * 位置上传响应
 *
 */
public class LocationUploadResp extends XmlResp {

	@Override
	public void decode(Element elementRoot) throws DecodeMessageException {
		
	}
}
