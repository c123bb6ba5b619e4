/*
 * Keeps currency, exchange rate, discount, sign-in flags, hot-search data and message time in
 * preferences, and formats prices with the stored currency. Each value sits under a key in
 * SharedPreferencesUtil, with a default that applies when the key is unset. saveExchange writes
 * the symbol, rate and code that formatPrice, getCurrencySymbol, getExchangeRate and getRateName
 * read back.
 */
package com.valvato.app.rosegal.model;

import android.support.annotation.NonNull;

import com.valvato.app.rosegal.bean.system.ExchangeBean;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.util.NumberUtil;
import com.valvato.library.util.SharedPreferencesUtil;

import java.text.DecimalFormat;

public class SystemModel extends com.valvato.library.model.SystemModel {
    private OkHttpModel httpManager;
    private DatabaseModel databaseModel;

    public SystemModel() {
        super("SystemModel");
        httpManager = OkHttpModel.getInstance();
        databaseModel = new DatabaseModel();
    }

    /**
     * Converts the price by multiplying it by the stored rate. When the stored symbol is 円, the
     * result is a whole number with the symbol after it; any other symbol gives two decimals with
     * the symbol before them.
     */
    public String formatPrice(double price, boolean showCurrencySymbol) {
        String currencySymbol = getCurrencySymbol();
        double rate = getExchangeRate();
        // Example: rate 110.0 and price 19.99 give 2198.9, which DecimalFormat("0") turns into
        // "2199", so the result is "2199円", or "2199" without the symbol.
        if ("円".equals(currencySymbol)) {
            Double rateValue = rate * price;
            int roundExchangeRate = NumberUtil.toInteger(new DecimalFormat("0").format(rateValue));
            return roundExchangeRate + (showCurrencySymbol ? "円" : "");
        } else {
            currencySymbol = showCurrencySymbol ? currencySymbol : "";
            // Example: symbol "$", rate 6.5 and price 10 give "$65.00". String.format uses the
            // default locale, so the decimal separator follows that locale.
            return String.format("%s%.2f", currencySymbol, rate * price);
        }
    }

    public String getCurrencySymbol() {
        return SharedPreferencesUtil.getTrimmedString("currencyValue", "$");
    }

    public double getExchangeRate() {
        // Double.parseDouble throws NumberFormatException if the stored rate text is not a number.
        // The default "1.0" leaves prices unconverted.
        return Double.parseDouble(SharedPreferencesUtil.getTrimmedString("rateValue", "1.0"));
    }

    public String getRateName() {
        return SharedPreferencesUtil.getTrimmedString("rateName", "USD");
    }

    public void saveExchange(@NonNull ExchangeBean bean) {
        SharedPreferencesUtil.putString("currencyValue", bean.getSymbol());
        // The rate is stored as text through String.valueOf so that getExchangeRate can parse it
        // back with Double.parseDouble.
        SharedPreferencesUtil.putString("rateValue", String.valueOf(bean.getRate()));
        SharedPreferencesUtil.putString("rateName", bean.getCode());
    }

    public void saveExchangeResult(String result) {
        SharedPreferencesUtil.putString("exchangeResult", result);
    }

    public void saveDiscountValue(String discountValue) {
        SharedPreferencesUtil.putString("discountValue", discountValue);
    }

    public double getDiscountValue() {
        return NumberUtil.toDouble(SharedPreferencesUtil.getTrimmedString("discountValue", "0.00"),
                0.00);
    }

    public String getExchangeResult() {
        return SharedPreferencesUtil.getTrimmedString("exchangeResult", "");
    }

    public void saveOpenSignIn(boolean isOpenSignIn) {
        SharedPreferencesUtil.putBoolean("prefs_open_sign_in", isOpenSignIn);
    }

    public boolean isOpenSignIn() {
        return SharedPreferencesUtil.getBoolean("prefs_open_sign_in", false);
    }

    public void saveShowSignInPopup(boolean isShow) {
        SharedPreferencesUtil.putBoolean("prefs_show_sign_in_popup_window", isShow);
    }

    public boolean isShowSignInPopup() {
        return SharedPreferencesUtil.getBoolean("prefs_show_sign_in_popup_window", false);
    }

    public void saveHotSearch(String data) {
        SharedPreferencesUtil.putString("hotSearch", data);
    }

    public void saveLastMessageTime(String lastMessageTime) {
        SharedPreferencesUtil.putString("lastMessageTime", lastMessageTime);
    }

    public String getLastMessageTime() {
        // A message time that was never stored reads as "1".
        return SharedPreferencesUtil.getTrimmedString("lastMessageTime", "1");
    }
}
