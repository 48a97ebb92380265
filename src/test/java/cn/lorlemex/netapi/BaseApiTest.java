/*
 * Runs BaseApi requests against a WatchService that is started once for the whole class under
 * Robolectric, and checks what reaches a listener. An encrypted register request is answered and
 * parsed. A refused login reaches the error path and shows the service's user message as a toast.
 * A reply cached with a lifetime is served from the cache only until it expires or stops parsing.
 * Each test registers its own phone number, so the tests share the service's accounts without
 * colliding.
 */
package cn.lorlemex.netapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.lorlemex.netapi.cache.DiskLruStringCache;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.model.NetCode;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.WatchService;

/** The network rules of BaseApi against the watch-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {

    /**
     * It is shared by all tests: started before the first one and stopped after the last.
     */
    private static WatchService service;

    /** Records what BaseApi hands its listener; the toasts stay BaseApiListener's own. */
    static class Recorder extends BaseApiListener<JsonObject> {
        ApiResponse<JsonObject> success;
        ApiResponse<JsonObject> error;

        @Override
        public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
            success = data;
        }

        @Override
        public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
            error = data;
            // Calling super keeps the listener's own error handling, which the refusal test relies
            // on to show its toast.
            super.onResponseError(request, data);
        }

        /**
         * Polls for up to 15 s and idles the main looper each round so that main-thread callbacks
         * run. If neither callback comes, it still returns with both fields null, and the test's
         * asserts then fail.
         */
        Recorder await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (null == success && null == error && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @BeforeClass
    public static void startService() throws Exception {
        service = WatchService.start();
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void pointAtService() {
        // NetApi is re-initialised for each test's application, and NetCode is pointed at this
        // service's host, so requests go to the service and not to the default host.
        NetApi.initialize(RuntimeEnvironment.getApplication());
        NetCode.openTestEnvironment(service.host(), null, null, null);
    }

    /**
     * Asks for a register SMS code, waits up to 15 s for the service to record it, then builds the
     * register parameters without sending them. If no code arrives in time, smsCode is added as
     * null.
     */
    private static ParamBuild register(String phone, String password) throws InterruptedException {
        BaseApi.requestApi(new ParamBuild().add("cmd", "Secret.getSMSVerifyCode").add("phone", phone)
                .add("type", "register"), new Recorder());
        // the stand-in logs the code once it has decrypted the request
        long end = System.currentTimeMillis() + 15000;
        while (null == service.accounts.lastSmsCode(phone) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return new ParamBuild().add("cmd", "Secret.register").add("thirdId", phone)
                .add("passWord", password).add("smsCode", service.accounts.lastSmsCode(phone));
    }

    @Test
    public void encryptedRequestIsAnsweredAndParsed() throws Exception {
        Recorder recorder = new Recorder();
        BaseApi.requestApi(register("13800000001", "p1"), recorder);
        recorder.await();

        assertNotNull(recorder.success);
        assertTrue(recorder.success.getRes().get("userId").getAsInt() > 0);
        assertNotNull(recorder.success.getExt());
    }

    @Test
    public void refusedCommandReachesErrorPathWithUserMessage() throws Exception {
        Recorder registered = new Recorder();
        BaseApi.requestApi(register("13800000002", "right"), registered);
        registered.await();

        Recorder recorder = new Recorder();
        BaseApi.requestApi(new ParamBuild().add("cmd", "Secret.login").add("thirdId", "13800000002")
                .add("passWord", "wrong"), recorder);
        recorder.await();

        assertNull(recorder.success);
        // The text comes from the service's refusal, and it also shows as the latest toast through
        // BaseApiListener.onResponseError.
        assertEquals("密码错误", recorder.error.getErrUserMsg());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedReplyIsServedWithinItsLifetimeOnly() throws Exception {
        Recorder registered = new Recorder();
        BaseApi.requestApi(register("13800000003", "pw"), registered);
        registered.await();
        ParamBuild login = new ParamBuild().add("cmd", "Secret.login").add("thirdId", "13800000003")
                .add("passWord", "pw");

        Recorder first = new Recorder();
        // requestApi returns non-null when it sends the request. With a live cache entry it
        // returns null and answers the listener at once, so the cached recorder needs no await.
        assertNotNull(BaseApi.requestApi(login, first, 1500));
        first.await();
        assertTrue(!first.success.isFromCache());

        Recorder cached = new Recorder();
        assertNull(BaseApi.requestApi(login, cached, 1500));
        assertTrue(cached.success.isFromCache());
        assertEquals(first.success.getRes(), cached.success.getRes());

        // Waiting 1600 ms goes past the 1500 ms lifetime, so the entry is expired and the next
        // request goes out again.
        Thread.sleep(1600);
        Recorder expired = new Recorder();
        assertNotNull(BaseApi.requestApi(login, expired, 1500));
        expired.await();
        assertTrue(!expired.success.isFromCache());

        // an entry that no longer parses is passed over: the request goes out and is answered
        DiskLruStringCache.getInstance().putString(login.getCacheKey(), "{\"err\":", 60000);
        Recorder afterBadEntry = new Recorder();
        assertNotNull(BaseApi.requestApi(login, afterBadEntry, 1500));
        afterBadEntry.await();
        assertTrue(!afterBadEntry.success.isFromCache());
    }
}
