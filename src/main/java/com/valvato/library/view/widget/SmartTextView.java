package com.valvato.library.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.library.BaseApplication;
import com.valvato.library.R;

/**
 * 功能描述：内容丰富的TextView
 */
public final class SmartTextView extends TextView {

    public SmartTextView() {
        // Without a Context argument, the context from BaseApplication.getAppContext() is used, so theme
        // attributes resolve against it.
        this(BaseApplication.getAppContext());
    }

    public SmartTextView(@NonNull Context context) {
        this(context, null);
    }

    public SmartTextView(@NonNull Context context, AttributeSet attrs) {
        // textViewStyle makes the theme's default TextView style apply, as it does for a plain
        // TextView.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * 应用于：在Layout XML中inflate
     *
     * @param context      The general purpose of a Context is to allow an Android component
     * @param attrs        An AttributeSet is a highly optimized collection of attributes supplied as XML attributes
     * @param defStyleAttr 作用见{@link #init(Context, AttributeSet, int)}方法
     */
    public SmartTextView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * initView
     *
     * @param context      用于获取主题
     * @param attrs        从XML中获取的
     * @param defStyleAttr defStyle<br/>
     *                     默认值：android.R.attr.textViewStyle
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        Logger.verbose(this.getClass().getSimpleName(), "initView...");
        // XML attributes override the theme style named by defStyleAttr. With defStyleRes 0 there
        // is no fallback style resource.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SmartTextView, defStyleAttr, 0);
        int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            ta.getIndex(i);
        }
    }
}
