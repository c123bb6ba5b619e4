/*
 * Models a user's account profile, built from a server JSON object and carried between Android
 * components as a Parcelable, with a getter and setter for each field. The JSON constructor reads
 * the top-level fields first and then, when user_other_info is an object, overwrites points and
 * fills the favorite, cart and message counts from it. loginType is never read from JSON; it only
 * arrives through its setter or a Parcel. Counts and points stay as strings, exactly as optString
 * returns them.
 */
package com.valvato.app.rosegal.bean.account;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserBean implements Parcelable {

    private String userId;

    /**
     * True only when is_validated parses to the integer 1; 0, 2 or a missing key give false, and
     * the string "1" is coerced to 1.
     */
    private boolean isValidated;

    private String email;

    private String encryptEmail;

    private int sex;

    private String avatar;

    private String nickName;

    private String addressId;

    private String loginType;

    private String phone;

    private String introduction;

    /**
     * First taken from avaid_point, then replaced by user_other_info.spoint whenever that object
     * is present.
     */
    private String points;

    /**
     * Set only inside the user_other_info branch, so this and the other two counts stay null, not
     * empty, when that object is absent.
     */
    private String favoriteGoodsNum;

    private String messageNum;

    private String cartGoodsNum;

    public UserBean() {
    }

    public UserBean(JSONObject jsonObject) {
        // Fails at once with a clear message instead of on the first opt call.
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }
        userId = jsonObject.optString("user_id");
        nickName = jsonObject.optString("firstname");
        // Android's optString returns the text "null" for a JSON null, so "firstname": null
        // becomes "" here, while a null in fields such as email or phone is kept as that text.
        if("null".equals(nickName)){//防止返回null的字符串
            nickName = "";
        }
        email = jsonObject.optString("email");
        // optInt gives 0 when sex is missing or not numeric, so 0 cannot be told apart from an
        // absent value.
        sex = jsonObject.optInt("sex");
        addressId = jsonObject.optString("address_id");
        phone = jsonObject.optString("phone");
        isValidated = jsonObject.optInt("is_validated", 0) == 1;
        introduction = jsonObject.optString("introduction");
        points = jsonObject.optString("avaid_point");
        avatar = jsonObject.optString("avatar");
        // Both checks are needed: has skips a missing key and the null test skips a value that is
        // not an object, such as a string.
        if (jsonObject.has("user_other_info")) {
            JSONObject other = jsonObject.optJSONObject("user_other_info");
            if (other != null) {
                // When user_other_info lacks spoint, optString returns an empty string, so points
                // becomes "" even if avaid_point was set.
                points = other.optString("spoint");
                favoriteGoodsNum = other.optString("fav_goods_num");
                cartGoodsNum = other.optString("cart_goods_num");
                messageNum = other.optString("msg_num");
            }
        }
        encryptEmail = jsonObject.optString("encrypt_email");
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isValidated() {
        return isValidated;
    }

    public void setValidated(boolean validated) {
        isValidated = validated;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getFavoriteGoodsNum() {
        return favoriteGoodsNum;
    }

    public void setFavoriteGoodsNum(String favoriteGoodsNum) {
        this.favoriteGoodsNum = favoriteGoodsNum;
    }

    public String getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(String messageNum) {
        this.messageNum = messageNum;
    }

    public String getCartGoodsNum() {
        return cartGoodsNum;
    }

    public void setCartGoodsNum(String cartGoodsNum) {
        this.cartGoodsNum = cartGoodsNum;
    }

    public String getEncryptEmail() {
        return encryptEmail;
    }

    public void setEncryptEmail(String encryptEmail) {
        this.encryptEmail = encryptEmail;
    }


    @Override
    public String toString() {
        return "UserBean{" +
                "userId='" + userId + '\'' +
                ", isValidated=" + isValidated +
                ", email='" + email + '\'' +
                ", encryptEmail='" + encryptEmail + '\'' +
                ", sex=" + sex +
                ", avatar='" + avatar + '\'' +
                ", nickName='" + nickName + '\'' +
                ", addressId='" + addressId + '\'' +
                ", loginType='" + loginType + '\'' +
                ", phone='" + phone + '\'' +
                ", introduction='" + introduction + '\'' +
                ", points='" + points + '\'' +
                ", favoriteGoodsNum='" + favoriteGoodsNum + '\'' +
                ", messageNum='" + messageNum + '\'' +
                ", cartGoodsNum='" + cartGoodsNum + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads; both methods must change together when
        // a field is added.
        dest.writeString(this.userId);
        // The boolean travels as one byte, 1 or 0, read back with a non-zero test.
        dest.writeByte(this.isValidated ? (byte) 1 : (byte) 0);
        dest.writeString(this.email);
        dest.writeString(this.encryptEmail);
        dest.writeInt(this.sex);
        dest.writeString(this.avatar);
        dest.writeString(this.nickName);
        dest.writeString(this.addressId);
        dest.writeString(this.loginType);
        dest.writeString(this.phone);
        dest.writeString(this.introduction);
        dest.writeString(this.points);
        dest.writeString(this.favoriteGoodsNum);
        dest.writeString(this.messageNum);
        dest.writeString(this.cartGoodsNum);
    }

    protected UserBean(Parcel in) {
        this.userId = in.readString();
        this.isValidated = in.readByte() != 0;
        this.email = in.readString();
        this.encryptEmail = in.readString();
        this.sex = in.readInt();
        this.avatar = in.readString();
        this.nickName = in.readString();
        this.addressId = in.readString();
        this.loginType = in.readString();
        this.phone = in.readString();
        this.introduction = in.readString();
        this.points = in.readString();
        this.favoriteGoodsNum = in.readString();
        this.messageNum = in.readString();
        this.cartGoodsNum = in.readString();
    }

    /**
     * The platform calls CREATOR to rebuild a UserBean from a Parcel or to size an array of them.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
