/*
 * Runs the change-password form. bindViews wires the top bar and the three password fields, and
 * the Done controls schedule submitPasswordChange. That method trims the inputs, checks them with
 * validatePasswords, and sends them with the stored token and email through UserBusiness when a
 * network is connected. A result of "1" finishes the host activity, opens LoginActivity and
 * broadcasts a logout, while "0" or a parse error shows a failure toast. initData registers a
 * network-error receiver that hides the loading indicator, and onDetach unregisters it.
 */
package com.valvato.app.rosegal.view.fragments.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;

/**
 * Modify user password interface
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    EditText existingPasswordEdit;
    EditText newPasswordEdit;
    EditText reenterPasswordEdit;

    /**
     * Created in initData. It supplies the token and email sent with the change request.
     */
    UserPresenter accountInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host activity as context, which the keyboard, dp-conversion and intent calls
        // below use.
        this.context = activity;
    }

    @Override
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_change_password;
    }

    @Override
    public void initData() {
        super.initData();

        accountInfo = new UserPresenter();

        EcommerceTracker.getInstance().trackScreenView(context,
                getResources().getString(R.string.screen_name_change_password), null);
        BroadcastSender.getInstance().resetFilter().addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR").registerReceiver(context, networkErrorReceiver);
    }


    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        bindViews(view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen only hides the soft keyboard from each of the three fields.
        clearInputFields();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset before unregistering the network-error receiver added in initData.
        isRegistered = false;
        BroadcastSender.getInstance().unregisterReceiver(context, networkErrorReceiver);
    }

    private void clearInputFields() {
        AppUtil.hideKeyboard(context, existingPasswordEdit);
        AppUtil.hideKeyboard(context, newPasswordEdit);
        AppUtil.hideKeyboard(context, reenterPasswordEdit);
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.top_bar_left_layout).setOnClickListener(this);
        rootView.findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);

        TextView topTitleText = (TextView) rootView.findViewById(R.id.top_bar_module_name_text_view);
        topTitleText.setText(R.string.change_password);
        topTitleText.setWidth(AppUtil.dpToPx(context, 150.0F));

        LinearLayout topBarRightLayout = (LinearLayout) rootView.findViewById(R.id.top_bar_right_layout);
        // The right layout and its button both lead to the same submit path in onClick.
        topBarRightLayout.setOnClickListener(this);

        Button topBarRightButton = (Button) rootView.findViewById(R.id.top_bar_right_button);
        topBarRightButton.setText(R.string.text_done);
        topBarRightButton.setOnClickListener(this);

        existingPasswordEdit = (EditText) rootView.findViewById(R.id.existing_password_edittext);
        newPasswordEdit = (EditText) rootView.findViewById(R.id.new_password_edittext);
        reenterPasswordEdit = (EditText) rootView.findViewById(R.id.reenter_password_edittext);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_left_layout:
            case R.id.top_bar_left_image_view:
                if (null != getActivity()) {
                    getActivity().finish();
                }
                break;

            case R.id.top_bar_right_layout:
            case R.id.top_bar_right_button:
                // submitPasswordChange runs after 200 ms when TransitionUtils.isLollipop is true,
                // and with no delay otherwise. The new Handler is created on the click thread and
                // posts back to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitPasswordChange();
                    }
                }, (TransitionUtils.isLollipop() ? 200 : 0));
                break;

            default:
                break;
        }
    }

    private void submitPasswordChange() {
        // The token and email come from the stored user data. Inputs are trimmed, so " abcdef "
        // passes the six-character rule as "abcdef".
        String user_key = accountInfo.getToken();
        String username = accountInfo.getUserEmail();

        String existingPassword = existingPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();
        String reenterPassword = reenterPasswordEdit.getText().toString().trim();

        boolean result = validatePasswords(username, existingPassword, newPassword, reenterPassword);
        // If validation fails, a toast has already explained why. If the network is down, nothing
        // is sent and no message is shown here.
        if (result && NetworkUtil.isNetworkConnected(context)) {
            showLoading();
            try {
                UserBusiness.getInstance().changePassword(user_key, username, existingPassword, newPassword, reenterPassword,
                        new ParsedResponseCallback<String>() {
                            @Override
                            public void dispatchResponse(String url, String requestTag, int statusCode, String result) {
                                hideLoading();

                                // Only the exact strings "1" and "0" are handled. Any other body
                                // just hides the indicator.
                                if ("1".equals(result)) {
                                    toastMessenger.show(R.string.tips_password_modified_successfully);
                                    // On success, the host activity is finished, LoginActivity is
                                    // started with FLAG_ACTIVITY_CLEAR_TOP, and a logout broadcast
                                    // is sent through BroadcastSender.
                                    if (null != getActivity()) {
                                        getActivity().finish();
                                    }
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(intent, 0);
                                    BroadcastSender.getInstance().sendLogOut(context);

                                } else if ("0".equals(result)) {
                                    toastMessenger.show(R.string.tips_failed_change_password);
                                }
                            }

                            @Override
                            public void onParsedError(String url, String requestTag, int statusCode,
                                                      String jsonData, String errorMessage) {
                                hideLoading();
                                toastMessenger.show(R.string.tips_failed_change_password);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast and focusing
     * that field. The order is: empty existing password, new password under 6 characters, new
     * equal to existing, re-entry under 6, then mismatch. For example, existing "secret1" with new
     * "secret1" fails the equality check, and new "abcdef" with re-entry "abcdeg" fails only the
     * match check.
     */
    private boolean validatePasswords(String username, String existingPassword, String newPassword, String reenterPassword) {
        boolean result = false;
        if (existingPassword == null || "".equals(existingPassword)) {
            toastMessenger.show(R.string.tips_password_can_not_be_empty, Toast.LENGTH_SHORT);
            existingPasswordEdit.requestFocus();
        } else {
            if (newPassword.length() < 6) {
                toastMessenger.show(R.string.tips_new_password_be_at_least_6_characters, Toast.LENGTH_SHORT);
                newPasswordEdit.requestFocus();
            } else if (newPassword.equals(existingPassword)){
                toastMessenger.show(R.string.tips_new_pwd_can_not_equal_old_pwd, Toast.LENGTH_SHORT);
                newPasswordEdit.requestFocus();
            } else if (reenterPassword.length() < 6) {
                toastMessenger.show(R.string.tips_reenter_pwd_be_at_least_6_characters, Toast.LENGTH_SHORT);
                reenterPasswordEdit.requestFocus();
            } else if (!newPassword.equals(reenterPassword)) {
                toastMessenger.show(R.string.tips_password_do_not_match, Toast.LENGTH_SHORT);
                reenterPasswordEdit.requestFocus();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Hides the loading indicator when the network-error broadcast registered in initData arrives,
     * which also dismisses the indicator of a pending change request.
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
}
