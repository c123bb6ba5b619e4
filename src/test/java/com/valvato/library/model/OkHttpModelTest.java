/*
 * Tests OkHttpModel.enqueue against a MockWebServer: a POST sends its parameters as a form body,
 * and a GET turns a JSON object of parameters into query parameters, encoding each value. Results
 * reach a ParsedResponseCallback, which writes them into a one-element array as "status body" or
 * "error message". Callbacks are expected on the main looper, so the tests idle it before
 * checking.
 */
package com.valvato.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        server.enqueue(new MockResponse().setBody("{\"status\":0}"));
        server.start();
        // The anonymous callback can't assign a local variable, so it writes into this one-element
        // array.
        final String[] result = new String[1];
        ParsedResponseCallback<String> callback = callback(result);

        OkHttpModel.init(RuntimeEnvironment.getApplication(), false, null, null).enqueue(AbstractHttpModel.HttpMethod.POST,
                server.url("/cart.php").toString(), "act=add&goods_id=7", String.class, callback);

        // takeRequest waits up to 5 s and returns null if no request arrives.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /cart.php HTTP/1.1", request.getRequestLine());
        assertEquals("application/x-www-form-urlencoded; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("act=add&goods_id=7", request.getBody().readUtf8());
        // Polls for up to about 5 s, idling the main looper each time so a callback posted there
        // gets to run.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The callback joins the status code and the body with a space.
        assertEquals("200 {\"status\":0}", result[0]);
        server.shutdown();
    }

    @Test
    public void getSendsEachValueEncodedAndParamsThatAreNotJsonFailTheCallback() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("[]"));
        server.start();
        OkHttpModel model = OkHttpModel.init(RuntimeEnvironment.getApplication(), false, null, null);
        String url = server.url("/search.php").toString();
        model.enqueue(AbstractHttpModel.HttpMethod.GET, url, "{\"keyword\":\"red & blue=1\"}", String.class, callback(new String[1]));
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The server decodes the query value back to the original text, which shows that the & and
        // = were encoded and didn't split the parameter.
        assertEquals("red & blue=1", request.getRequestUrl().queryParameter("keyword"));

        final String[] result = new String[1];
        // Parameters that aren't a JSON object should fail the callback; the test checks after a
        // single idle of the main looper, without polling.
        model.enqueue(AbstractHttpModel.HttpMethod.GET, url, "keyword=red", String.class, callback(result));
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a result that is still null into "null", so that case fails the
        // assertion instead of throwing.
        assertTrue(String.valueOf(result[0]), String.valueOf(result[0]).startsWith("error "));
        server.shutdown();
    }

    /**
     * Both callback methods record into the same slot, so each test sees whichever result arrived
     * last.
     */
    private static ParsedResponseCallback<String> callback(final String[] result) {
        return new ParsedResponseCallback<String>() {
            @Override
            public void onParsedSuccess(String url, String request, int statusCode, String response) {
                result[0] = statusCode + " " + response;
            }

            @Override
            public void onParsedError(String url, String request, int statusCode, String errorMessage, String response) {
                result[0] = "error " + errorMessage;
            }
        };
    }
}
