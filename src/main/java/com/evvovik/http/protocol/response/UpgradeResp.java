/*
 * Decodes upgrade info: rc comes from the root, and an upgrade child fills a new UpgradeInfo with
 * its des, url and size attributes. If several upgrade children appear, the last one replaces the
 * earlier ones. If none appear, upgradeInfo is left untouched, so it is null on a newly created
 * response.
 */
package com.evvovik.http.protocol.response;

import android.annotation.SuppressLint;

import com.evvovik.been.UpgradeInfo;
import com.evvovik.exception.DecodeMessageException;
import com.evvovik.utils.LogUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 升级信息的解析
 *
 */
public class UpgradeResp extends XmlResp{
	public LogUtil logUtil = LogUtil.HLog(); 
	public String rc = null;
	public UpgradeInfo upgradeInfo = null;
	@Override
	@SuppressLint("NewApi")
	public void decode(Element elementRoot) throws DecodeMessageException {
		rc = elementRoot.getAttribute("rc");
		NodeList nodeList = elementRoot.getChildNodes();
		for(int i =0;i<nodeList.getLength();i++){
			Node nodeNode = nodeList.item(i);
			 if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
				 final Element upgrade = (Element) nodeList.item(i);
				 if("upgrade".equals(nodeNode.getNodeName())){
					 upgradeInfo = new UpgradeInfo();
					 upgradeInfo.des = upgrade.getAttribute("des");
					 upgradeInfo.url = upgrade.getAttribute("url");
					 upgradeInfo.size = upgrade.getAttribute("size");
				 }
			 }
		}
	}
}
