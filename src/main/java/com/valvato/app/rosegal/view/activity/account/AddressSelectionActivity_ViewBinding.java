/*
 * Connects the activity's views to its fields and routes their clicks to its single onClick, using
 * ButterKnife's lookup helpers. The constructor looks up each required view by id, failing when
 * one is missing or of the wrong type, and keeps the three clickable views so unbind can detach
 * their listeners. unbind clears everything the constructor set and can run only once.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.widget.listview.MyListView;

public class AddressSelectionActivity_ViewBinding<T extends AddressSelectionActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener installed on it.
   */
  private View viewTopBarRightButton;

  private View viewBtnAddNewAddress;

  private View viewTopBarLeftImageView;

  @UiThread
  public AddressSelectionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.top_bar_right_button, "field 'topBarRightButton' and method 'onClick'");
    target.topBarRightButton = Utils.castView(view, R.id.top_bar_right_button, "field 'topBarRightButton'", Button.class);
    viewTopBarRightButton = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding to the activity's
    // onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.topBarModuleNameTextView = Utils.findRequiredViewAsType(source, R.id.top_bar_module_name_text_view, "field 'topBarModuleNameTextView'", TextView.class);
    target.lvAddressList = Utils.findRequiredViewAsType(source, R.id.lv_address_list, "field 'lvAddressList'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.btn_add_new_address, "field 'btnAddNewAddress' and method 'onClick'");
    target.btnAddNewAddress = Utils.castView(view, R.id.btn_add_new_address, "field 'btnAddNewAddress'", Button.class);
    viewBtnAddNewAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back image gets only a click handler; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.top_bar_left_image_view, "method 'onClick'");
    viewTopBarLeftImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.topBarRightButton = null;
    target.topBarModuleNameTextView = null;
    target.lvAddressList = null;
    target.btnAddNewAddress = null;

    viewTopBarRightButton.setOnClickListener(null);
    viewTopBarRightButton = null;
    viewBtnAddNewAddress.setOnClickListener(null);
    viewBtnAddNewAddress = null;
    viewTopBarLeftImageView.setOnClickListener(null);
    viewTopBarLeftImageView = null;

    this.target = null;
  }
}
