/*
 * Models a promotion block: a banner string, a title, and a list of GoodsInfoBean groups, each
 * with a position, a name, a category, four color lists and a list of GoodsBean products. Manual
 * parsing runs top-down. parse builds the outer object, its JSON constructor hands the
 * "goods_info" text to GoodsInfoBean.parseList, and each group hands "goods_list" to
 * GoodsBean.parseList. The isManualParser flag chooses between these hand-written constructors and
 * the generic JsonParser. Both classes parcel their nested lists as typed lists and read them back
 * through the matching CREATOR.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.util.convert.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 促销Bean
 *
 */

public class GoodsBannerPromo implements Parcelable {
        private String banner;
        private String promotionTitle;
        private List<GoodsInfoBean> goodsInfoList;

        public GoodsBannerPromo() {
        }

        /**
         * goods_info is read as text and parsed again as an array. A missing key yields an empty
         * string, which parseList cannot read as an array, so goodsInfoList ends up null.
         */
        public GoodsBannerPromo(JSONObject jsonObject) {
            if (jsonObject == null) throw new NullPointerException("jsonObject == null");
            banner = jsonObject.optString("banner");
            promotionTitle = jsonObject.optString("promotion_title");
            goodsInfoList = GoodsInfoBean.parseList(jsonObject.optString("goods_info"), true);
        }

        /**
         * Returns null when jsonStr cannot be parsed as a JSON object, printing the exception
         * instead of throwing it. Manual mode uses the JSON constructor, and otherwise the whole
         * text goes to JsonParser.toBean.
         */
        public static GoodsBannerPromo parse(String jsonStr, boolean isManualParser) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject != null) {
                    if (isManualParser){
                        return new GoodsBannerPromo(jsonObject);
                    } else {
                        return JsonParser.toBean(GoodsBannerPromo.class, jsonStr);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public List<GoodsInfoBean> getGoodsInfoList() {
            return goodsInfoList;
        }

        @Override
        public String toString() {
            return "GoodsBannerPromo{" +
                    "banner='" + banner + '\'' +
                    ", promotion_title='" + promotionTitle + '\'' +
                    ", goods_info=" + goodsInfoList +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.banner);
            dest.writeString(this.promotionTitle);
            // Writes the nested groups as a typed list, which the Parcel constructor rebuilds
            // through GoodsInfoBean.CREATOR.
            dest.writeTypedList(this.goodsInfoList);
        }

        protected GoodsBannerPromo(Parcel in) {
            this.banner = in.readString();
            this.promotionTitle = in.readString();
            // This read must come after the two strings, because writeToParcel writes the list
            // last.
            this.goodsInfoList = in.createTypedArrayList(GoodsBannerPromo.GoodsInfoBean.CREATOR);
        }

        public static final Creator<GoodsBannerPromo> CREATOR = new Creator<GoodsBannerPromo>() {
            @Override
            public GoodsBannerPromo createFromParcel(Parcel source) {
                return new GoodsBannerPromo(source);
            }

            @Override
            public GoodsBannerPromo[] newArray(int size) {
                return new GoodsBannerPromo[size];
            }
        };

        /**
         * One product group inside a promotion, parsed from an element of the goods_info array.
         */
        public static class GoodsInfoBean implements Parcelable {
            private String positionId;
            private String name;
            private String categoryId;
            /**
             * The JSON constructor never sets the four color lists, so on the manual path they
             * stay null. Parceling writes and reads them as string lists.
             */
            private List<String> bColors;
            private List<String> fColors;
            private List<String> dbColors;
            private List<String> dfColors;
            private List<GoodsBean> goodsList;

            public GoodsInfoBean() {
            }

            public GoodsInfoBean(JSONObject jsonObject) {
                if (jsonObject == null) throw new NullPointerException("jsonObject == null");
                positionId = jsonObject.optString("position_id");
                name = jsonObject.optString("name");
                categoryId = jsonObject.optString("category_id");
                // goods_list is passed on as text, and its items are always built with the manual
                // flag set to true.
                goodsList = GoodsBean.parseList(jsonObject.optString("goods_list"), true);
            }

            /**
             * Works like the outer parsing: it returns null on text that is not a JSON array,
             * skips elements that are not objects in manual mode, and otherwise delegates to
             * JsonParser.toList.
             */
            public static List<GoodsBannerPromo.GoodsInfoBean> parseList(String jsonStr, boolean isManualParser) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    if (jsonArray != null) {
                        if (isManualParser) {
                            List<GoodsBannerPromo.GoodsInfoBean> list = new ArrayList<>();
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                if (jsonObject != null) {
                                    list.add(new GoodsInfoBean(jsonObject));
                                }
                            }
                            return list;
                        } else {
                            return JsonParser.toList(jsonStr, GoodsInfoBean.class);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public List<GoodsBean> getGoodsList() {
                return goodsList;
            }

            @Override
            public String toString() {
                return "GoodsInfoBean{" +
                        "position_id='" + positionId + '\'' +
                        ", name='" + name + '\'' +
                        ", category_id='" + categoryId + '\'' +
                        ", BColor=" + bColors +
                        ", FColor=" + fColors +
                        ", DBColor=" + dbColors +
                        ", DFColor=" + dfColors +
                        ", goods_list=" + goodsList +
                        '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.positionId);
                dest.writeString(this.name);
                dest.writeString(this.categoryId);
                // The four color lists go out in the order b, f, db, df, and the Parcel
                // constructor reads them back in that order.
                dest.writeStringList(this.bColors);
                dest.writeStringList(this.fColors);
                dest.writeStringList(this.dbColors);
                dest.writeStringList(this.dfColors);
                dest.writeTypedList(this.goodsList);
            }

            protected GoodsInfoBean(Parcel in) {
                this.positionId = in.readString();
                this.name = in.readString();
                this.categoryId = in.readString();
                this.bColors = in.createStringArrayList();
                this.fColors = in.createStringArrayList();
                this.dbColors = in.createStringArrayList();
                this.dfColors = in.createStringArrayList();
                // Product items are rebuilt through GoodsBean.CREATOR, so GoodsBean must write and
                // read its own fields in matching order.
                this.goodsList = in.createTypedArrayList(GoodsBean.CREATOR);
            }

            public static final Creator<GoodsBannerPromo.GoodsInfoBean> CREATOR = new Creator<GoodsBannerPromo.GoodsInfoBean>() {
                @Override
                public GoodsBannerPromo.GoodsInfoBean createFromParcel(Parcel source) {
                    return new GoodsBannerPromo.GoodsInfoBean(source);
                }

                @Override
                public GoodsBannerPromo.GoodsInfoBean[] newArray(int size) {
                    return new GoodsBannerPromo.GoodsInfoBean[size];
                }
            };
        }
}
