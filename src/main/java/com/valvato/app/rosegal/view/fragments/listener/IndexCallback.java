/*
 * Callback reporting a newly selected index.
 */
package com.valvato.app.rosegal.view.fragments.listener;

public interface IndexCallback {
	void onIndexChanged(int index);
}
