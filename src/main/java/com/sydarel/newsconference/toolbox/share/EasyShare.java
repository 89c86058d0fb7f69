/*
 * Assembles share content and sends it through an MlShare backend. A Builder collects the fields,
 * optionally filling them from a News item through setObject. build copies the fields into the
 * backend inside the EasyShare constructor, and send then hands a Context to that backend. The
 * no-argument newBuilder uses a MobShare backend.
 */
package com.sydarel.newsconference.toolbox.share;

import android.content.Context;
import android.text.TextUtils;

import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.share.impl.MobShare;

public class EasyShare {

	private MlShare mShare;

	/**
	 * Copies the builder's fields onto the builder's own MlShare, so the backend is configured
	 * before send. Because that MlShare object is reused, calling build twice on one builder
	 * reconfigures the same backend.
	 */
	private EasyShare(Builder builder){
		builder.share.setTitle(builder.title);
		builder.share.setTitleUrl(builder.titleUrl);
		builder.share.setText(builder.text);
		// A null or empty image URL is not passed on, so the backend keeps its own image value
		// instead of getting a blank one.
		if (!TextUtils.isEmpty(builder.imageUrl)) {
			builder.share.setImageUrl(builder.imageUrl);
		}
		builder.share.setUrl(builder.url);
		builder.share.setComment(builder.comment);
		builder.share.setSiteUrl(builder.siteUrl);
		builder.share.setSiteName(builder.siteName);
		mShare = builder.share;
	}

	public void send(Context context) {
		mShare.send(context);
	}

	public static Builder newBuilder(MlShare share) {
		return new Builder(share);
	}

	public static Builder newBuilder(){
		return newBuilder(new MobShare());
	}

	public static class Builder{

		private MlShare share;
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String url;
		private String siteUrl;
		private String comment;
		private String siteName;

		private Builder(MlShare share){
			this.share = share;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
			return this;
		}

		public Builder setText(String text) {
			this.text = text;
			return this;
		}

		public Builder setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
			return this;
		}

		public Builder setComment(String comment) {
			this.comment = comment;
			return this;
		}

		public Builder setSiteName(String siteName) {
			this.siteName = siteName;
			return this;
		}

		/**
		 * The news title serves as both title and text, and the page URL fills titleUrl, siteUrl
		 * and url.
		 */
		public Builder setObject(News news){
			setTitle(news.getTitle());
			setTitleUrl(news.getPageUrl());
			setText(news.getTitle());
			setSiteName("国新App");
			setSiteUrl(news.getPageUrl());
			setUrl(news.getPageUrl());
			String imageUrl = news.getImageUrl();
			// Falls back to a fixed image URL when the item has none, so the share always carries
			// an image.
			if(TextUtils.isEmpty(imageUrl)){
				imageUrl = "http://app.example/upload/img/2017/08/9b18291f-0222-411c-9b57-f2487c794175.png";
			}
			setImageUrl(imageUrl);

			setComment("");
			return this;
		}

		public EasyShare build(){
			return new EasyShare(this);
		}
	}

}
