/*
 * Carries the update details the server returns, namely a numeric version code, a display name and
 * free-text update notes, decoded by Gson under the keys shown in the sample. A reply without
 * versionCode leaves it at 0.
 */
package com.sydarel.newconference.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 	
	{
		"versionCode":14,
		"versionName":"hello",
		"updateInfo":"1.cool app.\n2.bug fixed"
	}
 *
 */
public class VersionInfo
{
	@SerializedName("versionCode") private int versionCode;
	@SerializedName("versionName") private String versionName;
	/**
	 * As the sample shows, updateInfo can contain "\n" line breaks, which are kept as they arrive
	 * for display.
	 */
	@SerializedName("updateInfo") private String updateInfo;
	
	
	public String getUpdateInfo()
	{
		return updateInfo;
	}
	
	public int getVersionCode()
	{
		return versionCode;
	}
	
	public String getVersionName()
	{
		return versionName;
	}
	
	public void setUpdateInfo(String updateInfo)
	{
		this.updateInfo = updateInfo;
	}
	
	public void setVersionCode(int versionCode)
	{
		this.versionCode = versionCode;
	}
	
	public void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

}
