/*
 * Shows the signed-in user's order list, one row per OrderBean, with a status label and icons,
 * order number, formatted total and order date. onBindItem maps the numeric order status to a
 * label string, a text colour and which of two icons to show, then fills in the remaining text
 * fields. The view fields of OrdersViewHolder are filled through ButterKnife when each holder is
 * created.
 */
package com.valvato.app.rosegal.adapters.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.cart.OrderBean;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.util.DateUtils;
import com.valvato.library.recyclerview.adapter.BaseRecyclerAdapter;
import com.valvato.library.util.ResourceUtil;

/**
 * 我的订单列表adapter
 */

public class MyOrdersAdapter extends BaseRecyclerAdapter<OrderBean> {

    /**
     * One instance serves every row and is used only to format the order total.
     */
    private SystemPresenter formatter;

    public MyOrdersAdapter(@NonNull Context context) {
        super(context);
        formatter = new SystemPresenter();
    }

    @Override
    protected int getItemLayoutId(int i) {
        return R.layout.item_my_orders;
    }

    @Override
    protected ItemViewHolder wrapViewHolder(View view, int i) {
        // Each holder is created once per inflated view and reused for later positions.
        return new OrdersViewHolder(view);
    }

    @Override
    protected void onBindItem(ItemViewHolder holder, int viewType, int position) {

        try {
            // The cast relies on wrapViewHolder always returning an OrdersViewHolder; any failure
            // in this method is caught below.
            OrdersViewHolder viewHolder = (OrdersViewHolder) holder;
            OrderBean bean = getItem(position);
            // The order time arrives as a String and is only parsed later, by the date formatting
            // inside its own try block.
            String timeStamp = bean.getOrderTimeInt();
            String orderSn = bean.getOrderSn();
            double orderAmount = bean.getTotalFee();
            int orderStatus = bean.getOrderStatus();

            // Every handled status sets the visibility of both icons, because holders are reused
            // between rows. Status codes with no branch here (5, 7, 9, 12 and others) get an empty
            // label in the shared status colour and no icons.
            if (orderStatus == 0) {
                viewHolder.tvPaymentStatus.setText(R.string.order_statu_0);
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                // Statuses 0 and 1 are the only cases that show the small status icon: red for 0,
                // green for 1.
                viewHolder.ivPaymentStatus.setVisibility(View.VISIBLE);
                viewHolder.ivPaymentStatus.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_order_status_red));
                viewHolder.ivPaymentProcessStatus.setVisibility(View.GONE);

            } else if (orderStatus == 1) {
                viewHolder.tvPaymentStatus.setText(R.string.order_statu_1);
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                viewHolder.ivPaymentStatus.setVisibility(View.VISIBLE);
                viewHolder.ivPaymentStatus.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_order_status_green));
                viewHolder.ivPaymentProcessStatus.setVisibility(View.GONE);

            } else if (orderStatus == 2) {
                viewHolder.tvPaymentStatus.setText(R.string.order_statu_2);
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                viewHolder.ivPaymentStatus.setVisibility(View.GONE);
                viewHolder.ivPaymentProcessStatus.setVisibility(View.GONE);

            } else if (orderStatus == 3) {

                viewHolder.tvPaymentStatus.setText(R.string.order_status_3);
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                viewHolder.ivPaymentStatus.setVisibility(View.GONE);
                viewHolder.ivPaymentProcessStatus.setVisibility(View.VISIBLE);
                // Statuses 3, 15, 16 and 20 all show the shipped-out process icon, while 6 and 8
                // show the payment-processing icon instead.
                viewHolder.ivPaymentProcessStatus.setImageDrawable(ResourceUtil.getDrawable(R.drawable.shiped_out));

            } else if (orderStatus == 4) {
                viewHolder.tvPaymentStatus.setText(R.string.order_status_4);
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                viewHolder.ivPaymentStatus.setVisibility(View.GONE);
                viewHolder.ivPaymentProcessStatus.setVisibility(View.GONE);

            } else if (orderStatus == 6) {
                viewHolder.tvPaymentStatus.setText(R.string.order_status_6);
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                viewHolder.ivPaymentStatus.setVisibility(View.GONE);
                viewHolder.ivPaymentProcessStatus.setVisibility(View.VISIBLE);
                // For example, status 6 shows the label order_status_6 in the shared status
                // colour, hides the small icon and shows the payment-processing image.
                viewHolder.ivPaymentProcessStatus.setImageDrawable(ResourceUtil.getDrawable(R.drawable.payment_procesing));

            } else if (orderStatus == 8) {
                viewHolder.tvPaymentStatus.setText(R.string.order_status_8);
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                viewHolder.ivPaymentStatus.setVisibility(View.GONE);
                viewHolder.ivPaymentProcessStatus.setVisibility(View.VISIBLE);
                viewHolder.ivPaymentProcessStatus.setImageDrawable(ResourceUtil.getDrawable(R.drawable.payment_procesing));

            } else if (orderStatus == 10) {
                viewHolder.tvPaymentStatus.setText(R.string.order_status_10);
                // Status 10 is the only case whose label uses the red colour instead of the shared
                // status colour.
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.red));
                viewHolder.ivPaymentStatus.setVisibility(View.GONE);
                viewHolder.ivPaymentProcessStatus.setVisibility(View.GONE);

            } else if (orderStatus == 11) {
                viewHolder.tvPaymentStatus.setText(R.string.order_status_11);
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                viewHolder.ivPaymentStatus.setVisibility(View.GONE);
                viewHolder.ivPaymentProcessStatus.setVisibility(View.GONE);

            } else if (orderStatus == 15) {
                viewHolder.tvPaymentStatus.setText(R.string.order_status_15);
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                viewHolder.ivPaymentStatus.setVisibility(View.GONE);
                viewHolder.ivPaymentProcessStatus.setVisibility(View.VISIBLE);
                viewHolder.ivPaymentProcessStatus.setImageDrawable(ResourceUtil.getDrawable(R.drawable.shiped_out));

            } else if (orderStatus == 16) {
                viewHolder.tvPaymentStatus.setText(R.string.order_status_16);
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                viewHolder.ivPaymentStatus.setVisibility(View.GONE);
                viewHolder.ivPaymentProcessStatus.setVisibility(View.VISIBLE);
                viewHolder.ivPaymentProcessStatus.setImageDrawable(ResourceUtil.getDrawable(R.drawable.shiped_out));

            } else if (orderStatus == 20) {
                viewHolder.tvPaymentStatus.setText(R.string.order_status_20);
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                viewHolder.ivPaymentStatus.setVisibility(View.GONE);
                viewHolder.ivPaymentProcessStatus.setVisibility(View.VISIBLE);
                viewHolder.ivPaymentProcessStatus.setImageDrawable(ResourceUtil.getDrawable(R.drawable.shiped_out));
            } else {
                viewHolder.tvPaymentStatus.setText("");
                viewHolder.tvPaymentStatus.setTextColor(ResourceUtil.getColor(R.color.orders_payment_status_text_color));
                viewHolder.ivPaymentStatus.setVisibility(View.GONE);
                viewHolder.ivPaymentProcessStatus.setVisibility(View.GONE);
            }
            viewHolder.tvOrderSn.setText(orderSn);
            // The order number and total are set before the date step, so they stay shown even if
            // the date cannot be formatted.
            viewHolder.tvOrderAmount.setText(formatter.formatPrice(orderAmount));
            // The date has its own try so that a bad timestamp only blanks the date field instead
            // of aborting the whole row.
            try {
                String date = DateUtils.formatTimestamp(timeStamp, "yyyy-MM-dd HH:mm:ss");
                viewHolder.tvOrderDate.setText(date);
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the text stops a reused holder from keeping the previous order's date.
                viewHolder.tvOrderDate.setText("");
            }

        } catch (Exception e) {
            // Any other failure is only printed, leaving the row partly bound with values from its
            // previous use.
            e.printStackTrace();
        }
    }


    /**
     * The fields are package-private because the binding class assigns them directly, so making
     * them private would break that binding.
     */
    static class OrdersViewHolder extends ItemViewHolder {

        @BindView(R.id.tv_payment_status)
        TextView tvPaymentStatus;
        @BindView(R.id.iv_payment_status)
        ImageView ivPaymentStatus;
        @BindView(R.id.iv_payment_process_status)
        ImageView ivPaymentProcessStatus;
        @BindView(R.id.tv_order_sn)
        TextView tvOrderSn;
        @BindView(R.id.tv_order_amount)
        TextView tvOrderAmount;
        @BindView(R.id.tv_order_date)
        TextView tvOrderDate;

        OrdersViewHolder(View itemView) {
            super(itemView);
            // Binding must run in the constructor so that every field is filled before onBindItem
            // first uses the holder.
            ButterKnife.bind(this, itemView);
        }
    }
}
