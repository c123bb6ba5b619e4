/*
 * Lists product sizes with the same row layout and click wiring as the color list. Each call
 * inflates a fresh row, shows the size name, tags the text view with its position, and reports
 * clicks to the optional listener with that position. Unlike the color list, positions are not
 * clamped, so an out-of-range position throws from the list.
 */
package com.valvato.app.rosegal.adapters.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.Size;
import com.valvato.app.rosegal.listener.OnItemClickListener;
import com.valvato.app.rosegal.util.convert.TypeConverter;

import java.util.List;

public class SizeAdapter extends BaseAdapter {
    private Context context;
    private OnItemClickListener selectListener;
    private List<Size> sizes;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getSize(position);
    }

    public SizeAdapter(Context context, List<Size> sizes, OnItemClickListener selectListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sizes = sizes;
        this.selectListener = selectListener;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because the count comes straight from its size.
        return sizes.size();
    }

    public Size getSize(int position) {
        return sizes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the color row layout and its text view id, and always replaces convertView with a
        // newly inflated row.
        convertView = inflater.inflate(R.layout.item_goods_color, null);
        TextView colorNameTV = (TextView) convertView.findViewById(R.id.color_name_textview);
        colorNameTV.setText(getSize(position).getSizeName());
        colorNameTV.setTag(R.id.goods_info_color_adapter_item_id, position);
        colorNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    // The position is read from the clicked view's tag and converted to int by
                    // TypeConverter before it reaches the listener.
                    Object tag = v.getTag(R.id.goods_info_color_adapter_item_id);
                    int position = TypeConverter.asInteger(tag);
                    selectListener.onItemClick(v, position);
                }
            }
        });

        return convertView;
    }
}
