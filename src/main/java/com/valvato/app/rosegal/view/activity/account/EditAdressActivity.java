/*
 * Edits an existing shipping address or creates a new one. When the launch bundle carries an
 * address bean, the form is filled from it and the country label is looked up by its region id;
 * otherwise the first entry of the country list becomes the default. Country and state choices
 * come from getCountryList, which runs on worker threads and posts view changes through handler.
 * Done runs validateFields and then UserBusiness.editAddress, with countryCode and regionId as the
 * shared selection state. A network-error broadcast, registered in init and unregistered in
 * onDestroy, only hides the loading view.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.account.AccountBean;
import com.valvato.app.rosegal.bean.account.DetailAddressBean;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.db.CountryUri;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AccountNameComparator;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.widget.EditTextWithCustomError;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.NumberUtil;
import com.valvato.library.util.StringUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAdressActivity extends BaseActivity {

    @BindView(R.id.et_first_name)
    EditTextWithCustomError etFirstName;
    @BindView(R.id.et_last_name)
    EditTextWithCustomError etLastName;
    @BindView(R.id.et_first_address)
    EditTextWithCustomError etFirstAddress;
    @BindView(R.id.et_second_address)
    EditTextWithCustomError etSecondAddress;
    @BindView(R.id.tv_country)
    TextView tvCountry;
    @BindView(R.id.et_state_province_region)
    TextView etStateProvinceRegion;
    @BindView(R.id.et_city)
    EditText etCity;
    @BindView(R.id.et_zip_code)
    EditText etZipCode;
    @BindView(R.id.et_phone_number)
    EditText etPhoneNumber;
    /**
     * Display name of the chosen country, written by the prefill thread and by the country dialog
     * together with countryCode.
     */
    String countryName;
    /**
     * Region id sent to editAddress as the country. In the edit path it stays null until the
     * background lookup finds a country whose region id matches regionId.
     */
    String countryCode;
    /**
     * Region id that showStateDialog uses to find the chosen country's state list. Every country
     * selection or default sets it to the same value as countryCode; the edit path first copies it
     * from the bean.
     */
    String regionId;
    /**
     * Stays 0 when no address bean was passed, and that 0 is the value editAddress receives for a
     * new address; otherwise it holds the bean's id parsed by NumberUtil.toInteger.
     */
    int addressId = 0;
    /**
     * Parcel read from the launch bundle under "BUNDLE_ADDRESS"; null selects the new-address
     * branch in initView.
     */
    private DetailAddressBean addressBean;
    /**
     * Supplies the user id and token that saveAddress passes with every edit request.
     */
    private UserPresenter userSession;

    @BindView(R.id.top_bar_left_layout)
    LinearLayout topBarLeftLayout;
    @BindView(R.id.top_bar_module_name_text_view)
    TextView topBarModuleNameTextView;
    @BindView(R.id.top_bar_right_layout)
    LinearLayout topBarRightLayout;
    @BindView(R.id.top_bar_right_button)
    Button topBarRightButton;

    /**
     * Hides the loading view that saveAddress shows, so it does not stay up when the request fails
     * before any callback runs.
     */
    BroadcastReceiver networkErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the single action added in init is registered, but the action is still compared
            // before acting.
            if (intent.getAction().equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                hideLoading();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_edite_address;
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Binding here fills every @BindView field before initView and the click handler read
        // them.
        ButterKnife.bind(this);
        userSession = new UserPresenter();
        Bundle bundle = getLaunchBundle();

        // Absent when adding a new address, which leaves addressBean null.
        addressBean = bundle.getParcelable("BUNDLE_ADDRESS");
        EcommerceTracker.getInstance().trackScreenView(EditAdressActivity.this, getResources().getString(R.string.screen_name_add_or_edit_address), null);
        // resetFilter clears actions left on the shared BroadcastSender by other screens before
        // this screen's single action is added; onDestroy removes the receiver again.
        BroadcastSender.getInstance()
                .resetFilter()
                .addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")
                .registerReceiver(EditAdressActivity.this, networkErrorReceiver);
    }

    @Override
    public void initView(@NonNull Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        //调整修改模块名称的宽度
        int width = AppUtil.dpToPx(appContext, 100);
        topBarModuleNameTextView.setWidth(width);
        if (addressBean != null) {
            // The title shows the first and last name joined by a single space, e.g. "Ann Lee".
            topBarModuleNameTextView.setText(addressBean.getFirstName() + " " + addressBean.getLastName());
            etFirstName.setText(addressBean.getFirstName());
            etLastName.setText(addressBean.getLastName());
            etFirstAddress.setText(addressBean.getAddressLine1());
            etSecondAddress.setText(addressBean.getAddressLine2());
            regionId = addressBean.getRegionId();
            // Kept as an int for the request; the bean holds the id in a form NumberUtil.toInteger
            // must convert.
            addressId = NumberUtil.toInteger(addressBean.getAddressId());
            etStateProvinceRegion.setText(addressBean.getProvince());
            etCity.setText(addressBean.getCity());
            etZipCode.setText(addressBean.getZipCode());
            etPhoneNumber.setText(addressBean.getPhone());

            // getCountryList queries a content provider and parses JSON, so it runs on a worker
            // thread; only the final view update is posted back through handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<AccountBean> accountBeanList = getCountryList();
                    for (int i = 0; i < accountBeanList.size(); i++) {
                        final AccountBean accountBean = accountBeanList.get(i);
                        // This local shadows the field of the same name, which is why the posted
                        // block writes the field through EditAdressActivity.this.
                        String countryCode = accountBean.getRegionId();
                        Logger.verbose(getPageTag(), "region_id--->" + countryCode);
                        // Only the first country whose region id equals the bean's regionId is
                        // applied. If none match, tvCountry stays empty and countryCode stays null
                        // until the user picks a country.
                        if (!"".equals(regionId) && regionId.equals(accountBean.getRegionId())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tvCountry.setText(accountBean.getCountryName());
                                    countryName = accountBean.getCountryName();
                                    EditAdressActivity.this.countryCode = accountBean.getRegionId();
                                }
                            });
                            // Stops the scan once the post is queued, so at most one update is
                            // applied.
                            break;
                        }
                    }
                }
            }).start();

        } else {
            topBarModuleNameTextView.setText(R.string.new_address);
            // No address to edit: the first list entry is the default, which after
            // getCountryList's ordering is the entry inserted at index 0 for key "41". An empty
            // list makes get(0) throw; the catch leaves the country label blank and countryCode
            // unset.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<AccountBean> accountCountryList = getCountryList();
                        final AccountBean countryAccountBean = accountCountryList.get(0);


                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvCountry.setText(countryAccountBean.getCountryName());
                                // countryCode and regionId are set to the same value, so the save
                                // request and the state dialog both use the default country.
                                countryCode = countryAccountBean.getRegionId();
                                regionId = countryAccountBean.getRegionId();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // The right top-bar button doubles as the Done action routed to saveAddress in onClick.
        topBarRightButton.setText(R.string.text_done);

    }


    @Override
    public void onStop() {
        super.onStop();
        // Clears the soft keyboard from every input whenever the screen stops, whichever field
        // held focus.
        hideKeyboard();
    }

    private void hideKeyboard() {
        AppUtil.hideKeyboard(appContext, etFirstName);
        AppUtil.hideKeyboard(appContext, etLastName);
        AppUtil.hideKeyboard(appContext, etFirstAddress);
        AppUtil.hideKeyboard(appContext, etSecondAddress);
        AppUtil.hideKeyboard(appContext, etCity);
        AppUtil.hideKeyboard(appContext, etZipCode);
        AppUtil.hideKeyboard(appContext, etPhoneNumber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in init, using the same BroadcastSender instance.
        BroadcastSender.getInstance().unregisterReceiver(appContext, networkErrorReceiver);
    }


    /**
     * One handler serves all four views, dispatched by view id; the state view routes here only
     * while it is clickable.
     */
    @OnClick({R.id.top_bar_left_image_view, R.id.tv_country, R.id.et_state_province_region, R.id.top_bar_right_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_left_image_view://顶部栏左边的返回按钮
                finish();
                break;
            case R.id.top_bar_right_button://顶部栏右边的完成按钮
                saveAddress();
                break;
            case R.id.tv_country:
                showCountryDialog();
                break;
            case R.id.et_state_province_region:
                showStateDialog();
                break;
        }
    }

    /**
     * 显示国家选择框
     */

    private void showCountryDialog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取国家数据
                List<AccountBean> countryList = getCountryList();
                // Two parallel arrays of equal length: index i of countryName and countryCode
                // describe the same AccountBean, so the dialog's selected index can address both.
                final String[] countryName = new String[countryList.size()];
                final String[] countryCode = new String[countryList.size()];
                for (int i = 0; i < countryList.size(); i++) {
                    AccountBean accountBean = countryList.get(i);
                    countryName[i] = accountBean.getCountryName();
                    countryCode[i] = accountBean.getRegionId();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(appContext).setTitle(R.string.choice_country)
                                .setItems(countryName, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A pick updates countryName, countryCode and regionId
                                        // together and clears the state text, since that state was
                                        // chosen from the previous country's list.
                                        EditAdressActivity.this.countryName = countryName[which];
                                        EditAdressActivity.this.countryCode = countryCode[which];
                                        regionId = countryCode[which];
                                        tvCountry.setText(EditAdressActivity.this.countryName);
                                        etStateProvinceRegion.setText("");
                                    }
                                }).create().show();
                    }
                });

            }
        }).start();
    }


    /**
     * 展示州选择框
     */
    private void showStateDialog() {

        Logger.verbose(getPageTag(), "更改 State/Province/Region");

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Stays "" when regionId is null or matches no country, which sends control to the
                // free-entry branch below.
                String states = "";
                String regionCode;
                List<AccountBean> countryList = getCountryList();
                for (AccountBean accountBean : countryList) {
                    regionCode = accountBean.getRegionId();
                    if (regionId != null && regionId.equals(regionCode)) {
                        states = accountBean.getStates();
                        break;
                    }
                }
                // The state value is expected to be JSON array text, which getCountryList produces
                // by calling toString on a JSONArray. For example "[\"A\",\"B\"]" yields
                // stateNames {"A","B"}; a plain string that is not array text throws and is caught
                // below.
                if (null != states && !"".equals(states)) {

                    try {
                        JSONArray array = new JSONArray(states);
                        final String[] stateNames = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            stateNames[i] = array.getString(i);
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                new AlertDialog.Builder(appContext).setTitle(R.string.choice_state)
                                        .setItems(stateNames, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The chosen name lands in the same view that
                                                // saveAddress reads as stateOrMore.
                                                etStateProvinceRegion.setText(stateNames[which]);
                                            }
                                        }).create().show();

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                    }

                } else {

                    // Country without a state list: the region view is made clickable and
                    // focusable and given focus, so the user can fill it by hand.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            etStateProvinceRegion.setClickable(true);
                            etStateProvinceRegion.setFocusable(true);
                            etStateProvinceRegion.setFocusableInTouchMode(true);
                            etStateProvinceRegion.requestFocus();


                        }
                    });

                }

            }
        }).start();
    }


    /**
     * 进行表单校验，处理向服务器提交编辑或新增地址的请求
     */
    private void saveAddress() {
        Logger.verbose(getPageTag(), "执行新增或编辑地址操作.");

        // Every value is trimmed before validation, so "  Jo " counts as the two-character name
        // "Jo".
        final String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String addressLine1 = etFirstAddress.getText().toString().trim();
        String addressLine2 = etSecondAddress.getText().toString().trim();
        // The country label is only passed to validateFields, which logs it; the request uses
        // countryCode instead.
        String country = tvCountry.getText().toString().trim();
        final String stateOrMore = etStateProvinceRegion.getText().toString().trim();
        String city = etCity.getText().toString().trim();
        String zipCode = etZipCode.getText().toString().trim();
        String phoneNum = etPhoneNumber.getText().toString().trim();

        boolean isAllValidate = validateFields(firstName, lastName, addressLine1, addressLine2, country, stateOrMore, city, zipCode, phoneNum);
        if (isAllValidate) {
            // When offline, neither a request nor a message is produced, and the form stays as
            // filled.
            if (NetworkUtil.isNetworkConnected(appContext)) {
                // The loading view is hidden again in both callbacks, in the JSONException catch,
                // and by networkErrorReceiver.
                showLoading();
                try {
                    // addressId decides between new and existing address, countryCode carries the
                    // country selection, and stateOrMore is whatever text the region view holds,
                    // picked or typed.
                    UserBusiness.getInstance().editAddress(userSession.getUserId(), userSession.getToken(), addressId,
                            countryCode, stateOrMore, city, addressLine1, addressLine2, firstName, lastName, phoneNum, zipCode,
                            new ParsedResponseCallback<String>() {
                        @Override
                        public void onParsedSuccess(String requestUrl, String tag, int statusCode, String result) {
                            hideLoading();
                            try {
                                //结果为"1"表示添加或修改地址成功
                                if ("1".equals(result)) {
                                    // Returns RESULT_OK to the launching activity before
                                    // finishing; any other result string keeps the screen open.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    //失败时提示失败
                                    String text = getString(R.string.failed);
                                    loadingView.show(text, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.verbose(getPageTag(), ">>>>>>>>>>>>>>Exception<<<<<<<<<<<<<<<<<<");
                            }
                        }

                        @Override
                        public void onParsedError(String requestUrl, String tag, int statusCode, String result, String errorMsg) {
                            // A failed request only hides the loading view; no message is shown
                            // and the form keeps its values.
                            hideLoading();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }
        }
    }


    private boolean validateFields(String firstName, String lastName, String addressLine1, String addressLine2, String country,
                                   String stateOrMore, String city, String zipCode, String phoneNum) {
        Logger.verbose(getPageTag(), "firstName:" + firstName + ",lastName:" + lastName + ",addressLine1:" + addressLine1 + ",addressLine2:" + addressLine2
                + ",country:" + country + ",stateOrMore:" + stateOrMore + ",city:" + city + ",zipCode:" + zipCode + ",phoneNum:" + phoneNum);
        // Every branch folds in rejectField's result, which is always false, so any rejection
        // flips validate for good.
        boolean validate = true;
        if (StringUtils.isBlank(firstName)) {
            validate &= rejectField(etFirstName, "Please enter first name.");
        } else if (firstName.length() < 2) {
            // Example: "Jo" passes the length check and "J" is rejected. A name with any digit
            // fails the digit check that follows.
            validate &= rejectField(etFirstName, "Enter at least 2 characters.");
        } else {
            AppUtil.getInstance();
            if (AppUtil.containsDigit(firstName)) {
                validate &= rejectField(etFirstName, "Can not contain numbers.");
            }
        }
        if (!validate) {
            return false;
        }

        // Same rules as the first name: not blank, at least two characters, no digits.
        if (StringUtils.isBlank(lastName)) {
            validate &= rejectField(etLastName, "Please enter last name.");
        } else if (lastName.length() < 2) {
            validate &= rejectField(etLastName, "Enter at least 2 characters.");
        } else {
            AppUtil.getInstance();
            if (AppUtil.containsDigit(lastName)) {
                validate &= rejectField(etLastName, "Can not contain numbers.");
            }
        }

        if (!validate) {
            return false;
        }

        if (StringUtils.isBlank(addressLine1)) {
            validate &= rejectField(etFirstAddress, "Your shipping address can not be empty.");
        } else if (addressLine1.length() < 2) {
            validate &= rejectField(etFirstAddress, "Enter at least 2 characters.");
        }
        if (!validate) {
            return false;
        }

        // City has only a blank check, so a one-character value passes.
        if (StringUtils.isBlank(city)) {
            validate &= rejectField(etCity, "Your city can not be empty.");
        }
        if (!validate) {
            return false;
        }

        // Example: "1" is rejected for length, while "12" passes; letters are allowed.
        if (StringUtils.isBlank(zipCode)) {
            validate &= rejectField(etZipCode, "Your zip/postal code can not be empty.");
        } else if (zipCode.length() < 2) {
            validate &= rejectField(etZipCode, "Your zip/postal code should be at least 2 characters long.");
        }
        if (!validate) {
            return false;
        }

        // Length is the only rule: "555123" (six characters) is rejected, "5551234" passes, and
        // non-digit characters are not checked.
        if (StringUtils.isBlank(phoneNum)) {
            validate &= rejectField(etPhoneNumber, "Your phone number can not be empty.");
        } else if (phoneNum.length() < 7) {
            validate &= rejectField(etPhoneNumber, "Your phone number should be at least 7 characters long.");
        }

        // Every earlier group returned already on failure, so here validate reflects only the
        // phone check.
        return validate;
    }


    /**
     * Shows the message through loadingView, moves focus to the offending field, and returns false
     * for callers to fold into their result.
     */
    private boolean rejectField(EditText field, String errorMsg) {
        loadingView.show(errorMsg, 0);
        field.requestFocus();
        return false;
    }


    /**
     * Builds the country list from every row of CountryUri, parsing each row's
     * country_list_jsonobject. Entries for nine fixed keys are skipped in the main pass; the rest
     * are sorted with AccountNameComparator. The nine are then inserted at indexes 0 to 8, so the
     * final order is keys 41, 13, 11, 40, 12, 23, 32, 28, 18, followed by the sorted rest. Any
     * exception is caught and the list built so far is returned, possibly empty.
     */
    private List<AccountBean> getCountryList() {
        Logger.verbose(getPageTag(), "Entering getCountryInformation()");

        List<AccountBean> accountBeanList = new LinkedList<>();
        try {
            String[] columns = {
                    "_id",
                    "GC",
                    "pin",
                    "paypal",
                    "discount",
                    "country_list_jsonobject",
                    "hot_search_jsonoarray",
                    "rate_jsonobject",
                    "currency_jsonobject"
            };
            Cursor mCursor = getContentResolver().query(CountryUri.CONTENT_URI,
                    columns, null, null, null);
            // Sorting and the fixed insertions sit inside this row loop, so they run once per
            // cursor row.
            for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                mCursor.getString(mCursor.getColumnIndex("GC"));
                mCursor.getString(mCursor.getColumnIndex("pin"));
                mCursor.getString(mCursor.getColumnIndex("paypal"));
                mCursor.getString(mCursor.getColumnIndex("discount"));
                String country_list_jsonobject = mCursor.getString(mCursor.getColumnIndex("country_list_jsonobject"));
                mCursor.getString(mCursor.getColumnIndex("hot_search_jsonoarray"));
                mCursor.getString(mCursor.getColumnIndex("rate_jsonobject"));
                mCursor.getString(mCursor.getColumnIndex("currency_jsonobject"));
                // Each key of this object maps to one country entry with optional fields
                // region_id, state, region_name, shipping, payment and region_code.
                JSONObject country_list_json = new JSONObject(country_list_jsonobject);
                Iterator<String> iterator = country_list_json.keys();
                String countryCode;
                String shipping;
                String countryName;
                String payment;
                String regionCode;
                String stateOrMore;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject json = country_list_json.getJSONObject(key);
                    // Each optional field that is missing becomes null instead of throwing, so
                    // incomplete entries still produce a bean.
                    if (json.has("region_id")) {
                        countryCode = json.getString("region_id");
                    } else {
                        countryCode = null;
                    }

                    //这些国家在排序后固定插入到列表前面
                    if ("41".equals(countryCode) ||
                            "13".equals(countryCode) ||
                            "11".equals(countryCode) ||
                            "40".equals(countryCode) ||
                            "12".equals(countryCode) ||
                            "23".equals(countryCode) ||
                            "32".equals(countryCode) ||
                            "28".equals(countryCode) ||
                            "18".equals(countryCode)) {
                        // Skipping these keys here keeps each fixed entry out of the sorted part,
                        // so it appears exactly once, at its fixed index.
                        continue;
                    }
                    // state may be a string or a JSON array. An array is stored as its JSON text,
                    // so the bean always holds a string, which showStateDialog parses back with
                    // new JSONArray.
                    if (json.has("state")) {
                        Object typeState = json.get("state");
                        if (typeState instanceof String) {
                            stateOrMore = json.getString("state");
                        } else if (typeState instanceof JSONArray) {
                            stateOrMore = json.getJSONArray("state").toString();
                        } else {
                            stateOrMore = null;
                        }
                    } else {
                        stateOrMore = null;
                    }

                    if (json.has("region_name")) {
                        countryName = json.getString("region_name");
                    } else {
                        countryName = null;
                    }
                    if (json.has("shipping")) {
                        shipping = json.getString("shipping");
                    } else {
                        shipping = null;
                    }

                    if (json.has("payment")) {
                        payment = json.getString("payment");
                    } else {
                        payment = null;
                    }

                    if (json.has("region_code")) {
                        regionCode = json.getString("region_code");
                    } else {
                        regionCode = null;
                    }
                    // region_id fills both of the first two constructor arguments. The fixed
                    // entries below pass their map key there instead, followed by their region_id.
                    accountBeanList.add(new AccountBean(countryCode, countryCode, shipping, countryName, payment, regionCode, stateOrMore));
                }
                // Runs before the fixed entries are inserted, so the comparator orders only the
                // remaining countries.
                Collections.sort(accountBeanList, new AccountNameComparator()); // 对国家列表排序

                //将固定的国家依次插入到列表前面
                JSONObject usJson = country_list_json.getJSONObject("41");
                if (usJson.has("state")) {
                    Object typeState = usJson.get("state");

                    if (typeState instanceof String) {
                        stateOrMore = usJson.getString("state");
                    } else if (typeState instanceof JSONArray) {
                        stateOrMore = usJson.getJSONArray("state").toString();
                    } else {
                        stateOrMore = null;
                    }
                } else {
                    stateOrMore = null;
                }
                // Index 0 is the entry initView's new-address branch picks as the default country.
                accountBeanList.add(0, new AccountBean("41", usJson.getString("region_id"), usJson.getString("shipping"),
                        usJson.getString("region_name"), usJson.getString("payment"), usJson.getString("region_code"), stateOrMore));

                JSONObject canadaJson = country_list_json.getJSONObject("13");
                if (canadaJson.has("state")) {
                    Object typeState = canadaJson.get("state");
                    if (typeState instanceof String) {
                        stateOrMore = canadaJson.getString("state");
                    } else if (typeState instanceof JSONArray) {
                        stateOrMore = canadaJson.getJSONArray("state").toString();
                    } else {
                        stateOrMore = null;
                    }
                } else {
                    stateOrMore = null;
                }
                // Each insertion is one position past the previous one, so the fixed keys keep
                // this written order ahead of the sorted countries.
                accountBeanList.add(1, new AccountBean("13", canadaJson.getString("region_id"), canadaJson.getString("shipping"),
                        canadaJson.getString("region_name"), canadaJson.getString("payment"), canadaJson.getString("region_code"), stateOrMore));

                JSONObject englandJson = country_list_json.getJSONObject("11");
                if (englandJson.has("state")) {
                    Object typeState = englandJson.get("state");
                    if (typeState instanceof String) {
                        stateOrMore = englandJson.getString("state");
                    } else if (typeState instanceof JSONArray) {
                        stateOrMore = englandJson.getJSONArray("state").toString();
                    } else {
                        stateOrMore = null;
                    }
                } else {
                    stateOrMore = null;
                }
                accountBeanList.add(2, new AccountBean("11", englandJson.getString("region_id"), englandJson.getString("shipping"),
                        englandJson.getString("region_name"), englandJson.getString("payment"), englandJson.getString("region_code"), stateOrMore));

                JSONObject franceJson = country_list_json.getJSONObject("40");
                if (franceJson.has("state")) {
                    Object typeState = franceJson.get("state");
                    if (typeState instanceof String) {
                        stateOrMore = franceJson.getString("state");
                    } else if (typeState instanceof JSONArray) {
                        stateOrMore = franceJson.getJSONArray("state").toString();
                    } else {
                        stateOrMore = null;
                    }
                } else {
                    stateOrMore = null;
                }
                accountBeanList.add(3, new AccountBean("40", franceJson.getString("region_id"), franceJson.getString("shipping"),
                        franceJson.getString("region_name"), franceJson.getString("payment"), franceJson.getString("region_code"), stateOrMore));
                JSONObject australiaJson = country_list_json.getJSONObject("12");
                if (australiaJson.has("state")) {
                    Object typeState = australiaJson.get("state");
                    if (typeState instanceof String) {
                        stateOrMore = australiaJson.getString("state");
                    } else if (typeState instanceof JSONArray) {
                        stateOrMore = australiaJson.getJSONArray("state").toString();
                    } else {
                        stateOrMore = null;
                    }
                } else {
                    stateOrMore = null;
                }
                accountBeanList.add(4, new AccountBean("12", australiaJson.getString("region_id"), australiaJson.getString("shipping"),
                        australiaJson.getString("region_name"), australiaJson.getString("payment"), australiaJson.getString("region_code"), stateOrMore));

                JSONObject jsonObjectGer = country_list_json.getJSONObject("23");
                if (jsonObjectGer.has("state")) {
                    Object typeState = jsonObjectGer.get("state");
                    if (typeState instanceof String) {
                        stateOrMore = jsonObjectGer.getString("state");
                    } else if (typeState instanceof JSONArray) {
                        stateOrMore = jsonObjectGer.getJSONArray("state").toString();
                    } else {
                        stateOrMore = null;
                    }
                } else {
                    stateOrMore = null;
                }

                accountBeanList.add(5, new AccountBean("23", jsonObjectGer.getString("region_id"), jsonObjectGer.getString("shipping"),
                        jsonObjectGer.getString("region_name"), jsonObjectGer.getString("payment"), jsonObjectGer.getString("region_code"), stateOrMore));
                JSONObject jsonObjectItal = country_list_json.getJSONObject("32");
                if (jsonObjectItal.has("state")) {
                    Object typeState = jsonObjectItal.get("state");
                    if (typeState instanceof String) {
                        stateOrMore = jsonObjectItal.getString("state");
                    } else if (typeState instanceof JSONArray) {
                        stateOrMore = jsonObjectItal.getJSONArray("state").toString();
                    } else {
                        stateOrMore = null;
                    }
                } else {
                    stateOrMore = null;
                }
                accountBeanList.add(6, new AccountBean("32", jsonObjectItal.getString("region_id"), jsonObjectItal.getString("shipping"),
                        jsonObjectItal.getString("region_name"), jsonObjectItal.getString("payment"), jsonObjectItal.getString("region_code"), stateOrMore));
                JSONObject jsonObjectJap = country_list_json.getJSONObject("28");
                if (jsonObjectJap.has("state")) {
                    Object typeState = jsonObjectJap.get("state");
                    if (typeState instanceof String) {
                        stateOrMore = jsonObjectJap.getString("state");
                    } else if (typeState instanceof JSONArray) {
                        stateOrMore = jsonObjectJap.getJSONArray("state").toString();
                    } else {
                        stateOrMore = null;
                    }
                } else {
                    stateOrMore = null;
                }
                accountBeanList.add(7, new AccountBean("28", jsonObjectJap.getString("region_id"), jsonObjectJap.getString("shipping"),
                        jsonObjectJap.getString("region_name"), jsonObjectJap.getString("payment"), jsonObjectJap.getString("region_code"), stateOrMore));
                JSONObject jsonObjectSpa = country_list_json.getJSONObject("18");
                if (jsonObjectSpa.has("state")) {
                    Object typeState = jsonObjectSpa.get("state");
                    if (typeState instanceof String) {
                        stateOrMore = jsonObjectSpa.getString("state");
                    } else if (typeState instanceof JSONArray) {
                        stateOrMore = jsonObjectSpa.getJSONArray("state").toString();
                    } else {
                        stateOrMore = null;
                    }
                } else {
                    stateOrMore = null;
                }
                // Last fixed entry; from index 9 onward the list holds the countries sorted above.
                accountBeanList.add(8, new AccountBean("18", jsonObjectSpa.getString("region_id"), jsonObjectSpa.getString("shipping"),
                        jsonObjectSpa.getString("region_name"), jsonObjectSpa.getString("payment"), jsonObjectSpa.getString("region_code"), stateOrMore));

            }
            // The cursor is closed after every row has been read and converted.
            if (mCursor != null)
                mCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers handle an empty result differently: the country dialog shows no items, the edit
        // prefill finds no match, and the new-address branch's get(0) throws into its own catch.
        return accountBeanList;
    }


}
