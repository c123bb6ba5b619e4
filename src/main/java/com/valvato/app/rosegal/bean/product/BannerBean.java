/*
 * Describes one carousel banner: its name, its image, its click action (ActionType, url, target,
 * node type) and a time window made of start, end, server time and remaining time. A banner is
 * built from a JSON object by the hand-written constructor, from a JSON array by parseList, or by
 * the generic JsonParser, and it is passed between components as a Parcelable. isActive checks the
 * window against serverTime and leftTime. A caller counts the remaining time down with
 * reduceLeftTime, and refreshTimeless derives the long-term flag from the start and end values.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.type.ActionType;
import com.valvato.app.rosegal.util.convert.JsonParser;
import com.valvato.library.util.TypeConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  功能:轮播图bean
 *
 */
public class BannerBean implements Parcelable {
    private long endTime;

    private long startTime;

    private long serverTime;

    private long leftTime;

    /**
     * This flag is set only by setTimeless or refreshTimeless. The JSON constructor leaves it
     * false.
     */
    private boolean timeless; // 是否是长期

    private String bannerName;

    private String image;

    private ActionType actionType;

    private String remark;

    private String url;

    private String target;

    private String nodeType;

    public BannerBean() {
    }

    public BannerBean(JSONObject bannerJsonSt) {
        // A missing numeric key becomes 0 through optLong, and a missing string becomes "" through
        // optString. target and remark are not read from JSON.
        if (bannerJsonSt == null) throw new NullPointerException("bannerJsonSt == null");
        endTime = bannerJsonSt.optLong("endTime");
        startTime = bannerJsonSt.optLong("startTime");
        serverTime = bannerJsonSt.optLong("serverTime");
        leftTime = bannerJsonSt.optLong("leftTime");
        bannerName = bannerJsonSt.optString("name");
        image = bannerJsonSt.optString("image");
        String actionTypeStr = bannerJsonSt.optString("actionType");
        // A non-numeric or missing actionType gives -1. Both the number and the raw string go to
        // ActionType.fromValue.
        Integer actionTypeInt = TypeConverter.toInteger(actionTypeStr, -1);
        actionType = ActionType.fromValue(actionTypeInt, actionTypeStr);
        url = bannerJsonSt.optString("url");
        nodeType = bannerJsonSt.optString("node_type");
    }

    /**
     * Returns null when jsonStr cannot be parsed as a JSON array; the exception is printed, not
     * thrown. In manual mode, elements that are not objects are skipped, and otherwise the whole
     * text goes to JsonParser.toList.
     */
    public static List<BannerBean> parseList(String jsonStr, boolean isManualParser) {
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (jsonArray != null) {
                if (isManualParser) {
                    List<BannerBean> list = new ArrayList<>();
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            list.add(new BannerBean(jsonObject));
                        }
                    }
                    return list;
                } else {
                    return JsonParser.toList(jsonStr, BannerBean.class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否是有效的数据
     *
     * @return true：有效
     */
    public boolean isActive() {
        // The window includes the start and excludes the end. With startTime 100 and endTime 200,
        // a serverTime of 150 and a leftTime of 30 give true. A serverTime of 200 gives false, and
        // so does a leftTime of 0. If all four keys were missing from the JSON, 0 < 0 fails and
        // the result is false.
        if (serverTime >= startTime && serverTime < endTime) {
            if (leftTime > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean refreshTimeless() {
        // The banner is long-term only when both bounds are 0 or below, for example when both keys
        // were missing from the JSON. The result is stored as well as returned.
        setTimeless(startTime <= 0 && endTime <= 0);
        return timeless;
    }

    public boolean isTimeless() {
        return timeless;
    }

    public void setTimeless(boolean timeless) {
        this.timeless = timeless;
    }

    public void reduceLeftTime(long reduce) {
        // There is no floor at zero, so leftTime can go negative, and isActive then reports the
        // banner as inactive.
        leftTime -= reduce;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getImage() {
        return image;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    @Override
    public String toString() {
        return "BannerBean{" +
                "endTime=" + endTime +
                ", startTime=" + startTime +
                ", serverTime=" + serverTime +
                ", leftTime=" + leftTime +
                ", bannerName='" + bannerName + '\'' +
                ", image='" + image + '\'' +
                ", actionType='" + actionType + '\'' +
                ", url='" + url + '\'' +
                ", nodeType='" + nodeType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.endTime);
        dest.writeLong(this.startTime);
        dest.writeLong(this.serverTime);
        dest.writeLong(this.leftTime);
        // The enum is sent as its ordinal, with -1 for null, and the reader indexes
        // ActionType.values() with it. Reordering the enum constants therefore changes what an
        // unparceled banner gets.
        dest.writeInt(this.actionType == null ? -1 : this.actionType.ordinal());
        dest.writeString(this.url);
        dest.writeString(this.nodeType);
        dest.writeString(this.image);
        dest.writeString(this.bannerName);
        dest.writeByte(timeless ? (byte) 1 : (byte) 0);
        dest.writeString(target);
        dest.writeString(remark);
    }

    protected BannerBean(Parcel in) {
        this.endTime = in.readLong();
        this.startTime = in.readLong();
        this.serverTime = in.readLong();
        this.leftTime = in.readLong();
        int tmpActionType = in.readInt();
        // The reader turns -1 back into null and uses any other value as an index into the enum
        // constants.
        this.actionType = tmpActionType == -1 ? null : ActionType.values()[tmpActionType];
        this.url = in.readString();
        this.nodeType = in.readString();
        this.image = in.readString();
        this.bannerName = in.readString();
        this.timeless = in.readByte() != 0;
        // target and remark are read last because writeToParcel writes them last, after the
        // timeless byte.
        target = in.readString();
        remark = in.readString();
    }

    public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };
}
