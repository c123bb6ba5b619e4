/*
 * Checks the delivery rules of ParsedResponseCallback. onSuccess and onError reach the subclass
 * hooks on the main looper, whichever thread calls them. Bodies are parsed into the response
 * class, and a body that cannot be parsed becomes onParsedError with the library's generic failure
 * text. A Crypto decrypts a body only when it flags that URL. Calls from another thread run on a
 * plain thread that is joined, and then the main looper is idled so that posted work has run
 * before the asserts.
 */
package com.valvato.library.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvato.library.BaseApplication;
import com.valvato.library.R;
import com.valvato.library.security.Crypto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ParsedResponseCallbackTest.TestApp.class)
public class ParsedResponseCallbackTest {

    public static class TestApp extends BaseApplication {
        public TestApp() {
            super("ParsedResponseCallbackTest");
        }
    }

    /** Written like the app's callbacks that take the body through dispatchResponse. */
    static class Recorder extends ParsedResponseCallback<String> {
        /**
         * Each hook call is logged as one line of text, in arrival order.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void dispatchResponse(String url, String request, int statusCode, String response) {
            // " off main" is added only when the hook runs off the main looper; the expected lists
            // never contain it, which proves the call was posted to the main thread.
            calls.add(statusCode + " " + response + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }

        @Override
        public void onParsedError(String url, String request, int statusCode, String errorMessage, String response) {
            // Error entries keep only the status and the message.
            calls.add("error " + statusCode + " " + errorMessage);
        }
    }

    /**
     * join makes sure the worker's call has returned before the main looper is idled, so whatever
     * it posted is run by that idle.
     */
    private static void onWorker(Runnable runnable) throws InterruptedException {
        Thread worker = new Thread(runnable);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successReachesDispatchResponseOnTheMainThread() throws Exception {
        final Recorder callback = new Recorder();
        // With String as the response class, the raw body passes through unchanged, whether it is
        // a JSON object or an array.
        callback.setResponseClass(String.class);
        // A call made on the main thread is recorded first, ahead of the worker's, as the expected
        // list shows.
        callback.onSuccess(200, "{\"a\":1}");
        onWorker(new Runnable() {
            public void run() {
                callback.onSuccess(200, "[2]");
            }
        });
        assertEquals(Arrays.asList("200 {\"a\":1}", "200 [2]"), callback.calls);

        // The anonymous class cannot assign a local variable, so the parsed value goes into an
        // array slot.
        final Object[] parsed = new Object[1];
        ParsedResponseCallback<JSONObject> json = new ParsedResponseCallback<JSONObject>() {
            @Override
            public void onParsedSuccess(String url, String request, int statusCode, JSONObject response) {
                parsed[0] = response.optInt("a");
            }

            @Override
            public void onParsedError(String url, String request, int statusCode, String errorMessage, JSONObject response) {
            }
        };
        json.setResponseClass(JSONObject.class);
        // With JSONObject as the response class, the body arrives parsed, so optInt("a") reads 1.
        json.onSuccess(200, "{\"a\":1}");
        assertEquals(1, parsed[0]);
    }

    @Test
    public void errorsAndUnparsableBodiesReachOnParsedError() throws Exception {
        final Recorder callback = new Recorder();
        // Status 0 with the message "timeout" reaches the error hook unchanged.
        callback.onError(0, "timeout");
        onWorker(new Runnable() {
            public void run() {
                callback.onError(500, "server");
            }
        });
        Recorder json = new Recorder();
        // The raw Class cast lets a String-typed Recorder parse into JSONObject; "not json" then
        // fails to parse.
        json.setResponseClass((Class) JSONObject.class);
        json.onSuccess(200, "not json");
        assertEquals(Arrays.asList("error 0 timeout", "error 500 server"), callback.calls);
        // The failed parse keeps status 200 but replaces the message with the tips_failed string.
        assertEquals(Arrays.asList("error 200 " + RuntimeEnvironment.getApplication().getString(R.string.tips_failed)), json.calls);
    }

    @Test
    public void decryptsTheBodiesOfFlaggedUrlsOnly() {
        // This stub is always enabled, flags only URLs that end in /user.php, and decrypts by
        // prefixing "plain ".
        Crypto crypto = new Crypto() {
            public boolean isEnabled() {
                return true;
            }

            public boolean shouldEncrypt(String url) {
                return url.endsWith("/user.php");
            }

            public String encrypt(String json) {
                return json;
            }

            public String decrypt(String json) {
                return "plain " + json;
            }
        };
        Recorder flagged = new Recorder();
        flagged.setCrypto(crypto);
        flagged.setUrl("http://shop/user.php");
        // The URL is flagged, so "cipher" is delivered as "plain cipher".
        flagged.onSuccess(200, "cipher");
        Recorder other = new Recorder();
        other.setCrypto(crypto);
        other.setUrl("http://shop/common.php");
        // common.php is not flagged, so "text" arrives as it came.
        other.onSuccess(200, "text");
        assertEquals(Arrays.asList("200 plain cipher"), flagged.calls);
        assertEquals(Arrays.asList("200 text"), other.calls);
    }
}
