// Stand-in for the Facebook SDK's LoginButton: a click answers on the main thread as a user without an account who cancels, unless a test signed one in.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.List;

public class LoginButton extends Button {
    private static JSONObject testAccount;

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Test hook: the account (its /me fields) that the next login returns; null for none. */
    public static void signInForTest(JSONObject me) {
        testAccount = me;
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        // This replaces any click listener set earlier, and callbackManager goes unused; the SDK's
        // button keeps its own click handling and reports through the manager.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final JSONObject me = testAccount;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (me == null) {
                            callback.onCancel();
                        } else {
                            callback.onSuccess(new LoginResult(new AccessToken(me)));
                        }
                    }
                });
            }
        });
    }
}
