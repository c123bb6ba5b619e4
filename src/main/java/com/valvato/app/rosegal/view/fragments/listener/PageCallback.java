/*
 * Callback invoked with the position of a newly selected page.
 */
package com.valvato.app.rosegal.view.fragments.listener;

public interface PageCallback {
	/**
	 * 选择事件
	 */
	void onPageSelected(int position);
}
