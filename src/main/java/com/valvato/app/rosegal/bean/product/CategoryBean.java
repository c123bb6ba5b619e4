/*
 * Holds one category node: its ids, parent id, level, sort order, name, image, node type, action
 * type string, url, remaining time and a banner-item flag. Instances come from positional
 * arguments, from a copy of another bean, from a JSON object or from a Parcel. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CategoryBean implements Parcelable {

    private int id;
    private int catId;
    private String image;
    private int sort;
    private int level;
    private int parentId;
    private String name;
    /**
     * nodeType starts at 1 for the no-argument and (catId, name) constructors. The JSON
     * constructor overwrites it with optInt, which gives 0 when node_type is missing.
     */
    private int nodeType = 1;
    private String actionType;
    private long leftTime;
    private String url;
    private boolean bannerItem;

    public CategoryBean() {
    }

    public CategoryBean(int catId, int id, String image, int level,
                        String name, int parentId, int sort, int nodeType, String actionType, long leftTime, String url) {
        // Shorthand for the full constructor with bannerItem set to false.
        this(catId, id, image, level, name, parentId, sort, nodeType, actionType, leftTime, url, false);
    }

    public CategoryBean(int catId, int id, String image, int level,
                        String name, int parentId, int sort, int nodeType, String actionType, long leftTime, String url, boolean bannerItem) {
        super();
        this.catId = catId;
        this.id = id;
        this.image = image;
        this.level = level;
        this.name = name;
        this.parentId = parentId;
        this.sort = sort;
        this.nodeType = nodeType;
        this.actionType = actionType;
        this.leftTime = leftTime;
        this.url = url;
        this.bannerItem = bannerItem;
    }

    public CategoryBean(int catId, String name) {
        this.catId = catId;
        this.name = name;
    }

    /**
     * Copies field by field from the given bean. A null argument throws NullPointerException at
     * the first getter call.
     */
    public CategoryBean(CategoryBean bean) {
        this.catId = bean.getCatId();
        this.id = bean.id;
        this.image = bean.getImage();
        this.level = bean.getLevel();
        this.name = bean.getName();
        this.parentId = bean.getParentId();
        this.sort = bean.getSort();
        this.nodeType = bean.nodeType;
        this.actionType = bean.actionType;
        this.leftTime = bean.leftTime;
        this.url = bean.url;
        this.bannerItem = bean.bannerItem;
    }

    public CategoryBean(JSONObject jsonObject) {
        // JSON keys are mixed: parent_id, cat_id and node_type are snake_case, while actionType
        // and leftTime are camelCase. Missing ints become 0 and missing strings become "". id and
        // bannerItem are not read, so they stay 0 and false.
        if (jsonObject == null) throw new NullPointerException("jsonObject == null");
        this.level = jsonObject.optInt("level");
        this.parentId = jsonObject.optInt("parent_id");
        this.catId = jsonObject.optInt("cat_id");
        this.sort = jsonObject.optInt("sort");
        this.name = jsonObject.optString("name");
        this.image = jsonObject.optString("image");
        this.nodeType = jsonObject.optInt("node_type");
        this.actionType = jsonObject.optString("actionType");
        // When the key is absent, leftTime defaults to 1 rather than 0.
        this.leftTime = jsonObject.optLong("leftTime", 1L);
        this.url = jsonObject.optString("url");
    }

    public int getCatId() {
        return catId;
    }

    public String getImage() {
        return image;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public int getSort() {
        return sort;
    }

    public boolean isBannerItem() {
        return bannerItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor below, field for field.
        dest.writeInt(this.id);
        dest.writeInt(this.catId);
        dest.writeString(this.image);
        dest.writeInt(this.sort);
        dest.writeInt(this.level);
        dest.writeInt(this.parentId);
        dest.writeString(this.name);
        dest.writeString(this.actionType);
        dest.writeLong(this.leftTime);
        dest.writeString(this.url);
        // The boolean is sent as the byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (this.bannerItem ? 1 : 0));
    }

    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel source) {
            return new CategoryBean(source);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };

    protected CategoryBean(Parcel in) {
        this.id = in.readInt();
        this.catId = in.readInt();
        this.image = in.readString();
        this.sort = in.readInt();
        this.level = in.readInt();
        this.parentId = in.readInt();
        this.name = in.readString();
        this.actionType = in.readString();
        this.leftTime = in.readLong();
        this.url = in.readString();
        // This reads the byte written last by writeToParcel, so it must stay the final read.
        this.bannerItem = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "CategoryBean{" +
                "catId=" + catId +
                ", id=" + id +
                ", image='" + image + '\'' +
                ", sort=" + sort +
                ", level=" + level +
                ", parentId=" + parentId +
                ", name='" + name + '\'' +
                ",actionType=" + actionType + "'" +
                ",leftTime=" + leftTime + "'" +
                ",url=" + url + "'" +
                ",bannerItem=" + bannerItem + "'" +
                '}';
    }
}
