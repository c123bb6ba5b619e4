/*
 * Lists the user's saved addresses either as a picker or as an editable address book, depending on
 * the mode passed in the launch bundle. init reads that mode and a pending address id. initView
 * sets up the top bar and list adapter, then starts the network load. The adapter reports taps and
 * delete requests back through the listener callbacks. The mode held in status is shared with the
 * adapter, so it has to be pushed to it and the list redrawn whenever it changes. Confirming a
 * pick saves the chosen id through the presenter and finishes with RESULT_OK, and an OK result
 * from the edit screen triggers a reload.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.account.AllAddressesAdapter;
import com.valvato.app.rosegal.constants.AddressSelectStatus;
import com.valvato.app.rosegal.bean.account.DetailAddressBean;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.widget.listview.MyListView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.c.log.Logger;

import java.util.List;

import org.json.JSONObject;

/**
 * desc   : 地址选择 activity
 */
public class AddressSelectionActivity extends BaseActivity implements
        AllAddressesAdapter.OnAddressActionListener {

    /**
     * Used only to save the chosen address id when a selection is confirmed.
     */
    private UserPresenter selectionHelper;

    /**
     * SELECT can only come from the launch bundle. The top-bar button swaps NORMAL and EDIT, and a
     * successful delete forces EDIT.
     */
    private AddressSelectStatus status;
    @BindView(R.id.top_bar_right_button)
    Button topBarRightButton;
    @BindView(R.id.top_bar_module_name_text_view)
    TextView topBarModuleNameTextView;
    @BindView(R.id.lv_address_list)
    MyListView lvAddressList;
    @BindView(R.id.btn_add_new_address)
    Button btnAddNewAddress;

    private AllAddressesAdapter addressAdapter;
    /**
     * Replaced in init by the "ADDRESS_ID" launch extra; getString returns null when that extra is
     * absent, so the empty default does not survive.
     */
    private String addressId = "";
    /**
     * Position tapped in SELECT mode; -1 means nothing has been tapped yet, and confirmSelection
     * then falls back to the adapter's own selected position.
     */
    private int selectedPosition = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_selection;
    }

    @Override
    public void init(@NonNull Bundle bundle) {
        super.init(bundle);
        // Fills the @BindView fields and attaches the click handlers that initView and onClick
        // depend on.
        ButterKnife.bind(this);

        selectionHelper = new UserPresenter();

        // Both values come from getLaunchBundle, not the bundle argument; initView calls
        // status.equals, so the launch bundle is expected to carry SELECT_STATUS.
        status = (AddressSelectStatus) getLaunchBundle().getSerializable("SELECT_STATUS");
        addressId = getLaunchBundle().getString("ADDRESS_ID");

        EcommerceTracker.getInstance().trackScreenView(appContext, getResources().getString(R.string.screen_name_choose_address), null);
    }

    @Override
    public void initView(@NonNull Bundle bundle) {
        super.initView(bundle);

        // SELECT mode labels the button as done for confirming a pick; any other mode opens as an
        // address book whose button toggles editing.
        if (status.equals(AddressSelectStatus.SELECT)) {
            topBarRightButton.setText(R.string.text_done);
            topBarModuleNameTextView.setText(R.string.address_selection);
        } else {
            topBarRightButton.setText(R.string.edit_address);
            topBarRightButton.setTag("Edit");
            topBarModuleNameTextView.setText(R.string.address_book);
        }

        // Mode, selected position (still -1 at this point) and pending id are given to the adapter
        // before it is attached, so the first render after loadAddresses reflects them.
        addressAdapter = new AllAddressesAdapter(appContext);
        addressAdapter.setSelectedPosition(selectedPosition);
        addressAdapter.setSelectStatus(status);
        addressAdapter.setPendingAddressId(addressId);
        lvAddressList.setAdapter(addressAdapter);

        addressAdapter.setOnAddressActionListener(this);

        loadAddresses();
    }

    @OnClick({R.id.top_bar_left_image_view, R.id.top_bar_right_button,R.id.btn_add_new_address})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_left_image_view:
                onBackPressed();
                break;

            case R.id.btn_add_new_address:
                openEditAddress(null);
                break;

            case R.id.top_bar_right_button:
                Log.d(getPageTag(), "onClick: " + status);
                // SELECT confirms and may finish the screen, while NORMAL and EDIT swap with each
                // other and relabel the button with the action the next tap takes, e.g. NORMAL
                // becomes EDIT and the label becomes done.
                switch (status) {
                    case SELECT:
                        confirmSelection();
                        break;
                    case NORMAL:
                        status = AddressSelectStatus.EDIT;
                        topBarRightButton.setText(R.string.text_done);
                        break;
                    case EDIT:
                        status = AddressSelectStatus.NORMAL;
                        topBarRightButton.setText(R.string.edit_address);
                        break;
                    default:
                        break;
                }

                //非选择状态时同步适配器状态
                if (addressAdapter != null&&status!=AddressSelectStatus.SELECT) {
                    addressAdapter.setSelectStatus(status);
                    addressAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Prefers the position tapped on this screen; if none, it takes the adapter's selected
     * position. The pick is accepted only when that item reports isSelected, otherwise the tap
     * does nothing and the screen stays open.
     */
    private void confirmSelection() {
        if (selectedPosition < 0) {
            selectedPosition = addressAdapter.getSelectedPosition();
        }

        if (selectedPosition >= 0) {
            DetailAddressBean address = addressAdapter.getItem(selectedPosition);
            if (address != null && address.isSelected()) {
                Logger.verbose(getPageTag(), "selected address:" + address.toString());
                // Only the id is saved through the presenter; setResult is called with no data
                // Intent.
                selectionHelper.saveDefaultAddressId(address.getAddressId());
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the keyboard hidden each time the screen becomes visible, including when coming
        // back from the edit screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * load all existing addresses
     */
    private void loadAddresses() {
        // Without a connection no request is made and the list keeps what it already shows.
        if (NetworkUtil.isNetworkConnected(appContext)) {
            showLoading();

            try {
                UserBusiness.getInstance().getAddressList(appContext, new ParsedResponseCallback<String>() {
                    @Override
                    public void dispatchResponse(String url, String requestTag, int statusCode, String data) {
                        try {
                            JSONObject jsonObj = new JSONObject(data);
                            // Addresses sit under "consignee_list"; optString returns an empty
                            // string when the key is missing, and that string still goes to
                            // parseList.
                            String addr = jsonObj.optString("consignee_list");
                            List<DetailAddressBean> detailAddresses = DetailAddressBean.parseList(addr, true);
                            // A null or empty result leaves the current items and the add button's
                            // visibility unchanged.
                            if (detailAddresses != null && detailAddresses.size() > 0) {
                                addressAdapter.setItems(detailAddresses);
                                addressAdapter.notifyDataSetChanged();
                                // Limits the book to five entries: with 5 or more addresses the
                                // add button is hidden, with 4 it is shown.
                                if (detailAddresses.size() >= 5) {
                                    btnAddNewAddress.setVisibility(View.GONE);
                                } else {
                                    btnAddNewAddress.setVisibility(View.VISIBLE);
                                }
                            }

                            hideLoading();

                        } catch (Exception e) {
                            hideLoading();
                            btnAddNewAddress.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onParsedError(String url, String requestTag, int errorCode, String response, String message) {
                        hideLoading();
                        btnAddNewAddress.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
                btnAddNewAddress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAddressDelete(final int position) {
        new AlertDialog.Builder(appContext)
                .setMessage(R.string.delete_address_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (NetworkUtil.isNetworkConnected(appContext)) {
                        // position was fixed when the dialog opened, so it indexes the list as it
                        // was at that moment.
                        DetailAddressBean detailAddress = addressAdapter.getItem(position);
                        if (detailAddress != null) {
                            showLoading();

                            String selectedId = detailAddress.getAddressId();

                            UserBusiness.getInstance().deleteAddress(getLikeSource(), selectedId, new ParsedResponseCallback<String>() {
                                @Override
                                public void dispatchResponse(String url, String requestTag, int statusCode, String data) {
                                    hideLoading();
                                    // A body of "1" counts as success and "0" as failure; any
                                    // other body only hides the loader.
                                    if ("1".equals(data)) {
                                        // On success the row is removed locally at once and the
                                        // list is then reloaded from the server, with the mode
                                        // forced to EDIT and passed to the adapter.
                                        status = AddressSelectStatus.EDIT;
                                        addressAdapter.setSelectStatus(status);
                                        addressAdapter.removeItem(position);
                                        addressAdapter.notifyDataSetChanged();
                                        loadingView.show(R.string.add_to_favorite_succeed, 0);
                                        loadAddresses();
                                    } else if ("0".equals(data)){
                                        loadingView.show(R.string.failed, 0);
                                    }
                                }

                                @Override
                                public void onParsedError(String url, String requestTag, int errorCode, String response, String message) {
                                    hideLoading();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create().show();
    }

    @Override
    public void onAddressSelect(AddressSelectStatus goal, int position) {
        DetailAddressBean detailAddress = addressAdapter.getItem(position);

        if (detailAddress != null) {
            if (goal == AddressSelectStatus.NORMAL) {
                Logger.verbose(getPageTag(), "detailAddress:" + detailAddress.toString());
                openEditAddress(detailAddress);
            } else if (goal == AddressSelectStatus.SELECT) {
                selectedPosition = position;

                if (detailAddress.isSelected()) {
                    openEditAddress(detailAddress);
                } else {
                    addressAdapter.setSelectedPosition(position);
                    addressAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Passing null opens the editor for a new address; in both cases the result returns to
     * onActivityResult under editRequestCode.
     */
    protected void openEditAddress(DetailAddressBean value) {
        Intent intent = new Intent(appContext, EditAdressActivity.class);
        intent.putExtra("BUNDLE_ADDRESS", value);
        startActivityForResult(intent, editRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only editor results are handled, and a non-OK result leaves the list as it is.
        switch (requestCode) {
            case editRequestCode:
                //刷新数据
                if (resultCode == Activity.RESULT_OK) {
                    loadAddresses();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Shared by openEditAddress and onActivityResult; as a constant it can serve as a case label
     * there.
     */
    private final int editRequestCode = 0x1111;

}
