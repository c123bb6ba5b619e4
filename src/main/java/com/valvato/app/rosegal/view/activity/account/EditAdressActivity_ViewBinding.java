/*
 * Binds the views of an address-editing screen to fields of the target activity and sends clicks
 * from four of those views to its onClick. The constructor finds each required view in source by
 * id and casts it to the field's type. The four click-bearing views are also kept in private
 * fields, because unbind must detach their listeners after the target's fields are cleared. unbind
 * clears everything and then drops the target, so it can succeed only once per binding.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.widget.EditTextWithCustomError;

/**
 * The type parameter lets one binding serve the activity and any subclass of it, while still
 * writing to the same fields.
 */
public class EditAdressActivity_ViewBinding<T extends EditAdressActivity> implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener; the other three view fields below
   * serve the same purpose.
   */
  private View viewTopBarRightButton;

  private View viewTvCountry;

  private View viewEtStateProvinceRegion;

  private View viewTopBarLeftImageView;

  @UiThread
  public EditAdressActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.topBarLeftLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_left_layout, "field 'topBarLeftLayout'", LinearLayout.class);
    View view;
    // A single lookup serves both the field and the click listener, and castView then checks that
    // the view really is a Button.
    view = Utils.findRequiredView(source, R.id.top_bar_right_button, "field 'topBarRightButton' and method 'onClick'");
    target.topBarRightButton = Utils.castView(view, R.id.top_bar_right_button, "field 'topBarRightButton'", Button.class);
    viewTopBarRightButton = view;
    // The debouncing listener drops repeated rapid clicks. All four listeners call the same
    // target.onClick, so the activity must tell the views apart by v.getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.topBarRightLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_right_layout, "field 'topBarRightLayout'", LinearLayout.class);
    target.topBarModuleNameTextView = Utils.findRequiredViewAsType(source, R.id.top_bar_module_name_text_view, "field 'topBarModuleNameTextView'", TextView.class);
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.et_first_name, "field 'etFirstName'", EditTextWithCustomError.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.et_last_name, "field 'etLastName'", EditTextWithCustomError.class);
    target.etFirstAddress = Utils.findRequiredViewAsType(source, R.id.et_first_address, "field 'etFirstAddress'", EditTextWithCustomError.class);
    target.etSecondAddress = Utils.findRequiredViewAsType(source, R.id.et_second_address, "field 'etSecondAddress'", EditTextWithCustomError.class);
    view = Utils.findRequiredView(source, R.id.tv_country, "field 'tvCountry' and method 'onClick'");
    target.tvCountry = Utils.castView(view, R.id.tv_country, "field 'tvCountry'", TextView.class);
    viewTvCountry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_state_province_region, "field 'etStateProvinceRegion' and method 'onClick'");
    // Bound as a plain TextView and made clickable, in the same way as tvCountry.
    target.etStateProvinceRegion = Utils.castView(view, R.id.et_state_province_region, "field 'etStateProvinceRegion'", TextView.class);
    viewEtStateProvinceRegion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etCity = Utils.findRequiredViewAsType(source, R.id.et_city, "field 'etCity'", EditText.class);
    target.etZipCode = Utils.findRequiredViewAsType(source, R.id.et_zip_code, "field 'etZipCode'", EditText.class);
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", EditText.class);
    // This view is bound only for its click and gets no field on the target, so this private
    // reference is the only handle to it.
    view = Utils.findRequiredView(source, R.id.top_bar_left_image_view, "method 'onClick'");
    viewTopBarLeftImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.topBarLeftLayout = null;
    target.topBarRightButton = null;
    target.topBarRightLayout = null;
    target.topBarModuleNameTextView = null;
    target.etFirstName = null;
    target.etLastName = null;
    target.etFirstAddress = null;
    target.etSecondAddress = null;
    target.tvCountry = null;
    target.etStateProvinceRegion = null;
    target.etCity = null;
    target.etZipCode = null;
    target.etPhoneNumber = null;

    // Removing the listeners stops the views from calling back into an activity whose fields are
    // now null.
    viewTopBarRightButton.setOnClickListener(null);
    viewTopBarRightButton = null;
    viewTvCountry.setOnClickListener(null);
    viewTvCountry = null;
    viewEtStateProvinceRegion.setOnClickListener(null);
    viewEtStateProvinceRegion = null;
    viewTopBarLeftImageView.setOnClickListener(null);
    viewTopBarLeftImageView = null;

    // Cleared last, so that any later unbind call hits the guard above.
    this.target = null;
  }
}
