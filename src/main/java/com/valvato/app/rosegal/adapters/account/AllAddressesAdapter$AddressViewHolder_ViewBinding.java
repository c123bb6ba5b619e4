/*
 * Binds four child views of an address row onto fields of the target holder, finding each one by
 * id in the given source view, and clears those fields again on unbind. The constructor does all
 * the binding. unbind nulls each field and then drops the target, so a second unbind call finds no
 * target and throws.
 */
package com.valvato.app.rosegal.adapters.account;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvato.app.rosegal.R;

public class AllAddressesAdapter$AddressViewHolder_ViewBinding<T extends AllAddressesAdapter.AddressViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AllAddressesAdapter$AddressViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the source view
    // or the view has another type, so a row layout without these ids cannot be bound.
    target.ivDeleteImage = Utils.findRequiredViewAsType(source, R.id.iv_delete_image, "field 'ivDeleteImage'", ImageView.class);
    target.tvExistsAddress = Utils.findRequiredViewAsType(source, R.id.tv_exists_address, "field 'tvExistsAddress'", TextView.class);
    target.ivSelectedAddress = Utils.findRequiredViewAsType(source, R.id.iv_selected_address, "field 'ivSelectedAddress'", ImageView.class);
    target.addressRootLayout = Utils.findRequiredViewAsType(source, R.id.address_root_layout, "field 'addressRootLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivDeleteImage = null;
    target.tvExistsAddress = null;
    target.ivSelectedAddress = null;
    target.addressRootLayout = null;

    this.target = null;
  }
}
