/*
 * List adapter for search suggestions: each keyword that contains the user's current input shows
 * that part larger, colored and bold. setKeywords stores the input with the list, and getView uses
 * both to build the highlight span. A tap on a non-blank keyword passes it to the
 * OnQueryChangeListener. Rows are recycled through a holder kept in the view tag.
 */
package com.valvato.app.rosegal.adapters.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.listener.OnQueryChangeListener;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestAdapter extends BaseAdapter {
    private List<String> keywords;
    private Context context;
    private LayoutInflater inflater;
    private SearchSuggestViewHolder holder;
    private OnQueryChangeListener listener;
    private String userInput;
    /**
     * 45 dp turned into pixels once and used as every row's left padding.
     */
    private int tipPadding;

    public SearchSuggestAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        tipPadding = AppUtil.dpToPx(context, 45.0F);
    }

    public void setListener(OnQueryChangeListener listener) {
        this.listener = listener;
    }

    public void setKeywords(String userInput, ArrayList<String> keywords) {
        // A null list is ignored, and the stored input is left unchanged as well.
        if (keywords != null) {
            this.userInput = userInput;
            this.keywords = keywords;
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the stored list in place; if it is the list given to setKeywords, the caller's list
     * is cleared too.
     */
    public void clearKeywords() {
        this.userInput = "";
        if (this.keywords != null) {
            this.keywords.clear();
        } else {
            this.keywords = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keywords != null ? keywords.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getKeyword(position);
    }

    public String getKeyword(int position) {
        // Returns null when no list is set; an index out of range throws from List.get.
        return keywords != null ? keywords.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popwindow_search_item, null);
            holder = new SearchSuggestViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchSuggestViewHolder) convertView.getTag();
        }
        final String keyword = getKeyword(position);
        // Only the first occurrence is styled: keyword "red dress" with input "dress" gives
        // startIdx 4 and endIdx 9.
        if (!StringUtils.isBlank(keyword) && keyword.contains(userInput)) {
            com.c.log.Logger.verbose("userInputKeywords:" + userInput);
            int startIdx = keyword.indexOf(userInput);
            int endIdx = startIdx + userInput.length();
            SpannableString spannableString = new SpannableString(keyword);
            //设置字体大小 true表示前面的字体大小单位为dip
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.search_input_tips_text_color)), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The background is set fully transparent on highlighted rows.
            holder.keywordView.setBackgroundColor(Color.parseColor("#00000000"));
            holder.keywordView.setText(spannableString);
        } else {
            // Rows without the input, such as one that differs in case, are shown plain.
            holder.keywordView.setText(keyword);
        }
        // Typeface and padding are set on every bind, so recycled rows look the same.
        holder.keywordView.setTypeface(Typeface.DEFAULT);
        //设置Padding
        holder.keywordView.setPadding(tipPadding, 0, 0, 0);
        // Blank keywords get no click listener; others report the keyword, with the listener field
        // read at click time.
        holder.rippleLayout.setOnClickListener(StringUtils.isBlank(keyword) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onQueryChanged(keyword);
                }
            }
        });
        return convertView;
    }

    public class SearchSuggestViewHolder {
        public final MaterialRippleLayout rippleLayout;
        public final TextView keywordView;
        public final View itemView;

        public SearchSuggestViewHolder(View itemView) {
            rippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.popup_key_word_layout);
            keywordView = (TextView) itemView.findViewById(R.id.popup_key_word);
            this.itemView = itemView;
        }
    }
}
