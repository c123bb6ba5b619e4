/*
 * Lists review size entries as single lines of text in the platform's one-line list item layout,
 * showing each entry's text. The count is one less than the list size.
 */
package com.valvato.app.rosegal.adapters.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valvato.app.rosegal.bean.product.ReviewSizeBean;

public class ReviewSizeAdapter extends BaseItemAdapter<ReviewSizeBean>{

    public ReviewSizeAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource(int viewType) {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public BaseItemAdapter<ReviewSizeBean>.ViewHolder createViewHolder(View itemView, int itemViewType) {
        return new SizeViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(BaseItemAdapter<ReviewSizeBean>.ViewHolder viewHolder, int itemViewType, final int position) {
        SizeViewHolder sizeViewHolder = (SizeViewHolder) viewHolder;

        // Positions handed in by the list stay below getCount, so the entry at the last index is
        // never bound.
        ReviewSizeBean item = getItem(position);
        sizeViewHolder.titleText.setText(item.getText());
    }

    // the last entry is not shown
    @Override
    public int getCount() {
        // With four entries the count is 3, and positions 0 to 2 are shown.
        return items != null ? items.size() - 1 : 0;
    }

    class SizeViewHolder extends BaseItemAdapter<ReviewSizeBean>.ViewHolder {
        public TextView titleText;

        public SizeViewHolder(View itemView) {
            super(itemView);
            // text1 is the id of the single TextView in the platform's simple_list_item_1 layout.
            titleText = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
