/*
 * Drives the article bottom bar: it looks up the text-size, favorite and share buttons in the
 * activity and attaches click handlers at construction, while bind later supplies the news item
 * and the text-size callback. mExists holds whether the item is a favorite. It is read from
 * FavorResolver on bind, flipped after each successful insert or delete, and mirrored into the
 * favorite button's selected state. Until bind is called, favorite clicks change nothing because
 * mNews is null.
 */
package com.sydarel.newsconference.toolbox.widget;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.share.EasyShare;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.db.favor.FavorResolver;

/***
 * 底部菜单代理类
 */
public class BottomControllerProxy {
    private boolean mExists;
    private ImageView mFavorView;
    private Activity mContext;
    private News mNews;

    private OnTextSizeChangedListener mOnTextSizeChangedListener;

    private View.OnClickListener mSettingsListener = v -> {
        if (mContext == null) {
            return;
        }

        String[] sizes = mContext.getResources().getStringArray(R.array.text_size);
        int pos = Storage.getTextSizePos();

        // Stored positions outside sizes fall back to the first item.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_title_text_settings)
                .setSingleChoiceItems(sizes,
                        (pos >= sizes.length) ? 0 : pos,
                        (dialog, p) -> {
                    dialog.dismiss();
                    // Picking an entry saves its index at once and then notifies the bound
                    // listener, so the new value is already stored when the listener runs.
                    Storage.setTextSizePos(p);
                    if (mOnTextSizeChangedListener != null) {
                        mOnTextSizeChangedListener.onTextSizeChanged();
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel,
                        (dialog, which) -> dialog.dismiss())
                .show();
    };

    private View.OnClickListener mFavorListener = v -> {
        // The flag and icon change only when the database call reports success; for example, with
        // mExists true, removeFromFavor runs, and if it returns true, mExists becomes false and
        // the button is deselected.
        boolean success = mExists ? removeFromFavor() : addToFavor();
        if (success) {
            mExists = !mExists;
            refreshFavorStates();
        }
    };

    private View.OnClickListener mShareListener = v -> EasyShare
            .newBuilder()
            .setObject(mNews)
            .build()
            .send(mContext);

    /***
     * 构造器入口
     * @param activity 活动
     * @return 代理对象
     */
    public static BottomControllerProxy newProxy(Activity activity) {
        return new BottomControllerProxy(activity);
    }

    /**
     * Reached only through newProxy. Views are looked up here, so the activity's content view must
     * already be set; otherwise findViewById returns null and no button gets a handler.
     */
    private BottomControllerProxy(Activity context) {
        mContext = context;
        initControllerView();
    }

    private void initControllerView() {
        if (mContext == null) {
            return;
        }

        // 初始化文字设置，设置点击事件
        ImageView settings = (ImageView) mContext.findViewById(R.id.text_settings);
        if (settings != null) {
            settings.setOnClickListener(mSettingsListener);
        }

        // 收藏
        mFavorView = (ImageView) mContext.findViewById(R.id.collect);
        if (mFavorView != null) {
            mFavorView.setOnClickListener(mFavorListener);
        }

        // 分享
        ImageView shareButton = (ImageView) mContext.findViewById(R.id.share);
        if (shareButton != null) {
            shareButton.setOnClickListener(mShareListener);
        }
    }

    /***
     * 将UI数据填充到底部菜单上
     * @param news 新闻实例
     * @param listener 文字已更改的监听器
     */
    public void bind(News news, OnTextSizeChangedListener listener) {
        mNews = news;
        setOnTextSizeChangedListener(listener);
        // initExists runs before refreshFavorStates, so the button shows the stored state of the
        // newly bound item.
        initExists();
        refreshFavorStates();
    }

    private void initExists() {
        // With no news the flag keeps its previous value, which is false on a fresh proxy.
        if (mNews == null) {
            return;
        }

        String contentId = mNews.getCmsContentId();
        mExists = FavorResolver.newHelper().exists(mContext.getContentResolver(), contentId);
    }

    private void refreshFavorStates() {
        if (mFavorView == null) {
            return;
        }

        mFavorView.setSelected(mExists);
    }

    private boolean addToFavor() {
        if (mNews == null) {
            return false;
        }

        return FavorResolver.newHelper().insert(mContext.getContentResolver(), mNews);
    }

    private boolean removeFromFavor() {
        if (mNews == null) {
            return false;
        }

        return FavorResolver.newHelper().delete(mContext.getContentResolver(), mNews.getCmsContentId());
    }

    private void setOnTextSizeChangedListener(OnTextSizeChangedListener listener) {
        mOnTextSizeChangedListener = listener;
    }

    public interface OnTextSizeChangedListener {
        void onTextSizeChanged();
    }
}
