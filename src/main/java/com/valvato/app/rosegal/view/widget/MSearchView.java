/*
 * Wraps SearchView with two listener types of its own: query callbacks are adapted onto
 * SearchView's OnQueryTextListener, and the touch listener is consulted from onInterceptTouchEvent
 * before the default handling.
 */
package com.valvato.app.rosegal.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;

/**
 * Search box shown expanded. A touch listener set on it sees every touch first; a touch it
 * handles does not reach the input field.
 */
public class MSearchView extends SearchView {
    private SearchViewTouchListener touchListener;

    public interface QueryTextListener {
        boolean onSubmit(String query);

        boolean onChange(String text);
    }

    public interface SearchViewTouchListener {
        boolean onTouch(View v, MotionEvent event);
    }

    public MSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the field expanded instead of collapsing it to an icon.
        setIconifiedByDefault(false);
    }

    public void setOnQueryTextListener(final QueryTextListener listener) {
        // A null listener clears SearchView's listener; otherwise each callback's boolean is
        // returned unchanged.
        super.setOnQueryTextListener(listener == null ? null : new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onChange(newText);
            }
        });
    }

    public void setOnSearchViewTouchListener(SearchViewTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The default handling runs only when no listener is set or the listener returns false;
        // returning true intercepts the gesture away from the children.
        return (touchListener != null && touchListener.onTouch(this, ev)) || super.onInterceptTouchEvent(ev);
    }
}
