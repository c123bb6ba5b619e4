/*
 * Callback for loading one item of type T; failure carries no details.
 */
package com.valvato.app.rosegal.view.fragments.listener.load;

public interface ItemLoader<T> {
	/**
	 * 单个模块加载完成事件
	 */
	void onItemLoaded(T datas);

	/**
	 * 加载失败
	 */
	void onLoadFailed();
}
