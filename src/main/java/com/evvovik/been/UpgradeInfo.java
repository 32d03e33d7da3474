package com.evvovik.been;

public class UpgradeInfo {
	/**
	 * Plain holder for upgrade details. All three fields start as null.
	 */
	public String des = null;//描述
	public String url = null;//下载地址
	public String size = null;//大小，单位kb
}
