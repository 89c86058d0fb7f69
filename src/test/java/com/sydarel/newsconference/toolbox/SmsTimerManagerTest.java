/*
 * Starting the same handler twice before any tick shows 180 once for each start, and advancing one
 * second then adds only 179, so the second start replaces the countdown instead of running a
 * second one. After stopTimer, two more seconds of main-looper time add no values and produce
 * exactly one finish callback.
 */
package com.sydarel.newsconference.toolbox;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The code countdown the sign-up and phone-change forms show. */
@RunWith(RobolectricTestRunner.class)
public class SmsTimerManagerTest {

    @Test
    public void aRestartOrStopBeforeTheNextTickLeavesOneCountdown() {
        List<Integer> shown = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        SmsTimerManager.TimerHandler timer = SmsTimerManager.newTimerHandler("13800000009", new SmsTimerManager.OnTimerChangedListener() {
            @Override
            public void onChanged(int time) {
                shown.add(time);
            }

            @Override
            public void onFinish() {
                finished.add("finished");
            }
        });
        timer.startTimer();
        timer.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each startTimer reports the full 180 at once, so two starts give two 180s, and the one
        // second of looper time gives a single 179.
        assertEquals(Arrays.asList(180, 180, 179), shown);

        timer.stopTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // onFinish comes from stopTimer itself, once, and the later idle adds no further ticks.
        assertEquals(1, finished.size());
        assertEquals(3, shown.size());
    }
}
