/*
 * Builds the rows of a channel list for a RecyclerView: an optional banner row, an optional filter
 * row, then one row per item. The header count (0 to 2) comes from whether the banner list is
 * non-empty and from the filterHeader flag, and every item position is shifted by it, both when
 * choosing a view type and when reading newsList. NewsHolder binds and opens single items, and the
 * live, live-article and video adapters also use it for their rows. open sends an item to the
 * screen that matches its type, and the banner's pages call it too.
 */
package com.sydarel.newsconference.home.doc;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.info.WebViewActivity;
import com.sydarel.newsconference.newhttp.bean.Items;
import com.sydarel.newsconference.search.FilterActivity;
import com.sydarel.newsconference.views.info.ArticleActivity;
import com.sydarel.newsconference.views.info.SubjectActivity;
import com.sydarel.newsconference.views.info.VideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's items for the doc and news tabs: the headline banner first when there is one, then,
 * on the conference channel, a row that opens the filter, then one row per item.
 */
public class NewsDocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; only their
     * being distinct matters.
     */
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_FILTER = 2;
    private static final int TYPE_NEWS = 3;

    private final Context context;
    /**
     * Items are copied into these lists, so later changes to the caller's lists do not show here;
     * addNews appends to newsList only.
     */
    private final List<News> newsList = new ArrayList<>();
    private final List<News> banner = new ArrayList<>();
    private final boolean filterHeader;

    public NewsDocAdapter(Context context, List<News> newsList, Items banner, boolean filterHeader) {
        this.context = context;
        this.filterHeader = filterHeader;
        addNews(newsList);
        // A null Items or a null list leaves the banner empty, which removes the banner row
        // altogether.
        if (banner != null && banner.getLists() != null) {
            this.banner.addAll(banner.getLists());
        }
    }

    /**
     * Activity form, without the filter row.
     */
    public NewsDocAdapter(Activity activity, List<News> newsList, Items banner) {
        this(activity, newsList, banner, false);
    }

    /**
     * Appends a further page at the end; a null page is ignored. Nothing here notifies the
     * adapter, so the caller has to.
     */
    public void addNews(List<News> news) {
        if (news != null) {
            newsList.addAll(news);
        }
    }

    /** The channel's items loaded so far (the rows without the headers). */
    public int getNewsCount() {
        return newsList.size();
    }

    /**
     * Rows above the first item: 0, 1 or 2.
     */
    private int headerCount() {
        return (banner.isEmpty() ? 0 : 1) + (filterHeader ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the banner only when there are headlines; any other header position is the
        // filter row. With a banner and the filter row, positions 0, 1 and 2 give banner, filter
        // and first item; with the filter row alone, 0 is the filter and 1 the first item.
        if (position == 0 && !banner.isEmpty()) {
            return TYPE_BANNER;
        }
        return position < headerCount() ? TYPE_FILTER : TYPE_NEWS;
    }

    @Override
    public int getItemCount() {
        return headerCount() + newsList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(inflater.inflate(R.layout.holder_view_pager, parent, false));
        }
        if (viewType == TYPE_FILTER) {
            View view = inflater.inflate(R.layout.holder_item_djzw_action, parent, false);
            // The filter row holds no data, so its listener is set once here and the row is never
            // rebound; the view's context is cast to Activity.
            view.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterActivity.start((Activity) v.getContext());
                }
            });
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new NewsHolder(inflater.inflate(R.layout.holder_news_image_normal, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The filter row matches neither check because it needs no binding. For an item row,
        // position 3 with two headers reads newsList index 1.
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bind(banner);
        } else if (holder instanceof NewsHolder) {
            ((NewsHolder) holder).bind(newsList.get(position - headerCount()));
        }
    }

    /**
     * One item: its image (when it has one), title and date; a tap opens it. Version H's other lists
     * show their items with it too.
     */
    public static class NewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final SimpleDraweeView image;
        private final TextView title;
        private final TextView time;
        /**
         * The item last bound, read by onClick; a recycled holder's taps follow whatever bind set
         * last.
         */
        private News news;

        public NewsHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            // The whole row is tappable, with the holder itself as the listener.
            itemView.setOnClickListener(this);
        }

        /**
         * Factory for the other adapters that reuse this item row.
         */
        public static NewsHolder create(ViewGroup parent) {
            return new NewsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_news_image_normal, parent, false));
        }

        public void bind(News news) {
            this.news = news;
            // Prefers the small image and falls back to the full one; when both are empty the
            // image view is hidden.
            String imageUrl = TextUtils.isEmpty(news.getImgSmall()) ? news.getImageUrl() : news.getImgSmall();
            image.setVisibility(TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE);
            image.setImageURI(imageUrl);
            title.setText(news.getTitle());
            time.setText(news.getDate());
        }

        @Override
        public void onClick(View v) {
            open((Activity) v.getContext(), news);
        }
    }

    /**
     * Opens an item by its type in the app's item screens: an article, a video (programme) or an
     * audio with its player, a subject; any other item (a link) as its page.
     */
    public static void open(Activity activity, News news) {
        // A null type becomes the empty string, because a switch on a null String throws; the
        // empty string then takes the default branch.
        String type = news.getType() == null ? "" : news.getType();
        // The same small-then-full image choice as the item row, passed on to the player screens.
        String image = TextUtils.isEmpty(news.getImgSmall()) ? news.getImageUrl() : news.getImgSmall();
        switch (type) {
            case News.MODE_ARTICLE:
                ArticleActivity.article(activity, news.getCmsContentId());
                break;
            case News.MODE_VIDEO:
            // Both video kinds open the same player, which also gets the column id.
            case News.MODE_VIDEO_ARTICLE:
                VideoActivity.video(activity, news.getCmsContentId(), news.getCmsColumnId(), image);
                break;
            case News.MODE_AUDIO:
                VideoActivity.audio(activity, news.getCmsContentId(), image);
                break;
            case News.MODE_SUBJECT:
                // Converts this News into the other News class by writing it to JSON and reading
                // it back, so only fields whose JSON names match carry over.
                SubjectActivity.subject(activity, new Gson().fromJson(new Gson().toJson(news), com.sydarel.newsconference.entity.News.class));
                break;
            default:
                // Every type not listed above, including an empty one, opens the item's page URL
                // in the web view with its title.
                WebViewActivity.start(activity, news.getPageUrl(), news.getTitle());
        }
    }

    /** The headlines, one page each: the image, with the page's title below it. */
    static class BannerHolder extends RecyclerView.ViewHolder {
        private final ViewPager pager;
        private final TextView title;

        BannerHolder(View itemView) {
            super(itemView);
            pager = (ViewPager) itemView.findViewById(R.id.viewpager);
            title = (TextView) itemView.findViewById(R.id.title);
            // Sizes the pager to 16:9 from the screen width, with integer division: a width of
            // 1080 pixels gives 9720 / 16 = 607 pixels tall.
            int width = itemView.getResources().getDisplayMetrics().widthPixels;
            pager.getLayoutParams().height = width * 9 / 16;
        }

        /**
         * Called only for the banner row, which exists only when banner is non-empty, so the
         * get(0) below always finds an item.
         */
        void bind(final List<News> banner) {
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return banner.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the page view itself as its key, so an identity
                    // check is the match.
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    final News news = banner.get(position);
                    // Each page's view is made fresh here and removed in destroyItem, so the pager
                    // holds only the pages it keeps alive.
                    SimpleDraweeView image = new SimpleDraweeView(container.getContext());
                    image.setImageURI(news.getImageUrl());
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            open((Activity) v.getContext(), news);
                        }
                    });
                    container.addView(image);
                    return image;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            // Without this, a rebound holder would keep the listener from its previous bind, which
            // reads an older list.
            pager.clearOnPageChangeListeners();
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    title.setText(banner.get(position).getTitle());
                }
            });
            // The caption starts at the first headline; later pages set it through the listener
            // above.
            title.setText(banner.get(0).getTitle());
        }
    }
}
