/*
 * Drives the user API's register and login calls against a StubServer started on a free port for
 * each test. The server's URL reaches the app through the newsconference.server property, which is
 * set before Config.init runs. Each call gets a UserResponseCallback from plain() or
 * userCallback(). Both reset the shared latch, so recorder, await() and the state, message and
 * user fields describe only the latest call. The last test calls handleResponse directly, with no
 * server involved.
 */
package com.galdeza.libs.user.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdeza.libs.user.model.ErrorMessage;
import com.galdeza.libs.user.model.UserData;
import com.galdeza.libs.util.Config;
import com.galdeza.libs.util.data.network.Callback;
import com.sydarel.stubserver.AccountService;
import com.sydarel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    private StubServer stub;
    private CountDownLatch done;
    /**
     * The what of the latest call. The register and login steps expect 0. A reply whose error code
     * is not numeric yields 1002.
     */
    private int state;
    private String message;
    private UserData user;

    /** Records the state each call reports, as the app's callers receive it. */
    private final Callback recorder = (what, msg, obj) -> {
        state = what;
        message = msg;
        done.countDown();
    };

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
        // This is set before Config.init and cleared in tearDown, so no later test in the same JVM
        // sees the address of a stopped server.
        System.setProperty("newsconference.server", stub.url());
        Config.init(RuntimeEnvironment.getApplication(), "app-test");
    }

    @After
    public void tearDown() {
        System.clearProperty("newsconference.server");
        stub.stop();
    }

    private UserResponseCallback<ErrorMessage> plain() {
        // Each call gets a fresh latch. The recorder counts down whichever latch is current, so a
        // call's callback must be built before await() is used for it.
        done = new CountDownLatch(1);
        return new UserResponseCallback<ErrorMessage>(recorder) {
            @Override
            public void onSuccess(ErrorMessage response) {
            }
        };
    }

    private UserResponseCallback<UserData> userCallback() {
        done = new CountDownLatch(1);
        // Cleared so that a failed call leaves user null rather than holding an earlier call's
        // data.
        user = null;
        return new UserResponseCallback<UserData>(recorder) {
            @Override
            public void onSuccess(UserData response) {
                user = response;
            }
        };
    }

    /** OkHttp answers on its own thread and the result is posted to the main looper. */
    private void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Waits 10 ms on the latch between looper runs. After 10 s the loop gives up, and the
        // assertion below fails the test instead of leaving it hanging.
        while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, done.getCount());
    }

    private String register(String mobile, String pwd) throws InterruptedException {
        UserApi.sendVerifyCodeForUnRegistered(mobile, "2", plain());
        await();
        assertEquals(0, state);
        // The verify code comes from AccountService.sentCode for this mobile, and is only read
        // after the request that sends it has reported 0.
        UserApi.register(mobile, pwd, AccountService.sentCode(mobile), null, "uuid-1", "frm", "2", userCallback());
        await();
        assertEquals(0, state);
        return user.getData().getUid();
    }

    @Test
    public void registerWithCodeThenLogin() throws Exception {
        // Registration yields the new uid, which the login below must report again for the same
        // mobile and password.
        String uid = register("13800000001", "secret-1");

        UserApi.loginIn("13800000001", "secret-1", "uuid-1", "frm", "2", userCallback());
        await();

        assertEquals(0, state);
        assertEquals(uid, user.getData().getUid());
        assertEquals("13800000001", user.getData().getMobile());
        assertTrue(user.getData().getToken().length() > 0);
    }

    @Test
    public void nonNumericCodeGives1002() {
        ErrorMessage response = new ErrorMessage();
        response.setErrorCode("ok");
        response.setErrorMessage("done");

        // Called straight on the callback. The error code "ok" is not a number, so the callback
        // reports state 1002 with the message checked below.
        plain().handleResponse(response, null);

        assertEquals(1002, state);
        assertEquals("服务器响应结果有误", message);
    }
}
