/*
 * Base for news-detail screens that wires up three optional toolbar buttons for text size,
 * collecting and sharing, each only if the layout contains it. Every action works on the shared
 * `news` field and skips itself while that is null. A subclass has to set `news` before calling
 * `super.onCreate`, because the collect state is read there. `collected` caches whether the store
 * holds this item, and `updateCollectButton` shows it as the button's selected state. The
 * text-size dialog saves the choice, then calls the subclass hook `onTextSizeChanged`.
 */
package com.sydarel.newsconference.info;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.sydarel.newsconference.BaseRecyclerActivity;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.toolbox.storage.CollectManager;

import java.util.HashMap;

/** 资讯类 */
public abstract class BaseInfoActivity extends BaseRecyclerActivity {
  /** 文字设置 */
  protected ImageView textSettingsButton;
  protected ImageView collectButton;
  protected ImageView shareButton;

  /**
   * Item shown on this screen; null until a subclass assigns it.
   */
  protected News news;
  /**
   * Cached collect flag, written only by `loadCollectedState` and `toggleCollect`.
   */
  protected boolean collected;

  /**
   * Looks the item up by its content id; when news is null the previous flag is kept unchanged.
   */
  protected void loadCollectedState() {
    if (news == null)
      return;

    collected = CollectManager.isCollected(news.getCmsContentId());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    textSettingsButton = (ImageView) findViewById(R.id.text_settings);
    collectButton = (ImageView) findViewById(R.id.collect);
    shareButton = (ImageView) findViewById(R.id.share);
    if (textSettingsButton != null) {
      textSettingsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showTextSizeDialog();
        }
      });
    }
    if (collectButton != null) {
      collectButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          toggleCollect();
        }
      });
      // Load, then update, so the button starts out matching the stored state.
      loadCollectedState();
      updateCollectButton();
    }

    if (shareButton != null) {
      shareButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          share();
        }
      });
    }
  }

  /**
   * Receives the index chosen in the `text_size` array, not a size in pixels.
   */
  protected abstract void onTextSizeChanged(int textSize);

  protected void updateCollectButton() {
    collectButton.setSelected(collected);
  }

  /**
   * The checked row is the stored index; "取消" only closes the dialog.
   */
  protected void showTextSizeDialog() {
    new android.support.v7.app.AlertDialog.Builder(this)
        .setTitle("文字大小设置")
        .setSingleChoiceItems(getResources().getStringArray(R.array.text_size), TextSizeSettings.getTextSizeIndex(),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Saved before the hook runs, so a subclass that reads `TextSizeSettings` sees the
                // new index.
                TextSizeSettings.setTextSizeIndex(which);
                onTextSizeChanged(which);
              }
            })
        .setNegativeButton("取消", null)
        .show();
  }

  protected void toggleCollect() {
    // collected flips only when the store call reports success, so the button keeps matching the
    // stored state. Without news (a pushed item not yet loaded) there is nothing to collect.
    if (news == null)
      return;
    if (collected ? CollectManager.removeCollect(news.getCmsContentId()) : CollectManager.addCollect(news))
      collected = !collected;
    updateCollectButton();
  }

  protected void share() {
    // Without a page URL there is nothing to link to, so the call does nothing.
    if (news != null && !TextUtils.isEmpty(news.getPageUrl())) {
      OnekeyShare oks = new OnekeyShare();
      oks.setTitle(news.getTitle());
      oks.setTitleUrl(news.getPageUrl());
      String text = news.getSubTitle();
      // Falls back to the title when the subtitle is empty.
      oks.setText(TextUtils.isEmpty(text) ? news.getTitle() : text);
      // 没有配图时使用默认分享图片
      String imageUrl = news.getImageUrl();
      // Image fallback order: the news image, then the configured share image, then a built-in
      // default.
      if (TextUtils.isEmpty(imageUrl)){
        imageUrl = TextSizeSettings.getShareImageUrl();
        if (TextUtils.isEmpty(imageUrl)){
          imageUrl = "http://static.example/upload/img/share_default.png";
        }
      }
      oks.setImageUrl(imageUrl);
      oks.setUrl(news.getPageUrl());
      oks.setSiteUrl(news.getPageUrl());
      oks.setComment("");
      oks.setSite(getString(R.string.app_name));
      oks.setSiteUrl(news.getPageUrl());
      // Share results are received but not acted on.
      oks.setCallback(new PlatformActionListener() {
        @Override
        public void onCancel(Platform platform, int action) {
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> paramsHashMap) {
          //分享成功
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
          //分享错误
        }
      });
      oks.show(this);
    }
  }
}
