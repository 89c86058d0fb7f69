/*
 * Plays voice tracks one at a time with a MediaPlayer and shows the title, source, time labels and
 * a seek bar for the current track. The playlist, index, page and saved position are static, so a
 * list tab can set them and call reload, and a recreated view picks up the stored track. showNews
 * fills the labels and calls preparePlayer, which starts an asynchronous prepare. onPrepared then
 * starts a handler tick, once a second, that moves the bar. At the end of a track, or when next is
 * pressed, playNext advances or fetches the next page of ten.
 */
package com.sydarel.newsconference.home.voice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;
import com.sydarel.newsconference.toolbox.collect.CollectManager;

import java.io.IOException;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VoiceListenFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, Response.Listener {
    private TextView titleView;
    private TextView dateView;
    private ImageView playButton;
    private ImageView previewButton;
    private ImageView nextButton;
    private TextView currentTimeView;
    private TextView endTimeView;
    private SeekBar seekBar;
    private TextView sourceView;
    private View goodButton;
    private View shareButton;
    private View collectButton;
    private TextView collectLabel;
    private TextView shareLabel;
    private View loadingView;
    private View contentView;

    /**
     * List page the playlist came from. playNext raises it before fetching, and stepBackFromEnd
     * lowers it again when that fetch brings nothing.
     */
    public static int page;
    /**
     * Index into playlist of the track shown; updateProgress declares a local variable with the
     * same name that holds milliseconds instead.
     */
    public static int position;
    public static List<News> playlist;
    /**
     * Set when a fetched page holds fewer than ten tracks or is empty; playNext then stops at the
     * last track and shows a toast.
     */
    private boolean noMoreData;
    private News currentNews;
    /**
     * Static, so it holds at most one player across views; it is null between tracks and after an
     * error.
     */
    private static MediaPlayer player;
    private int bufferPercent = 0;
    /**
     * Playback position in milliseconds, copied from the player on each tick and when ticks stop;
     * preparePlayer uses it to redraw the bar for an existing player.
     */
    public static int savedPosition;
    /**
     * True while the tick loop runs; stopProgressUpdates reads the player only while this is set.
     */
    private boolean progressTicking;
    protected boolean collected;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_listen, container, false);
    }

    /**
     * Progress updates stop before the player is released, because stopProgressUpdates reads the
     * current position from the player while ticking.
     */
    public void reload() {
        noMoreData = false;
        stopProgressUpdates();
        releasePlayer();
        setLoadingVisible(true);
        showNews(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.loading_progress);
        contentView = view.findViewById(R.id.parent);
        titleView = (TextView) view.findViewById(R.id.title);
        dateView = (TextView) view.findViewById(R.id.time);
        collectLabel = (TextView) view.findViewById(R.id.text_collection);
        shareLabel = (TextView) view.findViewById(R.id.text_share);
        playButton = (ImageView) view.findViewById(R.id.play);
        previewButton = (ImageView) view.findViewById(R.id.preview);
        nextButton = (ImageView) view.findViewById(R.id.next);
        currentTimeView = (TextView) view.findViewById(R.id.current_time);
        endTimeView = (TextView) view.findViewById(R.id.end_time);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        sourceView = (TextView) view.findViewById(R.id.from);

        goodButton = view.findViewById(R.id.btn_good);
        shareButton = view.findViewById(R.id.btn_share);
        collectButton = view.findViewById(R.id.btn_collect);
        goodButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // The bar runs from 0 to 1000, so progress is measured in thousandths of the duration, not
        // in milliseconds.
        seekBar.setMax(1000);

        // formatTime writes into these, so it can run only after this point.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // With no playlist yet, the first page of the column is fetched; otherwise the stored
        // track is shown again, and an existing player keeps its state.
        if (playlist == null) {
            page = 1;
            requestPage();
        } else {
            showNews(position);
        }
    }

    //请求当前页的新闻列表
    private void requestPage() {
        setLoadingVisible(true);
        // Always the same column key with pages of ten, which the noMoreData test in
        // handleListResponse relies on.
        NewsApi.requestColumnList(this, "spzl/gxzs/", page, 10);
    }

    private void updateCollectState() {
        if (currentNews == null || collectButton == null) {
            return;
        }
        // Read from CollectManager each time it is called rather than carried over from an earlier
        // track.
        collected = CollectManager.isCollected(currentNews.getCmsContentId());
        collectButton.setSelected(collected);
    }

    public void handleListResponse(ClazzResponse response) {
        if ("0".equals(response.getCode())) {
            List<News> data = response.getData();
            // A successful non-empty page replaces the playlist and starts at its first item. An
            // empty page ends the list; an empty or failed page hides the loading view and keeps
            // the old playlist.
            if (data != null && data.size() > 0) {
                playlist = data;
                position = 0;
                releasePlayer();
                showNews(position);
                // Example: a page of 7 tracks sets noMoreData, so running past its end shows the
                // toast instead of requesting the next page.
                noMoreData = playlist.size() < 10;
                return;
            }
            if (data != null) {
                noMoreData = true;
            }
        }
        stepBackFromEnd();
        setLoadingVisible(false);
    }

    /** A next page that brought nothing: back onto the last track held, and ask that page again next time. */
    private void stepBackFromEnd() {
        // Example: with 10 tracks, playNext moved position to 10 and page from 2 to 3; an empty
        // answer puts them back to 9 and 2.
        if (playlist != null && position >= playlist.size()) {
            position = playlist.size() - 1;
            page--;
        }
    }

    private void likeCurrent() {
        NewsApi.requestLike(new Response.Listener() {
            public void handleLikeResponse(BaseResponse response) {
                // A null answer shows the fallback text; otherwise the response's error field is
                // shown as the message.
                String msg = response != null ? response.getError() : "失败";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                String msg = "失败";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response) {
                handleLikeResponse((BaseResponse) response);
            }
        }, playlist.get(position).getCmsContentId(), App.user == null ? "123" : App.user.getUuid());
    }

    private void shareCurrent() {
        if (playlist == null) {
            return;
        }
        // Guards against an index left past the end while a next page is loading.
        if (playlist.size() <= position) {
            return;
        }
        News news = playlist.get(position);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(news.getTitle());
        oks.setTitleUrl(news.getPageUrl());
        oks.setText(news.getTitle());
        if (!TextUtils.isEmpty(news.getImageUrl())) {
            oks.setImageUrl(news.getImageUrl());
        }
        oks.setUrl(news.getPageUrl());
        oks.setSiteUrl(news.getPageUrl());
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(news.getPageUrl());
        oks.show(getActivity());
    }

    private void toggleCollect() {
        // Requires playlist to hold an entry at position.
        News news = playlist.get(position);
        boolean success;
        if (collected) {
            success = CollectManager.remove(news.getCmsContentId());
        } else {
            success = CollectManager.add(news);
        }
        // The flag flips only when CollectManager reports success, so the button matches what was
        // stored.
        if (success) {
            collected = !collected;
        }
        collectButton.setSelected(collected);
    }

    private void rewind() {
        // Seeks only while playing; a paused or missing player ignores the button.
        if (player == null || !player.isPlaying()) {
            return;
        }
        int pos = player.getCurrentPosition();
        // Example: at 40000 ms the player seeks to 25000 ms, and the bar is redrawn at once.
        pos -= 15 * 1000; // milliseconds
        player.seekTo(pos);
        startProgressUpdates();
    }

    private void playNext() {
        // The index moves first so that stepBackFromEnd can undo it. Example: with 10 tracks at
        // index 9 it becomes 10, past the end. Then either the toast shows and the index returns
        // to 9, or page goes up and the next page is requested.
        position++;
        if (playlist == null || playlist.size() - 1 < position) {
            if (noMoreData) {
                Toast.makeText(getActivity(), "没有更多新声了", Toast.LENGTH_SHORT).show();
                position--;
                return;
            }
            page++;
            requestPage();
            return;
        }
        // Same order as reload: stop the ticks while the old player still exists, then release it.
        setLoadingVisible(true);
        stopProgressUpdates();
        releasePlayer();
        showNews(position);
    }

    private void playOrPause() {
        // A null player falls through to pausePlayback, which does nothing without a playing
        // player.
        if (player == null || player.isPlaying())
            pausePlayback();
        else {
            player.start();
            startProgressUpdates();
        }
    }

    private void preparePlayer() {
        // A new player loads the current track asynchronously and returns; the loading view stays
        // up until onPrepared or an error.
        if (player == null) {
            player = new MediaPlayer();
            savedPosition = 0;
            player.reset();
            try {
                player.setDataSource(playlist.get(position).getVideoUrl());
                player.setOnErrorListener(this);
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                player = null;
                // Reports the failure through the same path as a failed page request: a toast, a
                // step back from the end, and the loading view hidden.
                onError(e.getMessage());
            }
            return;
        }
        // An existing player, such as one kept across a new view, is not reloaded; only the bar
        // and labels are redrawn from savedPosition. Example: 45000 ms of a 180000 ms track gives
        // progress 250.
        int duration = player.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                long pos = 1000L * savedPosition / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = getBufferPercent();
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (endTimeView != null)
            endTimeView.setText(formatTime(duration));
        if (currentTimeView != null)
            currentTimeView.setText(formatTime(savedPosition));
        setLoadingVisible(false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setLoadingVisible(final boolean show) {
        // On API 13 and above, the content and loading views cross-fade over the platform's short
        // animation time; below that they simply swap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            contentView.setVisibility(show ? View.GONE : View.VISIBLE);
            contentView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            contentView.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
            loadingView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
            contentView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Requires the views bound in onViewCreated, because resetViews touches them without null
     * checks.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            savedPosition = 0;
            player.release();
            player = null;
        }
        resetViews();
    }

    private void resetViews() {
        playButton.setSelected(false);
        currentTimeView.setText("--");
        endTimeView.setText("--");
        seekBar.setProgress(0);
    }

    private int getBufferPercent() {
        return player != null ? bufferPercent : 0;
    }


    private void updatePlayButton() {
        if (playButton == null || player == null) return;
        playButton.setSelected(player.isPlaying());
    }

    private void startProgressUpdates() {
        // Only the first call after a stop draws at once and takes focus; every call queues an
        // immediate tick and cancels any pending stop message.
        if (!progressTicking) {
            updateProgress();
            if (playButton != null) {
                playButton.requestFocus();
            }
            progressTicking = true;
        }
        updatePlayButton();
        handler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
        handler.removeMessages(MESSAGE_STOP_PROGRESS);
    }

    public void stopProgressUpdates() {
        if (progressTicking) {
            // Requires player to be non-null while ticking; the saved position lets preparePlayer
            // redraw the bar later.
            savedPosition = player.getCurrentPosition();
            updatePlayButton();
            handler.removeMessages(MESSAGE_UPDATE_PROGRESS);
            progressTicking = false;
        }
    }

    private boolean userSeeking;
    //Used to format the time labels
    StringBuilder formatBuilder;
    Formatter formatter;

    private static final int MESSAGE_STOP_PROGRESS = 1;
    private static final int MESSAGE_UPDATE_PROGRESS = 2;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STOP_PROGRESS:
                    stopProgressUpdates();
                    break;
                case MESSAGE_UPDATE_PROGRESS:
                    long pos = updateProgress();
                    // Reschedules only while the player is playing and the user is not dragging,
                    // so pausing or an error ends the loop on its own.
                    if (!userSeeking && progressTicking && player != null && player.isPlaying()) {
                        msg = obtainMessage(MESSAGE_UPDATE_PROGRESS);
                        // The delay lands the next tick on a whole second of playback. Example: at
                        // 12345 ms the wait is 655 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };


    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = player.getDuration();
            // Example: progress 500 on a 200000 ms track seeks to 100000 ms. Seeks happen during
            // the drag itself and require a player.
            long newpos = (duration * progress) / 1000L;
            player.seekTo((int) newpos);

            if (currentTimeView != null) currentTimeView.setText(formatTime((int) newpos));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            startProgressUpdates();
            // The flag is set after startProgressUpdates, and the tick it queued is then removed,
            // so no tick moves the bar under the user's finger.
            userSeeking = true;
            handler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clearing the flag first lets updateProgress read the player again before the ticks
            // resume.
            userSeeking = false;
            updateProgress();
            updatePlayButton();
            startProgressUpdates();
            handler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
        }
    };

    private void showNews(int pos) {
        // An index past the end or a null entry returns before anything changes, leaving the
        // current player as it is.
        if (playlist == null || playlist.size() <= pos) {
            return;
        }
        News news = playlist.get(pos);
        if (news == null) return;
        currentNews = news;
        String title = news.getTitle();
        String source = news.getAuthor();
        String date = news.getDate();
        boolean isEnglish = false;
        String columnId = news.getCmsColumnId();
        if (!TextUtils.isEmpty(columnId)) {
            // The English column gets English labels; every other column, or a missing one, gets
            // the Chinese labels.
            isEnglish = "spzl/news/".equals(columnId);
        }
        if (TextUtils.isEmpty(title)) title = "";
        if (TextUtils.isEmpty(date)) date = "";
        if (isEnglish) {
            shareLabel.setText("Share");
            collectLabel.setText("Favorite");
            if (TextUtils.isEmpty(source)) {
                source = "Source：国新网";
            } else {
                source = "Source：" + source;
            }
        } else {
            shareLabel.setText("分享");
            collectLabel.setText("收藏");
            if (TextUtils.isEmpty(source)) {
                source = "来源：国新网";
            } else {
                source = "来源：" + source;
            }
        }
        // Writes the shared index, so like, share and collect then act on this track.
        position = pos;
        titleView.setText(title);
        dateView.setText(date);
        sourceView.setText(source);
        updateCollectState();
        // Labels are set before the player is prepared, so the title shows while the audio loads.
        preparePlayer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 页面不可见时暂停播放
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                playOrPause();
                break;
            case R.id.next:
                playNext();
                break;
            case R.id.preview:
                rewind();
                break;
            case R.id.btn_collect:
                toggleCollect();
                break;
            case R.id.btn_good:
                likeCurrent();
                break;
            case R.id.btn_share:
                shareCurrent();
                break;
        }
    }

    public void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
            stopProgressUpdates();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Also reached after a player error that the MediaPlayer onError below leaves unhandled.
        playNext();
    }

    @Override
    public void onError(String error) {
        Toast.makeText(getActivity(), "音频加载失败", Toast.LENGTH_SHORT).show();
        // Also used for failed page requests, after playNext may have moved the index past the
        // end.
        stepBackFromEnd();
        setLoadingVisible(false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setLoadingVisible(false);
        handler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        // The flag is cleared directly because stopProgressUpdates would read the player that is
        // being released. Returning false lets the platform go on to call onCompletion, which
        // moves to the next track.
        progressTicking = false;
        // Only the shared player is cleared; a player that is no longer the current one is simply
        // released.
        if (mp == player) {
            player = null;
        }
        mp.release();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Hides the loading view, draws the first position and duration, and starts the tick,
        // which reschedules itself only while the player is playing.
        setLoadingVisible(false);
        updateProgress();
        startProgressUpdates();
    }

    @Override
    public void onResponse(Object response) {
        handleListResponse((ClazzResponse) response);
    }

    // 页面重新可见时刷新收藏状态
    @Override
    public void onResume() {
        super.onResume();
        updateCollectState();
    }

    @Override
    public void onDestroy() {
        // The shared player holds this fragment as its listener: it is released with the fragment.
        stopProgressUpdates();
        if (player != null) {
            player.release();
            player = null;
            savedPosition = 0;
        }
        super.onDestroy();
    }

    private int updateProgress() {
        if (player == null) {
            return 0;
        }
        if (userSeeking) {
            return 0;
        }
        // This local variable shadows the static track index and holds milliseconds.
        int position = player.getCurrentPosition();
        // The stored position follows the player, whether paused or playing.
        savedPosition = position;
        int duration = player.getDuration();

        if (seekBar != null) {
            if (duration > 0) {
                // Example: 30000 ms of a 120000 ms track sets progress to 250 of 1000.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = getBufferPercent();
            // Scales a 0 to 100 buffer percentage to the bar's 0 to 1000 range.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (endTimeView != null)
            endTimeView.setText(formatTime(duration));
        if (currentTimeView != null)
            currentTimeView.setText(formatTime(position));

        return position;
    }

    private String formatTime(int millis) {
        // Example: 3725000 ms is 3725 s, shown as 1:02:05; 65000 ms is shown as 01:05.
        int totalSeconds = millis / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The shared builder is cleared first, so each call returns only its own text.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
