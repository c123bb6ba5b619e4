/*
 * Collects shipping options from a JSON object whose keys each map to one option object, and hands
 * them out sorted by sort order. The JSONObject constructor walks the keys, parses each value
 * through ShippingList.parse and records the key as that option's rootId. getShippingLists sorts
 * the list in place on its first call and records this in needSort, which is also parcelled.
 * setValue builds a separate bean from JSON for the ParamBuilder contract.
 */
package com.valvato.app.rosegal.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.util.convert.JsonParser;
import com.valvato.app.rosegal.util.convert.ParamBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流模型
 **/
public class ShippingListBean extends ParamBuilder implements Parcelable{
    private List<ShippingList> shippingLists;

    /**
     * True until getShippingLists has sorted once; parcelling it keeps an already sorted list from
     * being sorted again.
     */
    private boolean needSort = true;

    public ShippingListBean() {
        super();
    }

    public static ShippingListBean parse(String json, boolean isFastJson) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                if (isFastJson) {
                    return new ShippingListBean(jsonObject);
                } else {
                    return (ShippingListBean) JsonParser.fromJson(
                            ShippingListBean.class, json);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null object leaves shippingLists null. Otherwise the list follows the order that
     * jsonObject.keys() yields, and the later sort decides what callers see.
     */
    public ShippingListBean(JSONObject jsonObject) {
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            shippingLists = new ArrayList<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each value is turned back into text and parsed again; entries that fail come
                // back null and are skipped.
                ShippingList shippingList = ShippingList.parse(jsonObject
                        .optJSONObject(key).toString(), true);
                if (shippingList != null) {
                    shippingList.setRootId(key);
                    shippingLists.add(shippingList);
                }
            }
        }
    }

    /**
     * Sorts in place, so a list returned earlier is reordered too. Collections.sort is stable:
     * sort orders 3, 1, 1 under keys a, b, c come out as b, c, a.
     */
    public List<ShippingList> getShippingLists() {
        if (needSort) {
            needSort = false;
            Collections.sort(shippingLists, new SortComparator());
        }
        return shippingLists;
    }

    /**
     * 自定义比较器
     */
    public class SortComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSortOrder((ShippingList) lhs, (ShippingList) rhs);
        }

        /**
         * Ascending by getSortOrder; Integer.compareTo avoids the overflow a plain subtraction
         * could hit with extreme values.
         */
        public int compareSortOrder(ShippingList shippingList1,
                                    ShippingList shippingList2) {
            return Integer.valueOf(shippingList1.getSortOrder()).compareTo(
                    Integer.valueOf(shippingList2.getSortOrder()));
        }

    }

    /**
     * Returns a new bean built from json and leaves this one unchanged; returns null when json is
     * not a JSON object or parsing throws.
     */
    @Override
    public ParamBuilder setValue(String json) {
        ShippingListBean shippingListBean = null;
        try {
            JSONObject jsonObject=new JSONObject(json);
            shippingListBean = new ShippingListBean(jsonObject);
            return shippingListBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shippingListBean;
    }

    @Override
    public String toString() {
        return "ShippingListBean{" +
                "shippingLists=" + shippingLists +
                ", isNeedSort=" + needSort +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.shippingLists);
        dest.writeByte(this.needSort ? (byte) 1 : (byte) 0);
    }

    protected ShippingListBean(Parcel in) {
        this.shippingLists = in.createTypedArrayList(ShippingList.CREATOR);
        this.needSort = in.readByte() != 0;
    }

    public static final Creator<ShippingListBean> CREATOR = new Creator<ShippingListBean>() {
        @Override
        public ShippingListBean createFromParcel(Parcel source) {
            return new ShippingListBean(source);
        }

        @Override
        public ShippingListBean[] newArray(int size) {
            return new ShippingListBean[size];
        }
    };

}
