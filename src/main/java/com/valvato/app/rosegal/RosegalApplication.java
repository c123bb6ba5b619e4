/*
 * Application subclass that sets up process-wide services once, in onCreate, and then holds global
 * UI state. onCreate runs in a set order: it configures logging first, reads the server flag
 * before anything can load the URL constants, publishes the static instance, and then initialises
 * analytics, crash reporting, image loading, broadcasting, the Facebook SDK, the HTTP layer and
 * push. After that, the object keeps flags and timestamps that other code sets and reads through
 * getInstance. It also caps the number of open product detail screens at two.
 */
package com.valvato.app.rosegal;

import android.content.Context;
import android.graphics.Bitmap;

import com.c.log.Logger;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.valvato.app.rosegal.config.EnvironmentConfig;
import com.valvato.app.rosegal.natives.DesParamInterceptor;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.analytics.AnalyticsTrackers;
import com.valvato.app.rosegal.analytics.HttpErrorCallback;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.CloudPushUtil;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.library.BaseApplication;
import com.valvato.library.model.OkHttpModel;
import com.lib.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lib.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class RosegalApplication extends BaseApplication {

    private static RosegalApplication instance;

    private ArrayList<GoodsDetailActivity> activities;    //详情的activity集合
    private long startTime;//开始时间
    private long pauseTime;//暂停时间
    private long stopTime;//停止时间
    private long resumeTime;//恢复时间

    private boolean hidden = false;
    private boolean needsRestart = false;
    private boolean active = true;//程序是否处于激活状态
    private boolean showImages = true;
    private boolean analyticsEnabled = true;

    public RosegalApplication() {
        super(RosegalApplication.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Passing false makes every Logger call in the app a no-op, because printLog returns
        // before it builds any output.
        Logger.init(false, getString(R.string.app_log_tag));
        // This must run before UrlConfig is first loaded: its static fields read this flag once,
        // during class initialisation, and never again.
        EnvironmentConfig.useTestServer = new UserPresenter().isTestServer(false);
        // getInstance returns null until this line has run.
        instance = this;
        AnalyticsTrackers.initialize(this);

        Fabric.with(this, new Crashlytics());
        initImageLoader(getApplicationContext());

        BroadcastSender.getInstance();

        // A capacity of two matches the cap that addActivity enforces.
        activities = new ArrayList<>(2);
        setAnalyticsEnabled(true);

        FacebookSdk.sdkInitialize(getApplicationContext());

        setHidden(false);
        setNeedsRestart(false);

        OkHttpModel.init(this, false, new DesParamInterceptor(), new HttpErrorCallback());

        CloudPushUtil.initPush(this);
    }

    public static RosegalApplication getInstance() {
        return instance;
    }

    private void initImageLoader(Context context) {
        // Thread priority is NORM_PRIORITY - 2, that is 3. The disk cache holds up to 52,428,800
        // bytes, and RGB_565 uses 2 bytes per pixel instead of 4. LIFO loads the most recently
        // requested images first, and only one size per image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 MiB
                .defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .considerExifParams(true)
                                .build())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void setHidden(boolean hidden) {
        // hidden and needsRestart are only written here; onCreate resets both to false at every
        // process start.
        this.hidden = hidden;
    }

    public void setNeedsRestart(boolean needsRestart) {
        this.needsRestart = needsRestart;
    }

    /**
     * 程序是否处于激活状态
     *
     * @return true-激活，false-非激活
     */
    public boolean getActive() {
        return active;
    }

    /**
     * 设置程序处于激活状态
     *
     * @param active true-激活，false-非激活
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getShowImages() {
        return showImages;
    }

    public void setShowImages(boolean showImages) {
        this.showImages = showImages;
    }

    public void setAnalyticsEnabled(boolean enabled) {
        this.analyticsEnabled = enabled;
    }

    /**
     * At most two detail screens stay alive: with two already stored, the oldest is finished and
     * dropped before the new one is added. For example, opening A, B and C leaves B and C.
     */
    public void addActivity(GoodsDetailActivity activity) {
        if (this.activities == null) {
            this.activities = new ArrayList<>(2);
        }
        if (this.activities.size() == 2) {
            removeActivity(this.activities.get(0));
        }
        this.activities.add(activity);
    }

    /**
     * Finishes the activity whenever the list exists, even if it was never added; does nothing at
     * all while the list is null.
     */
    public void removeActivity(GoodsDetailActivity activity) {
        if (this.activities != null) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            if (this.activities.contains(activity)) {
                this.activities.remove(activity);
            }
        }
    }

    /**
     * The four timestamps are plain holders that this class never sets itself; callers decide what
     * they mean and what units they use.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    @SuppressWarnings("unused")
    private String testMessage = "for jenkins test";
}
