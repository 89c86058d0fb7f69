/*
 * Holds three request parameters, plat, version and appid, which start with fixed default strings
 * at construction; setters replace them and getters read them back.
 */
package com.sydarel.newsconference.newhttp.bean.base;

/**
 * 请求体基类
 */
public class BaseRequest {

    private String plat = "a";
    private String version = "5.0";
    private String appid = "YOUR_APP_ID";
    
    public String getAppid() {
		return appid;
	}

	public String getPlat() {
		return plat;
	}

	public String getVersion() {
		return version;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public void setPlat(String plat) {
		this.plat = plat;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
