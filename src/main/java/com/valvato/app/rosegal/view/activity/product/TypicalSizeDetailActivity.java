/*
 * Shows a size chart: an HTML fragment from the launching Intent is wrapped in a styled table page
 * and loaded into a WebView, after the window is widened to the full width of the screen.
 */
package com.valvato.app.rosegal.view.activity.product;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;
import android.webkit.WebView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;

public class TypicalSizeDetailActivity extends BaseActivity  {
    @Override
    protected String getPageTag() {
        return this.getClass().getSimpleName();
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_typical_size_detail;
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Widens the window to the parent's full width. The changed attributes only take effect
        // once they are written back through setAttributes.
        WindowManager.LayoutParams windowManagerParams = getWindow().getAttributes();
        windowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(windowManagerParams);
        // Looks up the WebView that displays the size chart, which is built from the
        // "typical_html" extra on the launching Intent.
        WebView typicalSizeDetailWebView = (WebView) findViewById(R.id.type_size_detail_webview);
        // The "typical_html" extra is placed as-is inside the body. A missing extra renders the
        // text "null". The gray table background shows through the cell spacing as borders. The
        // characters that loadData reads as URL syntax (%, #, \ and ?) are percent-encoded.
        typicalSizeDetailWebView.loadData(AppUtil.encodeForLoadData("<html><head><style>*{margin:0;padding:0;}table{background:rgb(221,221,212);width:100%;display:table;border-top-color:gray;border-collapse:separate;}th{font:600 14px/24px Verdana, Arial, Helvetica, sans-serif;background:rgb(249,249,249);}td{font:300 12px/18px Verdana, Arial, Helvetica, sans-serif; background:#fff;}th,td{padding:0 5px;height:37px;text-align:center;}@media only screenand (-webkit-min-device-pixel-ratio:2){table{-webkit-border-horizontal-spacing:0.5px;-webkit-border-vertical-spacing:0.5px;}}@media only screenand (-webkit-min-device-pixel-ratio:1){table{-webkit-border-horizontal-spacing:1px;-webkit-border-vertical-spacing:1px;}}</style></head><body>" + getIntent().getStringExtra("typical_html") + "</body></html>"), "text/html", "utf-8");
    }
}
