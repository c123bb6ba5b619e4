/*
 * Gives views one entry point to the stored currency, exchange, discount, sign-in and message-time
 * settings. Every call is passed straight to a SystemModel that the presenter creates. The only
 * logic it adds is a formatPrice overload that shows the currency symbol by default.
 */
package com.valvato.app.rosegal.presenter;

import android.support.annotation.NonNull;

import com.valvato.app.rosegal.bean.system.ExchangeBean;
import com.valvato.app.rosegal.model.DatabaseModel;
import com.valvato.app.rosegal.model.SystemModel;

public class SystemPresenter {
    private SystemModel systemModel;
    private DatabaseModel databaseModel;

    /**
     * Each presenter creates its own SystemModel. SystemModel reads and writes through the static
     * SharedPreferencesUtil, so separate instances use the same keys.
     */
    public SystemPresenter() {
        systemModel = new SystemModel();
        databaseModel = new DatabaseModel();
    }

    public String getCurrencySymbol() {
        return systemModel.getCurrencySymbol();
    }

    public double getExchangeRate() {
        return systemModel.getExchangeRate();
    }

    public String getRateName() {
        return systemModel.getRateName();
    }

    public void saveExchange(@NonNull ExchangeBean bean) {
        systemModel.saveExchange(bean);
    }

    /**
     * resultJson is stored as given under "exchangeResult" and returned by getExchangeResult; that
     * method returns "" if nothing was ever saved.
     */
    public void saveExchangeResult(@NonNull String resultJson) {
        systemModel.saveExchangeResult(resultJson);
    }

    /**
     * Defaults to showing the symbol; for example, a price of 10 at rate 6.5 with "$" stored gives
     * "$65.00".
     */
    public String formatPrice(double price) {
        return formatPrice(price, true);
    }

    public String formatPrice(double price, boolean showCurrencySymbol) {
        return systemModel.formatPrice(price, showCurrencySymbol);
    }

    public void saveDiscountValue(String discountValue) {
        systemModel.saveDiscountValue(discountValue);
    }

    public void saveOpenSignIn(boolean isOpenSignIn) {
        systemModel.saveOpenSignIn(isOpenSignIn);
    }

    public boolean isOpenSignIn() {
        return systemModel.isOpenSignIn();
    }

    public void saveShowSignInPopup(boolean isShow) {
        systemModel.saveShowSignInPopup(isShow);
    }

    public boolean isShowSignInPopup() {
        return systemModel.isShowSignInPopup();
    }

    public void saveHotSearch(String value) {
        systemModel.saveHotSearch(value);
    }

    public String getExchangeResult() {
        return systemModel.getExchangeResult();
    }

    public void saveLastMessageTime(String lastMessageTime) {
        systemModel.saveLastMessageTime(lastMessageTime);
    }

    public double getDiscountValue() {
        return systemModel.getDiscountValue();
    }

    public String getLastMessageTime() {
        return systemModel.getLastMessageTime();
    }
}
