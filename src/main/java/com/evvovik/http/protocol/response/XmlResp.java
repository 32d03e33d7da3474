/*
 * Base for XML responses: parseData turns the raw bytes into a DOM, reads the root's rc attribute
 * into nResultCode, then sends the root to parseError when rc is 500 or to the subclass's decode
 * otherwise. Any failure on the way, including a missing or non-numeric rc, is logged and rethrown
 * as DecodeMessageException, so callers see one exception type.
 */
package com.evvovik.http.protocol.response;

import com.evvovik.exception.DecodeMessageException;
import com.evvovik.http.protocol.Response;
import com.evvovik.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 *XML格式的响应基类
 */
public abstract class XmlResp implements Response
{	
	public LogUtil logUtil = LogUtil.HLog();
	public String strMsgType = "";
	public String strDesData;//错误描述
	/**
	 * Set from rc before decode runs, so subclasses can read it inside decode.
	 */
	public int nResultCode;

	@Override
	public void parseData(byte[] data) throws DecodeMessageException
	{
		try
		{
			String strResult = new String(data, "UTF-8");
			
			InputStream is = new ByteArrayInputStream(strResult.getBytes());	
			logUtil.i("返回数据长度："+data.length );

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// 不加载外部实体
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document dom = db.parse(is);
			
			logUtil.i("返回数据转化成dom");
			Element elementRoot = dom.getDocumentElement();
			// Integer.valueOf throws NumberFormatException when rc is absent or not a number; the
			// catch below wraps it.
			nResultCode = Integer.valueOf(elementRoot.getAttribute("rc"));
			if(nResultCode == 500)
			{
				parseError(elementRoot);
				return;
			}
			
			decode(elementRoot);
		}
		catch (Exception e)
		{
			logUtil.e("返回数据："+e.toString());
			throw new DecodeMessageException("解码异常"+e.toString());
		}
	}
	
	abstract public void decode(Element elementRoot) throws DecodeMessageException;
	
	public void parseError(Element elementRoot)
	{
		// With several des elements strDesData keeps the last one's msg; with none it keeps its
		// previous value.
		NodeList nodeList = elementRoot.getChildNodes();
		for(int i=0; i < (nodeList.getLength());i++)
		{
			Node node = nodeList.item(i);
			if(node.getNodeType() == Element.ELEMENT_NODE)
			{
				Element element = (Element)nodeList.item(i);

				if("des".equals(node.getNodeName()))
					strDesData = element.getAttribute("msg");
			}
		}
	}
	
	public String getContentFromCDATA(String msg){
        StringBuffer sb = new StringBuffer();
        // Lookbehind and lookahead keep the CDATA markers out of the match; without DOTALL a match
        // cannot span lines, and the greedy .* runs to the last ]]> on its line, e.g.
        // <![CDATA[abc]]> yields abc.
        String result = "(?<=<!\\[CDATA\\[).*(?=\\]\\]>)";
        Pattern pattern = Pattern.compile(result);
        Matcher matcher = pattern.matcher(msg);
        while (matcher.find()) {
            sb.append(matcher.group());
        }

        return sb.toString();
    }
}
