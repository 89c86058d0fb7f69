package com.galdeza.libs.video.video;

import android.os.SystemClock;

import com.galdeza.libs.util.ProbeUtil;
import com.galdeza.libs.video.video.base.IActivityDataSource;
import com.galdeza.libs.video.video.base.IDataSource;

/**
 * Counts how long a MediaPlayer really plays its source: start() begins a stretch, pause() ends it,
 * and stop() ends it and reports the time played (probe code "1401", message in ms), then counts
 * from zero again. Nothing is reported when nothing was played.
 */
class PlaybackTracker {
    private final MediaPlayer player;
    private long playedMillis;
    private long startedAt = -1;

    PlaybackTracker(MediaPlayer player) {
        this.player = player;
    }

    void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    void pause() {
        if (startedAt >= 0) {
            playedMillis += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }

    void stop() {
        pause();
        if (playedMillis > 0) {
            IDataSource dataSource = player.getCurrentDataSource();
            String id = "";
            if (dataSource instanceof IActivityDataSource) {
                id = ((IActivityDataSource) dataSource).getDataActivityId();
            } else if (dataSource != null) {
                id = dataSource.getDataSourceId();
            }
            ProbeUtil.probeApp("2001", "2.1", "1401", id,
                    dataSource == null ? "" : ProbeUtil.getVideoIdType(dataSource.getDataSourceType()),
                    String.valueOf(playedMillis));
        }
        playedMillis = 0;
    }
}
