/*
 * Collects a feedback type, a message and an email and hands them, with the signed-in user's
 * nickname and sex, to UserBusiness.submitFeedback, keeping a loading indicator up until a reply
 * or error arrives. initData creates the UserPresenter and registers a receiver for a
 * network-error broadcast that only hides that indicator, and onDetach unregisters it. initViews
 * wires the top bar, a type picker backed by the feedbacks_titles array and the email field
 * prefilled from the presenter. A reply of "1" toasts success and pops the back stack, and "0"
 * toasts failure.
 */
package com.valvato.app.rosegal.view.fragments.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.account.UserBean;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;

public class FeedbackFragment extends BaseFragment implements OnClickListener, OnTouchListener {
    EditText feedbackContentEdit;
    TextView feedbackTypeButton;
    String[]  feedbackTitles;
    /**
     * Zero-based row of the chosen title in feedbacks_titles; it starts at 0 to match the first
     * title set as the label in initViews.
     */
    int feedbackTypeIndex = 0;
    EditText emailEdit;
    Button submitButton;
    UserPresenter userManager ;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedbacks;
    }
    @Override
    public void initData() {
        super.initData();
        userManager = new UserPresenter();
        EcommerceTracker.getInstance().trackScreenView(context, getResources().getString(R.string.screen_name_feed_back),null);
        // The receiver registered here must be paired with the unregister call in onDetach, or it
        // would stay registered after the fragment is detached.
        BroadcastSender.getInstance().resetFilter().addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR").registerReceiver(context, networkErrorReceiver);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        initViews(view);
    }
    /**
     * Only clears the loading indicator, so a submit whose request failed at the network level
     * does not leave it showing; any other action is ignored.
     */
    BroadcastReceiver networkErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                hideLoading();
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Both text fields lose the soft keyboard when the fragment stops, so it does not stay
        // open over the next screen.
        hideInputs();
    }

    private void hideInputs(){
        AppUtil.hideKeyboard(this.context, feedbackContentEdit);
        AppUtil.hideKeyboard(this.context, emailEdit);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastSender.getInstance().unregisterReceiver(context,networkErrorReceiver);
    }

    private void initViews(View view) {
        // The cached titles only supply the initial label; the picker dialog below reads the same
        // array again by resource id.
        feedbackTitles = getResources().getStringArray(R.array.feedbacks_titles);
        view.findViewById(R.id.top_bar_left_layout).setOnClickListener(this);
        view.findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);
        TextView moduleTv = (TextView) view.findViewById(R.id.top_bar_module_name_text_view);
        moduleTv.setText(R.string.feedback);
        LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.top_bar_right_layout);
        rightLayout.setVisibility(View.INVISIBLE);
        feedbackContentEdit = (EditText) view.findViewById(R.id.feedbacks_content_edittext);
        feedbackTypeButton = (TextView) view.findViewById(R.id.feedback_arrow_button);
        feedbackTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker stays marked selected while its dialog is open; only picking an item
                // clears it, because the cancel button has no listener.
                feedbackTypeButton.setSelected(true);
                new AlertDialog.Builder(context).setTitle(R.string.prompt_feed_backs_title).setItems(R.array.feedbacks_titles, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String title = getResources().getStringArray(R.array.feedbacks_titles)[which];
                        feedbackTypeButton.setSelected(false);
                        // which is the zero-based row tapped, so picking the third title stores 2,
                        // later sent as type "3".
                        feedbackTypeIndex = which;
                        feedbackTypeButton.setText(title);
                    }
                }).setNegativeButton(R.string.text_cancel, null).create().show();
            }
        });
        feedbackTypeButton.setText(feedbackTitles[0]);
        emailEdit = (EditText) view.findViewById(R.id.feedbacks_email_edittext);
        // userManager is assigned in initData, so that must run before the views are built.
        emailEdit.setText(userManager.getUserEmail());
        submitButton = (Button) view.findViewById(R.id.feedbacks_submit_button);
        submitButton.setOnClickListener(this);
    }

    /**
     * Returns true for every event, so any touch delivered here counts as consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both back controls finish the hosting activity rather than popping this fragment; the
        // submit button runs submitFeedback.
        switch (v.getId()) {
            case R.id.top_bar_left_layout:
            case R.id.top_bar_left_image_view:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.feedbacks_submit_button:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    private void submitFeedback() {
        // The server type code is one-based: index 0 becomes "1" and index 4 becomes "5".
        String mFeedbacksType = (feedbackTypeIndex + 1) + "";
        UserBean user = userManager.getUser();
        String email = emailEdit.getText().toString().trim();
        String content = feedbackContentEdit.getText().toString().trim();
        String name = user.getNickName();
        int gender = user.getSex();
        Logger.verbose("mFeedbacksType:" + mFeedbacksType
                + ",name:" + name
                + ",gender:" + gender
                + ",content:" + content
                + ",email:" + email);
        // Content was trimmed above, so a message of only spaces stops here with a hint toast and
        // no request.
        if ("".equals(content)) {
            toastMessenger.show(R.string.tips_please_enter_your_contents, Toast.LENGTH_SHORT);
            return;
        }
        // With no connection the method returns without a message, before any loading indicator is
        // shown.
        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }

        try {
            // Loading is shown before the call so the response callbacks and the catch below can
            // each hide it.
            showLoading();
            UserBusiness.getInstance().submitFeedback(email, mFeedbacksType, content, name, gender, "",new ParsedResponseCallback<String>() {
                @Override
                public void dispatchResponse(String requestTag, String requestUrl, int responseId, String response) {
                    // Hidden before the reply is checked, so the indicator clears whatever the
                    // body is.
                    hideLoading();
                    try {
                        // Only "1" and "0" produce a toast; any other body just ends the loading
                        // state.
                        if ("1".equals(response)) {
                            toastMessenger.show(R.string.tips_submit_success, Toast.LENGTH_LONG);
                            // The back stack is popped only while isRegistered is true and a
                            // FragmentManager is still attached, since the reply may arrive after
                            // the fragment has left.
                            if(isRegistered && getFragmentManager() != null) {
                                getFragmentManager().popBackStack();
                            }
                        } else if("0".equals(response)){
                            toastMessenger.show(R.string.tips_submit_failed, Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParsedError(String requestTag, String requestUrl, int responseId, String response, String error) {
                    // A parse or request error only hides the loading indicator; the user sees no
                    // message.
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or enqueuing the request also clears the indicator shown at
            // the top of the try.
            hideLoading();
        }
    }

    @Override
    public boolean isAutoLoad() {
        return false;
    }
}
