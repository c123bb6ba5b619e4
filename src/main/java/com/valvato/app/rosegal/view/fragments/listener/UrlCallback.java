/*
 * Callbacks for a URL intercepted by a click or long press.
 */
package com.valvato.app.rosegal.view.fragments.listener;

public interface UrlCallback {
	/**
	 * 拦截URL
	 */
	void onUrlClicked(String url);

	/**
	 * 拦截到长连接回调
	 */
	void onUrlLongClicked(String url);
}
