/*
 * Shows each key/value pair of a string map as a two-text row, recycling rows through a holder
 * kept in the row's tag. The entry set is copied into a list at construction. Keys added to the
 * map later do not appear, and row order follows the map's iteration order.
 */
package com.valvato.app.rosegal.adapters.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.app.rosegal.R;

import java.util.ArrayList;
import java.util.Map;

public class GoodsInfoAdapter extends BaseAdapter {

	private final ArrayList entries = new ArrayList();

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	public GoodsInfoAdapter(Map<String, String> info) {
		entries.addAll(info.entrySet());
	}
	@Override
	public int getCount() {
		return entries.size();
	}
	
	public Map.Entry<String, String> getEntry(int position){
		// Unchecked cast from the raw list; it holds only the map entries added in the
		// constructor.
		return (Map.Entry<String , String>) entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		GoodsInfoViewHolder holder;
		// A null row means nothing to recycle, so a row is inflated and a new holder attached.
		// Otherwise the holder stored in the tag is reused.
		if(v == null){
			holder = new GoodsInfoViewHolder();
			v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_goods_detail, null);
			holder.keyText = (TextView)v.findViewById(R.id.goods_info_item_key);
			holder.valueText = (TextView)v.findViewById(R.id.goods_info_item_value);
			v.setTag(holder);
		}else{
			holder = (GoodsInfoViewHolder)v.getTag();
		}
		
		Map.Entry<String, String> entry = getEntry(position);
		holder.keyText.setText(entry.getKey());
		holder.valueText.setText(entry.getValue());
		return v;
	}
	
	
	class GoodsInfoViewHolder{
		TextView keyText;
		TextView valueText;
	}
}
