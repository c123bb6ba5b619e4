/*
 * Connects an OrdersViewHolder's six view fields to the views with matching ids inside an item
 * view, and later releases them through unbind.
 */
package com.valvato.app.rosegal.adapters.account;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvato.app.rosegal.R;

public class MyOrdersAdapter$OrdersViewHolder_ViewBinding<T extends MyOrdersAdapter.OrdersViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MyOrdersAdapter$OrdersViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has the wrong class; the quoted field
    // name identifies which field failed.
    target.tvPaymentStatus = Utils.findRequiredViewAsType(source, R.id.tv_payment_status, "field 'tvPaymentStatus'", TextView.class);
    target.ivPaymentStatus = Utils.findRequiredViewAsType(source, R.id.iv_payment_status, "field 'ivPaymentStatus'", ImageView.class);
    target.ivPaymentProcessStatus = Utils.findRequiredViewAsType(source, R.id.iv_payment_process_status, "field 'ivPaymentProcessStatus'", ImageView.class);
    target.tvOrderSn = Utils.findRequiredViewAsType(source, R.id.tv_order_sn, "field 'tvOrderSn'", TextView.class);
    target.tvOrderAmount = Utils.findRequiredViewAsType(source, R.id.tv_order_amount, "field 'tvOrderAmount'", TextView.class);
    target.tvOrderDate = Utils.findRequiredViewAsType(source, R.id.tv_order_date, "field 'tvOrderDate'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because target was cleared to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvPaymentStatus = null;
    target.ivPaymentStatus = null;
    target.ivPaymentProcessStatus = null;
    target.tvOrderSn = null;
    target.tvOrderAmount = null;
    target.tvOrderDate = null;

    this.target = null;
  }
}
