/*
 * Common base for the app's activities. init caches the context, resources, a toaster and the
 * support fragment manager, then registers the activity with EventBus; onDestroy unregisters it.
 * The class also tracks whether the activity is active and holds the fragment that registers for
 * back handling. It skips saving instance state, logs memory-pressure callbacks, and provides
 * getLaunchBundle for reading the data passed by the previous screen.
 */
package com.valvato.app.rosegal.view.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.widget.Toaster;
import com.valvato.library.base.Derived;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends com.valvato.library.view.activity.base.BaseActivity
        implements BaseFragment.BackHandledInterface {

    protected Context appContext;
    protected Resources resources;
    protected Toaster toaster;
    protected FragmentManager fragmentManager;
    /**
     * Set by a fragment through setBackHandledFragment; it stays null until a fragment calls that
     * method.
     */
    protected BaseFragment fragmentCallback;
    protected FragmentTransaction fragmentTransaction;
    /**
     * True from init until onDestroy.
     */
    protected boolean isActive = false;

    @Override
    protected String getPageTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void init(@NonNull Bundle bundle) {
        super.init(bundle);
        isActive = true;
        appContext = this;
        toaster = new Toaster(this);
        resources = getResources();
        fragmentManager = getSupportFragmentManager();
        // 每个界面都要注册 EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        // Pairs with the registration in init, so a destroyed activity stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setBackHandledFragment(BaseFragment fragment) {
        this.fragmentCallback = fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用 super，不保存界面状态
    }

    /**
     * 内存不足时记录日志
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        com.c.log.Logger.verbose("onLowMemory>>>内存低");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The numbers in the messages are the framework's values for each trim level, for example
        // 80 for TRIM_MEMORY_COMPLETE. Levels not listed here are not logged.
        switch (level) {
            case TRIM_MEMORY_COMPLETE:
                com.c.log.Logger.verbose("onTrimMemory>>>TRIM_MEMORY_COMPLETE:80");
                break;
            case TRIM_MEMORY_MODERATE:
                com.c.log.Logger.verbose("onTrimMemory>>>TRIM_MEMORY_MODERATE:60");
                break;
            case TRIM_MEMORY_BACKGROUND:
                com.c.log.Logger.verbose("onTrimMemory>>>TRIM_MEMORY_BACKGROUND:40");
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                com.c.log.Logger.verbose("onTrimMemory>>>TRIM_MEMORY_UI_HIDDEN:20");
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                com.c.log.Logger.verbose("onTrimMemory>>>TRIM_MEMORY_RUNNING_CRITICAL:15");
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                com.c.log.Logger.verbose("onTrimMemory>>>TRIM_MEMORY_RUNNING_LOW:10");
                break;
            case TRIM_MEMORY_RUNNING_MODERATE:
                com.c.log.Logger.verbose("onTrimMemory>>>TRIM_MEMORY_RUNNING_MODERATE:5");
                break;
        }
    }

    /**
     * Receives Derived events on the main thread. The body is empty here, and its presence is what
     * allows registration in init.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Derived event) {// NOSONAR
    }

    /**
     * 获取从上一个界面传过来的Bundle
     */
    protected final Bundle getLaunchBundle() {
        // Prefers a nested "BUNDLE" extra and otherwise uses all the extras. For example, an
        // intent carrying only "GOODS_ID" returns its extras containing that key. The empty Bundle
        // survives only when there is no intent; an intent with no extras gives null.
        Intent intent = getIntent();
        Bundle launchBundle = new Bundle();
        if (intent != null) {
            launchBundle = intent.getBundleExtra("BUNDLE");
            if (launchBundle == null) {
                launchBundle = intent.getExtras();
            }
        }
        return launchBundle;
    }

}
