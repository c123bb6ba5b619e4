/*
 * Describes one shipping option parsed from a JSON object and passed between components as a
 * Parcelable. ShippingListBean calls parse with isFastJson true for each entry of its JSON map. It
 * then sets rootId to that entry's key, which the JSON constructor never fills. The JSON
 * constructor strips span tags from the description and defaults the prices to zero. writeToParcel
 * and the Parcel constructor copy all eight fields in one shared order.
 */
package com.valvato.app.rosegal.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.util.convert.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息
 **/
public class ShippingList implements Parcelable {

    /**
     * Filled only through setRootId, so it stays null when built from JSON alone; it is kept
     * through parcelling.
     */
    private String rootId; // 根节点id
    private int id;
    private String shipName;// ship_name
    private String shipSave;// ship_save
    private String shipDesc;// ship_desc
    private int sortOrder;// sort_order
    private double shipPrice;// ship_price
    private double totalShipPrice;// total_ship_price


    public ShippingList() {
        super();
    }

    /**
     * Prints the stack trace and returns null when the text is not a JSON object. Otherwise it
     * builds through the JSONObject constructor or, when isFastJson is false, hands the text to
     * JsonParser.fromJson.
     */
    public static ShippingList parse(String json, boolean isFastJson) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                if (isFastJson) {
                    return new ShippingList(jsonObject);
                } else {
                    return (ShippingList) JsonParser.fromJson(
                            ShippingList.class, json);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ShippingList(JSONObject jsonObject) {

        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }
        id = jsonObject.optInt("id");
        shipName = jsonObject.optString("ship_name");
        shipSave = jsonObject.optString("ship_save");
        shipDesc = jsonObject.optString("ship_desc");
        //去掉ship_desc里面的<span></span>标签
        if(shipDesc.contains("<span>")){
            // replaceAll takes a regex, but these tags contain no special characters, so they
            // match literally. For example, "Arrives in <span>5-7</span> days" becomes "Arrives in
            // 5-7 days". An opening tag with attributes, such as <span class="x">, is not removed.
            shipDesc = shipDesc.replaceAll("<span>","");
        }
        if(shipDesc.contains("</span>")){
            shipDesc = shipDesc.replaceAll("</span>","");
        }
        sortOrder = jsonObject.optInt("sort_order");
        // The 0d fallbacks turn missing prices into 0.0 rather than NaN.
        shipPrice = jsonObject.optDouble("ship_price",0d);
        totalShipPrice = jsonObject.optDouble("total_ship_price",0d);

    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public void setShipPrice(double shipPrice) {
        this.shipPrice = shipPrice;
    }

    public int getId() {
        return id;
    }

    public String getShipName() {
        return shipName;
    }

    public String getShipDesc() {
        return shipDesc;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public double getShipPrice() {
        return shipPrice;
    }

    @Override
    public String toString() {
        return "ShippingList{" +
                "rootId='" + rootId + '\'' +
                ", id=" + id +
                ", ship_name='" + shipName + '\'' +
                ", ship_save='" + shipSave + '\'' +
                ", ship_desc='" + shipDesc + '\'' +
                ", sort_order=" + sortOrder +
                ", ship_price=" + shipPrice +
                ", total_ship_price=" + totalShipPrice +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor read for read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rootId);
        dest.writeInt(this.id);
        dest.writeString(this.shipName);
        dest.writeString(this.shipSave);
        dest.writeString(this.shipDesc);
        dest.writeInt(this.sortOrder);
        dest.writeDouble(this.shipPrice);
        dest.writeDouble(this.totalShipPrice);
    }

    protected ShippingList(Parcel in) {
        this.rootId = in.readString();
        this.id = in.readInt();
        this.shipName = in.readString();
        this.shipSave = in.readString();
        this.shipDesc = in.readString();
        this.sortOrder = in.readInt();
        this.shipPrice = in.readDouble();
        this.totalShipPrice = in.readDouble();
    }

    public static final Creator<ShippingList> CREATOR = new Creator<ShippingList>() {
        @Override
        public ShippingList createFromParcel(Parcel source) {
            return new ShippingList(source);
        }

        @Override
        public ShippingList[] newArray(int size) {
            return new ShippingList[size];
        }
    };

}
