package com.valvato.app.rosegal.view.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.facebook.login.widget.LoginButton;
import com.valvato.app.rosegal.R;

public class FacebookLoginButton extends LoginButton {
    public FacebookLoginButton(Context context) {
        this(context, null);
    }

    public FacebookLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FacebookLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs after super, so a color set here replaces the one LoginButton set. Recycling in
        // finally returns the TypedArray even if setTextColor throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FacebookLoginButton, 0, defStyleAttr);
        try {
            ColorStateList textColors = typedArray.getColorStateList(0);
            if (textColors != null) {
                setTextColor(textColors);
            }
        } finally {
            typedArray.recycle();
        }
    }
}
