/*
 * Parses a JSON array text of unreviewed goods, either by hand through the JSONObject constructor
 * or through JsonParser, and keeps the goods id and two image URLs as strings.
 */
package com.valvato.app.rosegal.bean.community;

import com.valvato.app.rosegal.util.convert.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A bought goods the user has not reviewed yet (get_add_photos data).
 */
public class BeanNoReviewd {

    private String goodsId;

    /**
     * Thumbnail shown in the picker (goods_grid).
     */
    private String imageUrl;

    /**
     * Image handed to the review screen (goods_img).
     */
    private String goodsImage;

    /**
     * Missing keys become "".
     */
    public BeanNoReviewd(JSONObject jsonObject) {
        // A null object fails here with a clear message instead of failing at the first optString.
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }
        goodsId = jsonObject.optString("goods_id");
        imageUrl = jsonObject.optString("goods_grid");
        goodsImage = jsonObject.optString("goods_img");
    }

    /**
     * Returns null when json is not a JSON array. The manual path skips entries that are not
     * objects.
     */
    public static List<BeanNoReviewd> parseList(String json, boolean isManualParser) {
        try {
            // Parsed first on both paths, so text that is not a JSON array gives null; on the
            // JsonParser path this parse only checks the text.
            JSONArray jsonArray = new JSONArray(json);
            if (!isManualParser) {
                return JsonParser.toList(json, BeanNoReviewd.class);
            }
            List<BeanNoReviewd> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Example: [{"goods_id":"9"}, 3] gives one item with id 9 and both image fields
                // "".
                if (jsonObject != null) {
                    list.add(new BeanNoReviewd(jsonObject));
                }
            }
            return list;
        } catch (JSONException e) {
            // The error is only printed; callers must check for null.
            e.printStackTrace();
        }
        return null;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGoodsImage() {
        return goodsImage;
    }
}
