/*
 * Drives a sign-up screen. initView wires the form, pads the gender radio buttons, builds
 * clickable terms and privacy links and starts loadAccessCode, which fetches verification values
 * from UserBusiness and schedules its own reload before they expire. The sign-up button runs
 * validateForm and then UserBusiness.register, which receives the form values, gender, the
 * newsletter flag and the verifyId, imageCode and isOpenRegister kept from the latest access-code
 * response. The register response's returnCode chooses between reloading the code, showing the
 * server's message, or handing the raw response to the host activity as its result. Loading
 * indicators are cleared on each response branch and on network-error broadcasts.
 */
package com.valvato.app.rosegal.view.fragments.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterFragment extends BaseFragment  implements
		View.OnClickListener {

	EditText emailEditText;
	EditText passwordEditText;
	EditText confirmPasswordEditText;
	EditText nicknameEditText;

	RadioGroup sexRadioGroup;
	RadioButton femaleRadioButton;
	RadioButton maleRadioButton;
	RadioButton privacyRadioButton;
	CheckBox privacyCheckBox;
	private CheckBox newsletterCheckBox;
	Button signUpButton;

	private EditText accessCodeEditText;

	int gender = 0;//0表示privary，1表示male，2表示female

	private LinearLayout accessCodeLayout;
	/**
	 * Filled by each loadAccessCode response and read by submitRegistration: verifyId, imageCode
	 * and isOpenRegister go out with every register call, while expireCode, in seconds, sets how
	 * soon the next reload runs.
	 */
	private String verifyId = "";
	private String imageCode = "";
	private int isOpenLogin = 0;
	private int isOpenRegister = 0;
	private int expireCode = 0;
	private ImageView codeRefreshImage;
	private ImageView accessCodeImageView;

	/**
	 * Holds the raw JSON text of a successful register response so it can be returned to the host
	 * activity under the sign_in_result extra.
	 */
	String signInResult = "";

	@Override
	protected String getLogTag() {
		return getClass().getSimpleName();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_register;
	}

	@Override
	public void initData() {
		super.initData();
		EcommerceTracker.getInstance().trackScreenView(
				getActivity(),
				getString(R.string.screen_name_register_user),
				null);

	}

	@Override
	public void initView(View mainView, Bundle savedInstanceState) {
		super.initView(mainView, savedInstanceState);
		emailEditText = (EditText) mainView.findViewById(R.id.email_edittext);
		passwordEditText = (EditText) mainView
				.findViewById(R.id.password_edittext);
		confirmPasswordEditText = (EditText) mainView
				.findViewById(R.id.confirm_password_edittext);
		nicknameEditText = (EditText) mainView
				.findViewById(R.id.nickname_edittext);
		sexRadioGroup = (RadioGroup) mainView
				.findViewById(R.id.sex_radiogroup);
		sexRadioGroup.setOnCheckedChangeListener(new GenderRadioListener());
		
		femaleRadioButton = (RadioButton) mainView
				.findViewById(R.id.female_radiobutton);
		// Left padding is the check drawable's intrinsic width plus 5 pixels, so each label clears
		// the check drawable that GenderRadioListener later swaps between check and checked.
		int check = getResources().getDrawable(R.drawable.check).getIntrinsicWidth()+5;
		femaleRadioButton.setPadding(check, 0, 0, 0);
		maleRadioButton = (RadioButton) mainView
				.findViewById(R.id.male_radiobutton);
		maleRadioButton.setPadding(check, 0, 0, 0);
		privacyRadioButton = (RadioButton) mainView
				.findViewById(R.id.privacy_radiobutton);
		privacyRadioButton.setPadding(check, 0, 0, 0);
		
		privacyCheckBox = (CheckBox) mainView
				.findViewById(R.id.register_privacy_check_box);
		newsletterCheckBox = (CheckBox) mainView
				.findViewById(R.id.newsletter_check_box);
		TextView privacyTextView = (TextView) mainView
				.findViewById(R.id.register_agree_textview);
		// Builds two anchor tags, for the terms page and the privacy page under UrlConfig.baseUrl,
		// placed between the four localized agree_policy strings, so Html.fromHtml turns them into
		// tappable spans.
		String html = context
				.getString(R.string.agree_policy_1)
				+ " <a href=\""
				+ UrlConfig.baseUrl
				+ "/temp/default/articles/term.html\">"
				+ context.getString(R.string.agree_policy_2)
				+ "</a>"
				+ context.getString(R.string.agree_policy_3)
				+ " <a href=\""
				+ UrlConfig.baseUrl
				+ "/temp/default/articles/privacy.html\">"
				+ context.getString(R.string.agree_policy_4) + "</a>";
		privacyTextView.setText(Html.fromHtml(html));
		privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());//设置了此行，文字才可以点击

		signUpButton = (Button) mainView.findViewById(R.id.sign_up_button);
		signUpButton.setOnClickListener(this);
		
		// resetFilter clears any actions left on the shared sender before the network-error action
		// is added; onDetach removes this receiver again.
		BroadcastSender.getInstance().resetFilter()
		.addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")
		.registerReceiver(context, networkErrorReceiver);
		
		//注册按钮的tag记录是否同意协议
		privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The tag is stored as Integer 1 or 0 and validateForm compares its toString with
				// "0", so only an unchecked box blocks sign-up; a box never toggled leaves the tag
				// null and passes.
				if (isChecked) {
					signUpButton.setTag(1);
				}else {
					signUpButton.setTag(0);
				}

			}
		});

		accessCodeEditText = (EditText) mainView.findViewById(R.id.input_access_code);
		codeRefreshImage = (ImageView) mainView.findViewById(R.id.code_refresh);
		accessCodeImageView = (ImageView) mainView.findViewById(R.id.access_code_iv);
		accessCodeLayout = (LinearLayout) mainView.findViewById(R.id.access_code_layout);
		// The access-code row starts hidden, and the code load starts at once so verifyId and
		// imageCode are in place before the first submit.
		accessCodeLayout.setVisibility(View.GONE);
		codeRefreshImage.setOnClickListener(this);
		loadAccessCode();
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registerReceiver call in initView; super.onDetach also ends the EventBus
		// subscription made by the base class.
		BroadcastSender.getInstance().unregisterReceiver(context, networkErrorReceiver);
	}
	  
	BroadcastReceiver networkErrorReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            // Clears the loading indicator when the network-error action arrives, so a request
            // that fails at the network level does not leave the screen spinning.
            if(action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
            	hideLoading();
            }
        }  
    }; 
    
	@Override
	public boolean isAutoLoad() {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.code_refresh:
			// Clearing imageCode first means that if the reload fails, the next register call
			// sends an empty code instead of the previous one.
			imageCode = "";
			loadAccessCode();
			break;
		case R.id.sign_up_button:
			// These trimmed values are only passed to register; validateForm reads and trims the
			// fields again on its own.
			String mail = emailEditText.getText().toString().trim();
			String pwd = passwordEditText.getText().toString().trim();
			String confpwd = confirmPasswordEditText.getText().toString().trim();
			String nickname = nicknameEditText.getText().toString().trim();
			submitRegistration(mail, pwd, confpwd, nickname, gender);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests fresh verification values and stores them in the fields above; on success it may
	 * schedule itself again, so repeated calls stack further reloads on the shared handler.
	 */
	public void loadAccessCode() {
		try {
			// Offline, nothing is requested and no reload is scheduled, so the verification fields
			// keep whatever they last held.
			if (!NetworkUtil.isNetworkConnected(context)) {
				hideLoading();
				return;
			}
			UserBusiness.getInstance().getImageCode(new ParsedResponseCallback<String>() {
				@Override
				public void dispatchResponse(String requestUrl, String url,
						int errorState, String object) {

					try{
						JSONObject jsonObj = new JSONObject(object);
						Logger.verbose("RegisterFragment", "app_login jsonObj:" + jsonObj);
						if (jsonObj !=null) {
							verifyId = jsonObj.optString("verifyId");
							isOpenLogin = jsonObj.optInt("is_open_login");
							isOpenRegister = jsonObj.optInt("is_open_register");
							expireCode = jsonObj.optInt("expirecode");
							imageCode = jsonObj.optString("imagecode");
						}
						// Reloads 20 seconds before expiry, only when registration verification is
						// on; for example, expirecode 120 gives 120*1000-20000 = 100000 ms. With
						// expirecode of 20 or less the delay is zero or negative, so the reload is
						// posted without waiting.
						if (isOpenRegister == 1 && expireCode >0) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loadAccessCode();
								}
							}, expireCode*1000-20000);//提前20s
						}
					}catch (Exception e){
						e.printStackTrace();
					}finally{
						// Runs after both success and a JSON parse failure, so the indicator is
						// always dismissed once a response arrives.
						hideLoading();
					}
				}
				@Override
				public void onParsedError(String requestUrl, String url,
						int errorState, String object, String exception) {
					hideLoading();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
		}
	}
	

	
	private void submitRegistration(String mail, String pwd, String confpwd,String nickname,int gender) {
		try {
			// The keyboard is hidden before validation, so a validation toast is not covered by
			// the keyboard.
			AppUtil.hideKeyboard(context, emailEditText);

			// validateForm runs first and shows its own toast; when offline after a valid form,
			// the method returns with no message and no loading shown.
			if (validateForm() && NetworkUtil.isNetworkConnected(context)) {
				showLoading();
				// The newsletter box is sent as 1 when checked and 0 otherwise; the verification
				// values come from the last loadAccessCode response.
				UserBusiness.getInstance().register(mail, pwd, confpwd, nickname, gender, "0", verifyId, imageCode, isOpenRegister, newsletterCheckBox.isChecked()?1:0, new ParsedResponseCallback<String>() {
					@Override
					public void dispatchResponse(String requestUrl, String url,
							int errorState, String object) {
						try {
							JSONObject jsonObj = new JSONObject(object);
							Logger.verbose("RegisterFragment", "jsonObj:" + jsonObj);
							if (jsonObj !=null) {
								if (jsonObj.has("returnCode")) {
									String returnCode = jsonObj.getString("returnCode");
									// Code 3 discards the used image code and fetches a new one
									// before showing returnInfo, so the next attempt carries fresh
									// verification values.
									if ("3".equals(returnCode)) {
										imageCode = "";
										loadAccessCode();
										if (jsonObj.has("returnInfo")) {
											String msg = jsonObj.getString("returnInfo");
											hideLoading();
											toastMessenger.showWithDuration(msg, Toast.LENGTH_SHORT);
										}else {
											hideLoading();
										}

									}else if ("2".equals(returnCode)) {

										// Code 2 only shows the server's returnInfo; the form and
										// the verification values are left unchanged.
										if (jsonObj.has("returnInfo")) {
											String msg = jsonObj.getString("returnInfo");
											hideLoading();
											toastMessenger.showWithDuration(msg, Toast.LENGTH_SHORT);
										}else {
											hideLoading();
										}

									}else if ("1".equals(returnCode)) { //注册成功

										// The full response text, not a parsed field, is what the
										// host activity receives as the result.
										signInResult = object;

										hideLoading();
										toastMessenger.showWithDuration(getString(R.string.register_succeed), Toast.LENGTH_SHORT);
										
										Intent resultIntent = new Intent();
										resultIntent.putExtra("sign_in_result", signInResult);
										
										// Setting a result on a missing or already finishing
										// activity is skipped; the toast above is still shown.
										if (getActivity() != null && !getActivity().isFinishing()) {
											getActivity().setResult(Activity.RESULT_OK, resultIntent);
											getActivity().finish();
										}

									}else {
										// Any other returnCode, or a response without one, only
										// dismisses the indicator, with no message to the user.
										hideLoading();
									}
								}else {
									hideLoading();
								}
							}

				        } catch (Exception e) {
				        	e.printStackTrace();
				        	hideLoading();
				        }
					}
					@Override
					public void onParsedError(String requestUrl, String url,
							int errorState, String object, String exception) {
						Logger.verbose("RegisterFragment", "onFailure jsonObj:" + exception);
						hideLoading();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
		}
	}

	/**
	 * Returns true only when every check passes; checks run in order and the first failure shows
	 * its toast, focuses the offending field and stops the chain.
	 */
	private boolean validateForm() {
		boolean isValidate = false;
		Object check = signUpButton.getTag();
		// Agreement is checked before any field, so an unchecked box hides all field errors until
		// it is ticked.
		if (check !=null && "0".equals(check.toString())) {
			toastMessenger.showWithDuration(context
					.getString(R.string.agree_policy_5), Toast.LENGTH_SHORT);
		}else {
			String mail = emailEditText.getText().toString().trim();
			String pwd = passwordEditText.getText().toString().trim();
			String confpwd = confirmPasswordEditText.getText().toString()
					.trim();
			String nickname = nicknameEditText.getText().toString()
					.trim();

			if ("".equals(mail)) {
				toastMessenger.showResource(R.string.tips_email_can_not_be_empty,
						Toast.LENGTH_SHORT);
				emailEditText.requestFocus();
			}else if (!AppUtil.isValidEmail(mail)) {
				toastMessenger.showWithDuration(
						context.getString(R.string.error_email_format),
						Toast.LENGTH_SHORT);
				emailEditText.requestFocus();
			}else if ("".equals(pwd)) {
				toastMessenger.showResource(R.string.tips_password_can_not_be_mpty,
						Toast.LENGTH_SHORT);
				passwordEditText.requestFocus();
			}else if (pwd.length()<6) {
				toastMessenger.showResource(R.string.tips_password_be_at_least_6_characters,
						Toast.LENGTH_SHORT);
				passwordEditText.requestFocus();
			}else if ("".equals(confpwd)) {
				toastMessenger.showResource(R.string.tips_confirm_password_is_empty,
						Toast.LENGTH_SHORT);
				confirmPasswordEditText.requestFocus();
			}else if (confpwd.length()<6) {
				toastMessenger.showResource(R.string.tips_confirm_password_be_at_least_6_characters,
						Toast.LENGTH_SHORT);
				confirmPasswordEditText.requestFocus();
			}else if (!pwd.equals(confpwd)) {
				toastMessenger.showResource(
						R.string.tips_the_two_passwords_you_enter_is_inconsistent,
						Toast.LENGTH_SHORT);
				confirmPasswordEditText.requestFocus();
			}else if ("".equals(nickname)) {
				toastMessenger.showResource(R.string.tips_nickname_cannot_be_empty,
						Toast.LENGTH_SHORT);
				nicknameEditText.requestFocus();
			} else {
				isValidate = true;
			}
		}

		return isValidate;
	}

	/**
	 * Maps the checked radio button to gender (2, 1 or 0) and swaps button drawables so only the
	 * selected one shows the checked image; lookups go through getActivity, so it needs the
	 * fragment attached.
	 */
	public class GenderRadioListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.female_radiobutton:
				gender = 2;
				((RadioButton) getActivity().findViewById(
						R.id.female_radiobutton)).setButtonDrawable(R.drawable.checked);
				((RadioButton) getActivity().findViewById(
						R.id.male_radiobutton)).setButtonDrawable(R.drawable.check);
				((RadioButton) getActivity().findViewById(
						R.id.privacy_radiobutton)).setButtonDrawable(R.drawable.check);
				break;
			case R.id.male_radiobutton:
				gender = 1;
				((RadioButton) getActivity().findViewById(
						R.id.male_radiobutton)).setButtonDrawable(R.drawable.checked);
				((RadioButton) getActivity().findViewById(
						R.id.female_radiobutton)).setButtonDrawable(R.drawable.check);
				((RadioButton) getActivity().findViewById(
						R.id.privacy_radiobutton)).setButtonDrawable(R.drawable.check);
				break;

			case R.id.privacy_radiobutton:
				gender = 0;
				((RadioButton) getActivity().findViewById(
						R.id.privacy_radiobutton)).setButtonDrawable(R.drawable.checked);
				((RadioButton) getActivity().findViewById(
						R.id.female_radiobutton)).setButtonDrawable(R.drawable.check);
				((RadioButton) getActivity().findViewById(
						R.id.male_radiobutton)).setButtonDrawable(R.drawable.check);
				break;
			default:
				break;
			}
		}
	}
	
	
	
	
}
