/*
 * List adapter for the ranked popular search keywords: each row shows its 1-based rank and the
 * trimmed keyword, with the first three ranks in a bold accent color. Tapping a row passes the
 * keyword to the OnQueryChangeListener set by the caller. Rows are recycled through a holder kept
 * in the view tag.
 */
package com.valvato.app.rosegal.adapters.home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.PopularSearchesBean;
import com.valvato.app.rosegal.listener.OnQueryChangeListener;

import java.util.List;

public class PopularSearchesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Overwritten on every getView call and used only within that call.
     */
    private PopularSearchViewHolder holder;
    private OnQueryChangeListener listener;
    private List<PopularSearchesBean> searches;

    public PopularSearchesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setListener(OnQueryChangeListener listener) {
        this.listener = listener;
    }

    public void setSearches(List<PopularSearchesBean> searches) {
        // A null list is ignored and the previous list stays shown.
        if (searches != null) {
            this.searches = searches;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return searches != null ? searches.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getSearchAt(position);
    }

    public PopularSearchesBean getSearchAt(int position) {
        // Returns null when no list is set; an index out of range throws from List.get.
        return searches != null ? searches.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycles rows: a new view gets a holder in its tag, and a reused view gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popwindow_search_hot_item, null);
            holder = new PopularSearchViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PopularSearchViewHolder) convertView.getTag();
        }
        final PopularSearchesBean search = getSearchAt(position);
        if (search != null) {
            // Rank is 1-based: position 0 shows "1.".
            holder.countView.setText((position + 1) + ".");
            // The keyword is trimmed for display, but the listener receives the untrimmed value.
            holder.keywordView.setText(search.getKeyword().trim());
            holder.keywordView.setTextColor(context.getResources().getColor(R.color.popular_search_hot_keyword_text_color));
            // Positions 0 to 2 get the highlight color and bold; the else branch resets both,
            // because a recycled view may still carry them.
            if (position < 3) {
                holder.countView.setTextColor(context.getResources().getColor(R.color.popular_search_hot_number_text_color));
                holder.countView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.countView.setTextColor(context.getResources().getColor(R.color.popular_search_hot_number_text_color_normal));
                holder.countView.setTypeface(Typeface.DEFAULT);
            }
        }
        // Set again on every bind so a recycled row reports its current keyword; the listener
        // field is read at click time.
        holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onQueryChanged(search.getKeyword());
                }
            }
        });
        return convertView;
    }

    public class PopularSearchViewHolder {
        public final MaterialRippleLayout rippleLayout;
        public final TextView keywordView;
        public final TextView countView;
        public final View itemView;

        public PopularSearchViewHolder(View itemView) {
            rippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.popup_key_word_layout);
            countView = (TextView) itemView.findViewById(R.id.home_popup_count);
            keywordView = (TextView) itemView.findViewById(R.id.popup_key_word);
            this.itemView = itemView;
        }
    }
}
