/*
 * Turns a click on a news list item into navigation, choosing the target screen from the item's
 * action mode and passing the clicked views along for the shared transition. It also remembers the
 * last clicked item, which callers read back through getClickNews.
 */
package com.sydarel.newsconference.views.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.views.info.ArticleActivity;
import com.sydarel.newsconference.views.info.FullWebActivity;
import com.sydarel.newsconference.views.info.SubjectActivity;
import com.sydarel.newsconference.views.info.VideoActivity;

import org.lorvidor.library.list.core.MlHolder;

/**
 * 列表项点击事件代理处理
 */
public class NewsActionProxy implements MlHolder.ItemClickListener<News> {

    private Activity mCtx;
    /**
     * Updated on every click before the null check, so a click on a null item clears it.
     */
    private News mClickNews;

    public static NewsActionProxy newProxy(Activity activity) {
        return new NewsActionProxy(activity);
    }

    private NewsActionProxy(Activity mCtx) {
        this.mCtx = mCtx;
    }

    public News getClickNews() {
        return mClickNews;
    }

    @Override
    public void onItemClick(int position, News news, View... views) {
        mClickNews = news;
        if (news == null) {
            return;
        }

        int mode = news.getActionMode();
        String cmsContentId = news.getCmsContentId();
        switch (mode) {
            // 视频
            case 20:
                // The thumbnail prefers the small image and falls back to the main image URL when
                // the small one is empty; the audio case uses the same rule.
                VideoActivity.video(mCtx, cmsContentId, news.getCmsColumnId(), TextUtils.isEmpty(news.getImgSmall()) ? news.getImageUrl() : news.getImgSmall(), views);
                break;
            // 专题
            case 30:
                SubjectActivity.subject(mCtx, news, views);
                break;
            // 音频
            case 40:
                VideoActivity.audio(mCtx, cmsContentId, TextUtils.isEmpty(news.getImgSmall()) ? news.getImageUrl() : news.getImgSmall(), views);
                break;
            // 网页
            case 50:
                // Web items open their page URL, titled with the column name.
                FullWebActivity.web(mCtx, news.getPageUrl(), news.getCmsColumnName(), views);
                break;
            // 内部文章
            default:
                // Any mode other than 20, 30, 40 or 50 falls back to the article screen, keyed by
                // content id.
                ArticleActivity.article(mCtx, cmsContentId, views);
                break;
        }
    }
}
