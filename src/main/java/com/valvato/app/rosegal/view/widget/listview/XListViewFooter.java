/*
 * Builds the load-more footer in code: a small spinner and a hint label centred in a row with 10dp
 * padding, switched between an idle and a loading look by setState.
 */
package com.valvato.app.rosegal.view.widget.listview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer of XListView: a spinner shown while loading and a hint text.
 */
public class XListViewFooter extends LinearLayout {
    /**
     * The two states XListView sets; setState only compares against STATE_LOADING.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 2;

    private final ProgressBar progressBar;
    private final TextView hintView;

    public XListViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10dp in pixels, truncated: 15px at density 1.5.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        hintView = new TextView(context);
        hintView.setPadding(padding, 0, padding, 0);
        addView(progressBar);
        addView(hintView);
        // Starts idle, so the spinner stays hidden until a load begins.
        setState(STATE_NORMAL);
    }

    // Any state other than STATE_LOADING shows the idle footer.
    public void setState(int state) {
        boolean loading = state == STATE_LOADING;
        // GONE rather than INVISIBLE lets the idle hint centre on its own.
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        hintView.setText(loading ? "Loading..." : "Load more");
    }

    /**
     * Only the hint's visibility changes; setState still sets its text.
     */
    public void setHintViewVisibility(int visibility) {
        hintView.setVisibility(visibility);
    }
}
