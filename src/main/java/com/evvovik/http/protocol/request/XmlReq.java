/*
 * Base for every request in this package. getData joins the shared message header text with the
 * fragment from the subclass's toXml and encodes the whole as UTF-8. getHead delegates to toHead.
 * getUrl defaults to Config.SERVER_URL, and most subclasses append an action name to it.
 */
package com.evvovik.http.protocol.request;

import com.evvovik.config.Config;
import com.evvovik.exception.EncodeMessageException;
import com.evvovik.http.protocol.MessageHeader;
import com.evvovik.http.protocol.Request;
import com.evvovik.utils.LogUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 请求消息的抽象基类
 * */
public abstract class XmlReq implements Request {

	public LogUtil logUtil =LogUtil.HLog();
	
	
	/**
	 * Each request owns its own MessageHeader, created with the instance and read on every getData
	 * call.
	 */
	protected MessageHeader header=new MessageHeader();
	
	public String user_type;
	
	@Override
	public String getUrl() {
		return Config.SERVER_URL;
	}

	/**
	 * Subclasses with a binary body, such as ModifyHeadImgRequest, override this method and must
	 * repeat the header-then-toXml order themselves.
	 */
	@Override
	public byte[] getData() throws UnsupportedEncodingException, EncodeMessageException {
		StringBuffer xmlData=new StringBuffer();
		xmlData.append(header.getMsgHeadler());
		xmlData.append(toXml());
		// the body carries session ids and password hashes, so only the target is logged
		logUtil.i("请求协议："+getUrl());
		byte[] data = xmlData.toString().getBytes("utf-8");
		return data;
	}

	/**
	 * 组包
	 * */
	protected abstract String toXml();

	/**
	 * May return null. In the shown subclasses it is null except after
	 * ModifyHeadImgRequest.getData has run.
	 */
	protected abstract Header[] toHead();
	
	@Override
	public Header[] getHead() {
		return toHead();
	}
	
}
