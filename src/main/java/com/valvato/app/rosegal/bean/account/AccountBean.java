/*
 * Immutable holder of one country's fields from the server; only the region id, the country name
 * and the states can be read back.
 */
package com.valvato.app.rosegal.bean.account;

/**
 * One country of the address form, read from the country_list the server sends.
 */
public class AccountBean {

    private String key;

    private String regionId;

    private String shipping;

    private String countryName;

    private String payment;

    private String regionCode;

    /**
     * A JSON array text of the country's states, a plain string, or null when it has none.
     */
    private String states;

    /**
     * All seven arguments are strings, so the compiler cannot catch a swapped pair; pass them in
     * field order.
     */
    public AccountBean(String key, String regionId, String shipping, String countryName,
                       String payment, String regionCode, String states) {
        this.key = key;
        this.regionId = regionId;
        this.shipping = shipping;
        this.countryName = countryName;
        this.payment = payment;
        this.regionCode = regionCode;
        this.states = states;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getStates() {
        return states;
    }
}
