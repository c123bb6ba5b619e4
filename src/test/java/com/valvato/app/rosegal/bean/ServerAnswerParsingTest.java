/*
 * Robolectric tests that feed literal server JSON to DetailAddressBean.parseList and
 * GoodsPicture.parseList and check the resulting beans field by field. They fix how JSON keys map
 * to getters and how missing or empty values are treated. They also check that a picture list may
 * arrive either as an array or as an object of objects.
 */
package com.valvato.app.rosegal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvato.app.rosegal.bean.account.DetailAddressBean;
import com.valvato.app.rosegal.bean.product.GoodsPicture;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerAnswerParsingTest {

    @Test
    public void addressListAnswerBecomesAddresses() throws Exception {
        // The second address leaves out most keys, including is_default, and has an empty
        // addressline2.
        String answer = "{\"consignee_list\":[{\"address_id\":\"12\",\"firstname\":\"Ann\",\"lastname\":\"Lee\","
                + "\"addressline1\":\"1 Main St\",\"addressline2\":\"Apt 4\",\"country\":\"41\",\"country_name\":\"United States\","
                + "\"province\":\"CA\",\"city\":\"Oakland\",\"zipcode\":\"94601\",\"tel\":\"555\",\"is_default\":1},"
                + "{\"address_id\":\"13\",\"addressline1\":\"2 Side St\",\"addressline2\":\"\"}]}";
        // optString passes the array's JSON text, which is the form parseList takes.
        List<DetailAddressBean> list = DetailAddressBean.parseList(
                new JSONObject(answer).optString("consignee_list"), true);

        assertEquals(2, list.size());
        DetailAddressBean first = list.get(0);
        assertEquals("12", first.getAddressId());
        // country carries an id and country_name the name: getRegionId returns "41" and getCountry
        // returns the name.
        assertEquals("41", first.getRegionId());
        assertEquals("United States", first.getCountry());
        assertEquals("94601", first.getZipCode());
        assertEquals("555", first.getPhone());
        // The two address lines are joined with one space; when the second line is empty nothing
        // is added, so there is no trailing space.
        assertEquals("1 Main St Apt 4", first.getAddressLine());
        // is_default 1 makes isSelected true; when the key is missing, isSelected is false.
        assertTrue(first.isSelected());
        assertEquals("2 Side St", list.get(1).getAddressLine());
        assertFalse(list.get(1).isSelected());
        // An empty string parses to null, not to an empty list.
        assertNull(DetailAddressBean.parseList("", true));
    }

    @Test
    public void picturesComeAsAnArrayOrAsAnObjectInKeyOrder() {
        String array = "[{\"img_url\":\"http://img/1.jpg\"},{\"img_url\":\"http://img/2.jpg\"}]";
        // The keys come as b then a, and the expected pictures follow the order written, not
        // sorted key order.
        String object = "{\"b\":{\"img_url\":\"http://img/1.jpg\"},\"a\":{\"img_url\":\"http://img/2.jpg\"}}";
        for (String json : new String[]{array, object}) {
            List<GoodsPicture> pictures = GoodsPicture.parseList(json, true);
            assertEquals(2, pictures.size());
            assertEquals("http://img/1.jpg", pictures.get(0).getImageUrl());
            assertEquals("http://img/2.jpg", pictures.get(1).getImageUrl());
        }
        // With false as the second argument, the object form still yields both pictures.
        assertEquals(2, GoodsPicture.parseList(object, false).size());
    }
}
