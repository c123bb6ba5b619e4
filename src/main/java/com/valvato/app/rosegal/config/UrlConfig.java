/*
 * Server endpoint constants chosen between test and live values by
 * EnvironmentConfig.useTestServer, plus a builder for product page URLs. None of the fields are
 * compile-time constants, so all of them are computed once, when the class is first loaded;
 * changing the flag afterwards has no effect. The derived endpoints are joined onto apiUrl, so
 * they follow the same choice.
 */
package com.valvato.app.rosegal.config;

import com.valvato.library.util.StringUtils;

/**
 * Per-environment config
 */
public final class UrlConfig {
    public static final String baseUrl =
            EnvironmentConfig.useTestServer
                    ? "http://app-test.trunk.s1.staging.example/"
                    : "https://app.shop.example/";

    /**
     * The test value is the same as baseUrl's; the live value differs only in using plain HTTP.
     */
    public static final String httpBaseUrl =
            EnvironmentConfig.useTestServer
                    ? "http://app-test.trunk.s1.staging.example/"
                    : "http://app.shop.example/";

    public static final String apiUrl = baseUrl + "api_andriod_2.0/";

    public static final String mobileUrl =
            EnvironmentConfig.useTestServer
                    ? "http://www.wap-test.trunk.s1cg.staging.example/"
                    : "http://m.shop.example/";

    /**
     * Built from baseUrl with its own versioned path, so it is a different endpoint from
     * userApiUrl below.
     */
    public static final String userUrl = baseUrl + "api_andriod_1.0/user.php";

    public static final String paymentUrl =
            EnvironmentConfig.useTestServer
                    ? "https://gc.cdn.example/"
                    : "https://payment.shop.example/";

    public static final String cartUrl =
            EnvironmentConfig.useTestServer
                    ? "http://www.shop.cdn.example/m-flow-a-cart.htm"
                    : "http://www.shop.example/m-flow-a-cart.htm";

    /**
     * Both values end in an open query parameter, and callers append its value directly.
     */
    public static final String payOkUrl =
            EnvironmentConfig.useTestServer
                    ? "http://m.shop.cdn.example/m-flow-a-payok1.htm?utm_nooverride=1&oid="
                    : "http://m.shop.example/m-flow-a-payok1.htm?oid=";

    public static final String payOkCodeUrl =
            EnvironmentConfig.useTestServer
                    ? "http://www.shop.cdn.example/m-flow-a-payok-code-webcollect.htm"
                    : "http://www.shop.example/m-flow-a-payok-code-webcollect.htm";

    public static final String commonApiUrl = apiUrl + "common.php";
    public static final String cartApiUrl = apiUrl + "cart.php";
    public static final String userApiUrl = apiUrl + "user.php";


    /**
     * 拼接商品网页地址
     * 格式：mobileUrl + "cheapest/" + 标题 + SKU id + ".html"
     *
     * @param shortTitle   短标题
     * @param longTitle    长标题
     * @param productSkuId SKU id
     * @return 网页地址
     */
    public static String buildCheapestUrl(String shortTitle, String longTitle, String productSkuId) {
        //规则：长标题超过5个词时取前5个词，每个词后加"-"
        if (shortTitle == null) {
            // Null parts become empty strings, so the concatenation below never prints the word
            // null.
            shortTitle = "";
        }
        if (longTitle == null) {
            longTitle = "";
        }
        if (productSkuId == null) {
            productSkuId = "";
        }
        shortTitle = shortTitle.toLowerCase().replace(" ", "-");
        // For example, the six-word long title "Summer Floral Print Maxi Long Dress" keeps its
        // first five words as "summer-floral-print-maxi-long-", and with SKU 123 the path ends in
        // "cheapest/summer-floral-print-maxi-long-123.html". A long title without spaces is left
        // as it is, neither lowercased nor given a trailing dash.
        if (longTitle.contains(" ")) {
            String[] subs = longTitle.toLowerCase().split(" ");
            int lengthCount = subs.length;
            if (lengthCount > 5) {
                longTitle = "";
                for (int i = 0; i < 5; i++) {
                    longTitle += subs[i] + "-";
                }

            } else {
                longTitle = longTitle.toLowerCase().replace(" ", "-") + "-";
            }
        }

        // The short title is used only when the long title is blank, and it gets its own dash
        // before the SKU; for example, "Red Dress" with SKU 123 gives "red-dress-123.html".
        if (StringUtils.isBlank(longTitle) && !StringUtils.isBlank(shortTitle)) {
            return UrlConfig.mobileUrl + "cheapest/" + shortTitle + "-" + productSkuId + ".html";
        } else {
            return UrlConfig.mobileUrl + "cheapest/" + longTitle + productSkuId + ".html";
        }
    }
}
