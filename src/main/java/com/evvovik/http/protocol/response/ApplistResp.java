/*
 * Decodes an app-list reply from its DOM root. The rc and user_id attributes go into fields, an
 * app_recommend child fills appRecommend, and each app element under an app_list child becomes an
 * App added to apps. decode must run before the public fields are read, since they start null. A
 * later app_recommend child replaces an earlier one, and with no such child appRecommend keeps its
 * prior value, which is null on a new object.
 */
package com.evvovik.http.protocol.response;

import android.annotation.SuppressLint;

import com.evvovik.been.App;
import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 应用信息
 *
 */
public class ApplistResp extends XmlResp {
	public LogUtil logUtil = LogUtil.HLog(); 
	public String rc = null;
	public String user_id = null;
	public ArrayList<App> apps = null;
	public App appRecommend = null;
	@Override
	@SuppressLint("NewApi")
	public void decode(Element elementRoot) throws DecodeMessageException {
		// The list is recreated on every call, so decoding again drops apps from an earlier reply.
		// Apps from several app_list children accumulate in document order, and with no app_list
		// child the list stays empty rather than null.
		apps = new ArrayList<App>();
		rc = elementRoot.getAttribute("rc");
		user_id = elementRoot.getAttribute("user_id");
		NodeList nodeList = elementRoot.getChildNodes();
		for(int i =0;i<nodeList.getLength();i++){
			Node nodeNode = nodeList.item(i);
			 // Text, whitespace and comment children are skipped.
			 if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
				 final Element appRecommendE = (Element) nodeList.item(i);
				 if("app_recommend".equals(nodeNode.getNodeName())){
					 appRecommend = new App();
					 appRecommend.id = appRecommendE.getAttribute("id");
					 appRecommend.name = appRecommendE.getAttribute("name");
					 appRecommend.imageurl = appRecommendE.getAttribute("imageurl");
					 appRecommend.url = appRecommendE.getAttribute("url");
				 }else if("app_list".equals(nodeNode.getNodeName())){
					 final Element appListE = (Element) nodeList.item(i);
					 NodeList appList = appListE.getChildNodes();
					 for(int j=0;j<appList.getLength();j++){
						 Node appListNode = appList.item(j);
						 if(appListNode.getNodeType() == Node.ELEMENT_NODE){
							 final Element appLidtE = (Element) appList.item(j);
							 if("app".equals(appListNode.getNodeName())){
								 App app = new App();
								 app.id = appLidtE.getAttribute("id");
								 app.name = appLidtE.getAttribute("name");
								 app.imageurl = appLidtE.getAttribute("imageurl");
								 app.price = appLidtE.getAttribute("price");
								 app.url =appLidtE.getAttribute("url");
								 // getTextContent joins all descendant text of the app element, so
								 // its body text becomes abstracts.
								 app.abstracts = appLidtE.getTextContent();
								 apps.add(app);
							 }
						 }
								 
					 }
					 logUtil.i("app列表大小："+apps.size());
				 }
			 }
		}
	}

}
