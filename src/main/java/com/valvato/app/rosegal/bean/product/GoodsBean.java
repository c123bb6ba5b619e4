/*
 * Holds one product decoded from a JSON object and carries it between Android components as a
 * Parcelable. The JSON constructor reads the flat fields first. It then parses the nested
 * image_size, same_goods_list and pictures objects through GoodsImageSize, GoodsSameList and
 * GoodsPicture. Last, it calls applyImageRanges so the image dimensions are copied out of the
 * parsed sizes. parseList turns a JSON array into a list, either through that constructor or
 * through JsonParser. The Parcel constructor and writeToParcel visit every field in the same
 * order, so a new field has to be added to both at the same position.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.ScreenUtil;
import com.valvato.app.rosegal.util.convert.JsonParser;
import com.valvato.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsBean implements Parcelable {
    private String shelfDownType;
    private int goodsNumber;
    private String catId;
    private String goodsName;
    private String goodsTitle;
    private String goodsSn;
    private String goodsId;
    private String originalImg;
    private String goodsGrid;
    private String goodsImg;
    private double shopPrice;
    private double mobileExclusive;
    private double marketPrice;
    private int isPromote;
    private int reviewCount;
    private double mobilePrice;
    private int isSetTime;
    private long saleStartTime;
    private long saleEndTime;
    private int gasIsRelease;
    private int isDailydeal;
    private double shopExtraPrice;
    /**
     * Countdown for the daily deal; it starts from dailydeal_leave_time and changes later through
     * decreaseDailydealLeaveTime and setCountDownTime.
     */
    private long dailydealLeaveTime;
    private double saveprice;
    private int saveperce;
    private String catName;
    private GoodsSameList sameGoodsList;
    private int isCollect;
    private GoodsImageSize imageSize;
    private List<GoodsPicture> pictures;
    /**
     * Cached background color from getBackgroundColor, where 0 means not picked yet; it is
     * parcelled, so the same color survives a Parcel round trip.
     */
    private int resource = 0;
    /**
     * Set only through setRushBuy and the Parcel; it is separate from isDailydeal, which holds the
     * parsed is_dailydeal value returned by getRushBuyStatus.
     */
    private boolean isDailyDeal;
    /**
     * width and height come from the original_img range of imageSize, and widthIcon and heightIcon
     * from its goods_img range, all copied by applyImageRanges; they stay 0 when imageSize or that
     * range is missing.
     */
    private int width;
    private int widthIcon;
    private int height;
    private int heightIcon;
    private long remainingTime;
    private int specialGoodsNumber;

    /**
     * Leaves every field at its Java default and skips the goodsId check the JSON constructor
     * makes.
     */
    public GoodsBean() {
    }

    /**
     * Throws NullPointerException for a null object or a blank goods_id, so every instance built
     * here has an id; missing numeric keys read as 0, except review_count.
     */
    public GoodsBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject = null");
        }

        this.shelfDownType = jsonObject.optString("shelf_down_type");
        this.goodsNumber = jsonObject.optInt("goods_number");
        this.catId = jsonObject.optString("cat_id");
        this.goodsName = jsonObject.optString("goods_name");
        this.goodsTitle = jsonObject.optString("goods_title");
        // A blank goods_title falls back to goods_name, so getGoodsTitle has text whenever the
        // name does.
        if (StringUtils.isBlank(this.goodsTitle)) {
            this.goodsTitle = this.goodsName;
        }

        this.goodsSn = jsonObject.optString("goods_sn");
        this.goodsId = jsonObject.optString("goods_id");
        // This NullPointerException is not a JSONException, so parseList's catch does not stop it:
        // in quick mode one entry without an id ends the whole parseList call with this exception.
        if (StringUtils.isBlank(this.goodsId)) {
            throw new NullPointerException("goodsId == " + this.goodsId);
        }

        this.originalImg = jsonObject.optString("original_img");
        this.goodsGrid = jsonObject.optString("goods_grid");
        this.goodsImg = jsonObject.optString("goods_img");
        // Missing or non-numeric prices read as 0 through the explicit fallback.
        this.shopPrice = jsonObject.optDouble("shop_price", 0);
        this.mobileExclusive = jsonObject.optDouble("mobile_exclusive", 0);
        this.marketPrice = jsonObject.optDouble("market_price", 0);
        this.isPromote = jsonObject.optInt("is_promote");
        // A fallback of -1 separates a missing or unreadable review_count from a real count of 0.
        this.reviewCount = jsonObject.optInt("review_count", -1);
        this.mobilePrice = jsonObject.optDouble("");
        this.isSetTime = jsonObject.optInt("");
        this.saleStartTime = jsonObject.optLong("");
        this.saleEndTime = jsonObject.optLong("");
        this.gasIsRelease = jsonObject.optInt("");
        this.isDailydeal = jsonObject.optInt("is_dailydeal");
        this.shopExtraPrice = jsonObject.optDouble("shop_extra_price", 0);
        // Read through optInt and widened into the long field.
        this.dailydealLeaveTime = jsonObject.optInt("dailydeal_leave_time");
        this.saveprice = jsonObject.optDouble("saveprice", 0);
        this.saveperce = jsonObject.optInt("saveperce");
        this.catName = jsonObject.optString("cat_name");
        this.isCollect = jsonObject.optInt("is_collect");
        this.remainingTime = jsonObject.optLong("remaining_time");
        this.specialGoodsNumber = jsonObject.optInt("special_goods_number");

        // Each nested object is turned back into text and reparsed in quick mode by its own class;
        // a missing or non-object value leaves that field null.
        JSONObject imageSizeJsonObject = jsonObject.optJSONObject("image_size");

        if (imageSizeJsonObject != null) {
            imageSize = GoodsImageSize.parse(imageSizeJsonObject.toString(), true);
        }

        JSONObject sameGoodsListJsonObject = jsonObject.optJSONObject("same_goods_list");
        if (sameGoodsListJsonObject != null) {
            sameGoodsList = GoodsSameList.parse(sameGoodsListJsonObject.toString(), true);
        }

        JSONObject picturesObject = jsonObject.optJSONObject("pictures");
        if (picturesObject != null) {
            pictures = GoodsPicture.parseList(picturesObject.toString(), true);
        }

        // Must run after imageSize is parsed above, because it reads the sizes from that field.
        applyImageRanges();
    }

    // 设置图片尺寸
    public void applyImageRanges() {

        // When imageSize is null nothing changes; any exception is printed, and whatever was
        // already copied before it stays in place.
        if (imageSize != null) {
            try {
                Range range = imageSize.getOriginalImg();
                if (range != null) {
                    width = range.getWidth();
                    height = range.getHeight();
                }

                Range rangeSmall = imageSize.getGoodsImg();
                if (rangeSmall != null) {
                    widthIcon = rangeSmall.getWidth();
                    heightIcon = rangeSmall.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the image by screen. When ScreenUtil.getShortSide() is 800 or more, original_img is
     * used, falling back to goods_img if that is empty; below 800, goods_img is always used. For
     * example, 1080 gives original_img and 720 gives goods_img.
     */
    public String getImageUrl() {

        String img = getGoodsImg();
        if (ScreenUtil.getShortSide() >= 800) {
            img = getOriginalImg();
            if (TextUtils.isEmpty(img)) {
                img = getGoodsImg();
            }
        }

        return img;
    }


    /**
     * Returns null when the text is not a JSON array. In quick mode an empty array gives an empty
     * list, and items that are not objects are skipped; otherwise the text goes to
     * JsonParser.parseArray.
     */
    public static List<GoodsBean> parseList(String json, boolean quickMode) {
        List<GoodsBean> result = null;

        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray != null) {
                if (quickMode) {
                    result = new ArrayList<>();
                    JSONObject jsonObject;
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            result.add(new GoodsBean(jsonObject));
                        }
                    }
                } else {
                    result = (List<GoodsBean>) JsonParser.parseArray(json, GoodsBean.class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the parsed goods_number.
     */
    public int getStock() {
        return goodsNumber;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public String getGoodsSn() {
        return goodsSn;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getOriginalImg() {
        return originalImg;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public double getShopPrice() {
        return shopPrice;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    /**
     * Returns the parsed is_promote value.
     */
    public int getMobileOnlyType() {
        return isPromote;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    /**
     * Returns the parsed is_dailydeal value, not the flag set by setRushBuy.
     */
    public int getRushBuyStatus() {
        return isDailydeal;
    }

    public double getShopExtraPrice() {
        return shopExtraPrice;
    }

    /**
     * Returns the current countdown, which decreaseDailydealLeaveTime and setCountDownTime may
     * have changed since parsing.
     */
    public long getCountDownTime() {
        return dailydealLeaveTime;
    }

    /**
     * Returns the parsed saveperce value.
     */
    public int getDiscountRate() {
        return saveperce;
    }

    public String getCategoryName() {
        return catName;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public GoodsImageSize getImageSize() {
        return imageSize;
    }

    public List<GoodsPicture> getPictures() {
        return pictures;
    }

    public void setPictures(List<GoodsPicture> pictures) {
        this.pictures = pictures;
    }

    /**
     * Subtracts with no lower bound: 3600 minus 60 leaves 3540, and subtracting more than remains
     * gives a negative value.
     */
    public void decreaseDailydealLeaveTime(long currentLeaveTime) {
        this.dailydealLeaveTime = dailydealLeaveTime - currentLeaveTime;
    }

    /**
     * Stores what the rush-buy timer has left, so a rebound row restarts from there.
     */
    public void setCountDownTime(long countDownTime) {
        this.dailydealLeaveTime = countDownTime;
    }

    public double getSavePrice() {
        return saveprice;
    }

    /**
     * True when the goods has no picture of its own and the loader shows its stand-in image.
     */
    public boolean isDefaultImage() {
        // Goes through getImageUrl, so the result depends on screen size; below 800 only goods_img
        // is checked.
        return StringUtils.isBlank(getImageUrl());
    }

    // picked once on first access, then cached
    public int getBackgroundColor() {
        // 0 counts as unset, so if getRandomColor returns 0 a new color is drawn on every call.
        if (resource == 0) {
            resource = AppUtil.getInstance().getRandomColor();
        }

        return resource;
    }

    /**
     * Changes only isDailyDeal; getRushBuyStatus keeps returning the parsed is_dailydeal.
     */
    public void setRushBuy(boolean dailyDeal) {
        isDailyDeal = dailyDeal;
    }

    public boolean isDailyDeal() {
        return isDailyDeal;
    }

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }

    /**
     * Overrides the width copied from image_size; a later applyImageRanges call replaces it again
     * when an original_img range is present.
     */
    public void setImageWidth(int width) {
        this.width = width;
    }

    public void setImageHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "GoodsBean{" +
                "shelfDownType='" + shelfDownType + '\'' +
                ", goodsNumber=" + goodsNumber +
                ", catId='" + catId + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsTitle='" + goodsTitle + '\'' +
                ", goodsSn='" + goodsSn + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", originalImg='" + originalImg + '\'' +
                ", goodsGrid='" + goodsGrid + '\'' +
                ", goodsImg='" + goodsImg + '\'' +
                ", shopPrice=" + shopPrice +
                ", mobileExclusive=" + mobileExclusive +
                ", marketPrice=" + marketPrice +
                ", isPromote=" + isPromote +
                ", reviewCount=" + reviewCount +
                ", mobilePrice=" + mobilePrice +
                ", isSetTime=" + isSetTime +
                ", saleStartTime=" + saleStartTime +
                ", saleEndTime=" + saleEndTime +
                ", gasIsRelease=" + gasIsRelease +
                ", isDailydeal=" + isDailydeal +
                ", shopExtraPrice=" + shopExtraPrice +
                ", dailydealLeaveTime=" + dailydealLeaveTime +
                ", saveprice=" + saveprice +
                ", saveperce=" + saveperce +
                ", catName='" + catName + '\'' +
                ", sameGoodsList=" + sameGoodsList +
                ", isCollect=" + isCollect +
                ", imageSize=" + imageSize +
                ", pictures=" + pictures +
                ", resouce=" + resource +
                ", isDailyDeal=" + isDailyDeal +
                ", width=" + width +
                ", width_icon=" + widthIcon +
                ", height=" + height +
                ", height_icon=" + heightIcon +
                ", remaining_time=" + remainingTime +
                ", special_goods_number=" + specialGoodsNumber +
                '}';
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {
        @Override
        public GoodsBean createFromParcel(Parcel source) {
            return new GoodsBean(source);
        }

        @Override
        public GoodsBean[] newArray(int size) {
            return new GoodsBean[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, and a mismatch shifts every
     * later read onto the wrong value. No goodsId check or applyImageRanges runs here, because the
     * sizes are read back directly.
     */
    protected GoodsBean(Parcel in) {
        this.shelfDownType = in.readString();
        this.goodsNumber = in.readInt();
        this.catId = in.readString();
        this.goodsName = in.readString();
        this.goodsTitle = in.readString();
        this.goodsSn = in.readString();
        this.goodsId = in.readString();
        this.originalImg = in.readString();
        this.goodsGrid = in.readString();
        this.goodsImg = in.readString();
        this.shopPrice = in.readDouble();
        this.mobileExclusive = in.readDouble();
        this.marketPrice = in.readDouble();
        this.isPromote = in.readInt();
        this.reviewCount = in.readInt();
        this.mobilePrice = in.readDouble();
        this.isSetTime = in.readInt();
        this.saleStartTime = in.readLong();
        this.saleEndTime = in.readLong();
        this.gasIsRelease = in.readInt();
        this.isDailydeal = in.readInt();
        this.shopExtraPrice = in.readDouble();
        this.dailydealLeaveTime = in.readLong();
        this.saveprice = in.readDouble();
        this.saveperce = in.readInt();
        this.catName = in.readString();
        // Nested parcelables are read with their own class loaders and come back null when they
        // were null on write.
        this.sameGoodsList = in.readParcelable(GoodsSameList.class.getClassLoader());
        this.isCollect = in.readInt();
        this.imageSize = in.readParcelable(GoodsImageSize.class.getClassLoader());
        this.pictures = in.createTypedArrayList(GoodsPicture.CREATOR);
        this.resource = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false.
        this.isDailyDeal = in.readByte() != 0;
        this.width = in.readInt();
        this.widthIcon = in.readInt();
        this.height = in.readInt();
        this.heightIcon = in.readInt();
        this.remainingTime = in.readLong();
        this.specialGoodsNumber = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the Parcel layout that the Parcel constructor reads back.
        dest.writeString(this.shelfDownType);
        dest.writeInt(this.goodsNumber);
        dest.writeString(this.catId);
        dest.writeString(this.goodsName);
        dest.writeString(this.goodsTitle);
        dest.writeString(this.goodsSn);
        dest.writeString(this.goodsId);
        dest.writeString(this.originalImg);
        dest.writeString(this.goodsGrid);
        dest.writeString(this.goodsImg);
        dest.writeDouble(this.shopPrice);
        dest.writeDouble(this.mobileExclusive);
        dest.writeDouble(this.marketPrice);
        dest.writeInt(this.isPromote);
        dest.writeInt(this.reviewCount);
        dest.writeDouble(this.mobilePrice);
        dest.writeInt(this.isSetTime);
        dest.writeLong(this.saleStartTime);
        dest.writeLong(this.saleEndTime);
        dest.writeInt(this.gasIsRelease);
        dest.writeInt(this.isDailydeal);
        dest.writeDouble(this.shopExtraPrice);
        dest.writeLong(this.dailydealLeaveTime);
        dest.writeDouble(this.saveprice);
        dest.writeInt(this.saveperce);
        dest.writeString(this.catName);
        dest.writeParcelable(this.sameGoodsList, 0);
        dest.writeInt(this.isCollect);
        dest.writeParcelable(this.imageSize, 0);
        dest.writeTypedList(this.pictures);
        // The cached color goes along, so the item keeps its background after a round trip.
        dest.writeInt(this.resource);
        dest.writeByte(this.isDailyDeal ? (byte) 1 : (byte) 0);
        dest.writeInt(this.width);
        dest.writeInt(this.widthIcon);
        dest.writeInt(this.height);
        dest.writeInt(this.heightIcon);
        dest.writeLong(this.remainingTime);
        dest.writeInt(this.specialGoodsNumber);
    }
}
