package com.galdeza.libs.util;

import com.sydarel.newsconference.views.user.settings.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The app's screens open a session when the first starts and end it when the last stops. */
@RunWith(RobolectricTestRunner.class)
public class AppSessionTrackerTest {

    /** The event codes reported so far. */
    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GaldeZaProbe")) {
            reports.add(item.msg.split("\\|")[2]);
        }
        return reports;
    }

    @Test
    public void firstStartOpensAndLastStopEndsTheSession() throws Exception {
        // a fresh process: the counts other tests' screens left in this JVM are cleared
        for (String name : new String[]{"startedActivities", "inForeground"}) {
            Field field = AppSessionTracker.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == int.class ? (Object) 0 : (Object) false);
        }
        ActivityController<AboutActivity> first = Robolectric.buildActivity(AboutActivity.class).setup();
        ActivityController<AboutActivity> second = Robolectric.buildActivity(AboutActivity.class).setup();
        first.pause().stop();
        assertEquals(List.of("1300"), reports());
        second.pause().stop();
        assertEquals(List.of("1300", "1311"), reports());
    }
}
