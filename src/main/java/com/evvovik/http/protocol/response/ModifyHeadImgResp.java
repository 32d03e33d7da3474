/*
 * Decodes the avatar-change reply by copying the root's rc attribute into rc. Child nodes are not
 * examined, and rc is null before decode runs.
 */
package com.evvovik.http.protocol.response;

import android.annotation.SuppressLint;

import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import org.w3c.dom.Element;

/**
 * 修改头像的响应
 *
 */
public class ModifyHeadImgResp extends XmlResp {
	public LogUtil logUtil = LogUtil.HLog(); 
	public String rc = null;
	@SuppressLint("NewApi")
	@Override
	public void decode(Element elementRoot) throws DecodeMessageException {
		rc = elementRoot.getAttribute("rc");
	}

}
