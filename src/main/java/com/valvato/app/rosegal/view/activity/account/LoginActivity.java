/*
 * Signs a user in by email and password, Facebook or Google, then saves the returned profile and
 * closes with RESULT_OK. Password login goes login, validateLoginInput, then signIn. Social logins
 * fill the shared fields (email, nickName, gender, password, facebookId, userId) and go through
 * registerUser, falling back to checkUserIdByEmail or checkFacebookEmail and then fetchUserInfo.
 * Every successful path ends in onLoginSuccess, which stores the user, reassigns anonymous cart
 * rows, broadcasts the login and finishes. The captcha fields loaded by loadAccessCode travel with
 * every sign-in and register request, and each showLoading must be matched by a hideLoading on
 * every callback path.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.log.Logger;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.account.AccountConstants;
import com.valvato.app.rosegal.bean.account.UserBean;
import com.valvato.app.rosegal.bean.system.SignPointBean;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.listener.OnArrayResultListener;
import com.valvato.app.rosegal.listener.OnMultiResultListener;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.CloudPushUtil;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.dialog.InputEmailDialogFragment;
import com.valvato.app.rosegal.view.widget.button.FacebookLoginButton;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.RandomUtil;
import com.valvato.library.util.SharedPreferencesUtil;
import com.valvato.library.util.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Besides the click listener, the activity is its own Google connection callback and receives
 * dialog results through onMultiResult. The mode ids it passes to
 * InputEmailDialogFragment.showEmailDialog (firstMode 1 for a password reset, secondMode 2 for a
 * missing Facebook email) are the cases switched on there.
 */
public class LoginActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, OnArrayResultListener, OnMultiResultListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LoginActivity";

    /**
     * Taken from the "request_code_coupon_code" extra in init and compared in onDestroy to decide
     * whether the coupon-hide broadcast is sent.
     */
    private String couponCode = null;

    // Facebook SDK 相关
    CallbackManager callbackManager;
    private FacebookLoginButton facebookLoginButton;
    private List<String> permissions = new ArrayList<String>();
    /**
     * Set from the Graph "id" field; checkFacebookEmail and the mode-2 branch of onMultiResult
     * both send it to the server.
     */
    private String facebookId;

    private EditText emailEditText;
    private EditText passwordEditText;

    //google
    private GoogleApiClient googleApiClient;
    /**
     * Holds the last failed connection so resolveSignInError can start its resolution intent.
     */
    private ConnectionResult connectionResult;

    //用户相关
    private String email;
    private String firstName;
    private String lastName;
    private String nickName;
    /**
     * Uses 0 for other or unknown, 1 for male and 2 for female in both social flows.
     * saveUserInformation always writes it into the saved user, so a password login saves whatever
     * value is left here, 0 by default.
     */
    private int gender;
    private String userId;
    /**
     * For social logins this is a fresh RandomUtil password, sent as both the password and its
     * confirmation to the register call.
     */
    private String password;

    /**
     * verifyId, imageCode and the two flags start empty or 0 and are sent as-is until
     * loadAccessCode gets a reply. isOpenLogin and isOpenRegister are compared with 1 to decide
     * whether a refresh is scheduled.
     */
    private String verifyId = "";
    private String imageCode = "";
    private int isOpenLogin = 0;
    private int isOpenRegister = 0;
    /**
     * Captcha lifetime in seconds; loadAccessCode multiplies it by 1000 to schedule the next
     * fetch.
     */
    private int expireCode = 0;

    /**
     * Prefills the email field, supplies the logged-in user id for the cart update, and persists
     * the user in saveUserInformation.
     */
    private UserPresenter userStore;

    /**
     * firstMode and secondMode are final fields, so they can only be assigned here; their values
     * must stay equal to the case labels in onMultiResult.
     */
    public LoginActivity() {
        firstMode = 1;
        secondMode = 2;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The client is disconnected whenever the screen stops, so a Google login always starts again
     * from a connect() on the button or after a permission grant.
     */
    @Override
    protected void onStop() {
        if (googleApiClient != null) {
            Logger.verbose(TAG, "Activity onStop, disconnecting GoogleApiClient");
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; leaving it out would keep the receiver
        // registered on the application context after this activity is gone.
        BroadcastSender.getInstance().unregisterReceiver(appContext, networkErrorReceiver);
        try {
            // The coupon-hide broadcast is sent only when the user ended up logged in and the
            // screen was opened with that exact coupon extra; any exception here is caught so the
            // handler cleanup below still runs.
            if (isLoggedIn() && "444".equals(couponCode)) {
                BroadcastSender.getInstance().sendHideCouponLayout(appContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops the pending captcha refresh posted by loadAccessCode, which would otherwise keep
        // firing network requests after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected String getPageTag() {
        return getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);
        userStore = new UserPresenter();
        //设置"权限"
        permissions.add("email");
        // 初始化SNS Api 相关
        Intent intent = getIntent();
        callbackManager = CallbackManager.Factory.create();
        couponCode = intent.getStringExtra("request_code_coupon_code");
        Logger.verbose(TAG, "request_code_coupon_code-->" + couponCode);
        facebookLoginButton = (FacebookLoginButton) findViewById(R.id.login_by_facebook_button);
        // These read permissions are requested by the button; "email" is what lets onCompleted
        // find an email address.
        facebookLoginButton.setReadPermissions(Arrays.asList("email", "user_photos", "public_profile"));
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.verbose(TAG, "Facebook登录成功，并获取到新的AccessToken");
                // The spinner starts here rather than on the button tap, so onCancel and onError
                // have nothing to hide. Every branch after the Graph call must hide it or hand it
                // to a later request.
                showLoading();
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // A Graph error ends the flow with the spinner hidden and no app
                                // login attempted.
                                if (response.getError() != null) {
                                    Logger.verbose(TAG, "Facebook Login Error");
                                    hideLoading();
                                } else {
                                    Logger.verbose(TAG, "Facebook Login Success,json-->" + object);
                                    Logger.verbose(TAG, "Facebook Login Success,response-->" + response);
                                    try {
                                        // optString gives "" for a missing key and "null" for a
                                        // JSON null value, which is why the email test below
                                        // rejects null, "" and "null".
                                        email = object.optString("email");
                                        facebookId = object.optString("id");
                                        nickName = object.optString("name");
                                        firstName = object.optString("first_name");
                                        lastName = object.optString("last_name");
                                        String genderString = object.optString("gender");
                                        // The match ignores case, so "Female" gives 2, "MALE"
                                        // gives 1 and anything else, including a missing field,
                                        // gives 0.
                                        if ("female".equalsIgnoreCase(genderString)) {
                                            gender = 2;
                                        } else if ("male".equalsIgnoreCase(genderString)) {
                                            gender = 1;
                                        } else {
                                            gender = 0;
                                        }
                                        // Facebook registrations pass loginType "1" here and
                                        // Google ones pass "2" in onConnected.
                                        password = RandomUtil.randomPassword();
                                        // 注销Facebook SDK
                                        logOutFacebook();

                                        // 如果通过Facebook返回的email不为空且有效
                                        if (email != null && !email.equals("") && !email.equals("null")) {

                                            // 校验通过。使用facebook返回的邮箱进行注册操作
                                            try {
                                                Logger.verbose(TAG, "此facebook账号获取邮箱成功");
                                                // registerUser also covers an existing account: a
                                                // returnCode of "2" makes it look the user up by
                                                // email instead, so this one call serves sign-up and
                                                // sign-in.
                                                registerUser(email, password, password, nickName, gender, "1");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            // 使用返回的id，查询该id是否与服务器绑定
                                            Logger.verbose(TAG, "此facebook账号获取不了邮箱，使用facebook返回的id查询服务器接口");
                                            // With no usable email, the server is asked whether
                                            // this facebookId is already bound to an account.
                                            checkFacebookEmail();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Each field read in onCompleted must be named in this list for the response to
                // include it.
                parameters.putString("fields", "id,name,gender,email,picture,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Logger.verbose(TAG, "facebook onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Logger.verbose(TAG, "facebook onError");
            }
        });
    }

    @Override
    public void initView(@NonNull Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        emailEditText = (EditText) findViewById(R.id.email_edittext);
        // When a stored email is prefilled, focus goes straight to the password field.
        String userEmail = userStore.getUserEmail();
        emailEditText.setText(userEmail);
        passwordEditText = (EditText) findViewById(R.id.password_edittext);

        if (emailEditText.getText().toString().length() > 0) {
            passwordEditText.requestFocus();
        }
        TextView forgotPwdLabel = (TextView) findViewById(R.id.forgot_password_textview);
        forgotPwdLabel.setOnClickListener(this);

        TextView signUpTextLabel = (TextView) findViewById(R.id.sign_up_textview);
        signUpTextLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        signUpTextLabel.getPaint().setAntiAlias(true);//抗锯齿
        signUpTextLabel.setOnClickListener(this);

        // Sign in button.
        Button buttonView = (Button) findViewById(R.id.sign_in_button);
        buttonView.setOnClickListener(this);

        //google login button
        googleApiClient = buildGoogleApiClient(false);
        Button googlePlusButton = (Button) findViewById(R.id.login_by_googleplus_button);
        googlePlusButton.setText(R.string.sign_in_with_google);
        googlePlusButton.setOnClickListener(new GoogleLoginClickListener());
        // isGooglePlayServicesAvailable returns 0 (ConnectionResult.SUCCESS) only when the
        // services are usable; in any other state the Google button is hidden.
        boolean supportGooglePlus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0;
        if (supportGooglePlus) {
            googlePlusButton.setVisibility(View.VISIBLE);
        } else {
            googlePlusButton.setVisibility(View.GONE);
        }

        // This broadcast only hides the spinner, so it releases loading states left by failed
        // requests. It is unregistered in onDestroy.
        BroadcastSender.getInstance().resetFilter().addAction(
                "com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR").registerReceiver(appContext, networkErrorReceiver);

        // 页面统计
        EcommerceTracker.getInstance().trackScreenView(this, getString(R.string.screen_name_login), null);

        //显示验证码的相关控件
        accessCodeEditText = (EditText) findViewById(R.id.input_access_code);
        refreshCodeImage = (ImageView) findViewById(R.id.code_refresh);
        accessCodeImage = (ImageView) findViewById(R.id.access_code_iv);
        accessCodeLayout = (LinearLayout) findViewById(R.id.access_code_layout);
        // The captcha row starts hidden, and loadAccessCode is called right away so the captcha
        // fields are filled before the first sign-in.
        accessCodeLayout.setVisibility(View.GONE);
        loadAccessCode();
    }

    /**
     * Google login starts here. On Android M and later, GET_ACCOUNTS must be granted first;
     * request code 123 is matched in onRequestPermissionsResult, which connects on a grant. The
     * connection then ends in onConnected or onConnectionFailed.
     */
    class GoogleLoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Logger.verbose(TAG, "开始执行google 登录操作.");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    // The spinner is shown before the permission prompt;
                    // onRequestPermissionsResult hides it if the permission is refused.
                    showLoading();
                    requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 123);
                } else {
                    googleApiClient.connect();
                    showLoading();
                }
            } else {
                googleApiClient.connect();
                showLoading();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle s) {
        super.onSaveInstanceState(s);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_down_enter, R.anim.slide_down_exit);
    }

    /**
     * Fetches the captcha settings. Without a network connection it only hides the spinner. A
     * reply fills the captcha fields and, when either flag is 1 and expirecode is positive,
     * schedules another fetch. For example, expirecode 120 gives 120*1000-20000 = 100000 ms, so
     * the fetch repeats 20 s before expiry. With expirecode 15 the delay is -5000, and Handler
     * runs it at once.
     */
    public void loadAccessCode() {
        try {
            if (!NetworkUtil.isNetworkConnected(appContext)) {
                hideLoading();
            } else {
                UserBusiness.getInstance().getImageCode(new ParsedResponseCallback<String>() {
                    @Override
                    public void onParsedSuccess(String action, String url, int statusCode, String result) {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            Logger.verbose(TAG, "app_login jsonObj:" + jsonObj);

                            if (jsonObj != null) {
                                verifyId = jsonObj.optString("verifyId");
                                isOpenLogin = jsonObj.optInt("is_open_login");
                                isOpenRegister = jsonObj.optInt("is_open_register");
                                expireCode = jsonObj.optInt("expirecode");
                                imageCode = jsonObj.optString("imagecode");
                            }

                            // 验证码过期前20秒重新获取
                            if ((isOpenLogin == 1 || isOpenRegister == 1) && expireCode > 0) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadAccessCode();
                                    }
                                }, expireCode * 1000 - 20000);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block hides the spinner after every successful reply,
                            // even when parsing fails.
                            hideLoading();
                        }
                    }

                    @Override
                    public void onParsedError(String action, String url, int statusCode, String result, String errorResult) {
                        hideLoading();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Sends facebookId to the server. Status "0" means no account is bound, so the email dialog
     * opens in secondMode and the typed address returns through onMultiResult case 2. Status "1"
     * with a user_id sets userId and continues to fetchUserInfo, which ends in onLoginSuccess.
     */
    public void checkFacebookEmail() {
        try {
            UserBusiness.getInstance().checkFacebookSign(facebookId, new ParsedResponseCallback<String>() {

                @Override
                public void onParsedSuccess(String action, String url, int statusCode, String result) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj != null && jsonObj.has("status")) {
                            String status = jsonObj.getString("status");
                            if (status.equals("0")) {

                                // The spinner is hidden before the dialog opens so the user can
                                // type.
                                hideLoading();
                                // 展示输入email对话框
                                InputEmailDialogFragment.showEmailDialog(getSupportFragmentManager(), secondMode);

                            } else if (status.equals("1") && jsonObj.has("user_id")) {
                                userId = jsonObj.getString("user_id");
                                // 通过user_id获取用户信息
                                fetchUserInfo();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParsedError(String action, String url, int statusCode, String result, String errorResult) {
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both social flows. A returnCode of "1" is a new account: user_id comes from
     * returnInfo and this register response goes straight to onLoginSuccess. A returnCode of "2"
     * with returnInfo means the email already exists and the lookup continues with
     * checkUserIdByEmail. That lookup uses the email field, not userName, which is the same value
     * for both callers. Without a network connection nothing is sent and no callback runs.
     */
    private void registerUser(String userName, String password, String affirmPassword, String nickName,
                              int sex, String loginType) throws JSONException {

        if (NetworkUtil.isNetworkConnected(this)) {
            UserBusiness.getInstance().register(userName, password, affirmPassword, nickName, sex, loginType, verifyId, imageCode, isOpenRegister, 0, new ParsedResponseCallback<String>() {

                @Override
                public void onParsedSuccess(String action, String url, int statusCode, String result) {
                    Logger.verbose(TAG, "app_register succeed,result:" + result);
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        Logger.verbose(TAG, "jsonObj:" + jsonObj);
                        if (jsonObj != null && jsonObj.has("returnCode")) {
                            String returnCode = jsonObj.getString("returnCode");
                            if ("2".equals(returnCode)) {

                                // The spinner stays on in this branch because the email lookup and
                                // fetchUserInfo continue the same flow.
                                if (jsonObj.has("returnInfo")) {
                                    // 此邮箱已经注册
                                    checkUserIdByEmail(email);
                                }
                            } else if ("1".equals(returnCode)) {
                                JSONObject returnInfo = jsonObj.getJSONObject("returnInfo");
                                if (returnInfo.has("user_id")) {
                                    userId = returnInfo.getString("user_id");
                                } else {
                                    userId = "";
                                }
                                hideLoading();
                                onLoginSuccess(result);
                            } else {
                                hideLoading();
                            }
                        } else {
                            hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.verbose(TAG, "jsonObj:error");
                        hideLoading();
                    }
                }

                @Override
                public void onParsedError(String action, String url, int statusCode, String result, String errorResult) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Sends the email typed in the dialog together with the Facebook identity. Status "0" shows
     * the server's msg text. Status "1" looks up the new account by email, then fetchUserInfo,
     * then onLoginSuccess.
     */
    private void registerFacebookUser(String facebookId, final String email, String firstName, String lastName) {
        Logger.verbose(TAG, "fb登录未获取邮箱，获取用户手动输入的邮箱后注册");
        try {
            showLoading();
            UserBusiness.getInstance().saveFacebookEmail(facebookId, email, firstName, lastName, verifyId, imageCode, isOpenRegister, new ParsedResponseCallback<String>() {


                @Override
                public void onParsedSuccess(String action, String url, int statusCode, String result) {
                    try {
                        Logger.verbose(TAG, "registerFacebookUser onGetDataSucceed,result-->" + result);
                        hideLoading();
                        JSONObject resultObj = new JSONObject(result);
                        String status = resultObj.optString("status");
                        String msg = resultObj.optString("msg");
                        if ("0".equals(status)) {
                            loadingView.show(msg, 0);
                        } else if ("1".equals(status)) {
                            // 注册成功后、再通过email获取userId、再通过userId获取用户信息
                            checkUserIdByEmail(email);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParsedError(String action, String url, int statusCode, String result, String errorResult) {
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The reply's returnInfo is the user id itself, read as a string; it is stored in userId
     * before fetchUserInfo runs because that method reads the field.
     */
    private void checkUserIdByEmail(String userName) throws JSONException {
        Logger.verbose(TAG, "entering getUserIdByEmail");
        UserBusiness.getInstance().checkUsersByEmail(userName, new ParsedResponseCallback<String>() {

            @Override
            public void onParsedSuccess(String action, String url, int statusCode, String result) {
                Logger.verbose(TAG, "check_users_by_email succeed,result-->" + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    if (resultObj != null) {
                        if (resultObj.has("returnInfo")) {
                            userId = resultObj.getString("returnInfo");
                            fetchUserInfo();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onParsedError(String action, String url, int statusCode, String result, String errorResult) {
                hideLoading();
            }
        });
    }

    /**
     * Reads the userId field, so callers must set it first. The reply goes to onLoginSuccess,
     * which needs a JSON object with a "returnInfo" object inside.
     */
    private void fetchUserInfo() throws JSONException {
        UserBusiness.getInstance().getUserInfo(userId, new ParsedResponseCallback<String>() {

            @Override
            public void onParsedSuccess(String action, String url, int statusCode, String result) {
                try {
                    hideLoading();
                    onLoginSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onParsedError(String action, String url, int statusCode, String result, String errorResult) {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in_button:
                // The trimmed values are also stored in the email and password fields;
                // saveUserInformation later uses email as a fallback when the server's profile has
                // none.
                email = emailEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();

                login(email, password);
                break;

            case R.id.forgot_password_textview:
                InputEmailDialogFragment.showEmailDialog(getSupportFragmentManager(), firstMode);
                break;
            case R.id.code_refresh:
                // imageCode is cleared before the refetch, so a failed refresh sends an empty code
                // rather than the old one.
                imageCode = "";
                loadAccessCode();
                break;
            case R.id.sign_up_textview:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 is handled in onActivityResult, which takes the "sign_in_result"
                // extra from the register screen and runs it through onLoginSuccess.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_out);
                break;
        }
    }


    /**
     * Does nothing offline. A reply whose msg is "success" shows a confirmation naming the email.
     * Any other reply, or one that fails to parse, goes to onParsedError with the body as
     * errorResult, which shows that JSON's msg or the timeout text if it cannot be read.
     */
    protected void resetPassword(final String email) {
        if (NetworkUtil.isNetworkConnected(appContext)) {
            try {
                showLoading();
                UserBusiness.getInstance().resetPassword(email, new ParsedResponseCallback<String>() {

                    @Override
                    public void onParsedSuccess(String action, String url, int statusCode, String result) {
                        hideLoading();
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            String msg = jsonObj.getString("msg");
                            if ("success".equals(msg)) {
                                new AlertDialog.Builder(appContext).setTitle(getString(R.string.check_your_email)).setMessage(String.format(getString(R.string.sent_pwd_succeed), email)).setPositiveButton(getString(R.string.text_done), null).create().show();
                            } else {
                                onParsedError(action, url, statusCode, "error", result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onParsedError(action, url, statusCode, "error", result);
                        }
                    }

                    @Override
                    public void onParsedError(String action, String url, int statusCode, String result, String errorResult) {
                        String errorMsg = null;

                        try {
                            hideLoading();
                            JSONObject jsonObject = new JSONObject(errorResult);
                            errorMsg = jsonObject.getString("msg");

                            loadingView.show(errorMsg, 1);
                        } catch (Exception e) {
                            loadingView.show(getString(R.string.request_timeout_str), 1);
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The keyboard is hidden even when validation fails. signIn sends the current captcha fields.
     */
    private void login(String email, String password) {

        AppUtil.hideKeyboard(appContext, emailEditText);

        if (validateLoginInput(email, password)) {

            try {
                showLoading();
                UserBusiness.getInstance().signIn(email, password, verifyId, isOpenLogin, imageCode, new ParsedResponseCallback<String>() {


                    @Override
                    public void onParsedSuccess(String action, String url, int statusCode, String result) {
                        try {
                            hideLoading();
                            if (result != null) {
                                JSONObject resultObject = new JSONObject(result);
                                if (resultObject.has("returnCode")) {
                                    String returnCode = resultObject.getString("returnCode");

                                    // returnCode "3" clears imageCode and fetches a new captcha
                                    // before reporting the error; "2" only reports it; "1"
                                    // completes the login. Errors pass -1 as the status code.
                                    if ("3".equals(returnCode)) {
                                        imageCode = "";
                                        loadAccessCode();
                                        onParsedError(action, url, -1, "error", result);
                                    } else if ("2".equals(returnCode)) {
                                        onParsedError(action, url, -1, "error", result);
                                    } else if ("1".equals(returnCode)) {
                                        onLoginSuccess(result);
                                    }
                                }
                            } else {
                                onParsedError(action, url, -1, null, "login failed,try it again.");
                            }
                        } catch (Exception e) {
                            onParsedError(action, url, -1, null, "login failed,try it again.");
                        }
                    }

                    @Override
                    public void onParsedError(String action, String url, int statusCode, String result, String errorResult) {
                        Logger.verbose(TAG, "login fail :" + errorResult);
                        hideLoading();
                        // A null errorResult means there is no server text, so the timeout string
                        // is shown instead.
                        if (errorResult == null) {
                            loadingView.show(appContext.getResources().getString(R.string.request_timeout_str), 0);
                        } else {
                            try {
                                // Only a JSON object replaces the message with its returnInfo. Any
                                // other value, such as the plain "login failed,try it again."
                                // text, is shown unchanged.
                                Object json = new JSONTokener(errorResult).nextValue();
                                String msg = errorResult;
                                if (json instanceof JSONObject) {
                                    JSONObject jsonResult = (JSONObject) json;
                                    msg = jsonResult.optString("returnInfo");
                                }
                                loadingView.show(msg, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        }
    }

    /**
     * A blank or non-object result is ignored. A missing "returnInfo" object throws JSONException
     * to the caller before anything is saved. The order matters: the user must be saved before the
     * cart update, because that update reads userStore.getUserId().
     */
    private void onLoginSuccess(String result) throws JSONException {

        if (!StringUtils.isBlank(result)) {

            Object json = new JSONTokener(result).nextValue();

            if (json instanceof JSONObject) {

                JSONObject jsonResult = (JSONObject) json;

                JSONObject signPointObj = jsonResult.optJSONObject("sign_point");
                // signPointObj may be absent; the bean is only broadcast when this call returns
                // non-null.
                SignPointBean signPointBean = SignPointBean.fromJsonReflective(signPointObj, true);
                Logger.verbose("loginSuccess:" + signPointBean);

                JSONObject returnInfoJson = jsonResult.getJSONObject("returnInfo");
                SharedPreferencesUtil.putBoolean("isLogin", true);
                saveUserInformation(returnInfoJson);

                try {
                    ContentValues values = new ContentValues();
                    values.put("user_id", userStore.getUserId());
                    values.put("is_pending_local_goods", "1");
                    // Cart rows stored under user_id "0" are moved to the logged-in user and
                    // flagged with is_pending_local_goods "1". A failure here is caught so the
                    // login still completes.
                    appContext.getContentResolver().update(CartUri.CONTENT_URI, values, "user_id=?", new String[]{"0"});
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BroadcastSender.getInstance().sendLoginSucceed(appContext);
                BroadcastSender.getInstance().sendGetMyFavorites(appContext);
                if (signPointBean != null) {
                    BroadcastSender.getInstance().sendUserLoginGetPoints(appContext, signPointBean);
                }
                loadingView.show(R.string.tips_login_success, 0);
                // The push registration uses the id and email read back from shared preferences,
                // not the activity's fields.
                String userId = SharedPreferencesUtil.getString("userId", "");
                String userEmail = SharedPreferencesUtil.getString("userEmail", "");
                Logger.verbose("login success,userId:" + userId + ",email:" + userEmail);
                CloudPushUtil.loginOrRegister(userId, userEmail);

                // RESULT_OK tells the opening screen that the login finished; finish then plays
                // the slide-down exit.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Checks run in order: empty email, then empty password, then length. For example, "abc12" has
     * length 5 and is rejected with the at-least-6 message. A device that is offline returns false
     * without a message.
     */
    private boolean validateLoginInput(String email, String password) {
        if ("".equals(email)) {
            loadingView.show(R.string.tips_email_can_not_be_empty, 0);
            emailEditText.requestFocus();
            return false;
        } else if ("".equals(password)) {
            loadingView.show(R.string.tips_password_can_not_be_mpty, 0);
            passwordEditText.requestFocus();
            return false;
        } else if (password.length() < 6) {
            loadingView.show(R.string.tips_password_be_at_least_6_characters, 0);
            return false;
        }

        boolean isNetworkConnected = NetworkUtil.isNetworkConnected(appContext);

        return isNetworkConnected;
    }

    /**
     * The server's profile wins for email, user id and nickname; the activity's fields fill in
     * only when a parsed value is blank. Gender always overwrites the parsed value.
     */
    private void saveUserInformation(JSONObject jsonObj) {
        Logger.verbose(TAG, "LoginActivity##saveUserInformation(JSONObject):" + jsonObj);
        UserBean user = new UserBean(jsonObj);
        if (StringUtils.isBlank(user.getEmail()) && email != null) {
            user.setEmail(email);
        }
        if (StringUtils.isBlank(user.getUserId()) && userId != null) {
            user.setUserId(userId);
        }
        user.setSex(gender);

        if (StringUtils.isBlank(user.getNickName()) && nickName != null) {
            user.setNickName(nickName);
        }
        userStore.saveUser(user);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Request code 0 comes from the register screen. Code 1 is the resolution started by
     * resolveSignInError, and code 2 is the Play services error dialog from onCreateDialog. For 1
     * and 2, RESULT_OK reconnects if needed, and any other result hides the spinner.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.verbose(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    try {
                        String result = data.getStringExtra("sign_in_result");
                        Logger.verbose("onActivityResult:" + result);
                        onLoginSuccess(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
            case 2:
                if (resultCode == RESULT_OK) {
                    if (!googleApiClient.isConnected()) {
                        Logger.verbose(TAG, "is not sign in,reconnect");
                        googleApiClient.reconnect();
                    }
                } else {
                    hideLoading();
                    if (resultCode == RESULT_CANCELED) {
                        Logger.verbose(TAG, "======RESULT_CANCELED=======");
                    }
                }
                break;
        }
        // Every result is forwarded, whatever its code, because the Facebook button only reaches
        // its FacebookCallback through callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private final int firstMode;
    private final int secondMode;

    /**
     * Registered in initView and unregistered in onDestroy; it only hides the spinner when the
     * network-error action arrives.
     */
    BroadcastReceiver networkErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                hideLoading();
            }
        }
    };

    @Override
    public void onMultiResult(int fromMode, Object... args) {
        switch (fromMode) {
            case 1:
                String resetPasswordEmail = String.valueOf(args[0]);
                if (resetPasswordEmail != null && !"".equals(resetPasswordEmail)) {
                    Object obj = args[1];
                    if (obj != null) {
                        EditText et = (EditText) obj;
                        AppUtil.hideKeyboard(appContext, et);
                    }

                    // Mode 1 sends a reset only for a well-formed address; otherwise it shows a
                    // format error and does not send a request.
                    boolean valid = AppUtil.isValidEmail(resetPasswordEmail);
                    Logger.verbose(TAG, "email valid:" + valid);

                    if (valid) {
                        resetPassword(resetPasswordEmail);
                    } else {
                        new AlertDialog.Builder(appContext).setMessage(R.string.error_email_format).setPositiveButton(R.string.dialog_ok, null).setNegativeButton(R.string.dialog_cancel, null).create().show();
                    }
                } else {
                    loadingView.show(getString(R.string.email_can_not_be_empty), 0);
                }
                break;

            case 2:
                String userEmail = String.valueOf(args[0]);
                if (userEmail != null && !"".equals(userEmail)) {
                    Object obj = args[1];
                    if (obj != null) {
                        EditText et = (EditText) obj;
                        AppUtil.hideKeyboard(appContext, et);
                        // In mode 2 the email is read again from the EditText itself; args[0] is
                        // used only for the empty check.
                        email = et.getText().toString();
                        try {
                            registerFacebookUser(facebookId, email, firstName, lastName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    loadingView.show(getString(R.string.email_can_not_be_empty), 0);
                }
                break;
        }
    }

    @Override
    public void onArrayResult(int requestCode, Object[] result) {
        // Only request code 1 hides the spinner here.
        if (requestCode != 0 && requestCode == 1) {
            hideLoading();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.verbose(TAG, String.format("GoogleApiClient onConnectionFailed, error code: %d, with resolution: %b",
                result.getErrorCode(), result.hasResolution()));
        // The failure is kept in connectionResult so resolveSignInError can start it.
        connectionResult = result;
        resolveSignInError();
    }

    /**
     * A failure with a resolution starts it under request code 1, and onActivityResult reconnects
     * on RESULT_OK. A failure without one ends the attempt by hiding the spinner.
     */
    private void resolveSignInError() {
        Logger.verbose(TAG, "resolveSignInError(),mConnectionResult:" + connectionResult);
        if (connectionResult != null && connectionResult.hasResolution()) {
            try {
                // Start the resolution intent, flipping the intent-in-progress bit.
                Logger.verbose(TAG, "Start the resolution intent, flipping the intent-in-progress bit.");
                connectionResult.startResolutionForResult(this, 1);
            } catch (IntentSender.SendIntentException e) {
                Logger.info(TAG, "Error sending the resolution Intent, connect() again.");
            }
        } else {
            hideLoading();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            Logger.verbose(TAG, "已经登录google,准备获取相关信息并在APP登录");

            // The profile and account name are read while connected; after this only the copied
            // fields are used.
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            Logger.verbose(TAG, "person:" + currentPerson);

            email = Plus.AccountApi.getAccountName(googleApiClient);
            // Only MALE, FEMALE and OTHER are mapped; any other value leaves gender as it was.
            switch (currentPerson.getGender()) {
                case Person.Gender.MALE:
                    gender = 1;
                    break;
                case Person.Gender.FEMALE:
                    gender = 2;
                    break;
                case Person.Gender.OTHER:
                    gender = 0;
                    break;
            }
            password = RandomUtil.randomPassword();

            nickName = currentPerson.getDisplayName();

            Logger.verbose(TAG, "userNameString-->" + email + ",nickNameString-->" + nickName + ",genderString-->" + gender);

            showLoading();
            // registerUser only queues its request with the copied fields, so the client can be
            // disconnected right after it.
            registerUser(email, password, password, nickName, gender, "2");

            boolean isConnected = googleApiClient.isConnected();
            Logger.verbose(TAG, "after onConnected,isConnected:" + isConnected);

            if (isConnected) {
                // The default account is cleared and the client disconnected, so the next Google
                // tap goes through account selection again.
                Plus.AccountApi.clearDefaultAccount(googleApiClient);
                googleApiClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.verbose(TAG, "GoogleApiClient onConnectionSuspended");
        // A suspended connection is reconnected at once; onConnected then runs the registration
        // again.
        googleApiClient.connect();
    }

    /**
     * With expandProfile true the client asks only for the profile scope; with false, as initView
     * uses it, it asks for the login scope with activity types. Connection events come back to
     * this activity.
     */
    private GoogleApiClient buildGoogleApiClient(boolean expandProfile) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
		if (expandProfile) {
			builder.addApi(Plus.API)
					.addScope(Plus.SCOPE_PLUS_PROFILE);
		} else {
			builder.addApi(Plus.API, Plus.PlusOptions.builder()
							.addActivityTypes(AccountConstants.ACTIVITY_TYPES)
							.build())
					.addScope(Plus.SCOPE_PLUS_LOGIN);
		}
        return builder.build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 123 matches the request made in GoogleLoginClickListener. A grant connects and keeps the
        // spinner on; a refusal or an empty result array hides it.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                googleApiClient.connect();
                showLoading();
            } else {
                hideLoading();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog id 1 reports the Play services state: none when the services are available, a
        // recoverable-error dialog whose result returns to onActivityResult as request code 2, or
        // a generic cancelable message.
        if (id == 1) {
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (result == ConnectionResult.SUCCESS) {
                dialog = null;
            } else if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                dialog = GooglePlayServicesUtil.getErrorDialog(result, this, 2);
            } else {
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.plus_generic_error)
                        .setCancelable(true).create();
            }
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The captcha views are looked up in initView, where the layout is hidden.
     */
    private ImageView refreshCodeImage;// 刷新验证码
    private ImageView accessCodeImage;//显示验证码
    private EditText accessCodeEditText;//验证码输入页面
    private LinearLayout accessCodeLayout;//验证码布局

    /**
     * Exceptions from the SDK logout are swallowed so onCompleted still goes on to register or
     * check the account.
     */
    private void logOutFacebook() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
