/*
 * Declares a share backend: a setter for each content field of a share, and send, which delivers
 * the configured content using a Context.
 */
package com.sydarel.newsconference.toolbox.share;

import android.content.Context;

/**
 * 分享的接口
 *
 */
public interface MlShare {

	void setTitle(String title);
	void setText(String text);
	void setTitleUrl(String titleUrl);
	void setComment(String comment);
	void setImageUrl(String imageUrl);
	void setUrl(String url);
	void setSiteUrl(String siteUrl);
	void setSiteName(String siteName);
	void send(Context context);

}
