/*
 * Holds one member photo review for display: the image size and address, the review id, the like
 * count and the liked flag, plus a placeholder color picked on first use. Equality and hashing
 * look at reviewId alone, so two items with the same review id count as one in sets and list
 * lookups. The Parcel methods write and read the fields in one fixed order, so the object can
 * travel between Android components.
 */
package com.valvato.app.rosegal.bean.community;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valvato.app.rosegal.util.AppUtil;

/**
 * 会员买家秀
 */
public class BeanBuyershow implements Parcelable {

    /**
     * A value of 0 means no color has been picked yet, and getRandomColor fills it in on its first
     * call.
     */
    private int randomColor;    // 随机一个颜色值

    private int imgWidth;

    private int imgHeight;

    private String imgUrl;

    private String reviewId;

    private String reviewLikeNum;

    private boolean like; // 是否被点赞

    public int getRandomColor() {
        // Zero counts as unset, so if the helper ever returned 0 the color would be drawn again on
        // the next call.
        if (randomColor == 0) {
            randomColor = AppUtil.getInstance().getRandomColor();
        }
        return randomColor;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ? "http://" : imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getReviewLikeNum() {
        return reviewLikeNum;
    }

    public void setReviewLikeNum(String reviewLikeNum) {
        this.reviewLikeNum = reviewLikeNum;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeanBuyershow that = (BeanBuyershow) o;

        // Only reviewId decides equality, and two items that both have a null id are equal.
        return reviewId != null ? reviewId.equals(that.reviewId) : that.reviewId == null;

    }

    @Override
    public int hashCode() {
        // This hashes the same single field that equals compares, so equal items get equal hashes.
        return reviewId != null ? reviewId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. The color travels as stored,
        // so an unpicked 0 stays 0 and is chosen after unparceling.
        dest.writeInt(this.randomColor);
        dest.writeInt(this.imgWidth);
        dest.writeInt(this.imgHeight);
        dest.writeString(this.imgUrl);
        dest.writeString(this.reviewId);
        dest.writeString(this.reviewLikeNum);
        // The boolean is sent as the byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(like ? (byte) 1 : (byte) 0);
    }

    public BeanBuyershow() {
    }

    protected BeanBuyershow(Parcel in) {
        this.randomColor = in.readInt();
        this.imgWidth = in.readInt();
        this.imgHeight = in.readInt();
        this.imgUrl = in.readString();
        this.reviewId = in.readString();
        this.reviewLikeNum = in.readString();
        this.like = in.readByte() != 0;
    }

    public static final Parcelable.Creator<BeanBuyershow> CREATOR = new Parcelable.Creator<BeanBuyershow>() {
        @Override
        public BeanBuyershow createFromParcel(Parcel source) {
            return new BeanBuyershow(source);
        }

        @Override
        public BeanBuyershow[] newArray(int size) {
            return new BeanBuyershow[size];
        }
    };

    @Override
    public String toString() {
        return "BeanBuyershow{" +
                "randomColor=" + randomColor +
                ", imgWidth=" + imgWidth +
                ", imgHeight=" + imgHeight +
                ", imgUrl='" + imgUrl + '\'' +
                ", review_id='" + reviewId + '\'' +
                ", review_like_num='" + reviewLikeNum + '\'' +
                ", is_like=" + like +
                '}';
    }
}
