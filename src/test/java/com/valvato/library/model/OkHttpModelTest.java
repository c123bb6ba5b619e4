/*
 * Sends one POST through OkHttpModel to a MockWebServer and checks both ends. On the server side
 * it checks the request line, the form content type and the body received. On the client side it
 * checks the status and body the callback got. The callback is delivered through the main looper,
 * so after taking the request the test polls the looper until a result appears.
 */
package com.valvato.library.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvato.library.BaseApplication;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.base.AbstractHttpModel;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = OkHttpModelTest.TestApp.class)
public class OkHttpModelTest {

    public static class TestApp extends BaseApplication {
        public TestApp() {
            super("OkHttpModelTest");
        }
    }

    @Test
    public void postSendsTheFormBodyAndDeliversTheResponseToTheCallback() throws Exception {
        MockWebServer server = new MockWebServer();
        // Queues the single response that the one request will get.
        server.enqueue(new MockResponse().setBody("{\"status\":0}"));
        server.start();
        final String[] result = new String[1];
        ParsedResponseCallback<String> callback = new ParsedResponseCallback<String>() {
            @Override
            public void onParsedSuccess(String url, String request, int statusCode, String response) {
                result[0] = statusCode + " " + response;
            }

            @Override
            public void onParsedError(String url, String request, int statusCode, String errorMessage, String response) {
                result[0] = "error " + errorMessage;
            }
        };

        // init returns the model on which the request is enqueued; the body is sent as the form
        // string, and String.class asks for the raw body back.
        OkHttpModel.init(RuntimeEnvironment.getApplication(), false, null, null).enqueue(AbstractHttpModel.HttpMethod.POST,
                server.url("/cart.php").toString(), "act=add&goods_id=7", String.class, callback);

        // Waits up to 5 s for the server to record the request.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /cart.php HTTP/1.1", request.getRequestLine());
        // The form body is declared with a utf-8 charset.
        assertEquals("application/x-www-form-urlencoded; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("act=add&goods_id=7", request.getBody().readUtf8());
        // Polls at most 500 times at 10 ms each, about 5 s, idling the main looper each time so a
        // callback posted from OkHttp's thread can run. The loop stops as soon as a result is set.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The result is status 200 followed by the raw body, since String is the response class.
        assertEquals("200 {\"status\":0}", result[0]);
        server.shutdown();
    }
}
