/*
 * Cursor-backed list of past search keywords, read from the "search_key_word" column.
 * CursorAdapter calls newView only for new rows and bindView for each row shown, and the holder in
 * the view tag links the two. Tapping a row passes its keyword to the OnQueryChangeListener.
 */
package com.valvato.app.rosegal.adapters.home;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.listener.OnQueryChangeListener;

public class SearchHistoryAdapter extends CursorAdapter {
    private OnQueryChangeListener listener;
    private LayoutInflater inflater;
    private SearchHistoryViewHolder holder;

    public SearchHistoryAdapter(Context context, Cursor c, int flags) {
        // Cursor and flags go straight to CursorAdapter, which controls requery and
        // content-observer behavior.
        super(context, c, flags);
        initInflater(context);
    }

    public void setListener(OnQueryChangeListener listener) {
        this.listener = listener;
    }

    private void initInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated against the parent without attaching, so the layout params come from the row
        // layout.
        View view = inflater.inflate(R.layout.popwindow_search_item, parent, false);
        holder = new SearchHistoryViewHolder(view);
        // The holder is stored in the tag so bindView can get it back on reuse.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        holder = (SearchHistoryViewHolder) view.getTag();
        // The column index is looked up by name on every bind.
        int keywordIndex = cursor.getColumnIndex("search_key_word");
        final String keyword = cursor.getString(keywordIndex);
        holder.keywordView.setText(keyword);
        // A new listener is set on each bind and captures this row's keyword, so recycled rows do
        // not report an old value.
        holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onQueryChanged(keyword);
                }
            }
        });
    }

    public class SearchHistoryViewHolder {
        public final MaterialRippleLayout rippleLayout;
        public final TextView keywordView;
        public final View itemView;

        public SearchHistoryViewHolder(View itemView) {
            rippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.popup_key_word_layout);
            keywordView = (TextView) itemView.findViewById(R.id.popup_key_word);
            this.itemView = itemView;
        }
    }
}
