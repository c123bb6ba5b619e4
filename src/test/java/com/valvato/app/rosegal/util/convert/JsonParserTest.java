/*
 * Checks JsonParser and the reflective bean building it relies on. Beans are built through a
 * constructor that takes JSON, array text gives a list, text that does not parse gives null, and a
 * class without such a constructor is refused. The tests run with a plain Application, so the
 * app's own Application class is never created.
 */
package com.valvato.app.rosegal.util.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvato.app.rosegal.bean.product.PopularSearchesBean;
import com.valvato.app.rosegal.bean.system.SignPointBean;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonParserTest {

    @Test
    public void buildsBeansThroughTheirJsonConstructor() throws Exception {
        // The JSON keys differ from the getter names: point feeds getPoints, msg feeds
        // getDescription and status feeds getType. The markup in msg is kept as it is.
        SignPointBean bean = SignPointBean.fromJsonReflective(
                new JSONObject("{\"point\":5,\"msg\":\"<b>Hi</b>\",\"status\":1}"), false);
        assertEquals(5, bean.getPoints());
        assertEquals("<b>Hi</b>", bean.getDescription());
        assertEquals(1, bean.getType());
    }

    @Test
    public void anArrayTextGivesAListAndSkipsEntriesThatAreNotObjects() {
        // The 7 is not an object, so it is skipped. That leaves two entries, and index 1 is the
        // second object.
        List<?> list = (List<?>) JsonParser.parse(PopularSearchesBean.class,
                "[{\"keywords\":\"dress\"},7,{\"keywords\":\"shoes\"}]");
        assertEquals(2, list.size());
        assertEquals("shoes", ((PopularSearchesBean) list.get(1)).getKeyword());
    }

    @Test
    public void textThatIsNotJsonGivesNull() {
        assertNull(JsonParser.toBean(SignPointBean.class, "is newest"));
        // toList given object text returns null rather than a one-element list.
        assertNull(JsonParser.toList("{\"a\":1}", SignPointBean.class));
        assertNull(JsonParser.fromJson(SignPointBean.class, null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aClassWithoutJsonConstructorIsRefused() {
        // StringBuilder has no constructor taking JSON, so toBean must throw
        // IllegalArgumentException.
        JsonParser.toBean(StringBuilder.class, "{}");
    }
}
