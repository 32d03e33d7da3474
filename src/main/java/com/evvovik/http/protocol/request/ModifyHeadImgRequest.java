/*
 * Builds the avatar upload request as one binary body: the UTF-8 XML message comes first and the
 * raw image file bytes follow. getData reads the image, joins the two parts and records their byte
 * lengths in the imglen and xmllen headers. A receiver can use those headers to split the body.
 * getHead therefore returns null until getData has run at least once on this instance.
 */
package com.evvovik.http.protocol.request;

import com.evvovik.exception.EncodeMessageException;
import com.evvovik.utils.FileUtils;
import com.evvovik.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 2.10 修改用户头像协议
 * 
 * [请求示例] 
 * <req user_id="12345" sid="1234567890" > 
 * </req>
 * 
 * */
public class ModifyHeadImgRequest extends XmlReq {
	
	public LogUtil logUtil =LogUtil.HLog();

	private String user_id=null;
	private String sid=null;
	private Header[] head=null;
	
	/**
	 * Filesystem path of the image. It is read only when getData is called, not in the
	 * constructor.
	 */
	public String path;
	
	public ModifyHeadImgRequest(String id,String sids,String imgPath){
		this.user_id=id;
		this.sid=sids;
		this.path=imgPath;
	}

	@Override
	public String toXml() {
		StringBuffer st = new StringBuffer();
		st.append(" user_id=" + "\"" + user_id + "\""); 
		st.append(" sid=" + "\"" + sid + "\"");
		st.append(" >");
		st.append("</req>");
		logUtil.i("2.10 修改用户头像协议");
		return st.toString();
	}

	/**
	 * Unlike the base version, this override appends binary data after the XML. For example, a
	 * 120-byte XML part and a 2048-byte image give a 2168-byte buffer. The image starts at offset
	 * 120, and the headers are imglen=2048 and xmllen=120.
	 */
	@Override
	public byte[] getData() throws UnsupportedEncodingException, EncodeMessageException{
		StringBuffer xmlData=new StringBuffer();
		xmlData.append(header.getMsgHeadler());
		xmlData.append(toXml());
		byte[] imgBuf=readFileByName(path);
		// A missing file, a read error and an existing zero-length file all yield an empty array.
		// Each one ends here with EncodeMessageException naming the path.
		if (imgBuf.length == 0)
			throw new EncodeMessageException("头像图片读取失败：" + path);
		int imglen=imgBuf.length;
		int xmllen=xmlData.toString().getBytes("utf-8").length;
		byte[] xmlbuf=xmlData.toString().getBytes("utf-8");
		byte[] buffer=new byte[imglen+xmllen];
		System.arraycopy(xmlbuf, 0, buffer, 0, xmllen);
		System.arraycopy(imgBuf, 0, buffer, xmllen, imglen);
		logUtil.i("请求协议："+getUrl());
		
		Header[] headers={
				 new BasicHeader("imglen", imglen+""),
				 new BasicHeader("xmllen", xmllen+""),
		};
		// Headers are stored as a side effect. Call getHead after getData, or it returns the
		// initial null.
		head=headers;
		return buffer;
	}

	@Override
	protected Header[] toHead() {
		return head;
	}
	
	@Override
	public String getUrl() {
		return super.getUrl()+"modify_student_head";
	}

	/**
	 * Returns an empty array when FileUtils.isExists reports no file or when opening or reading
	 * throws. Otherwise it returns a buffer sized to file.length().
	 */
	private byte[] readFileByName(String name) {
		byte[] buff = {};
		if (!FileUtils.isExists(name))
			return buff;
		File file = new File(name);
		FileInputStream fis=null;
		try {
			fis = new FileInputStream(file);
			buff = new byte[(int) file.length()];
			fis.read(buff);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			buff = new byte[0];
		} catch (IOException e) {
			e.printStackTrace();
			buff = new byte[0];
		}
		return buff;
	}
}
