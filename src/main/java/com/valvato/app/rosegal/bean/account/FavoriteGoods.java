/*
 * Models one favorited product built from a server JSON object: prices, stock count, titles, ids,
 * image size and category, plus two client-side values, the selected flag and resources. The JSON
 * constructor fills every field except those two; resources is set on the first getResources call
 * from AppUtil.getInstance().getRandomColor(). writeToParcel and the Parcel constructor move all
 * fields, the client-side ones included, in one shared order, so a selection and an assigned value
 * survive being parcelled.
 */
package com.valvato.app.rosegal.bean.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.bean.product.GoodsImageSize;
import com.valvato.app.rosegal.util.AppUtil;

import org.json.JSONObject;

public class FavoriteGoods implements Parcelable{

    private double shopPrice;

    private String urlTitle;

    private double marketPrice;

    private GoodsImageSize imageSize;

    private int goodsNumber;

    private String goodsTitle;

    private String goodsId;

    private String goodsGrid;

    private String isAttention;

    private String promotePrice;

    private String recId;

    private String catName;

    private boolean selected;

    /**
     * Zero marks resources as not yet assigned; getResources treats any value of zero or below
     * that way.
     */
    private int resources = 0;

    private double shopExtraPrice;

    public FavoriteGoods() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field means
     * changing both methods together.
     */
    protected FavoriteGoods(Parcel in) {
        this.shopPrice = in.readDouble();
        this.urlTitle = in.readString();
        this.marketPrice = in.readDouble();
        // Comes back null when writeToParcel wrote a null imageSize, for example for goods whose
        // JSON had no image_size object.
        this.imageSize = in.readParcelable(GoodsImageSize.class.getClassLoader());
        this.goodsNumber = in.readInt();
        this.goodsTitle = in.readString();
        this.goodsId = in.readString();
        this.goodsGrid = in.readString();
        this.isAttention = in.readString();
        this.promotePrice = in.readString();
        this.recId = in.readString();
        this.catName = in.readString();
        this.selected = in.readByte() != 0;
        this.resources = in.readInt();
        this.shopExtraPrice = in.readDouble();
    }

    public static final Creator<FavoriteGoods> CREATOR = new Creator<FavoriteGoods>() {
        @Override
        public FavoriteGoods createFromParcel(Parcel source) {
            return new FavoriteGoods(source);
        }

        @Override
        public FavoriteGoods[] newArray(int size) {
            return new FavoriteGoods[size];
        }
    };

    public FavoriteGoods(JSONObject jsonObject) {
        // Fails at once with a clear message instead of on the first opt call.
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }
        // optDouble falls back to 0 when the key is missing or its value is not numeric; a numeric
        // string such as "12.5" is coerced to 12.5.
        shopPrice = jsonObject.optDouble("shop_price", 0);
        urlTitle = jsonObject.optString("url_title");
        marketPrice = jsonObject.optDouble("market_price", 0);
        // image_size is only parsed when it is a JSON object; a missing key or a non-object value
        // such as a string leaves imageSize null.
        if (jsonObject.has("image_size")) {
            JSONObject imageSizeObject = jsonObject.optJSONObject("image_size");
            if (imageSizeObject != null && imageSizeObject instanceof JSONObject) {
                imageSize = new GoodsImageSize(imageSizeObject);
            }
        }
        // optInt gives 0 for a missing or non-numeric goods_number.
        goodsNumber = jsonObject.optInt("goods_number");
        goodsTitle = jsonObject.optString("goods_title");
        goodsId = jsonObject.optString("goods_id");
        goodsGrid = jsonObject.optString("goods_grid");
        isAttention = jsonObject.optString("is_attention");

        // Unlike shop_price and market_price, promote_price is kept as raw text, and optString
        // yields an empty string when the key is missing.
        promotePrice = jsonObject.optString("promote_price");
        recId = jsonObject.optString("rec_id");
        catName = jsonObject.optString("cat_name");
        shopExtraPrice = jsonObject.optDouble("shop_extra_price", 0);
    }

    public double getShopPrice() {
        return shopPrice;
    }


    public double getMarketPrice() {
        return marketPrice;
    }


    public int getGoodsNumber() {
        return goodsNumber;
    }


    public String getGoodsTitle() {
        return goodsTitle;
    }


    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsGrid() {
        return goodsGrid;
    }


    public String getCatName() {
        return catName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public double getShopExtraPrice() {
        return shopExtraPrice;
    }

    @Override
    public String toString() {
        return "FavoriteGoods{" +
                "shopPrice='" + shopPrice + '\'' +
                ", urlTitle='" + urlTitle + '\'' +
                ", marketPrice='" + marketPrice + '\'' +
                ", imageSize=" + imageSize +
                ", goodsNumber='" + goodsNumber + '\'' +
                ", goodsTitle='" + goodsTitle + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", goodsGrid='" + goodsGrid + '\'' +
                ", isAttention='" + isAttention + '\'' +
                ", promotePrice='" + promotePrice + '\'' +
                ", recId='" + recId + '\'' +
                ", catName='" + catName + '\'' +
                ", isSelected=" + selected +
                ", resources=" + resources +
                '}';
    }

    // Assigned lazily on first access and then kept
    public int getResources() {
        // If getRandomColor returns zero or a negative value, nothing is kept and a new value is
        // drawn on the next call.
        if(resources <= 0){
            resources = AppUtil.getInstance().getRandomColor();
        }
        return resources;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.shopPrice);
        dest.writeString(this.urlTitle);
        dest.writeDouble(this.marketPrice);
        dest.writeParcelable(this.imageSize, 0);
        dest.writeInt(this.goodsNumber);
        dest.writeString(this.goodsTitle);
        dest.writeString(this.goodsId);
        dest.writeString(this.goodsGrid);
        dest.writeString(this.isAttention);
        dest.writeString(this.promotePrice);
        dest.writeString(this.recId);
        dest.writeString(this.catName);
        // The boolean is stored as one byte, 1 or 0, which the Parcel constructor turns back with
        // a non-zero test.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.resources);
        dest.writeDouble(this.shopExtraPrice);
    }
}
