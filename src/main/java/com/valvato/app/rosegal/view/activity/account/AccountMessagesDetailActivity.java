/*
 * Shows one account message from the intent extras that AccountMessagesActivity puts in: title,
 * issue time and content as text, plus a picture loaded through ImageLoader, or a hidden image
 * view when none is usable. The back arrow delays the back press the same way the list screen
 * does.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;

public class AccountMessagesDetailActivity extends BaseActivity {

    private ImageView iconView;

    @Override
    protected String getPageTag() {
        return getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_message_detail;
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);
        EcommerceTracker.getInstance().trackScreenView(appContext, getResources().getString(R.string.screen_name_detail_user_message), (String) null);

        // The activity must be started with extras, or the getString calls below throw on a null
        // bundle.
        Bundle arg = getIntent().getExtras();
        TextView titleView = (TextView) findViewById(R.id.message_detail_title);
        titleView.setText(arg.getString("title"));
        TextView issum_timeView = (TextView) findViewById(R.id.message_detail_issue_time);
        issum_timeView.setText(arg.getString("issue_time"));
        TextView contentView = (TextView) findViewById(R.id.message_detail_content);
        contentView.setText(arg.getString("content"));
        iconView = (ImageView) findViewById(R.id.message_detail_icon);

        findViewById(R.id.top_bar_left_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits 200 ms when TransitionUtils.isLollipop() is true, and 0 otherwise.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AccountMessagesDetailActivity.this.onBackPressed();
                    }
                }, TransitionUtils.isLollipop() ? 200 : 0);
            }
        });

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        String iconUrl = arg.getString("picture");
        // The picture counts as absent when it is null, empty, or the text "null", which
        // org.json's optString returns for a JSON null. In that case the image view is removed
        // from the layout instead of being left blank.
        if (iconUrl == null || iconUrl.equals("") || iconUrl.equals("null")) {
            iconView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(iconUrl, iconView, options);
        }
    }
}
