/*
 * Lists the user's coupons under three tabs, valid, used and expired, fetched page by page from
 * the user API's promotion_list action. loadCoupons switches tab: it resets paging and the
 * adapter, posts page 0 and swaps the result into the list, while onLoadMore, triggered by the
 * XListView footer, posts the next page and appends it. Both build the same JSON parameters from
 * userId, pageSize, pageIndex and the current status fields, and share requestSerial so replies
 * for an abandoned tab are dropped. Three panels (loading, content, retry) are toggled so one
 * shows at a time, and tapping a row opens a popup that copies its code.
 */
package com.valvato.app.rosegal.view.fragments.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.account.CouponBean;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.widget.listview.XListView;
import com.valvato.app.rosegal.view.widget.listview.XListViewFooter;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.util.DensityUtil;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券Fragment
 *
 */
public class MyCouponFragment extends BaseFragment implements OnClickListener, OnTouchListener, XListView.XListViewListener {
	@Override
	protected String getLogTag() {
		return getClass().getSimpleName();
	}

	/**
	 * Cached in initData so the response callbacks can read strings without calling getResources
	 * again.
	 */
	private Resources resources;

	/**
	 * Used for both the list header and each coupon row; set in initData, so initView depends on
	 * that having run first.
	 */
	private LayoutInflater inflater;

	/** 顶部状态 */
	private RadioButton validRadio, usedRadio, expiredRadio;

	/** 加载数据时dialog */
	private LinearLayout loadingLayout;

	/** 重新刷新dialog */
	private LinearLayout refreshLayout;

	/** fragment容器 */
	private LinearLayout contentLayout;

	/** 显示状态及优惠券 */
	private LinearLayout listHeaderLayout;

	/** 后退 */
	private LinearLayout backLayout;

	/** 刷新按钮 */
	private Button refreshButton;

	/**
	 * statusText and dateText live in the list header; emptyText is the list's empty view, with a
	 * message chosen per tab in loadCoupons.
	 */
	private TextView statusText, dateText,emptyText;

	// 我的优惠券列表
	private XListView listView;

	// 适配器
	private CouponAdapter adapter;

	/**
	 * Holds the first page's coupons; after setCoupons the adapter shares this same list object,
	 * so clearing either clears both.
	 */
	private List<CouponBean> coupons;

	// 页码
	private int pageIndex = 0;

	/** 默认状态为有效 */
	private int useStatus = 1;

	/** 默认优惠券非过期状态 */
	private int expiredStatus = 0;

	private String userId;

	/** 每页显示的个数 */
	private String pageSize = "30";

	/** API文件 */
	private String apiPath = "user.php";

	private String appType = "1";

	/** API操作方法 */
	private String apiAction = "promotion_list";

	/**
	 * Guards only onLoadMore against overlapping page requests; loadCoupons neither checks nor
	 * sets it.
	 */
	private boolean isLoading = false;

	/** Incremented by each loadCoupons call; responses carrying an older value are dropped. */
	private int requestSerial = 0;

	/**
	 * Built lazily on the first row tap and shared by every row.
	 */
	PopupWindow copyPopup;

	/**
	 * Code of the row the popup was last opened for; the popup's click handler copies this value.
	 */
	String couponCode;

	public int getLayoutId() {
		return R.layout.my_coupon_fragment;
	}

	/**
	 * initView uses the inflater, adapter and coupon list set up here, so this must have run
	 * before it.
	 */
	public void initData() {
		super.initData();
		resources = getResources();
		inflater = LayoutInflater.from(context);
		EcommerceTracker.getInstance().trackScreenView(context,this.getResources().getString(R.string.screen_name_my_coupon),null);
		userId = getUserId();
		adapter = new CouponAdapter(context);
		coupons = new ArrayList<CouponBean>();
	}

	public void initView(View view, Bundle savedInstanceState) {
		super.initView(view, savedInstanceState);
		listView = (XListView) view.findViewById(R.id.my_coupon_listview);
		validRadio = (RadioButton) view.findViewById(R.id.my_coupon_valid);
		usedRadio = (RadioButton) view.findViewById(R.id.my_coupon_used);
		expiredRadio = (RadioButton) view.findViewById(R.id.my_coupon_expired);
		loadingLayout = (LinearLayout) view
				.findViewById(R.id.loading_data_layout);
		refreshLayout = (LinearLayout) view
				.findViewById(R.id.click_to_refresh_layout);
		contentLayout = (LinearLayout) view
				.findViewById(R.id.my_coupon_fragment_container);
		// Inflated without a parent because the list owns it as a header row above the coupons.
		listHeaderLayout = (LinearLayout) inflater.inflate(
				R.layout.my_coupon_title, null);
		statusText = (TextView) listHeaderLayout
				.findViewById(R.id.my_coupon_title_status);
		dateText = (TextView) listHeaderLayout
				.findViewById(R.id.coupon_title_date_time);
		backLayout = (LinearLayout) view.findViewById(R.id.top_bar_left_layout);
		refreshButton = (Button) view.findViewById(R.id.click_to_refresh_button);
		emptyText = (TextView) view.findViewById(R.id.my_coupon_empty_msg);
		// Only pull-up paging is enabled, which is why onRefresh below does nothing.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		XListViewFooter listViewFooter = listView.getmFooterView();
		// The footer may be absent, so its state and hint are set only when it exists.
		if(listViewFooter != null){
			listView.getmFooterView().setState(4);
			listView.getmFooterView().setHintViewVisibility(View.GONE);
		}
		listView.setXListViewListener(this);
		listView.addHeaderView(listHeaderLayout);
		listView.setAdapter(adapter);
		// The list shows emptyText when there are no coupon rows.
		listView.setEmptyView(emptyText);
		// Checked by hand to match the initial loadCoupons(1, 0) at the end of this method.
		validRadio.setChecked(true);
		validRadio.setOnClickListener(this);
		usedRadio.setOnClickListener(this);
		expiredRadio.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		view.findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		// Touches on the root view are consumed by onTouch.
		view.setOnTouchListener(this);
		loadCoupons(1, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("MyCouponFragment", "onStart");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isRegistered = false;
		if(copyPopup!=null){
			copyPopup.dismiss();
		}
	}

	@Override
	public boolean isAutoLoad() {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_bar_left_layout:
			case R.id.top_bar_left_image_view:
				if (getActivity() != null) {
					getActivity().finish();
				}
				break;
			case R.id.click_to_refresh_button:
				// Retry repeats the last tab using the stored status values, which loadCoupons
				// records even when it fails offline.
				loadCoupons(useStatus,expiredStatus);
				break;
		// Tab mapping to (use_status, expired): valid (1, 0), used (2, 0), expired (0, 1).
		case R.id.my_coupon_valid:
			loadCoupons(1, 0);
			break;
		case R.id.my_coupon_used:
			loadCoupons(2, 0);
			break;
		case R.id.my_coupon_expired:
			loadCoupons(0, 1);
			break;
		default:
			break;
		}
	}

	// 我的优惠券适配器
	class CouponAdapter extends BaseAdapter {

		/**
		 * setCoupons replaces this reference with the caller's list, so later addCoupons calls
		 * append into that same list.
		 */
		private List<CouponBean> items = new ArrayList<CouponBean>();

		public class CouponViewHolder {

			public final TextView codeText;
			public final TextView expiryText;
			public final TextView couponStatusText;

			public CouponViewHolder(View v) {
				codeText = (TextView) v.findViewById(R.id.coupon_code);
				expiryText = (TextView) v.findViewById(R.id.coupon_expiry);
				couponStatusText = (TextView) v.findViewById(R.id.coupon_status);
				v.setTag(this);
			}
		}

		/**
		 * One holder field reused across getView calls; it only refers to the row being bound.
		 */
		CouponViewHolder viewHolder = null;

		CouponAdapter(Context context) {
		}

		public void setCoupons(List<CouponBean> newCoupons) {
			items = newCoupons;
		}

		public void addCoupons(List<CouponBean> newCoupons) {
			items.addAll(newCoupons);
		}

		public void clearCoupons() {
			items.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids are not stable when the list is reset.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row stores its holder as its tag in the holder's constructor, so recycled rows
			// fetch it back from the tag.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.my_coupon_fragment_item,null);
				viewHolder = new CouponViewHolder(convertView);
			} else {
				viewHolder = (CouponViewHolder) convertView.getTag();
			}
			CouponBean couponBean = items.get(position);
			String code = couponBean.getCode();
			String expiry = "";

			// On the used tab the second column shows the order number instead of the expiry date,
			// matching the header label set in loadCoupons; it reads the current useStatus at bind
			// time.
			if (useStatus == 2) {
				expiry = couponBean.getOrderNo();
			} else {
				expiry = couponBean.getExpiryDate();
			}

			String status = couponBean.getStatus();
			viewHolder.codeText.setText(code);
			// The code is stored under its own tag key so the click handler reads the code of the
			// coupon now bound to this recycled row.
			convertView.setTag(R.id.coupon_code_adapter_item_id, code);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(copyPopup==null){
						initCopyPopup();
					}
					if (copyPopup!= null) {
						String tag = (String)v.getTag(R.id.coupon_code_adapter_item_id);
						// Tapping the row whose code is already showing leaves the popup as it is;
						// another row dismisses it and reopens it there.
						if(copyPopup.isShowing()){
							if(tag.equals(couponCode)){
								return;
							}else {
								copyPopup.dismiss();
							}
						}
						View vv =v.findViewById(R.id.coupon_code);
						couponCode=tag;
						// Integer math on the code view's right edge: x 20 and width 180 give
						// (200)*1/5 = 40 px to the right.
						int offx = ((int) vv.getX()+vv.getWidth())*1/5;
						// Vertical offset is the code view's y minus 15dp in pixels; if 15dp is 45
						// px and y is 10, the offset is -35, lifting the popup 35 px.
						int offy = (int) (vv.getY()-DensityUtil.dpToPxCompat(15));
						copyPopup.showAsDropDown(v,offx,offy);
					}
				}
			});
			// A blank value shows as an empty column rather than the raw string.
			viewHolder.expiryText.setText(StringUtils.isBlank(expiry) ? "" : expiry);
			// The status string is rendered as HTML, so markup in it is shown styled.
			viewHolder.couponStatusText.setText(Html.fromHtml(status));

			return convertView;
		}
	}

	private void initCopyPopup(){
		copyPopup = new PopupWindow(context);
		View view = LayoutInflater.from(context).inflate(R.layout.pw_copy_coupon_code_view, null);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the code of the row that last opened the popup, then closes it.
				copyToClipboard(couponCode,context);
				copyPopup.dismiss();
			}
		});
		copyPopup.setContentView(view);
		// A background drawable is set, which PopupWindow needs on older Android versions for
		// outside touches to dismiss it; this one is fully transparent.
		copyPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		copyPopup.setWidth(DensityUtil.dpToPxCompat(65));
		copyPopup.setHeight(DensityUtil.dpToPxCompat(40));
		copyPopup.setOutsideTouchable(true);
	}
	/**
	 * Puts text on the system clipboard as plain text and confirms it with a short toast prefixed
	 * "code:".
	 */
	public static void copyToClipboard(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text label", text);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(context, "code:" + text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// A second footer trigger while a page is in flight is ignored.
		if (isLoading) {
			return;
		}
		isLoading = true;
		// The serial is read, not incremented, so only a tab switch in loadCoupons makes this
		// page's reply stale.
		final int serial = requestSerial;
		try {
			ApiRequest apiRequest = new ApiRequest();
			apiRequest.addParam("app", appType);
			apiRequest.addParam("m_action", apiAction);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("user_id", userId);
			jsonObj.put("page_size", pageSize);
			jsonObj.put("cur_page", Integer.toString(pageIndex));

			// Status keys are sent only when above 0: valid sends use_status 1, used sends 2,
			// expired sends only expired 1.
			if (useStatus > 0) {
				jsonObj.put("use_status", Integer.toString(useStatus));
			}

			if (expiredStatus > 0) {
				jsonObj.put("expired", Integer.toString(expiredStatus));
			}
 			apiRequest.addParam("m_param", jsonObj);
			OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl,apiRequest.toString(),String.class, new ParsedResponseCallback<String>() {
				@Override
				public void dispatchResponse(String requestTag, String requestUrl, int responseId, String response) {
					// A stale reply still clears isLoading so paging can resume on the new tab.
					if (serial != requestSerial) {
						isLoading = false;
						return;
					}
					Log.d("MyCouponFragment",response.toString());
					List<CouponBean> list = null;
					try {
						// If the body is not a JSON array, list stays null and nothing is
						// appended.
						JSONArray jsonArray = new JSONArray(response.toString());
						list = CouponBean.parseList(jsonArray,true);
					} catch (JSONException e) {
						e.toString();
					}
					if (list != null && list.size() > 0) {
						adapter.addCoupons(list);
						adapter.notifyDataSetChanged();
						// The page advances only when rows came back.
						pageIndex++;
					}
					showContent();
					listView.stopRefresh();
					listView.stopLoadMore();
					isLoading = false;
				}

				@Override
				public void onParsedError(String requestTag, String requestUrl, int responseId, String response, String error) {
					// Errors from stale requests show nothing, but isLoading is cleared either
					// way.
					if (serial == requestSerial) {
						showError();
					}
					isLoading = false;
				}
			});
		} catch (JSONException e) {
			e.toString();
		}
	}

	/**
	 * The three panel methods each show one of loading, content or retry and hide the other two.
	 */
	public void showLoadingLayout() {
		refreshLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		refreshLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	public void showError() {
		refreshLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
	}

	public void loadCoupons(int use_status, int expired) {
		this.useStatus = use_status;
		this.expiredStatus = expired;
		// Incremented before the connection check, so even an offline tab switch invalidates
		// replies still pending for the old tab.
		final int serial = ++requestSerial;
		// The status fields are already stored, so the retry button reloads this tab.
		if (!NetworkUtil.isNetworkConnected(context)) {
			showError();
		} else {

			if (use_status == 2) {// 已使用
				dateText.setText(R.string.tabs_order_no);
			} else {
				dateText.setText(R.string.expiry_date);
			}
			showLoadingLayout();
			// Paging, the shared list and the adapter are reset before the request, so the old
			// tab's rows vanish at once.
			pageIndex = 0;
			coupons.clear();
			adapter.clearCoupons();
			adapter.notifyDataSetChanged();
			listView.stopRefresh();
			listView.stopLoadMore();

			try {
				ApiRequest apiRequest = new ApiRequest();
				apiRequest.addParam("app", appType);
				apiRequest.addParam("m_action", apiAction);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("user_id", userId);
				jsonObj.put("page_size", pageSize);
				jsonObj.put("cur_page", Integer.toString(pageIndex));

				if (use_status > 0) {
					jsonObj.put("use_status", Integer.toString(use_status));
				}
				if (expired > 0) {
					jsonObj.put("expired", Integer.toString(expired));
				}

				apiRequest.addParam("m_param", jsonObj);



				OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, new ParsedResponseCallback<String>() {
					@Override
					public void dispatchResponse(String requestTag, String requestUrl, int responseId, String response) {
						if (serial != requestSerial) {
							return;
						}
						Logger.verbose("promotion_list:" + response.toString());
						try {
							JSONArray jsonArray = new JSONArray(response.toString());
							// If parsing throws, coupons keeps the list cleared above, so the size
							// check below takes the empty branch.
							coupons = CouponBean.parseList(jsonArray, true);
						} catch (JSONException e) {
							e.toString();
						}
						if (coupons.size() > 0) {
							// The adapter now holds the coupons list itself; pageIndex becomes 1
							// so load-more asks for page 1 next.
							adapter.setCoupons(coupons);
							adapter.notifyDataSetChanged();
							pageIndex++;
						} else {
							// The empty message follows the tab: 1 valid, 2 used, anything else
							// expired.
							if (use_status == 1) {// 有效
								emptyText.setText(R.string.my_coupon_empty_valid_msg);
							} else if (use_status == 2) {// 使用
								emptyText.setText(R.string.my_coupon_empty_used_msg);
							} else {// 过期
								emptyText.setText(R.string.my_coupon_empty_expired_msg);
							}
						}
						// The header status text depends only on the expired flag, so the valid
						// and used tabs share the same label.
						if (expired == 0) {
							statusText.setText(resources
									.getString(R.string.my_coupon_status_1));
						} else {
							statusText.setText(resources
									.getString(R.string.my_coupon_status_2));
						}
						showContent();
					}
					@Override
					public void onParsedError(String requestTag, String requestUrl, int responseId, String response, String error) {
						// Only the current request can switch to the retry panel.
						if (serial == requestSerial) {
							showError();
						}
					}
				});
			} catch (JSONException e) {
				e.toString();

			}
		}
	}
}
