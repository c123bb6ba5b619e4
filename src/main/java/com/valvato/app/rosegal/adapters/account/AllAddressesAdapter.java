/*
 * Shows a list of address records, each as one block of text built from its fields. The mode set
 * through setSelectStatus decides the row's icons: select mode marks the row at selectedPosition
 * with a check icon and a grey background, edit mode shows a delete icon, and normal mode shows an
 * arrow. A tap on a row reports the current mode and the row position to the address listener, and
 * a tap on the delete icon reports a deletion. A pending address id moves the selection to the row
 * whose id matches when that row is bound in select mode, and is then cleared.
 */
package com.valvato.app.rosegal.adapters.account;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.common.BaseItemAdapter;
import com.valvato.app.rosegal.constants.AddressSelectStatus;
import com.valvato.app.rosegal.bean.account.DetailAddressBean;
import com.valvato.library.util.NumberUtil;

public class AllAddressesAdapter extends BaseItemAdapter<DetailAddressBean> {
    private AddressSelectStatus addressMode; // 地址模式
    /**
     * -1 means no row is selected. No position equals it, so in select mode every row starts
     * unchecked.
     */
    private int selectedPosition = -1;
    /**
     * Id of the address whose row should become selected. bindSelectMode consumes it the first
     * time a matching row is bound in select mode.
     */
    private String pendingAddressId;
    public void setSelectStatus(AddressSelectStatus addressMode) {
        this.addressMode = addressMode;
    }
    private OnAddressActionListener listener;

    public void setOnAddressActionListener(OnAddressActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives row taps together with the adapter's current mode, and delete-icon taps, each with
     * the position of the row.
     */
    public interface OnAddressActionListener {
        void onAddressSelect(AddressSelectStatus addressMode, int position);
        void onAddressDelete(int position);
    }


    public AllAddressesAdapter(Context context) {
        super(context);
    }

    public void setPendingAddressId(String pendingAddressId) {
        this.pendingAddressId = pendingAddressId;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected int getLayoutResource(int viewType) {
        return R.layout.item_address_selection;
    }

    @Override
    public ViewHolder createViewHolder(View itemView, int itemViewType) {
        return new AddressViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int itemViewType, int position) {
        try {
            AddressViewHolder holder = (AddressViewHolder) viewHolder;
            // The row listener is installed only when an address listener is already set, and the
            // position travels in a tag because row views are reused. If the base class item click
            // listener is also set, getView installs its own click listener after this method
            // returns, and that listener replaces this one.
            if (holder.itemView != null && listener != null) {
                holder.itemView.setTag(R.id.grid_view_item_click_tag_key, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The -1 default and the index >= 0 check together drop the click when no
                        // position is found on the view.
                        int index = NumberUtil.toInteger(v.getTag(R.id.grid_view_item_click_tag_key), -1);
                        if (index >= 0 && listener != null) {
                            if (listener != null) {
                                listener.onAddressSelect(addressMode, index);
                            }
                        }
                    }
                });
            }
            DetailAddressBean data = getItem(position);
            // Joins first and last name, then the address line, then city, province, country, zip
            // code and phone, separated by commas, with line breaks after the name and after the
            // address line. For example: "Ann,Lee,\r\n1 Main St,\r\nParis,...". A null field
            // appears as the text "null".
            String stringBuilder = data.getFirstName() +
                    "," +
                    data.getLastName() +
                    ",\r\n" +
                    data.getAddressLine() +
                    ",\r\n" +
                    data.getCity() +
                    "," +
                    data.getProvince() +
                    "," +
                    data.getCountry() +
                    "," +
                    data.getZipCode() +
                    "," +
                    data.getPhone();

            holder.tvExistsAddress.setText(stringBuilder);

            // Any exception while binding is printed by the catch below, and the row keeps
            // whatever was set before the failure.
            switch (addressMode) {
                case SELECT:
                    bindSelectMode(holder, position, data);
                    break;
                case EDIT:
                    bindEditMode(holder, position, data);
                    break;
                case NORMAL:
                    bindNormalMode(holder, position, data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindEditMode(AddressViewHolder holder, final int position, DetailAddressBean data) {
        // The delete position uses its own tag key, separate from the key on the row view, so the
        // two click listeners never read each other's value.
        holder.ivDeleteImage.setTag(R.id.item_click_tag_key, position);
        holder.ivDeleteImage.setVisibility(View.VISIBLE);
        holder.ivSelectedAddress.setVisibility(View.GONE);
        holder.ivDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = NumberUtil.toInteger(v.getTag(R.id.item_click_tag_key), -1);
                if (index >= 0 && listener != null) {
                    if (listener != null) {
                        listener.onAddressDelete(index);
                    }
                }
            }
        });
    }


    /**
     * Only the two icons are set here. The background and the bean's selected flag are left as
     * they are.
     */
    private void bindNormalMode(AddressViewHolder holder, int position, DetailAddressBean data) {
        holder.ivDeleteImage.setVisibility(View.GONE);

        holder.ivSelectedAddress.setImageResource(R.drawable.arrow_right);
        holder.ivSelectedAddress.setVisibility(View.VISIBLE);
    }

    private void bindSelectMode(AddressViewHolder holder, final int position, DetailAddressBean data) {
        // The bean's selected flag is rewritten on every bind, so it follows selectedPosition for
        // each row that is drawn. With selectedPosition 2, row 2 gets the check icon and a grey
        // background, and every other row gets the plain icon and a transparent background.
        if (selectedPosition == position) {
            data.setSelected(true);
            holder.ivSelectedAddress.setImageResource(R.drawable.ic_check_selected);
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_efefef));
        } else {
            data.setSelected(false);
            holder.ivSelectedAddress.setImageResource(R.drawable.ic_check_normal);
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        // This row was just drawn with the old selection. Moving selectedPosition and calling
        // notifyDataSetChanged redraws the list, so the old row loses its check and this row gains
        // it. Clearing the id stops the redraw from matching again.
        if (pendingAddressId != null && pendingAddressId.equals(data.getAddressId())) {
            selectedPosition = position;
            notifyDataSetChanged();
            pendingAddressId = null;
        }

        holder.ivDeleteImage.setVisibility(View.GONE);

        holder.ivSelectedAddress.setVisibility(View.VISIBLE);
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor, using the view ids in the
     * annotations.
     */
    class AddressViewHolder extends ViewHolder {

        @BindView(R.id.iv_delete_image)
        ImageView ivDeleteImage;
        @BindView(R.id.tv_exists_address)
        TextView tvExistsAddress;
        @BindView(R.id.iv_selected_address)
        ImageView ivSelectedAddress;
        @BindView(R.id.address_root_layout)
        RelativeLayout addressRootLayout;

        AddressViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
