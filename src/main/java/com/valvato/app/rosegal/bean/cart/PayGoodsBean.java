/*
 * Models one goods line item read from a JSON object, with nested image size ranges, and carries
 * it between Android components as a Parcelable. parseList builds a list either through the
 * JSONObject constructor or, when isFastJson is false, through JsonParser.fromJsonList. The
 * JSONObject constructor fills each field from its snake_case key. writeToParcel and the Parcel
 * constructor copy most fields in one fixed order, which the two must share. getCartCount keeps a
 * lazily filled value that neither the JSON nor the parcel carries.
 */
package com.valvato.app.rosegal.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.bean.product.Range;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.convert.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品模型
 **/
public class PayGoodsBean implements Parcelable {

    private String shelfDownType;// shelf_down_type
    private String recId;// rec_id
    private String userId;// user_id
    private String sessionId;// session_id
    private String goodsId;// goods_id
    private String goodsSn;// goods_sn
    private String goodsName;// goods_name
    /**
     * Read from goods_title. It is not written to the parcel, so an instance rebuilt from a Parcel
     * has it null.
     */
    private String goodsTitle;
    private double marketPrice;// market_price
    private double goodsPrice;// goods_price
    private int goodsNumber;// goods_number
    private String goodsAttr;// goods_attr
    private String customSize;// custom_size
    private String canHandsel;// can_handsel
    private String goodsAttrId;// goods_attr_id
    private String goodsOff;// goods_off
    private String lmtNum;// lmt_num
    private String addtime;// addtime
    private String attrGoodsSn;// attr_goods_sn
    private String shippingMethod;// shipping_method
    private String mainGoodsId;// main_goods_id
    private String goodsType;// goods_type
    private String lastModified;// last_modified
    private String wjLinkid;// wj_linkid
    private String wjLinkidSource;// wj_linkid_source
    private String goodsWeight;// goods_weight
    private String isFreeShipping;// is_free_shipping
    private String is24hShip;// is_24h_ship
    private String catId;// cat_id
    private String catName;// cat_name
    private int couponAmount;// coupon_amount
    /**
     * subtotalYuan and subtotal keep the raw strings from subtotal_yuan and subtotal, with no
     * numeric parsing.
     */
    private String subtotalYuan;
    private String subtotal;
    private String goodsImg;// goods_img
    private String goodsThumb;// goods_thumb
    private String urlTitle; // url_title
    /**
     * Defaults to "0" when is_show_extra_price is absent. Like goodsTitle it is not parcelled, so
     * it comes back null after unparcelling.
     */
    private String isShowExtraPrice;//is_show_extra_price
    /**
     * Stays null when image_size is missing or not a JSON object; writeParcelable and
     * readParcelable carry that null through a parcel.
     */
    private ImageSizeBean imageSize;// image_size
    /**
     * -1 marks a value not yet fetched. The field is neither parsed nor parcelled, and its
     * initializer also runs in the Parcel constructor, so every new instance starts at -1.
     */
    private int cartCount=-1;

    /**
     * The first call fetches a value from AppUtil's getRandomColor and caches it. A later call
     * whose cached value is zero or negative fetches again, so a non-positive result is not
     * reused. Example: the -1 start is replaced by a fetched 7, which every later call returns
     * unchanged.
     */
    public int getCartCount() {
        if(cartCount<=0){
            cartCount= AppUtil.getInstance().getRandomColor();
        }
        return cartCount;
    }

    /**
     * Holds four Range values, one per image variant, parsed from the image_size object and
     * parcelled in a fixed order.
     */
    public static class ImageSizeBean implements Parcelable {

        private Range goodsImgSize;
        private Range goodsThumbSize;
        private Range originalImgSize;
        private Range goodsGridSize;

        /**
         * Lets Parcel.readParcelable rebuild an ImageSizeBean through the Parcel constructor
         * below.
         */
        public static final Creator<ImageSizeBean> CREATOR = new Creator<ImageSizeBean>() {
            @Override
            public ImageSizeBean createFromParcel(Parcel source) {
                return new ImageSizeBean(source);
            }

            @Override
            public ImageSizeBean[] newArray(int size) {
                return new ImageSizeBean[size];
            }
        };

        /**
         * Each Range is built from the string value of its key, so a missing key hands Range the
         * empty string instead of failing here.
         */
        public ImageSizeBean(JSONObject jsonObject) {
            if (jsonObject == null) {
                throw new NullPointerException("jsonObject == null");
            }
            goodsThumbSize = new Range(jsonObject.optString("goods_thumb"));
            goodsGridSize = new Range(jsonObject.optString("goods_grid"));
            goodsImgSize = new Range(jsonObject.optString("goods_img"));
            originalImgSize = new Range(jsonObject.optString("original_img"));
        }

        @Override
        public String toString() {
            return "ImageSizeBean{" +
                    "goods_img='" + goodsImgSize + '\'' +
                    ", goods_thumb='" + goodsThumbSize + '\'' +
                    ", original_img='" + originalImgSize + '\'' +
                    ", goods_grid='" + goodsGridSize + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order img, thumb, original, grid must match the reads in the Parcel constructor;
         * swapping either side would silently mix up the variants.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.goodsImgSize, 0);
            dest.writeParcelable(this.goodsThumbSize, 0);
            dest.writeParcelable(this.originalImgSize, 0);
            dest.writeParcelable(this.goodsGridSize, 0);
        }

        /**
         * Reads the four ranges in the order writeToParcel wrote them, using Range's class loader
         * so the Range creator can be found.
         */
        protected ImageSizeBean(Parcel in) {
            this.goodsImgSize = in.readParcelable(Range.class.getClassLoader());
            this.goodsThumbSize = in.readParcelable(Range.class.getClassLoader());
            this.originalImgSize = in.readParcelable(Range.class.getClassLoader());
            this.goodsGridSize = in.readParcelable(Range.class.getClassLoader());
        }
    }

    /**
     * Leaves every field at its default, so getters return null or zero until something fills
     * them.
     */
    public PayGoodsBean() {
        super();
    }

    /**
     * Unlike OrderBean.parseList, the text is not trimmed first. Prints the stack trace and
     * returns null when the text is not a JSON array. On the fast path, elements that are not
     * objects are skipped.
     */
    public static List<PayGoodsBean> parseList(String json, boolean isFastJson) {
        try {
            JSONArray array = new JSONArray(json);

            if (array != null) {
                if (isFastJson) {
                    List<PayGoodsBean> list = new ArrayList<>();
                    JSONObject jsonObject;
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        jsonObject = array.optJSONObject(i);
                        if (jsonObject != null) {
                            list.add(new PayGoodsBean(jsonObject));
                        }
                    }
                    return list;
                } else {
                    return (List) JsonParser.fromJsonList(json,
                            PayGoodsBean.class);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null object throws NullPointerException instead of producing an empty bean.
     */
    public PayGoodsBean(JSONObject jsonObject) {

        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }
        shelfDownType = jsonObject.optString("shelf_down_type");
        recId = jsonObject.optString("rec_id");
        userId = jsonObject.optString("user_id");
        sessionId = jsonObject.optString("session_id");
        goodsId = jsonObject.optString("goods_id");
        goodsSn = jsonObject.optString("goods_sn");
        goodsName = jsonObject.optString("goods_name");
        goodsTitle = jsonObject.optString("goods_title");
        // The 0d fallbacks make a missing or non-numeric price read as 0.0, not the NaN that
        // optDouble gives without a fallback.
        marketPrice = jsonObject.optDouble("market_price",0d);
        goodsPrice = jsonObject.optDouble("goods_price",0d);
        // optInt gives 0 for a missing or non-numeric goods_number, and likewise for coupon_amount
        // below.
        goodsNumber = jsonObject.optInt("goods_number");
        goodsAttr = jsonObject.optString("goods_attr");
        customSize = jsonObject.optString("custom_size");
        canHandsel = jsonObject.optString("can_handsel");
        goodsAttrId = jsonObject.optString("goods_attr_id");
        goodsOff = jsonObject.optString("goods_off");
        lmtNum = jsonObject.optString("lmt_num");
        addtime = jsonObject.optString("addtime");
        attrGoodsSn = jsonObject.optString("attr_goods_sn");
        shippingMethod = jsonObject.optString("shipping_method");
        mainGoodsId = jsonObject.optString("main_goods_id");
        goodsType = jsonObject.optString("goods_type");
        lastModified = jsonObject.optString("last_modified");
        wjLinkid = jsonObject.optString("wj_linkid");
        wjLinkidSource = jsonObject.optString("wj_linkid_source");
        goodsWeight = jsonObject.optString("goods_weight");
        isFreeShipping = jsonObject.optString("is_free_shipping");
        is24hShip = jsonObject.optString("is_24h_ship");
        catId = jsonObject.optString("cat_id");
        catName = jsonObject.optString("cat_name");
        couponAmount = jsonObject.optInt("coupon_amount");
        subtotalYuan = jsonObject.optString("subtotal_yuan");
        subtotal = jsonObject.optString("subtotal");
        goodsImg = jsonObject.optString("goods_img");
        goodsThumb = jsonObject.optString("goods_thumb");
        urlTitle = jsonObject.optString("url_title");
        isShowExtraPrice = jsonObject.optString("is_show_extra_price","0");

        // optJSONObject returns null when image_size is absent or not an object; this check then
        // leaves imageSize null rather than letting the nested constructor throw.
        JSONObject imageSizeJson = jsonObject.optJSONObject("image_size");
        if (imageSizeJson != null) {
            imageSize = new ImageSizeBean(imageSizeJson);
        }
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public String getGoodsThumb() {
        return goodsThumb;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public String getGoodsAttr() {
        return goodsAttr;
    }

    public String getAttrGoodsSn() {
        return attrGoodsSn;
    }

    public String getCatName() {
        return catName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public String getIsShowExtraPrice() {
        return isShowExtraPrice;
    }

    /**
     * Labels use the JSON key names where a field has one; isShowExtraPrice and cartCount are not
     * included.
     */
    @Override
    public String toString() {
        return "PayGoodsBean{" +
                "shelfDownType='" + shelfDownType + '\'' +
                ", recId='" + recId + '\'' +
                ", userId='" + userId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", goods_id='" + goodsId + '\'' +
                ", goods_sn='" + goodsSn + '\'' +
                ", goods_name='" + goodsName + '\'' +
                ", goods_title=" + goodsTitle + '\'' +
                ", market_price='" + marketPrice + '\'' +
                ", goods_price='" + goodsPrice + '\'' +
                ", goods_number='" + goodsNumber + '\'' +
                ", goods_attr='" + goodsAttr + '\'' +
                ", custom_size=" + customSize +
                ", can_handsel='" + canHandsel + '\'' +
                ", goods_attr_id='" + goodsAttrId + '\'' +
                ", goods_off='" + goodsOff + '\'' +
                ", lmt_num='" + lmtNum + '\'' +
                ", addtime='" + addtime + '\'' +
                ", attr_goods_sn='" + attrGoodsSn + '\'' +
                ", shipping_method='" + shippingMethod + '\'' +
                ", main_goods_id='" + mainGoodsId + '\'' +
                ", goods_type='" + goodsType + '\'' +
                ", last_modified='" + lastModified + '\'' +
                ", wj_linkid='" + wjLinkid + '\'' +
                ", wj_linkid_source='" + wjLinkidSource + '\'' +
                ", goods_weight='" + goodsWeight + '\'' +
                ", is_free_shipping='" + isFreeShipping + '\'' +
                ", is_24h_ship='" + is24hShip + '\'' +
                ", cat_id='" + catId + '\'' +
                ", cat_name='" + catName + '\'' +
                ", coupon_amount=" + couponAmount +
                ", subtotal_yuan='" + subtotalYuan + '\'' +
                ", subtotal='" + subtotal + '\'' +
                ", goods_img='" + goodsImg + '\'' +
                ", goods_thumb='" + goodsThumb + '\'' +
                ", url_title='" + urlTitle + '\'' +
                ", image_size=" + imageSize +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one. Adding,
     * removing or reordering a write without the matching read shifts every later value.
     * goodsTitle, isShowExtraPrice and cartCount are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shelfDownType);
        dest.writeString(this.recId);
        dest.writeString(this.userId);
        dest.writeString(this.sessionId);
        dest.writeString(this.goodsId);
        dest.writeString(this.goodsSn);
        dest.writeString(this.goodsName);
        dest.writeDouble(this.marketPrice);
        dest.writeDouble(this.goodsPrice);
        dest.writeInt(this.goodsNumber);
        dest.writeString(this.goodsAttr);
        dest.writeString(this.customSize);
        dest.writeString(this.canHandsel);
        dest.writeString(this.goodsAttrId);
        dest.writeString(this.goodsOff);
        dest.writeString(this.lmtNum);
        dest.writeString(this.addtime);
        dest.writeString(this.attrGoodsSn);
        dest.writeString(this.shippingMethod);
        dest.writeString(this.mainGoodsId);
        dest.writeString(this.goodsType);
        dest.writeString(this.lastModified);
        dest.writeString(this.wjLinkid);
        dest.writeString(this.wjLinkidSource);
        dest.writeString(this.goodsWeight);
        dest.writeString(this.isFreeShipping);
        dest.writeString(this.is24hShip);
        dest.writeString(this.catId);
        dest.writeString(this.catName);
        dest.writeInt(this.couponAmount);
        dest.writeString(this.subtotalYuan);
        dest.writeString(this.subtotal);
        dest.writeString(this.goodsImg);
        dest.writeString(this.goodsThumb);
        dest.writeString(this.urlTitle);
        // imageSize may be null; writeParcelable records the null so that readParcelable returns
        // null.
        dest.writeParcelable(this.imageSize, 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. The doubles and ints sit at fixed positions
     * between the strings, so a single mismatch corrupts every later field.
     */
    protected PayGoodsBean(Parcel in) {
        this.shelfDownType = in.readString();
        this.recId = in.readString();
        this.userId = in.readString();
        this.sessionId = in.readString();
        this.goodsId = in.readString();
        this.goodsSn = in.readString();
        this.goodsName = in.readString();
        this.marketPrice = in.readDouble();
        this.goodsPrice = in.readDouble();
        this.goodsNumber = in.readInt();
        this.goodsAttr = in.readString();
        this.customSize = in.readString();
        this.canHandsel = in.readString();
        this.goodsAttrId = in.readString();
        this.goodsOff = in.readString();
        this.lmtNum = in.readString();
        this.addtime = in.readString();
        this.attrGoodsSn = in.readString();
        this.shippingMethod = in.readString();
        this.mainGoodsId = in.readString();
        this.goodsType = in.readString();
        this.lastModified = in.readString();
        this.wjLinkid = in.readString();
        this.wjLinkidSource = in.readString();
        this.goodsWeight = in.readString();
        this.isFreeShipping = in.readString();
        this.is24hShip = in.readString();
        this.catId = in.readString();
        this.catName = in.readString();
        this.couponAmount = in.readInt();
        this.subtotalYuan = in.readString();
        this.subtotal = in.readString();
        this.goodsImg = in.readString();
        this.goodsThumb = in.readString();
        this.urlTitle = in.readString();
        // Uses ImageSizeBean's class loader so its nested creator can be found when unmarshalling.
        this.imageSize = in.readParcelable(ImageSizeBean.class.getClassLoader());
    }

    /**
     * Required by Parcelable so that a Bundle or Intent can rebuild PayGoodsBean objects and
     * arrays from a parcel.
     */
    public static final Creator<PayGoodsBean> CREATOR = new Creator<PayGoodsBean>() {
        @Override
        public PayGoodsBean createFromParcel(Parcel source) {
            return new PayGoodsBean(source);
        }

        @Override
        public PayGoodsBean[] newArray(int size) {
            return new PayGoodsBean[size];
        }
    };

}
