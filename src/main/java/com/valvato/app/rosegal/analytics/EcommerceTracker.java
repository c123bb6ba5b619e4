/*
 * Sends Google Analytics hits for screen views, ecommerce product and promotion actions, plain
 * events and timings, all through the one APP tracker held by AnalyticsTrackers, so
 * AnalyticsTrackers.initialize must have run first. The screen-view methods build a name of the
 * form app name, slash, version name, slash, screen name. They store it, the user id ("&uid") and
 * advertising-id collection on the shared tracker, then send a hit with custom dimensions 2 to 4
 * (Android ID, "Login"/"Not Login", device model) plus dimension 1 (user id) only when logged in.
 * Values set on the tracker stay there, so later event hits go out with the last screen name and
 * user id. Every method except trackTiming catches and prints any exception, so tracking failures
 * never reach the caller.
 */
package com.valvato.app.rosegal.analytics;

import android.app.Activity;
import android.content.Context;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.util.List;

public class EcommerceTracker {
    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it another
     * thread could see a non-null reference to a not yet fully constructed object.
     */
    private static volatile EcommerceTracker instance = null;

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static EcommerceTracker getInstance(){
        if(instance == null) {
            synchronized (EcommerceTracker.class) {
                if(instance == null) {
                    instance = new EcommerceTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Sends one screen-view hit, with campaign parameters only when campaignUrl is non-empty.
     * Example: for screen "Cart" the screen name becomes the app_name string, "/", the version
     * name, "/", "Cart". Login state is read once per call via a fresh UserPresenter and decides
     * whether dimension 1 is attached.
     */
    public void trackScreenView(Context context, String screenName, String campaignUrl){
        try {
            UserPresenter presenter = new UserPresenter();

            String versionName = AppUtil.getInstance().getVersionName(context);
            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.app_name)).append("/");
            sb.append(versionName).append("/");
            sb.append(screenName);

            Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
            tracker.setScreenName(sb.toString());
            // Advertising-id collection is switched on again on every call; the setting lives on
            // the shared tracker, so it also applies to later event hits.
            tracker.enableAdvertisingIdCollection(true);
            String userId = presenter.getUserId();
            // Stored on the tracker rather than the hit, so the id travels with every later hit,
            // including events sent without dimensions.
            tracker.set("&uid", userId);

            // Exact, case-sensitive match; once set, the installer id stays on the shared tracker
            // for all later hits.
            if("Splash Screen".equals(screenName)){
                tracker.setAppInstallerId("Google Play");
            }

            // Both null and "" skip campaign parsing; any other string is handed to
            // setCampaignParamsFromUrl as is.
            if(campaignUrl != null && !"".equals(campaignUrl)){
                HitBuilders.ScreenViewBuilder builder  = new HitBuilders.ScreenViewBuilder()
                        .setCampaignParamsFromUrl(campaignUrl);

                // Dimension 1 carries the user id only for a logged-in user; the two branches
                // differ only in that dimension and the dimension 3 text.
                if (presenter.isLoggedIn()){
                    tracker.send(builder
                            .setCustomDimension(1, userId)
                            .setCustomDimension(2, AppUtil.getInstance().getAndroidId(context))
                            .setCustomDimension(3, "Login")
                            .setCustomDimension(4, AppUtil.getInstance().getDeviceModel())
                            .build());
                }else {
                    tracker.send(builder
                            .setCustomDimension(2, AppUtil.getInstance().getAndroidId(context))
                            .setCustomDimension(3, "Not Login")
                            .setCustomDimension(4, AppUtil.getInstance().getDeviceModel())
                            .build());
                }
            }else{
                if (presenter.isLoggedIn()){
                    tracker.send(new HitBuilders.ScreenViewBuilder()
                            .setCustomDimension(1, userId)
                            .setCustomDimension(2, AppUtil.getInstance().getAndroidId(context))
                            .setCustomDimension(3, "Login")
                            .setCustomDimension(4, AppUtil.getInstance().getDeviceModel())
                            .build());
                }else{
                    tracker.send(new HitBuilders.ScreenViewBuilder()
                            .setCustomDimension(2, AppUtil.getInstance().getAndroidId(context))
                            .setCustomDimension(3, "Not Login")
                            .setCustomDimension(4, AppUtil.getInstance().getDeviceModel())
                            .build());
                }
            }
        }catch (Exception e){
            // Any failure, including AnalyticsTrackers not yet initialized, is printed and
            // dropped, so no hit is sent and the caller continues.
            e.printStackTrace();
        }
    }

    /**
     * Sends nothing at all for an empty list, while a null list throws inside the try and is
     * swallowed. Every promotion is added to one screen-view hit as an impression; the hit carries
     * the same screen name and dimensions as trackScreenView but never campaign parameters.
     */
    public void trackPromotionScreenView(Context context, String screenName, List<Promotion> promotions){

        try {
            if(promotions.size()>0){
                UserPresenter presenter = new UserPresenter();

                String versionName = AppUtil.getInstance().getVersionName(context);
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.app_name)).append("/");
                sb.append(versionName).append("/");
                sb.append(screenName);

                Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
                tracker.setScreenName(sb.toString());
                tracker.enableAdvertisingIdCollection(true);
                String userId = presenter.getUserId();
                tracker.set("&uid", userId);

                HitBuilders.ScreenViewBuilder builder  = new HitBuilders.ScreenViewBuilder();
                for (Promotion promotion : promotions){
                    builder.addPromotion(promotion);
                }

                if (presenter.isLoggedIn()){
                    tracker.send(builder
                            .setCustomDimension(1, userId)
                            .setCustomDimension(2, AppUtil.getInstance().getAndroidId(context))
                            .setCustomDimension(3, "Login")
                            .setCustomDimension(4, AppUtil.getInstance().getDeviceModel())
                            .build());
                }else {
                    tracker.send(builder
                            .setCustomDimension(2, AppUtil.getInstance().getAndroidId(context))
                            .setCustomDimension(3, "Not Login")
                            .setCustomDimension(4, AppUtil.getInstance().getDeviceModel())
                            .build());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports one product with a DETAIL product action on a screen-view hit. Unlike
     * trackScreenView, campaign parameters are added to the same builder, so the product and
     * campaign travel in a single hit.
     */
    public void trackProductDetailView(Activity activity, String screenName, String campaignUrl, Product product){
        try {
            UserPresenter presenter = new UserPresenter();

            String versionName = AppUtil.getInstance().getVersionName(activity);
            StringBuilder sb = new StringBuilder();
            sb.append(activity.getString(R.string.app_name)).append("/");
            sb.append(versionName).append("/");
            sb.append(screenName);

            Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
            tracker.setScreenName(sb.toString());
            tracker.enableAdvertisingIdCollection(true);
            String userId = presenter.getUserId();
            tracker.set("&uid", userId);

            HitBuilders.ScreenViewBuilder builder  = new HitBuilders.ScreenViewBuilder();
            builder.addProduct(product);
            builder.setProductAction(new ProductAction(ProductAction.ACTION_DETAIL));
            if(campaignUrl != null && !"".equals(campaignUrl)) {
                builder.setCampaignParamsFromUrl(campaignUrl);
            }
            if (presenter.isLoggedIn()){
                tracker.send(builder
                        .setCustomDimension(1, userId)
                        .setCustomDimension(2, AppUtil.getInstance().getAndroidId(activity))
                        .setCustomDimension(3, "Login")
                        .setCustomDimension(4, AppUtil.getInstance().getDeviceModel())
                        .build());
            }else {
                tracker.send(builder
                        .setCustomDimension(2, AppUtil.getInstance().getAndroidId(activity))
                        .setCustomDimension(3, "Not Login")
                        .setCustomDimension(4, AppUtil.getInstance().getDeviceModel())
                        .build());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds every product to one screen-view hit and attaches the caller's ProductAction, so the
     * caller chooses what the products mean (for example a detail or checkout action). A null
     * products list throws before anything is sent and is swallowed below.
     */
    public void trackProductScreenView(Context context, String screenName, List<Product> products, ProductAction action){
        try {
            String versionName = AppUtil.getInstance().getVersionName(context);
            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.app_name)).append("/");
            sb.append(versionName).append("/");
            sb.append(screenName);

            // Build a screen view hit carrying the products and their action.
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

            for (Product product : products){
                builder.addProduct(product);
            }
            builder.setProductAction(action);
            Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
            tracker.setScreenName(sb.toString());
            tracker.enableAdvertisingIdCollection(true);
            UserPresenter presenter = new UserPresenter();
            String userId = presenter.getUserId();
            tracker.set("&uid", userId);
            if (presenter.isLoggedIn()){
                tracker.send(builder
                        .setCustomDimension(1, userId)
                        .setCustomDimension(2, AppUtil.getInstance().getAndroidId(context))
                        .setCustomDimension(3, "Login")
                        .setCustomDimension(4, AppUtil.getInstance().getDeviceModel())
                        .build());
            }else {
                tracker.send(builder
                        .setCustomDimension(2, AppUtil.getInstance().getAndroidId(context))
                        .setCustomDimension(3, "Not Login")
                        .setCustomDimension(4, AppUtil.getInstance().getDeviceModel())
                        .build());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a bare event with no custom dimensions; the screen name and "&uid" left on the shared
     * tracker by the last screen view still go out with it.
     */
    public void trackEvent(Context context, String category, String action, String label){
        try {
            Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends an event hit carrying the promotion with the "click" promotion action under category
     * "Ecommerce", action "InternalPromotions".
     */
    public void trackPromotionClick(Context context, Promotion promotion){
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .addPromotion(promotion)
                    .setPromotionAction("click")
                    .setCategory("Ecommerce")
                    .setAction("InternalPromotions")
                    .setLabel("PromotionClick");
            Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
            tracker.send(builder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * All products go into one event hit as impressions in a single list named by the screen-name
     * string. Example: two products on screen "Search" give one hit with two impressions in the
     * list app name/version/"Search".
     */
    public void trackProductImpressions(Context context, String screenName, List<Product> products){
        try {
            String versionName = AppUtil.getInstance().getVersionName(context);
            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.app_name)).append("/");
            sb.append(versionName).append("/");
            sb.append(screenName);

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            for (Product product : products){
                // The list name is recomputed per product from the same builder, so every
                // impression shares one list name.
                builder.addImpression(product,sb.toString());
            }
            builder.setCategory("Ecommerce")
                .setAction("ProductImpression")
                .setLabel("Impression");

            Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
            tracker.send(builder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a CLICK product action whose product action list is the same app/version/screen string
     * that trackProductImpressions uses as its impression list, so a click matches the impressions
     * from that screen.
     */
    public void trackProductClick(Context context,String screenName, Product product){
        try {
            String versionName = AppUtil.getInstance().getVersionName(context);
            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.app_name)).append("/");
            sb.append(versionName).append("/");
            sb.append(screenName);

            // Setup product click action.
            ProductAction action = new ProductAction(ProductAction.ACTION_CLICK)
                    .setProductActionList(sb.toString());
            // Setup click event.
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.addProduct(product)
                    .setProductAction(action)
                    .setCategory("Ecommerce")
                    .setAction("ProductClick")
                    .setLabel("Click");

            // Send click.
            Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
            tracker.send(builder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The action string "add" is passed directly rather than through a ProductAction constant; the
     * caller's label becomes the event label.
     */
    public void trackAddToCart(Context context, String label, Product product){
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            ProductAction action = new ProductAction("add");
            builder.addProduct(product).setProductAction(action).setCategory("Ecommerce").setAction("AddToCart").setLabel(label);
            Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
            tracker.send(builder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every product is added to one event hit with the caller's ProductAction, which carries
     * whatever transaction data the caller put on it; the event label is always
     * "TransactionEvent".
     */
    public void trackTransaction(Context context, String label, List<Product> products,  ProductAction action){
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            for (Product product : products){
                builder.addProduct(product);
            }
            builder.setProductAction(action).setCategory("Ecommerce").setAction("Transaction").setLabel("TransactionEvent");
            Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
            tracker.send(builder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The ProductAction and all products go into one event labelled "Checkout Step1"; the step
     * itself comes from the caller's action.
     */
    public void trackCheckout(Context context, List<Product> products, ProductAction action){
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

            builder.setProductAction(action);

            for (Product product : products){
                builder.addProduct(product);
            }
            builder.setCategory("Ecommerce").setAction("Place Order").setLabel("Checkout Step1");
            Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
            tracker.send(builder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Not wrapped in try/catch, so an exception such as calling before
     * AnalyticsTrackers.initialize reaches the caller. The value goes unchanged into a timing hit
     * under category "App_Cost_Time", so its unit is whatever the caller measured in.
     */
    public void trackTiming(Context context, String variable, String label, long value){
        Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory("App_Cost_Time")
                .setValue(value)
                .setVariable(variable)
                .setLabel(label)
                .build());
    }
}
