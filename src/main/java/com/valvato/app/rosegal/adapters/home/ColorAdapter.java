/*
 * Binds a list of Color items to an AdapterView, one inflated row per position showing the color
 * name in a text view. Each row's text view stores its position as a view tag. On click, the
 * handler reads that position back and passes it to the listener given at construction, which may
 * be null. The list is held by reference, so changes the caller makes to it show up on the next
 * count or bind.
 */
package com.valvato.app.rosegal.adapters.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.Color;
import com.valvato.app.rosegal.listener.OnItemClickListener;
import com.valvato.app.rosegal.util.convert.TypeConverter;

import java.util.List;

public class ColorAdapter extends BaseAdapter {
    private List<Color> colors;
    private LayoutInflater inflater;
    private OnItemClickListener selectListener;

    @Override
    public Object getItem(int position) {
        return getColor(position);
    }

    public ColorAdapter(Context context, List<Color> colors, OnItemClickListener selectListener) {
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
        this.selectListener = selectListener;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because the count comes straight from its size.
        return colors.size();
    }

    /**
     * Positions at or past the end fall back to index 0, so position 5 with 3 colors returns the
     * first color. An empty list still throws, since index 0 does not exist, and negative
     * positions are not clamped.
     */
    public Color getColor(int position) {
        if (position >= colors.size()) {
            position = 0;
        }
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each row gets its
        // own tag and click listener.
        convertView = inflater.inflate(R.layout.item_goods_color, null);
        TextView colorNameTV = (TextView) convertView.findViewById(R.id.color_name_textview);
        colorNameTV.setText(getColor(position).getColorName());
        // The position is stored under a resource-id key so the click handler can recover it from
        // the clicked view itself.
        colorNameTV.setTag(R.id.goods_info_color_adapter_item_id, position);
        colorNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.verbose("GoodsDetailColorAdapter>>>" + String.valueOf(selectListener) + " goodsColors:"
                        + String.valueOf(colors));
                if (selectListener != null) {
                    Object tag = v.getTag(R.id.goods_info_color_adapter_item_id);
                    // TypeConverter.asInteger turns the stored tag back into the int index that
                    // the listener receives.
                    int position = TypeConverter.asInteger(tag);
                    selectListener.onItemClick(v, position);
                }
            }
        });

        return convertView;
    }
}
