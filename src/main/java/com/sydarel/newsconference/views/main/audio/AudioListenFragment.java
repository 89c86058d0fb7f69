/*
 * Plays the parent AudioFragment's queue one item at a time and shows the current item's title,
 * date, source, image and favourite state. The queue and its page number live in the parent. This
 * fragment moves through them with next(), which runs when an item finishes and from the
 * controller's next listener. When the position passes the end of the queue it fetches another
 * page, and onResponse appends that page and restarts the show-and-play cycle through
 * startAnimate. animateIn redraws each item's views and starts its audio, so playback follows the
 * animation path. The share and favourite buttons act on the parent's current item.
 */
package com.sydarel.newsconference.views.main.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.audio.AudioController;
import com.sydarel.newsconference.toolbox.audio.AudioPlayer;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.share.EasyShare;
import com.sydarel.newsconference.toolbox.storage.db.favor.FavorResolver;
import com.sydarel.newsconference.views.main.AudioFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.lorvidor.library.http.core.response.base.Listener;

/**
 * <pre>
 *     聲音連播
 * </pre>
 */
@NBSInstrumented
public class AudioListenFragment extends Fragment
        implements Listener<List<News>>, MediaPlayer.OnCompletionListener {

    /**
     * Both are zero, so every animation finishes at once with no delay; for example animateOut's
     * return delay for index 2 of 7 is 0 * (7 - 2 - 1) * 2 = 0.
     */
    private static final int DURATION = 0;
    private static final int STARTUP_DELAY = 0;

    public NBSTraceUnit _nbs_trace;
    private View mProgressView;
    private View mParentView;
    private TextView mTitle;
    private TextView mTime;
    private TextView mFromView;
    private SeekBar mSeekBar;
    private ImageView srcimage;
    private View mFavorButton;

    /**
     * Reads and writes favourites through the content resolver; created together with the
     * fragment.
     */
    private FavorResolver mHelper = FavorResolver.newHelper();
    private AudioPlayer mPlayer;
    /**
     * The seven views animated by startAnimate, in order; each view's index sets its start delay.
     */
    private View[] mTranslateViews;
    private AudioFragment mParentFragment;
    /**
     * Set from the size of each fetched page. Once it is true, reaching the end of the
     * queue shows a message instead of fetching.
     */
    private boolean mIsEnd = false;

    /**
     * Looks up the parent fragment on first use and caches it. The cast means this fragment must
     * be nested inside an AudioFragment, and every queue operation here goes through the result
     * without a null check.
     */
    private AudioFragment getParent() {
        if (mParentFragment == null) {
            synchronized (AudioListenFragment.class) {
                if (mParentFragment == null) {
                    mParentFragment = (AudioFragment) getParentFragment();
                }
            }
        }
        return mParentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListenFragment", container);
        View view = inflater.inflate(R.layout.fragment_audio_listen, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListenFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mProgressView = view.findViewById(R.id.loading_progress);
        mParentView = view.findViewById(R.id.parent);
        mTitle = view.findViewById(R.id.title);
        mTime = view.findViewById(R.id.time);
        mFromView = view.findViewById(R.id.from);
        mSeekBar = view.findViewById(R.id.seekBar);
        srcimage = view.findViewById(R.id.srcimage);

        View option = view.findViewById(R.id.translate_option);
        View control = view.findViewById(R.id.translate_control);
        View playTime = view.findViewById(R.id.translate_time);
        // The order here sets each view's index for the animation delays.
        mTranslateViews = new View[]{mTitle, mTime, mFromView, option, control, playTime, mSeekBar};

        view.findViewById(R.id.text_share).setOnClickListener(v -> gotoShare());      // share
        mFavorButton = view.findViewById(R.id.text_collection);
        // The button's selected state becomes whatever gotoCollect returns, so a failed database
        // change leaves it as it was.
        mFavorButton.setOnClickListener(v -> v.setSelected(gotoCollect(v.isSelected())));

        attachAudioPlayer(view);                            // 播放器

        // The progress view stays up until a page response or an error arrives, or until
        // startAnimate runs.
        App.showProgress(mProgressView, mParentView, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Wires the playback controls to a new AudioPlayer; the player gets its controller and
     * completion listener before any path is set.
     */
    private void attachAudioPlayer(View parent) {
        AudioController controller = AudioController.newBuilder(mSeekBar)
                .setCurrentTime((TextView) parent.findViewById(R.id.current_time))
                .setEndTime((TextView) parent.findViewById(R.id.end_time))
                .setNextButton(parent.findViewById(R.id.next))
                .setPrevButton(parent.findViewById(R.id.preview))
                .setPauseButton(parent.findViewById(R.id.play))
                .setPrevNextListeners(
                        v -> next(),
                        v -> {
                            // The second listener seeks 15000 back from the current position, so
                            // at 40000 playback goes to 25000; the first listener advances the
                            // queue with next().
                            if (mPlayer == null) return;
                            int duration = mPlayer.getCurrentPosition();
                            mPlayer.seekTo(duration - 15000);
                        })
                .build();
        mPlayer = new AudioPlayer(getContext());
        mPlayer.setAudioController(controller);
        // When an item finishes, onCompletion moves to the next one.
        mPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback stops when the fragment is destroyed; mPlayer becomes null, which startPlay and
        // the seek listener both check.
        if (mPlayer != null) {
            mPlayer.stopPlayback();
            mPlayer = null;                         // help GC
        }
    }

    /**
     * The parent's page number is advanced before the request, so it asks for the page after the
     * last one loaded; the reply comes back to this fragment's onResponse or onError.
     */
    private void getDate() {
        App.showProgress(mProgressView, mParentView, true);
        AudioFragment fragment = getParent();
        fragment.nextPage();
        HttpHelper.getPrograms("spzl/gxzs/", fragment.getPageNumber(), this);
    }

    /**
     * Reads the parent's current queue item and does nothing when there is none.
     */
    private void invalidateView() {
        AudioFragment fragment = getParent();
        News news = fragment.getQueueValue();
        if (news == null) return;

        String title = news.getTitle();
        String channel = news.getAuthor();
        String time = news.getDate();
        String id = news.getCmsContentId();
        String url = news.getVideoUrl();

        // The upload URL is used when the video URL is empty; a missing title or date is shown as
        // blank text.
        if (TextUtils.isEmpty(url)) url = news.getUploadVideoUrl();
        if (TextUtils.isEmpty(title)) title = "";
        if (TextUtils.isEmpty(time)) time = "";

        mTitle.setText(title);
        mTime.setText(time);
        mFromView.setText(getString(R.string.audio_listen_text_source, channel));
        String imgUrl = news.getImgSmall();
        // The small image is preferred, with the full image URL used when it is empty.
        if (TextUtils.isEmpty(imgUrl)) imgUrl = news.getImageUrl();
        Glide.with(this).load(imgUrl).into(srcimage);
        // The favourite check runs before playback so the button matches the new item.
        refreshFavorState(id);
        startPlay(url);
    }

    /**
     * Passing true fades every view out and then back in, redrawing the item once each fade-out
     * ends; passing false only animates the views in. Either way the progress view is hidden
     * first.
     */
    public void startAnimate(boolean isViewInvalidate) {
        App.showProgress(mProgressView, mParentView, false);

        if (mTranslateViews == null || mTranslateViews.length <= 0)
            return;
        int length = mTranslateViews.length;
        for (int i = 0; i < length; i++) {
            View view = mTranslateViews[i];
            if (isViewInvalidate) {
                animateOut(view, i, length);
            } else {
                animateIn(view, STARTUP_DELAY * i);
            }
        }
    }

    private void animateOut(final View view, final int index, final int count) {
        ViewCompat.animate(view)
                .alpha(0.0f)
                .scaleY(0.0f)
                .scaleX(0.0f)
                .setStartDelay(STARTUP_DELAY * index)
                .setDuration(DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View animatedView) {
                        animatedView.setVisibility(View.GONE);
                        // Views later in the array get a shorter return delay, twice the gap they
                        // had going out; with both constants at zero it is 0.
                        long delay = STARTUP_DELAY * (count - index - 1) * 2;
                        animateIn(animatedView, delay);
                    }
                })
                .start();
    }

    private void animateIn(final View view, long delay) {
        // Each call reads the current item again and sets the player's path, so every view
        // animated in also sets the item's playback source.
        invalidateView();
        ViewCompat.animate(view)
                .alpha(1.0f)
                .scaleY(1.0f)
                .scaleX(1.0f)
                .setStartDelay(delay)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        view.setVisibility(View.VISIBLE);
                    }
                }).start();
    }

    /**
     * 开始播放音频
     *
     * @param url 音频地址
     */
    private void startPlay(String url) {
        // Does nothing once onDestroy has released the player.
        if (mPlayer != null) {
            mPlayer.setVideoPath(url);
        }
    }

    private void refreshFavorState(String newsId) {
        // An empty id leaves the button in its previous state.
        if (TextUtils.isEmpty(newsId)) return;
        if (getContext() != null) {
            boolean exists = mHelper.exists(getContext().getContentResolver(), newsId);
            mFavorButton.setSelected(exists);
        }
    }

    private void gotoShare() {
        AudioFragment fragment = getParent();
        News news = fragment.getQueueValue();
        EasyShare.newBuilder()
                .setObject(news)
                .build()
                .send(getContext());
    }

    /**
     * Returns the new selected state, where true means favourited. Unfavouriting deletes by
     * content id; favouriting tags the item with type audio and inserts it. For example, an
     * unselected button whose insert succeeds returns true, while a failed insert returns false
     * and the button stays unselected.
     */
    private boolean gotoCollect(boolean isFavored) {
        if (getContext() == null) return isFavored;
        AudioFragment fragment = getParent();
        News news = fragment.getQueueValue();
        // nothing loaded yet, keep the current state
        if (news == null) return isFavored;
        boolean result;
        if (isFavored) {
            result = mHelper.delete(getContext().getContentResolver(), news.getCmsContentId());
        } else {
            news.setType("audio");
            result = mHelper.insert(getContext().getContentResolver(), news);
        }
        return result ? !isFavored : isFavored;
    }

    private void next() {
        AudioFragment fragment = getParent();
        // fragment.next() moves the parent's position and returns it. A position still inside the
        // queue shows that item; a position past the end fetches the next page, unless the last
        // page was short, and then a toast is shown instead.
        int position = fragment.next();
        if (position < fragment.sizeQueue()) {
            startAnimate(true);
        } else {
            if (!mIsEnd) {
                getDate();
            } else {
                Toast.makeText(getActivity(), "没有更多新声了", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 播放下一个
    @Override
    public void onCompletion(MediaPlayer mp) {
        next();
    }

    @Override
    public void onError(int errorCode, String message) {
        // Only hides the progress view; mIsEnd and the queue are unchanged, so the next call to
        // next() at the end of the queue fetches again.
        App.showProgress(mProgressView, mParentView, false);
    }

    @Override
    public void onResponse(boolean fromCache, List<News> data) {
        // Null or empty data adds nothing, an empty page sets mIsEnd, and the progress view is
        // still hidden.
        if (data != null && data.size() > 0) {
            AudioFragment fragment = getParent();
            fragment.addToQueue(data);
            // A page of fewer than 10 items marks the end: 7 items sets mIsEnd, and 10 items
            // allows another fetch.
            mIsEnd = data.size() < 10;
            // Runs the show cycle again, so the item at the parent's current position is drawn and
            // played.
            startAnimate(true);
        } else if (data != null) {
            mIsEnd = true;
        }
        App.showProgress(mProgressView, mParentView, false);
    }

    /*
     * for NBS RUM ☺☺☺
     */
    @Override
    public void onCreate(Bundle savedInstanceState) { NBSTraceEngine.startTracingInFragment(getClass().getName()); super.onCreate(savedInstanceState);NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    /**
     * Each lifecycle override reports to the tracing session around its call to super.
     */
    @Override public void onPause() { NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),isVisible());super.onPause();}    @Override public void onResume() { NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListenFragment");super.onResume();NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListenFragment");}    @Override public void onStart() { NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListenFragment");super.onStart();NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListenFragment");}    @Override public void setUserVisibleHint(boolean isVisibleToUser) { NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());super.setUserVisibleHint(isVisibleToUser);}
}
