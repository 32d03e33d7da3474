/*
 * Decodes a feedback reply by reading only the root's rc attribute; child nodes are ignored, and
 * rc stays null until decode runs.
 */
package com.evvovik.http.protocol.response;

import android.annotation.SuppressLint;

import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import org.w3c.dom.Element;

/**
 * 用户反馈
 *
 */
public class FeedBackResp extends XmlResp {
	public LogUtil logUtil = LogUtil.HLog(); 
	public String rc = null;
	@Override
	@SuppressLint("NewApi")
	public void decode(Element elementRoot) throws DecodeMessageException {
		rc = elementRoot.getAttribute("rc");
	}
}
