/*
 * Implements MlShare on top of the ShareSDK OnekeyShare class. Each setter forwards to the wrapped
 * instance, and send calls its show method with the given Context.
 */
package com.sydarel.newsconference.toolbox.share.impl;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.sydarel.newsconference.toolbox.share.MlShare;

/**
 * 基于Mob的分享实现
 */
public class MobShare implements MlShare {

	/**
	 * Created once per MobShare, so all setters and send act on the same OnekeyShare.
	 */
	private OnekeyShare mShare;

	public MobShare() {
		mShare = new OnekeyShare();
	}

	@Override
	public void setTitle(String title) {
		mShare.setTitle(title);
	}

	@Override
	public void setText(String text) {
		mShare.setText(text);
	}

	@Override
	public void setTitleUrl(String titleUrl) {
		mShare.setTitleUrl(titleUrl);
	}

	@Override
	public void setComment(String comment) {
		mShare.setComment(comment);
	}

	@Override
	public void setImageUrl(String imageUrl) {
		mShare.setImageUrl(imageUrl);
	}

	@Override
	public void setUrl(String url) {
		mShare.setUrl(url);
	}

	@Override
	public void setSiteUrl(String siteUrl) {
		mShare.setSiteUrl(siteUrl);
	}

	@Override
	public void setSiteName(String siteName) {
		// The site name goes to OnekeyShare's setSite.
		mShare.setSite(siteName);
	}

	@Override
	public void send(Context context) {
		mShare.show(context);
	}
}
