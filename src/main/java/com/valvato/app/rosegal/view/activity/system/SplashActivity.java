/*
 * Runs the launch screen. It fetches and stores the exchange-rate settings, optionally reads the
 * Google advertising ID, and opens MainActivity once every readiness flag is set. init creates the
 * presenters and starts the timer. It then marks home, category and cart data as loaded at once,
 * starts the exchange-rate request, and starts a RemarketingTask when Play Services is available.
 * Each of the two asynchronous paths sets its own flag and then calls navigateToMainIfReady, so
 * whichever finishes last triggers navigation. A missing network, an error response or an empty
 * body opens a dialog; its retry button repeats the exchange-rate request and its cancel button
 * kills the process.
 */
package com.valvato.app.rosegal.view.activity.system;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.RosegalApplication;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.db.CountryUri;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.ScreenUtil;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Created in init. RemarketingTask stores the advertising ID through it, so it has to exist
     * before the task runs.
     */
    UserPresenter accountInfo;
    /**
     * Created in init before loadExchangeRate. applyHuiLvData writes the parsed exchange-rate
     * settings through it.
     */
    SystemPresenter settings;

    /**
     * Set to this activity in init. The content-resolver writes and the advertising-ID lookup use
     * it.
     */
    private Context context;
    /**
     * Set in init. navigateToMainIfReady measures elapsed time from it to keep the splash up for
     * about two seconds.
     */
    private long startTime = 0L;

    /**
     * Readiness flags checked together by navigateToMainIfReady. Home, categories and cart are set
     * true at once in init, so only this flag and remarketingDone actually gate navigation. This
     * one is reset on each loadExchangeRate call and set only when the response body is non-empty.
     */
    private boolean huiLvDataLoaded;
    private boolean homeDataLoaded;
    private boolean categoriesDataLoaded;
    private boolean cartDataLoaded;
    /**
     * Set by RemarketingTask after the ID lookup, or directly in init when Play Services is
     * unavailable, so a missing service never holds up navigation.
     */
    private boolean remarketingDone;

    @Override
    protected String getPageTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this sets the status bar colour to 0 on API 19 and above
        // as a side effect.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            AppUtil.setStatusBarColor(this, 0);
        }
        return R.layout.activity_splash;
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);

        settings = new SystemPresenter();
        accountInfo = new UserPresenter();

        EcommerceTracker.getInstance().trackScreenView(SplashActivity.this, getResources().getString(R.string.screen_name_splash), null);
        AppUtil.createShortcut(this);

        context = SplashActivity.this;
        startTime = System.currentTimeMillis();

        // These three are marked ready immediately, which leaves the exchange rate and the
        // advertising ID as the only conditions navigateToMainIfReady waits for.
        markHomeLoaded();
        markCategoriesLoaded();
        markCartLoaded();

        loadExchangeRate();

        ScreenUtil.measureScreen(this);

        // Only a SUCCESS result starts the background ID lookup. Any other status marks
        // remarketing done here, so navigation then waits on the exchange rate alone.
        int avalilable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (avalilable == ConnectionResult.SUCCESS) {
            new RemarketingTask().execute();
        } else {
            remarketingDone = true;
        }
    }

    private void navigateToMainIfReady() {
        // Starting from false, OR-ing in the exchange-rate flag and AND-ing in the other four
        // amounts to requiring all five flags to be true.
        boolean flag = false;
        flag |= huiLvDataLoaded;
        flag &= homeDataLoaded;
        flag &= categoriesDataLoaded;
        flag &= cartDataLoaded;
        flag &= remarketingDone;
        Logger.verbose("isLoadHuiLvDataSuccess:" + huiLvDataLoaded + " isLoadHomeDataSuccess:" + homeDataLoaded
                + " isRemarketingTask:" + remarketingDone + " isLoadCartDataSuccess:" + cartDataLoaded
                + " isLoadCategoresDataSuccess:" + categoriesDataLoaded + " flag:" + flag);
        if (flag) {
            final long endTime = System.currentTimeMillis();
            // Waits out whatever remains of a two-second minimum display. An elapsed time of 700
            // ms gives a 1300 ms delay; 2500 ms gives -500, which is clamped to 0.
            long differenceTime = 2000 - (endTime - startTime);
            differenceTime = differenceTime > 0 ? differenceTime : 0;
            // The posted runnable opens MainActivity and then finishes this activity, so pressing
            // back does not return to the splash.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent main = new Intent(SplashActivity.this, MainActivity.class);
                    // Forwards the launch intent's data URI, when there is one, to MainActivity.
                    if (null != getIntent() && null != getIntent().getData()) {
                        Logger.verbose("toMainActivity>>>getIntent().getData()(1):" + getIntent().getData());
                        main.setData(getIntent().getData());
                    }
                    startActivity(main);
                    finish();
                }
            }, differenceTime);
        }
    }

    private void markCartLoaded() {
        cartDataLoaded = true;
    }

    private void markCategoriesLoaded() {
        categoriesDataLoaded = true;
    }

    private void markHomeLoaded() {
        homeDataLoaded = true;
    }

    /**
     * 加载汇率
     */
    private void loadExchangeRate() {
        // The flag is cleared first so a retry from the error dialog cannot reuse an earlier
        // success. Without a network, the error dialog is shown and no request is made.
        huiLvDataLoaded = false;
        Logger.verbose("SplashActivity", "需要获取汇率");
        if (!NetworkUtil.checkNetwork(true)) {
            Logger.verbose("SplashActivity", "网络未连接》》》》》");
            showInitErrorDialog();
            return;
        }

        // Both callbacks hide this loading indicator before doing anything else.
        showLoading();

        CommonBusinessUtil.getInstance().getExchangeRate(new ParsedResponseCallback<String>() {
            @Override
            public void dispatchResponse(String url, String requestTag, int statusCode, String result) {
                Logger.verbose("SplashActivity", "需要获取汇率,get huilv,result:" + result);
                hideLoading();
                try {
                    // Records the arrival time on the application and reports pause time minus the
                    // application start time as the get_huilv timing. For example, a start of 1000
                    // and a pause of 3400 report 2400.
                    RosegalApplication.getInstance().setPauseTime(System.currentTimeMillis());
                    long loadStartTime = RosegalApplication.getInstance().getStartTime();
                    long loadPauseTime = RosegalApplication.getInstance().getPauseTime();
                    long differCloseTime = loadPauseTime - loadStartTime;

                    EcommerceTracker.getInstance().trackTiming(SplashActivity.this, "LoadingInitialization", "get_huilv", differCloseTime);
                    // Passing isDialog false makes an empty body show the error dialog. Parse
                    // failures are caught below and only printed.
                    applyHuiLvData(result, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs even when parsing threw, so any non-empty body other than "null"
                    // marks the rate loaded and may navigate. An empty or "null" body leaves the
                    // flag false and relies on the dialog that applyHuiLvData shows.
                    if (result != null && !"null".equalsIgnoreCase(result.trim()) && !"".equals(result.trim())) {
                        huiLvDataLoaded = true;
                        navigateToMainIfReady();
                    }
                }
            }

            @Override
            public void onParsedError(String url, String requestTag, int statusCode,
                                      String jsonData, String errorMessage) {
                hideLoading();
                showInitErrorDialog();
            }
        });
    }

    /**
     * Retry calls loadExchangeRate again, which resets the flag and re-checks the network. Cancel
     * kills the current process and then sends a home-screen intent.
     */
    public void showInitErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.init_app_error)
                .setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadExchangeRate();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Process.killProcess(Process.myPid());

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intent);
                    }
                }).create().show();
    }

    /**
     * Stores the exchange-rate response and the settings it carries.
     *
     * @param result   the response body
     * @param isDialog when false, an empty result shows the init error dialog
     * @throws JSONException
     */
    private void applyHuiLvData(String result, boolean isDialog) throws JSONException {
        Logger.verbose("SplashActivity", "init_huilv:" + result);
        // Null, the text "null" in any case, and whitespace-only bodies all count as empty.
        // isDialog only decides whether the error dialog appears.
        if (result == null || "null".equalsIgnoreCase(result.trim()) || "".equals(result.trim())) {
            if (!isDialog) {
                showInitErrorDialog();
            }
            return;
        }

        Logger.verbose("SplashActivity", "Entering MainActivity##init_huilv()");
        // The raw body is saved before parsing, so it is kept even if a later required key is
        // missing.
        settings.saveExchangeResult(result);

        // Every country row is deleted before parsing. If a getString, getJSONObject or
        // getJSONArray call below throws JSONException for a missing key, the method exits with
        // the table empty and the exception goes to the caller's catch.
        context.getContentResolver().delete(CountryUri.CONTENT_URI, null, null);
        JSONObject rateObject;
        JSONObject currencyObject;
        JSONObject jsonObject = new JSONObject(result);
        String GC = jsonObject.getString("GC");
        String pin = jsonObject.getString("PIN");
        String paypal = jsonObject.getString("PAYPAL");
        String discount = jsonObject.getString("discount");
        // popup and status are optional and default to 0. Only the value 1 turns each setting on,
        // so popup 2 or a missing popup gives false.
        int popup = jsonObject.optInt("popup", 0);
        int status = jsonObject.optInt("status", 0);
        boolean isShowPopup = popup == 1;
        boolean isOpenVerificationCode = status == 1;
        settings.saveShowSignInPopup(isShowPopup);
        settings.saveOpenSignIn(isOpenVerificationCode);

        Logger.verbose("SplashActivity","test,discount--->" + discount);
        settings.saveDiscountValue(discount);

        JSONObject country_list_jsonobject = jsonObject.getJSONObject("country_list");
        JSONArray hot_search_jsonoarray = jsonObject.getJSONArray("hot_search");
        settings.saveHotSearch(hot_search_jsonoarray.toString());

        rateObject = jsonObject.getJSONObject("Rate");
        currencyObject = jsonObject.getJSONObject("currency");


        // Nested objects and the array are stored as their JSON text via String.valueOf, and PIN
        // and PAYPAL go under lowercase column names. After the earlier delete, this single row is
        // what the table holds.
        ContentValues values = new ContentValues();
        values.put("GC", GC);
        values.put("pin", pin);
        values.put("paypal", paypal);
        values.put("discount", discount);
        values.put("country_list_jsonobject", String.valueOf(country_list_jsonobject));
        values.put("hot_search_jsonoarray", String.valueOf(hot_search_jsonoarray));
        values.put("rate_jsonobject", String.valueOf(rateObject));
        values.put("currency_jsonobject", String.valueOf(currencyObject));
        context.getContentResolver().insert(CountryUri.CONTENT_URI, values);

        Logger.verbose("SplashActivity", "Leaving MainActivity##init_huilv()");
    }

    /**
     * Reads the advertising ID on a background thread, then marks remarketing done and retries
     * navigation in onPostExecute.
     */
    private class RemarketingTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            Logger.verbose("Remarketing", ">>>>>>>>>>>>ready to get rdid<<<<<<<<<<<<");
            String rdid = null;
            // Each of the four caught exceptions leaves rdid null and is only printed. The ID is
            // saved only when the lookup returns normally.
            try {
                Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                rdid = adInfo.getId();
                accountInfo.saveAdvertisingId(rdid);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
            Logger.verbose("Remarketing", "rdid--->" + rdid);
            return rdid;
        }

        @Override
        protected void onPostExecute(String rdid) {
            onAdIdFetched(rdid);
        }

        /**
         * Sets the flag whether or not rdid is null, so a failed lookup still lets the splash move
         * on.
         */
        protected void onAdIdFetched(String rdid) {
            remarketingDone = true;
            navigateToMainIfReady();
        }
    }

}
