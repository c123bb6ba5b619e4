package com.valvato.app.rosegal.view.activity.account;

import com.valvato.app.rosegal.view.activity.system.BrowserActivity;

/**
 * 展示web页面
 */
public class MyFreePointsActivity extends BrowserActivity {

}
