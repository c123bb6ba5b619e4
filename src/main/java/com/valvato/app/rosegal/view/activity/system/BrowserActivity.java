/*
 * Shows a single BrowserFragment under a title bar. getWebFragment builds it once, with the launch
 * bundle as its arguments, so createFragment and createDelegate hand back the same instance. The
 * title is read from that bundle, and a later intent with a non-blank WEB_VIEW_URL loads into the
 * existing fragment.
 */
package com.valvato.app.rosegal.view.activity.system;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.valvato.app.rosegal.view.activity.base.BaseTitleActivity;
import com.valvato.app.rosegal.view.fragments.browser.BrowserFragment;
import com.valvato.library.util.StringUtils;
import com.valvato.library.view.base.BaseFragment;

public class BrowserActivity extends BaseTitleActivity {
    BrowserFragment webFragment;
    
    @Override
    public Fragment createFragment() {
        return getWebFragment();
    }
    
    @Override
    public BaseFragment createDelegate() {
        return getWebFragment();
    }
    
    public BrowserFragment getWebFragment() {
        if (webFragment == null) {
            webFragment = new BrowserFragment();
            webFragment.setArguments(getLaunchBundle());
        }
        return webFragment;
    }
    
    @Override
    public String getPageTitle() {
        return getLaunchBundle().getString("WEB_VIEW_TITLE", "");
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is ignored if neither factory hook has run yet, because only
        // getWebFragment sets webFragment.
        if (webFragment != null && intent != null) {
            String url = intent.getStringExtra("WEB_VIEW_URL");
            if (!StringUtils.isBlank(url)) {
                webFragment.loadUrl(url);
            }
        }
    }
    
}
