/*
 * Shows the user's favorite goods in a list and lets the user open a product, add one to the local
 * cart, or switch into an edit mode to select and delete favorites. bindViews finds the views and
 * builds the adapter with its two click listeners, then loadFavorites fetches the list and fills
 * the adapter, the title count and the empty state. The flags loaded and editMode, the editButton
 * tag ("Edit" or "Cancel") and favoriteGoodsList are shared by the load, edit-toggle and delete
 * paths, so they have to change together. Cart rows live in a content provider keyed by user token
 * and goods id, and refreshCartCount recounts them on a worker thread.
 */
package com.valvato.app.rosegal.view.fragments.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.common.BaseItemAdapter;
import com.valvato.app.rosegal.adapters.account.FavoriteGoodsAdapter;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.account.FavoriteGoods;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.DateUtils;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.fragments.listener.TitleCallback;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.ResourceUtil;
import com.google.android.gms.analytics.ecommerce.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavoriteFragment extends BaseFragment implements android.view.View.OnClickListener {

	TextView titleTextView;

	LinearLayout contentLayout;

	ListView favoriteListView;

	FavoriteGoodsAdapter adapter;

	LinearLayout editLayout;

	Button editButton;

	LinearLayout deleteBottomLayout;

	Button deleteButton;

	TextView cartCountTextView;

	TextView addToCartNoticeTextView;

    View loadingLayout;
	
    View clickToRefreshLayout;
	
    Button clickToRefreshButton;
	
	/**
	 * Filled in bindViews from accountInfoHelper; accountCurrency and accountBalance are handed to
	 * the adapter as its currency code and exchange rate.
	 */
	String accountEmail;
	double accountBalance;
	String accountCurrency;
	SystemPresenter accountInfoHelper;
	UserPresenter userManager;

	/**
	 * Holds the goods from the last load; the delete path and the selection counters read and
	 * change this same list.
	 */
	private List<FavoriteGoods> favoriteGoodsList = new ArrayList<FavoriteGoods>();
	/**
	 * True only after a load that produced at least one item; the edit button does nothing while
	 * it is false.
	 */
	boolean loaded = false;
	/**
	 * Tracks whether edit mode is on, so a reload can bring the delete bar back and the cart
	 * entrance is ignored while editing.
	 */
	boolean editMode = false;

	/**
	 * Sent as the tracked product position, and decides whether a load replaces (1) or appends to
	 * the adapter items.
	 */
	private int page = 1;
	/**
	 * Loaded once in bindViews and replayed on the "added to cart" notice after each add.
	 */
	private Animation addToCartAnimation;
	/**
	 * Shown when a load or delete leaves no favorites.
	 */
	private View emptyDataLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	protected String getLogTag() {
		return this.getClass().getSimpleName();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.my_favorite_fragment;
	}
	
	 /**
	  * Reacts to the two actions registered in initData: a network error only hides the loading
	  * view, and the close action finishes the host activity.
	  */
	 BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                hideLoading();
            }  else if ("com.valvato.app.rosewholesale.action.ACTION_CLOSE_FAVORITE".equals(action)) {
				getActivity().finish();
			}
        }
    };

    /**
     * Creates the presenters that bindViews reads, so they must exist before initView runs, then
     * tracks the screen view and registers favoriteReceiver.
     */
    @Override
    public void initData() {
        super.initData();
        accountInfoHelper = new SystemPresenter();
        userManager = new UserPresenter();
        EcommerceTracker.getInstance().trackScreenView(context, getResources().getString(R.string.screen_name_all_favorite), (String) null);
        BroadcastSender.getInstance().resetFilter()
                .addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")
				.addAction("com.valvato.app.rosewholesale.action.ACTION_CLOSE_FAVORITE")
                .registerReceiver(context, favoriteReceiver);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        bindViews(view);
        loadFavorites();
    }

    /**
     * Unregisters the receiver registered in initData so it does not outlive the fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastSender.getInstance().unregisterReceiver(context, favoriteReceiver);
    }

    /**
     * Requests the favorites list; the success callback rebuilds favoriteGoodsList, the adapter,
     * the title and edit UI, and the error callback swaps the loading view for the
     * click-to-refresh view.
     */
    private void loadFavorites() {
        try {
            UserBusiness.getInstance().getMyFavorites(new ParsedResponseCallback<String>() {
                @Override
                public void dispatchResponse(String key, String url, int statusCode, String responseString) {
                    // Views are only touched when isRegistered is true.
                    if (isRegistered) {
                        try {
                            hideLoading();
                            loaded = true;
                            favoriteGoodsList.clear();
                            List<Product> productList = new ArrayList<Product>();
                            // An empty result comes back as the literal "[]"; anything else is
                            // parsed as a JSON object whose values are the item objects, and its
                            // keys are only used to reach them.
                            if (!responseString.equals("[]")) {
                                JSONObject jsonData = new JSONObject(responseString);
                                Logger.verbose("favorite-->" + jsonData);
                                Iterator<String> iterator = jsonData.keys();
                                Logger.verbose("MyFavoriteFragment", "my favorite length:" + jsonData.length());
                                while (iterator.hasNext()) {
                                    JSONObject jsonItem = jsonData.getJSONObject(iterator.next());
                                    FavoriteGoods fg = new FavoriteGoods(jsonItem);
                                    favoriteGoodsList.add(fg);

                                    Product product = new Product();
                                    product.setId(fg.getGoodsId());
                                    product.setName(fg.getGoodsTitle());
                                    product.setCategory(fg.getCatName());
                                    // Every item in one load gets the same position, the current
                                    // page number.
                                    product.setPosition(page);
                                    productList.add(product);
                                }
                            }
                            if (productList.size() > 0) {
                                EcommerceTracker.getInstance().trackProductImpressions(
                                        context, context.getString(R.string.screen_name_all_favorite), productList);
                            }
                            // With page 1 the adapter's items are replaced by the new list;
                            // otherwise they are appended.
                            if (page == 1) {
                                adapter.setItems(favoriteGoodsList);
                            } else {
                                adapter.addItems(favoriteGoodsList);
                            }
                            adapter.notifyDataSetChanged();
                            // The title shows the count, e.g. 4 items gives the my_favorite text
                            // followed by "(4)".
                            if (favoriteGoodsList.size() >= 1) {
                                titleTextView.setText(context.getString(R.string.my_favorite)
                                        + "(" + favoriteGoodsList.size() + ")");
                            } else {
                                // No items: both flags reset so the edit button stays inert until
                                // a later load finds goods.
                                editMode = false;
                                loaded = false;
                                titleTextView.setText(R.string.my_favorite);
                                setEmptyViewVisibility(View.INVISIBLE);
                            }
                            // Reapplies edit mode after a reload, since the adapter's items were
                            // just reset; this path uses the x120 dimension for the bottom margin,
                            // while the edit button uses 60dp.
                            if (editMode) {
								deleteBottomLayout.setVisibility(View.VISIBLE);
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
								params.bottomMargin = ResourceUtil.getDimensionPixelSize(R.dimen.x120);
								contentLayout.setLayoutParams(params);
								adapter.setEditMode(true);
								editButton.setTag("Cancel");
								editButton.setText(R.string.com_facebook_loginview_cancel_action);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Any parse or view failure leaves loaded false and hides the list's
                            // empty view.
                            loaded = false;
                            setEmptyViewVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        // Runs after the try, so the empty-data layout also appears when parsing
                        // failed before any item was added.
                        if (favoriteGoodsList.size() == 0) {
                            emptyDataLayout.setVisibility(View.VISIBLE);
                            favoriteListView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onParsedError(String s, String s2, int i, String s3, String s4) {
                    hideLoading();
                    loaded = false;
                    loadingLayout.setVisibility(View.GONE);
                    clickToRefreshLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }
	
	/**
	 * 初始化布局
	 */
	private void bindViews(View rootView) {
		// Runs before loadFavorites, so every view and the adapter must be set here before the
		// first response arrives.
		emptyDataLayout = rootView.findViewById(R.id.empty_data_layout);
		rootView.findViewById(R.id.top_bar_left_layout).setOnClickListener(this);
		rootView.findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);

		titleTextView = (TextView) rootView.findViewById(R.id.top_bar_module_name_text_view);
		titleTextView.setText(R.string.my_favorite);

		editLayout = (LinearLayout) rootView.findViewById(R.id.top_bar_right_layout);
		// The string tags "Edit" and "Cancel" on editButton drive the toggle in onClick.
		editLayout.setTag("Edit");
		editLayout.setOnClickListener(this);

		editButton = (Button) rootView.findViewById(R.id.top_bar_right_button);
		editButton.setText(R.string.edit_address);
		editButton.setTag("Edit");
		editButton.setOnClickListener(this);

		contentLayout = (LinearLayout) rootView.findViewById(R.id.content);

		ImageView cartEntranceImageView = (ImageView) rootView.findViewById(R.id.cart_entrance_imageview);
		cartEntranceImageView.setOnClickListener(this);

		deleteBottomLayout = (LinearLayout) rootView.findViewById(R.id.delete_my_favorite_bottom_layout);
		deleteBottomLayout.setVisibility(View.GONE);

		cartCountTextView = (TextView) rootView.findViewById(R.id.cart_count_textview);
		// Counts the cart right away so the badge is correct as the screen opens.
		refreshCartCount();
		addToCartAnimation = AnimationUtils.loadAnimation(context,
				R.anim.add_to_cart_notice_animation);
		addToCartNoticeTextView = (TextView) rootView.findViewById(R.id.add_to_cart_notice_textview);

		deleteButton = (Button) rootView.findViewById(R.id.delete_my_favorite_button);
		deleteButton.setOnClickListener(this);

		favoriteListView = (ListView) rootView.findViewById(R.id.my_favorite_listview);
		
		// The list's empty view holds both the loading and the click-to-refresh layouts;
		// setEmptyViewVisibility later shows or hides it as a whole.
		View emptyView = rootView.findViewById(R.id.empty_view);
		loadingLayout = emptyView.findViewById(R.id.loading_data_layout);
		clickToRefreshLayout = emptyView.findViewById(R.id.click_to_refresh_layout);
		clickToRefreshButton = (Button) clickToRefreshLayout.findViewById(R.id.click_to_refresh_button);
		clickToRefreshButton.setOnClickListener(new RetryClickListener());
		
		favoriteListView.setEmptyView(emptyView);
		setEmptyViewVisibility(View.VISIBLE);

		accountEmail = accountInfoHelper.getRateName();
		accountBalance = accountInfoHelper.getExchangeRate();
		accountCurrency = accountInfoHelper.getCurrencySymbol();
		adapter = new FavoriteGoodsAdapter(context);
		adapter.setCurrencyCode(accountCurrency);
		adapter.setExchangeRate(accountBalance);
		// Row taps: in edit mode they flip the item's selection, otherwise they open the goods
		// detail screen.
		adapter.setItemClickListener(new BaseItemAdapter.ItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Logger.verbose("onItemClick>>>>>>>position:" + position);
				FavoriteGoods fGoods = adapter.getItem(position);
				if(fGoods != null) {
					boolean isEdit = adapter.getEditMode();
					Logger.verbose("onItemClick>>>>>>>position:" + position + ",isEdit:" + isEdit);
					// Selection lives on the FavoriteGoods object itself, which is what
					// countSelected and deleteSelected read.
					if (isEdit) {
						if (fGoods.isSelected())
							fGoods.setSelected(false);
						else
							fGoods.setSelected(true);
						adapter.notifyDataSetChanged();
						updateDeleteButtonText();
					} else {
						// Without a network the tap does nothing; with one it starts the detail
						// activity with "goods_id" and tracks a product click.
						if(NetworkUtil.isNetworkConnected(context)) {
							String goodsId = fGoods.getGoodsId();
							Intent intent = new Intent(context, GoodsDetailActivity.class);
							intent.putExtra("goods_id", goodsId);
							startActivity(intent);
							
							Product product = new Product();
							product.setId(goodsId);
							product.setName(fGoods.getGoodsTitle());
							product.setCategory(fGoods.getCatName());
							product.setPosition(page);
							EcommerceTracker.getInstance().trackProductClick(context, context.getString(
									R.string.screen_name_all_favorite), product);
						}
					}
				}
				
			}

		});
		// Add-to-cart listener: looks up a cart row for this user token and goods id, inserts a
		// new row if none exists, otherwise raises its quantity.
		adapter.setOnItemClickListener(new FavoriteGoodsAdapter.ItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Cursor cursor = null;
				if(NetworkUtil.isNetworkConnected(context)) {
					final FavoriteGoods fGoods = adapter.getItem(position);
					if (fGoods != null) {
						Logger.verbose("MyFavoriteFragment", ">>>>>>>>>>>add to cart<<<<<<<<<<<<<<<");
						showLoading();
						try {
							ContentValues values = null;
							// Only the qty column is needed, since an existing row is only read
							// for its quantity.
							String[] projection = new String[] { "qty" };
							String where = "user_id=? and goods_id=?";
							String userId = userManager.getToken();
							String goodsId = fGoods.getGoodsId();
							cursor = context.getContentResolver().query(CartUri.CONTENT_URI,
									projection, where, new String[]{userId, goodsId}, null);
							if (cursor != null) {
								int count = cursor.getCount();
								cursor.moveToFirst();
								// No row yet: the goods details are fetched first, and the insert
								// happens later inside onTitleChanged.
								if (count <= 0) {
									Logger.verbose("MyFavoriteFragment", "本地数据库无此购物车商品信息,插入此商品信息至数据库");
									CommonBusinessUtil
											.getInstance()
											.getMultipleGoodsInfo(
													fGoods.getGoodsId(),
													new TitleCallback() {

														@Override
														public void onTitleChanged(String response) {
															Logger.verbose("MyFavoriteFragment", "get_multiple_goods_info succeed,result-->" + response);
															try {
																JSONArray jsonArray = new JSONArray(response);
																JSONObject jsonItem = jsonArray.optJSONObject(0);
																String goodsName = jsonItem.has("goods_name") ? jsonItem.getString("goods_name") : null;
																String goodsImg = jsonItem.has("goods_img") ? jsonItem.getString("goods_img") : null;
																String shopPrice = jsonItem.has("shop_price") ? jsonItem.getString("shop_price") : null;
																String goodsId = jsonItem.has("goods_id") ? jsonItem.getString("goods_id") : null;

																String color = null;
																String size = null;
																// Color and size are only read when same_goods_list
																// is an object; each of its "Color" and "Size"
																// objects is looked up by this goods id, and
																// otherwise they stay null.
																if(jsonItem.has("same_goods_list") && jsonItem.get("same_goods_list") instanceof JSONObject) {
																	JSONObject jsonSameGoodsList = jsonItem.getJSONObject("same_goods_list");
																	if(jsonSameGoodsList.has("Color")) {
																		color = jsonSameGoodsList.getJSONObject("Color").getString(goodsId);
																	}
																	if(jsonSameGoodsList.has("Size")) {
																		size = jsonSameGoodsList.getJSONObject("Size").getString(goodsId);
																	}
																}

																String catName = jsonItem.has("cat_name") ? jsonItem.getString("cat_name") : "";
																String catId = jsonItem.has("cat_id") ? jsonItem.getString("cat_id") : "";

																// A new cart row always starts with quantity 1, no
																// rec_id, remarketing flag "0" and status 1.
																String qty = "1";
																// Stored in whole seconds, e.g. 12345678 ms becomes
																// "12345".
																String lastModifiedTime = String.valueOf(DateUtils.currentTimeMillis() / 1000);
																String recId = null;
																String ifSentRemarketingInfo = "0";// "是否发送再营销用户信息,0代表没有，1代表已经发送";
																String userId = userManager.getToken();
																int status = 1;

																ContentValues values = new ContentValues();
																values.put("goods_id", goodsId);
																values.put("goods_img", goodsImg);
																values.put("goods_name", goodsName);
																values.put("color", color);
																values.put("size", size);
																values.put("qty", qty);

																values.put("shop_price", shopPrice);
																values.put("last_modified_time", lastModifiedTime);
																values.put("rec_id", recId);
																values.put("if_sent_remarketing_info", ifSentRemarketingInfo);
																values.put("user_id", userId);
																values.put("status", status);

																// Inserts the row, then recounts the cart and
																// flashes the notice; the finally block hides
																// loading whether the insert succeeds or the parse
																// throws.
																Uri insertedUri = context.getContentResolver().insert(
																		CartUri.CONTENT_URI, values);
																Logger.verbose("MyFavoriteFragment", "购物车增加一个商品,反馈uri:" + insertedUri);
																refreshCartCount();
																addToCartNoticeTextView.setVisibility(View.VISIBLE);
																addToCartNoticeTextView.startAnimation(addToCartAnimation);
																// Hides the notice one second after it appears.
																handler.postDelayed(new Runnable() {

																	@Override
																	public void run() {
																		addToCartNoticeTextView
																				.setVisibility(View.GONE);
																	}

																}, 1000);
															} catch (Exception e) {
																e.printStackTrace();
															} finally {
																hideLoading();
															}
														}

														// Failure to get the goods info only hides loading;
														// nothing is written to the cart.
														@Override
														public void onTextChanged(
																String response) {
															hideLoading();
															Logger.verbose("MyFavoriteFragment", "get_multiple_goods_info failed,result-->"
																	+ response);
														}
													});

									// Called right after the details request is made, before the
									// insert runs.
									sendAddToCartToGa(fGoods.getGoodsId(),
											fGoods.getGoodsTitle(),
											fGoods.getCatName(),
											fGoods.getShopPrice(), 1);
								} else {
									Logger.verbose("MyFavoriteFragment", "本地数据库有此购物车商品信息,编辑数量和时间字段");
									values = new ContentValues();
									// The existing quantity is read as a string and parsed to an
									// int.
									String old_qty = cursor.getString(cursor.getColumnIndex("qty"));
									int newNumInt = Integer.valueOf(old_qty);
									// The quantity is capped at 100: a stored "100" only shows the
									// limit toast, while "99" is written back as 100.
									if (newNumInt >= 100) {
										Logger.verbose("MyFavoriteFragment", "用户已登录，APP控制单一商品购买数量为最大100件");
										toastMessenger.show(context.getString(R.string.add_limit_100_qty));

									} else {
										newNumInt = newNumInt + 1;
										Logger.verbose("MyFavoriteFragment", "购物车已有此商品,更新其此商品的数量从旧数量\""
														+ old_qty + "\"至新数量\""
														+ newNumInt + "\"");
										values.put("qty", newNumInt);
										values.put(
												"last_modified_time",
												String.valueOf(DateUtils
														.currentTimeMillis() / 1000));

										// Updates only the quantity and time columns of the row
										// matched by user token and goods id.
										context.getContentResolver().update(
													CartUri.CONTENT_URI,
													values,
													"user_id=? and goods_id=?",
													new String[] {
															userManager.getToken(),
															fGoods.getGoodsId() });

										refreshCartCount();
										addToCartNoticeTextView.setVisibility(View.VISIBLE);
										addToCartNoticeTextView.startAnimation(addToCartAnimation);
										new Handler().postDelayed(new Runnable() {

											@Override
											public void run() {
												addToCartNoticeTextView.setVisibility(View.GONE);
											}

										}, 1000);
									}
									hideLoading();

									// Sent whether or not the quantity was raised.
									sendAddToCartToGa(fGoods.getGoodsId(),
											fGoods.getGoodsTitle(),
											fGoods.getCatName(),
											fGoods.getShopPrice(), 1);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							hideLoading();

						} finally {
							Logger.verbose("MyFavoriteFragment", ">>>>>>>>>>>>>>>>>>>finally<<<<<<<<<<<<<<<<<<<<<<");
							// Closes the cursor on every path once the lookup branch is done; the
							// insert callback does not use it.
							if (cursor != null) {
								cursor.close();
							}
						}
					}
				}
			}

		});
		favoriteListView.setAdapter(adapter);
	}
	
	/**
	 * Handles the back controls, the edit toggle, the delete button and the cart entrance.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_layout:
		case R.id.top_bar_left_image_view:
			if (getActivity() != null && !getActivity().isFinishing())
				getActivity().onBackPressed();
			break;

		case R.id.top_bar_right_button:// 编辑商品
			// The toggle only works after a load that found items.
			if (loaded) {
				String buttonTag = String.valueOf(editButton.getTag());
				Logger.verbose("MyFavoriteFragment", "button tag:" + buttonTag);
				deleteButton.setText(R.string.delete_title);
				// Entering edit mode shows the delete bar and adds a 60dp bottom margin so the bar
				// does not cover the list.
				if ("Edit".equals(buttonTag)) {
					editMode = true;
					deleteBottomLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
					params.setMargins(0, 0, 0, AppUtil.dpToPx(context, 60));
					contentLayout.setLayoutParams(params);
					adapter.setEditMode(true);
					editButton.setTag("Cancel");
					editButton.setText(R.string.filter_cancel);
				} else if ("Cancel".equals(buttonTag)) {
					editMode = false;
					deleteBottomLayout.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					contentLayout.setLayoutParams(params);
					adapter.setEditMode(false);
					for (int i = 0; i < favoriteGoodsList.size(); i++) {
						favoriteGoodsList.get(i).setSelected(false);
					}
					adapter.setItems(favoriteGoodsList);
					editButton.setTag("Edit");
					editButton.setText(R.string.edit_address);
				}
				adapter.notifyDataSetChanged();
			}
			break;

		case R.id.delete_my_favorite_button:// 删除选中商品
			deleteSelected();
			break;

		case R.id.cart_entrance_imageview:
			// While editing, the cart entrance is ignored; otherwise the activity finishes with
			// RESULT_OK.
			if (!editMode) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
			break;
		}
	}

	/**
	 * Sends the selected goods ids to the user API and, on success, removes the ids that the
	 * response lists from favoriteGoodsList.
	 */
	protected void deleteSelected() {
		Logger.verbose("MyFavoriteFragment",
				">>>>>>>>>>>>>>删除收藏夹<<<<<<<<<<<<<<<<<");
		try {
			int count = countSelected();
			Logger.verbose("MyFavoriteFragment", "待删除收藏夹总数：" + count);
			// With nothing selected, only a hint toast is shown and no request is sent.
			if (count <= 0) {
				toastMessenger.show(R.string.tips_choose_your_favorite_first, 0);
			} else {
				if(NetworkUtil.isNetworkConnected(context)) {
					showLoading();
					ApiRequest apiRequest = new ApiRequest();
					apiRequest.addParam("m_action", "delete_myFavorites_app");
					JSONObject mParams = new JSONObject();
					mParams.put("user_id", userManager.getToken());
					// Builds a comma-joined id list with a trailing comma, e.g. "12,34,".
					StringBuilder idsBuilder = new StringBuilder();
					for (FavoriteGoods favoriteGoods : favoriteGoodsList) {
						if (favoriteGoods.isSelected()) {
							idsBuilder.append(favoriteGoods.getGoodsId()).append(",");
						}
					}
					String ids = new String(idsBuilder);
					// Cuts off the trailing comma, so "12,34," becomes "12,34"; count > 0 ensures
					// at least one comma is present.
					mParams.put("goods_ids", ids.substring(0, ids.lastIndexOf(",")));
					// The request carries m_action and m_param, which holds user_id and goods_ids.
					apiRequest.addParam("m_param", mParams);
					OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl,
							apiRequest.toString(),
							String.class, new ParsedResponseCallback<String>() {

								@Override
								public void dispatchResponse(String key, String url,
										int statusCode, String responseString) {
									// 删除服务器的数据,返回成功
									Logger.verbose("MyFavoriteFragment", "responseString:" + responseString);
									hideLoading();
									toastMessenger.show(context.getString(R.string.succeed), 0);

									// The response is read as a comma-separated list of deleted
									// goods ids.
									String[] goodsIds = responseString.split(",");
									for (int i = 0; i < goodsIds.length; i++) {
										String deleteId = goodsIds[i];
										Logger.verbose("MyFavoriteFragment", "删除的收藏夹:" + deleteId);
										for (int j = 0; j < favoriteGoodsList
												.size(); j++) {
											if (deleteId.equals(favoriteGoodsList.get(j)
													.getGoodsId())) {
												favoriteGoodsList.remove(j);
											}
										}
									}
									adapter.notifyDataSetChanged();
									// Goods remain: the title count is updated and the delete
									// button loses its count.
									if (favoriteGoodsList.size() >= 1) {
										titleTextView.setText(
												context.getString(R.string.my_favorite)
														+ "(" + favoriteGoodsList.size() + ")");
										deleteButton.setText(R.string.delete_title);
									} else {
										// 复原到初始状态
										editMode = false;
										loaded = false;
										emptyDataLayout.setVisibility(View.VISIBLE);
										titleTextView.setText(R.string.my_favorite);
										setEmptyViewVisibility(View.INVISIBLE);
										deleteBottomLayout.setVisibility(View.GONE);
										RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
										params.setMargins(0, 0, 0, 0);
										contentLayout.setLayoutParams(params);
										editButton.setTag("Edit");
										editButton.setText(R.string.edit_address);
									}
									// Broadcasts that favorites and home data changed so other
									// screens can refresh.
									BroadcastSender.getInstance().sendGetMyFavorites(context);
									BroadcastSender.getInstance().sendUpdateHome(context);
								}

								@Override
								public void onParsedError(String key, String url,
										int statusCode, String responseString,
										String errorMsg) {
									hideLoading();
									toastMessenger.show(context.getString(R.string.failed), 0);
								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();

		}
	}

	/**
	 * Shows the selection count on the button, e.g. 3 selected gives the delete_title text
	 * followed by "(3)".
	 */
	protected void updateDeleteButtonText() {
		int count = countSelected();
		if (count > 0) {
			deleteButton.setText(context.getString(R.string.delete_title) + "(" + count + ")");
		} else {
			deleteButton.setText(R.string.delete_title);
		}
	}

	/**
	 * Counts the items flagged as selected in favoriteGoodsList.
	 */
	private int countSelected() {
		int count = 0;
		for (int i = 0; i < favoriteGoodsList.size(); i++) {
			if (favoriteGoodsList.get(i).isSelected())
				count++;
		}
		Logger.verbose("MyFavoriteFragment", "待删除总数:" + count);
		return count;
	}

	/**
	 * Acts on whatever view was set as the list's empty view, and does nothing if there is none.
	 */
	public void setEmptyViewVisibility(int visibility) {
		View emptyView = favoriteListView.getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(visibility);
		}
	}

	/**
	 * Counts this user's cart rows off the main thread, broadcasts the count, then posts the badge
	 * update through handler.
	 */
	private void refreshCartCount() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor cursor = null;
				try {
					String userId = userManager.getToken();
					String where = "user_id=? ";
					cursor = context.getContentResolver().query(CartUri.CONTENT_URI, null,
							where, new String[]{userId}, null);
					if (cursor != null) {
						final int count = cursor.getCount();
						BroadcastSender.getInstance().sendCartCountChanged(context, count);
						Logger.verbose("MyFavoriteFragment", "本地购物车现有" + count + "个商品.");
						handler.post(new Runnable() {

							@Override
							public void run() {
								// The badge is hidden at zero and shows the number otherwise.
								if (count <= 0) {
									cartCountTextView.setVisibility(View.GONE);
								} else {
									cartCountTextView.setVisibility(View.VISIBLE);
									cartCountTextView.setText(String.valueOf(count));
								}
							}

						});

					}
				} catch (Exception e2) {
					e2.printStackTrace();
				} finally {
					hideLoading();
					if (cursor != null)
						cursor.close();
				}

			}

		}).start();
	}
	
	/**
	 * Reports one add-to-cart event for the "favorite" list with price and quantity; failures are
	 * only printed.
	 */
	private void sendAddToCartToGa(String goodsId, String goodsName,
			String catName, double shopPrice, int qty) {
		try {
			Product product = new Product();
			product.setId(goodsId);
			product.setName(goodsName);
			product.setCategory(catName);
			Logger.verbose("MyFavoriteFragment", "sendAddToCartDataToGA,shopPrice-->" + shopPrice);
			product.setPrice(shopPrice);
			product.setQuantity(qty);
			EcommerceTracker.getInstance().trackAddToCart(context, "favorite", product);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Retry button: hides the refresh view, shows loading and calls loadFavorites again.
	 */
	class RetryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
				clickToRefreshLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				loadFavorites();
		}
		
	}
}
