// Stand-in for Google Analytics' ecommerce Promotion: nothing is sent, so nothing is kept.
package com.google.android.gms.analytics.ecommerce;

public class Promotion {

    public Promotion setId(String id) {
        return this;
    }

    public Promotion setName(String name) {
        return this;
    }

    public Promotion setCreative(String creative) {
        return this;
    }

    public Promotion setPosition(String position) {
        return this;
    }
}
