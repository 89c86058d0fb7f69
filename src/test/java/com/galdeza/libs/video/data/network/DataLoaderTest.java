/*
 * Checks DataLoader's live and vod lookups against the server run by StubServerRule. The lookups
 * start only once AuthUtil.auth has reported 6001. Every callback is queued as a {what, message,
 * obj} array in mStates, and next() waits for and removes the oldest, so results are checked in
 * the order the calls were made. A known id gives 6004 with its info object. An unknown id gives
 * -6004, with the platform's error code on the object.
 */
package com.galdeza.libs.video.data.network;

import com.galdeza.libs.util.auth.AuthUtil;
import com.galdeza.libs.util.data.network.Callback;
import com.galdeza.libs.video.model.LiveInfo;
import com.galdeza.libs.video.model.VodInfo;
import com.sydarel.newsconference.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;

/** Live and vod info from the video platform stand-in, as LiveInfoData / data sources. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    private final List<Object[]> mStates = new ArrayList<>();
    private final Callback mCallback = (what, message, obj) -> mStates.add(new Object[]{what, message, obj});

    private Object[] next() throws InterruptedException {
        // waitUntil keeps checking until at least one callback has been queued.
        waitUntil(() -> !mStates.isEmpty());
        return mStates.remove(0);
    }

    @Test
    public void liveAndVodInfoComeFromThePlatformAndUnknownIdsAreRefused() throws Exception {
        // Auth comes first. Its 6001 is taken off the queue so that the live result is the next
        // entry.
        AuthUtil.auth(mCallback);
        assertEquals(6001, next()[0]);

        DataLoader.loadLiveInfo("act20190601", mCallback);
        Object[] live = next();
        assertEquals(6004, live[0]);
        LiveInfo info = (LiveInfo) live[2];
        assertEquals("国务院新闻办公室新闻发布会", info.getActivityName());
        assertEquals(1, info.getActivityStatus());
        assertEquals(Arrays.asList("1", "2", "3"), info.getRates());
        assertEquals("act20190601", info.getDataSourceId());
        assertEquals("live", info.getDataSourceType());

        DataLoader.loadVodInfo("v060", mCallback);
        Object[] vod = next();
        assertEquals(6004, vod[0]);
        assertEquals("v060", ((VodInfo) vod[2]).getDataSourceId());

        // an id the platform does not know: its code comes back with the failure; an empty id is not asked
        DataLoader.loadLiveInfo("act00000000", mCallback);
        Object[] unknown = next();
        assertEquals(-6004, unknown[0]);
        assertEquals("40404", ((LiveInfo) unknown[2]).getErrorCode());
        DataLoader.loadVodInfo("", mCallback);
        // An empty id fails with -60042, a code distinct from the -6004 that an unknown id gets.
        assertEquals(-60042, next()[0]);
    }
}
