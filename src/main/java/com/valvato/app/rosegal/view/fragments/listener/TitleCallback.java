/*
 * Callback pair reporting a changed title and changed text separately.
 */
package com.valvato.app.rosegal.view.fragments.listener;

public interface TitleCallback {
	void onTitleChanged(String title);

	void onTextChanged(String text);
}
