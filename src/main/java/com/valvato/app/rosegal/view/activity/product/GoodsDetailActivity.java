/*
 * Drives a product detail screen: it takes a goods bean or a bare goods id from the launching
 * intent, binds the header, then requests a detail JSON whose size chart, attribute table, sibling
 * colors and sizes, extra pictures and favorite state are parsed into shared fields and rendered
 * by bindDetailContent. The goods and goodsId fields and the parsed fields are read by most
 * methods. setupPictures must create the picture adapter before it calls requestGoodsJson, because
 * that callback writes pictures into the adapter. Adding to the cart writes the local cart content
 * provider on a worker thread and reports back through uiHandler messages that handleMessage
 * processes. Favorites, sharing to social apps or the clipboard, analytics, remarketing and app
 * indexing all work from the loaded goods.
 */
package com.valvato.app.rosegal.view.activity.product;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.log.Logger;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.RosegalApplication;
import com.valvato.app.rosegal.adapters.home.ColorAdapter;
import com.valvato.app.rosegal.adapters.home.GoodsInfoAdapter;
import com.valvato.app.rosegal.adapters.home.PictureAdapter2;
import com.valvato.app.rosegal.adapters.home.SizeAdapter;
import com.valvato.app.rosegal.adapters.common.RelatedRecommendationsAdapter;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.product.Color;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.bean.product.GoodsColor;
import com.valvato.app.rosegal.bean.product.GoodsPicture;
import com.valvato.app.rosegal.bean.product.GoodsSameList;
import com.valvato.app.rosegal.bean.product.GoodsSize;
import com.valvato.app.rosegal.bean.product.Range;
import com.valvato.app.rosegal.bean.product.Size;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.listener.OnItemClickListener;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.ClickThrottle;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.util.convert.TypeConverter;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.app.rosegal.view.dialog.ShareGoodsDialogFragment;
import com.valvato.app.rosegal.view.fragments.listener.PageCallback;
import com.valvato.app.rosegal.view.fragments.listener.UrlCallback;
import com.valvato.app.rosegal.view.fragments.product.ProductReviewsFragment;
import com.valvato.app.rosegal.view.widget.FlowLayout;
import com.valvato.app.rosegal.view.widget.gridview.MyGridView;
import com.valvato.app.rosegal.view.widget.scrollview.MyScrollView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.StringUtils;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lib.nostra13.universalimageloader.utils.StorageUtils;
import com.pinterest.pinit.PinItButton;
import com.pinterest.pinit.PinItListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own view clicks, the Detail/Size tab switch, related-item taps and the share
 * dialog's page choice; each interface method below handles one of those sources.
 */
public class GoodsDetailActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		RelatedRecommendationsAdapter.ItemClickListener, PageCallback {

	private static final String TAG = "GoodsDetailActivity";
	private static final int REQUEST_CODE_LOGIN = 1;
	/**
	 * Codes for uiHandler messages read by handleMessage. Zero matches none of them: onStop and
	 * the share task call handleCartResult(0), which then only hides the loading view.
	 */
	private static final int HANDLE_GOODS_DETAIL = -1;
	private static final int HANDLE_ADD_TO_CART_TO_DISPLAY_RESULT = 1;
	private static final int HANDLE_ADD_TO_CART_RESULT = 2;

	private TextView mobileSaveExtraPriceText;
	private ImageView deliveryIconImage;
	private TextView deliveryLevelText;
	private LinearLayout colorRootLayout;
	private TextView colorTitleText;
	private FlowLayout colorFlowLayout;
	private LinearLayout sizeRootLayout;
	private TextView sizeTitleText;
	private FlowLayout sizeFlowLayout;
	private Button addToCartButton;
	private LinearLayout infoRootLayout;
	private RadioGroup infoRadioGroup;
	private RadioButton detailRadioButton;
	private RadioButton sizeRadioButton;
	private WebView infoWebView;
	private ListView infoListView;
	private TextView noneText;
	private LinearLayout progressLayout;
	private LinearLayout recommendationsLayout;
	private MyGridView recommendationsGrid;
	private ImageView backwardImage;
	private ImageView favoriteImage;
	private ImageView reviewImage;
	private ImageView shareImage;
	private ImageView bottomImage;
	/**
	 * Deep-link URI built in startAppIndexing; onStop reuses it to end the same indexing action,
	 * and it stays null until indexing has started.
	 */
	Uri appUri;
	private Animation addToCartAnimation;
	private ShareDialog shareDialog;
	private CallbackManager callbackManager;
	private String sizeName;
	private String colorName;
	private GoogleApiClient apiClient;
	private String campaignParams;
	private SystemPresenter currencyInfo;
	private UserPresenter userInfo;
	private TextView unreadCartCountText;
	private TextView addToCartNoticeText;
	private ImageView backHomeImage;
	private LinearLayout leftLayout;
	private String userId;
	private String currencyCode;
	private double exchangeRate;
	private String goodsId;
	/**
	 * Current product. It may be a partial bean from the intent, a placeholder holding only the
	 * id, or the bean parsed from the server; requestGoodsDetail sets it to null while a fetch is
	 * pending.
	 */
	private GoodsBean goods;
	/**
	 * Height in pixels given to the picture pager, derived from the original image's ratio in
	 * setupPictures and falling back to the screen width.
	 */
	private int pictureViewPagerHeight;
	private int screenWidth;
	private PictureAdapter2 pictureAdapter;
	private ColorAdapter colorAdapter;
	private SizeAdapter sizeAdapter;
	private RelatedRecommendationsAdapter relatedAdapter;
	private GoodsInfoAdapter attrAdapter;
	/**
	 * Positions of the chip matching the current goods id in the color and size rows. They are
	 * written only on a match, so a parse with no match keeps the previous value (0 on first
	 * load).
	 */
	private int selectedColorIndex;
	private int selectedSizeIndex;
	/**
	 * Raw delivery level from the detail JSON; bindDetailContent maps 1, 2 and 3 onto the first
	 * three entries of deliveryLevels and any other value onto the second.
	 */
	private int deliveryLevel;
	private String[] deliveryLevels;
	/**
	 * JSON pushed into the size chart asset page; parseSizeChart builds it from the chart arrays,
	 * or stores the literal [] when both are too short.
	 */
	private String sizeChartJson;
	/**
	 * Raw HTML from phone_size_table, used only when the chart JSON is not used; its first table
	 * element is cut out and shown in the web view.
	 */
	private String phoneSizeTable;
	/**
	 * Attribute name to value pairs shown in the Detail tab list; filled by parseAttrTable and
	 * emptied by requestGoodsDetail before another product loads.
	 */
	private HashMap<String, String> attrMap;
	private RelativeLayout detailBaseLayout;
	private MyScrollView scrollView;
	private ViewPager pictureViewPager;
	private ImageView outOfStockImage;
	private TextView goodsNameText;
	private TextView priceTitleText;
	private TextView shopPriceText;
	private TextView marketPriceText;
	private TextView goodsSnText;
	private LinearLayout propertyRootLayout;
	private CirclePageIndicator pageIndicator;
	private LinearLayout mobileExclusiveLayout;
	private TextView mobileOnlyText;
	/**
	 * Set by bindDetailContent and read by both it and onCheckedChanged to choose between content
	 * and the none text for each tab.
	 */
	private boolean noSizeChart = false;
	private boolean noDetailInfo = false;
	private boolean hasSizeChartHtml = false;
	Uri webUrl = Uri.parse("");
	/**
	 * Handles the three broadcasts registered in init: login and logout reread user id, exchange
	 * rate and currency symbol, and the remarketing action reports unsent cart rows.
	 */
	BroadcastReceiver cartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            Logger.verbose(TAG,"action:"+action);
			if (action.equals("com.valvato.app.rosewholesale.action.ACTION_LOGIN_SUCCEED") || action.equals("com.valvato.app.rosewholesale.action.ACTION_LOG_OUT")) {
				updateCurrencyInfo();
			}else if(action.equals("com.valvato.app.rosewholesale.action.ACTION_ADD_CART_REMARKETING")){
				sendCartRemarketing();
			}

		}
	};
	/**
	 * Guards requestGoodsDetail against overlapping fetches; every exit path of the fetch clears
	 * it, and the color and size chip handlers clear it before requesting another product so a
	 * pending fetch does not block the switch.
	 */
	private boolean loadingGoods = false;
	// 双击价格时的点击判断标记
	private boolean doubleTapGuard = true;

	@Override
	protected String getPageTag() {
		return this.getClass().getSimpleName();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_goods_detail;
	}

	/**
	 * Creates the presenters, the app indexing client and the Facebook share dialog with its
	 * callback, then reads currency data and registers the receiver. A failed Google client build
	 * only leaves apiClient null; the later connect and indexing calls are wrapped in their own
	 * try blocks.
	 */
	@Override
	public void init(@NonNull Bundle savedInstanceState) {
		super.init(savedInstanceState);
		RosegalApplication.getInstance().addActivity(this);
		currencyInfo = new SystemPresenter();
		userInfo = new UserPresenter();
		try {
			apiClient = new GoogleApiClient.Builder(appContext).addApi(
					AppIndex.APP_INDEX_API).build();
		} catch (Exception e) {
			e.printStackTrace();
		}

        // The callback manager receives every result in onActivityResult, which is what lets the
        // share dialog's callback below fire.
        callbackManager=CallbackManager.Factory.create();
        shareDialog=new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.verbose(TAG,"使用Facebook分享商品onSuccess(),result-->"+result);
                // The label uses the same goodsID;goodsName format as the Twitter and Pinterest
                // share events.
                String label = "goodsID: " + goods.getGoodsId() + ";goodsName: " + goods.getGoodsName();
                Logger.verbose(TAG,"分享商品至Facebook成功,label-->"+label);
                // A confirmation toast is shown only when the Facebook app is not installed.
                if(!AppUtil.getInstance().isPackageInstalled(appContext,"com.facebook.katana")){
                    loadingView.show(appContext.getString(R.string.share_to_third_part_app_success),0);
                }
                EcommerceTracker.getInstance().trackEvent(appContext, appContext.getString(R.string.action_share_category), appContext.getString(R.string.action_share_action_facebook), label);
            }

            @Override
            public void onCancel() {
                Logger.verbose(TAG,"使用Facebook分享商品onCancel()");
                loadingView.show(appContext.getString(R.string.share_to_third_part_app_cancel),0);
            }

            @Override
            public void onError(FacebookException e) {
                Logger.verbose(TAG,"使用Facebook分享商品onError()");
                loadingView.show(appContext.getString(R.string.share_to_third_part_app_fail),0);
            }
        });

		// Reads user id, exchange rate and currency symbol before bindGoodsInfo formats any price.
		updateCurrencyInfo();
		screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
		// Loaded once and reused each time handleCartResult shows the added-to-cart notice.
		addToCartAnimation = AnimationUtils.loadAnimation(this, R.anim.add_to_cart_notice_animation);
        BroadcastSender.getInstance().resetFilter().addAction("com.valvato.app.rosewholesale.action.ACTION_LOGIN_SUCCEED")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_ADD_CART_REMARKETING")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_LOG_OUT").registerReceiver(appContext,cartReceiver);
	}

	/**
	 * findViews must run first because bindListeners and loadGoodsFromIntent use the views; the
	 * info area starts with only the progress layout visible, and bindDetailContent hides it
	 * later.
	 */
	@Override
	public void initView(@NonNull Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		findViews();
		progressLayout.setVisibility(View.VISIBLE);
		infoListView.setVisibility(View.INVISIBLE);
		infoWebView.setVisibility(View.INVISIBLE);
		noneText.setVisibility(View.INVISIBLE);
		bindListeners();
		loadGoodsFromIntent();
	}

	/**
	 * Connects the indexing client, then refreshes the cart badge so it reflects cart changes made
	 * while the screen was stopped.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Logger.verbose(TAG, "onStart");
		try {
			apiClient.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateLocalCartCount();
	}

	/**
	 * Ends the indexing action begun in startAppIndexing with the same title and URIs, then
	 * disconnects; with goods or apiClient null the call throws and is only printed.
	 * handleCartResult(0) hides any loading view still showing.
	 */
	@Override
	protected void onStop() {
		try {
			Action action = Action.newAction(Action.TYPE_VIEW, goods.getGoodsName(),
					webUrl, appUri);
			AppIndex.AppIndexApi.end(apiClient, action);
			apiClient.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
		handleCartResult(0);
		Logger.verbose(TAG, "onStop");
	}

	/**
	 * Undoes the two registrations from init: the broadcast receiver and this activity's entry in
	 * the application's list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastSender.getInstance().unregisterReceiver(appContext, cartReceiver);
		RosegalApplication.getInstance().removeActivity(this);
	}

	/**
	 * Every result goes to the Facebook callback manager first so share results reach the callback
	 * registered in init. When the login screen returns, the favorite toggle is retried only if
	 * the user is now logged in.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			if (isLoggedIn()) {
				toggleFavorite();
			}
			break;
		}
	}

	/**
	 * HANDLE_GOODS_DETAIL polls every 10 ms until the detail layout is on screen while the
	 * activity is active, then runs the reveal; the poll stops once the activity is inactive. Both
	 * cart codes go to handleCartResult.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case HANDLE_GOODS_DETAIL:
			// Clearing pending copies first keeps at most one poll message queued.
			uiHandler.removeMessages(HANDLE_GOODS_DETAIL);
			if (detailBaseLayout != null && detailBaseLayout.isShown() && isActive) {
				fadeOutDetailLayout();
			} else {
				if (isActive) {
					uiHandler.sendEmptyMessageDelayed(HANDLE_GOODS_DETAIL, 10);
				}
			}
			break;
		case HANDLE_ADD_TO_CART_TO_DISPLAY_RESULT:// 显示加入购物车的提示信息
		case HANDLE_ADD_TO_CART_RESULT:// 加入购物车的处理结果
			handleCartResult(msg.what);
			break;
		}
	}

	/**
	 * Consumes every touch event that reaches the activity without being handled by a view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	// 更新用户与汇率信息
	private void updateCurrencyInfo() {
		// Called from init and from the receiver on login or logout; bindGoodsInfo reads these
		// fields when it formats prices.
		userId = userInfo.getUserId();
		exchangeRate = currencyInfo.getExchangeRate();
		currencyCode = currencyInfo.getCurrencySymbol();
	}

	/**
	 * 查询购物车数据库,更新显示购物车商品数量.
	 */
	private void updateLocalCartCount() {
		// Runs the query off the main thread and posts the count back through uiHandler. Rows
		// whose user_id is the current user or 0 are counted, so for user 12 both user 12's rows
		// and rows stored under 0 add to the badge; zero rows hides it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				try {
					String userId = userInfo.getUserId();
					cursor = getContentResolver().query(
							CartUri.CONTENT_URI,
							null,
							"user_id=? or user_id=?",
							new String[] { userId, "0" }, null);
					if (cursor != null) {
						final int count = cursor.getCount();
						Logger.verbose(TAG, "本地购物车现有" + count + "个商品.");
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if (count <= 0) {
									unreadCartCountText.setVisibility(View.GONE);
								} else {
									unreadCartCountText
											.setVisibility(View.VISIBLE);
									unreadCartCountText.setText(String
											.valueOf(count));
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}).start();
	}

	// 计算产品图片的高度值
    private int calcPictureHeight(Range range) {
        // Scales the original image height to the screen width with integer math: an 800 by 1000
        // image on a 1080 pixel wide screen gives 1000 * 1080 / 800 = 1350. A null range, or a
        // zero width that throws ArithmeticException, yields the screen width.
        try {
            Logger.verbose(TAG, "getPictureViewPagerHeight:" + range);
            if (range != null) {
                return (range.getHeight() * screenWidth) / range.getWidth();
            }
        } catch (Exception e) {
        }
        return screenWidth;
    }

	/**
	 * Two entry paths. With a goods_bean extra the header is bound at once and view events go out.
	 * With only a goods_id extra, a placeholder bean holding that id is created and
	 * requestGoodsDetail fetches the full bean, and its success path repeats the same steps.
	 * Having neither extra throws NullPointerException out of initView.
	 */
	private void loadGoodsFromIntent() {
		goods = getIntent().getParcelableExtra("goods_bean");
		goodsId = getIntent().getStringExtra("goods_id");
		campaignParams = getIntent().getStringExtra("campaignParamsFromUrl");
		// Loaded before either path because bindDetailContent indexes into this array.
		deliveryLevels = getResources().getStringArray(R.array.delivery_level);
		if (goods != null) {
			showLoading();
			setupPictures();
			bindGoodsInfo();
			sendProductViewToGA();
			startAppIndexing();
			sendServerProductData();
            // This remarketing event carries the goods id and a label with spaced separators;
            // sendServerProductData just before it sends a similar product event with an empty id.
            String label = goods.getCategoryName() + " > " + goods.getGoodsName();
            String value = "" + goods.getShopPrice();
            String productId = goods.getGoodsId();
            AppUtil.getInstance().sendRemarketing(appContext, "product", label, value, null, productId);
            logFacebookViewEvent();
        } else {
			if (StringUtils.isBlank(goodsId)) {
				throw new NullPointerException("goodsBean == null && goodsId == null");
			}
			goods = new GoodsBean();
			goods.setGoodsId(goodsId);
			Logger.verbose(TAG, "indexing api,goods_id-->" + goodsId);
			requestGoodsDetail(goodsId);
		}
	}

	// 组装商品图片并设置图片区域的高度
	private void setupPictures() {
		// Builds the picture list with the main image first, followed by any pictures the bean
		// already has, sizes the pager, and only then requests the detail JSON; parsePictures
		// appends to goods' list and writes to the adapter created here, so the order matters.
		goodsId = goods.getGoodsId();
		GoodsPicture curPic = new GoodsPicture(goods.getGoodsId(), goods.getGoodsImg(), goods.getImageUrl(), null, null);
		ArrayList<GoodsPicture> pictures = new ArrayList<GoodsPicture>();
		pictures.add(curPic);
		if (goods.getPictures() != null && goods.getPictures().size() > 0) {
			pictures.addAll(goods.getPictures());
		}
		goods.setPictures(pictures);
		// A value of 0 means the height was not computed, so a missing image size or a computed
		// height of 0 falls back to a square pager of screenWidth.
		pictureViewPagerHeight = 0;
        Logger.verbose("image_size_jsonobject_str:"+goods.getImageSize());
        if(goods.getImageSize()!=null){
            pictureViewPagerHeight = calcPictureHeight(goods.getImageSize().getOriginalImg());
        }
        if(pictureViewPagerHeight==0){
            pictureViewPagerHeight=screenWidth;
        }
        Logger.verbose(TAG,"viewPagerHeight:"+pictureViewPagerHeight);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pictureViewPagerHeight);
		pictureViewPager.setLayoutParams(lp);
		setupPictureAdapter();
		try {
			requestGoodsJson(goods.getGoodsId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 重新请求商品信息
	private void requestGoodsDetail(final String goodsId) {
		// Fetches a product by id and rebuilds the page. It returns without changes while another
		// fetch runs or when offline. Before the request it sets goods to null and resets the
		// favorite icon, pictures, size table and attributes so the previous product's data is not
		// shown.
		if (loadingGoods)
			return;
		loadingGoods = true;
		if (!NetworkUtil.isNetworkConnected(appContext)) {
			loadingGoods = false;
			return;
		}
		goods = null;
		showLoading();
		progressLayout.setVisibility(View.VISIBLE);
		infoListView.setVisibility(View.INVISIBLE);
		infoWebView.setVisibility(View.INVISIBLE);
		noneText.setVisibility(View.INVISIBLE);
		favoriteImage.setImageResource(R.drawable.goods_like);
		favoriteImage.setTag(0);
		if (pictureAdapter != null) {
			pictureAdapter.clearPictures();
			pictureAdapter.notifyDataSetChanged();
		}
		pageIndicator.notifyDataSetChanged();
		phoneSizeTable = null;
		if (attrMap != null) {
			attrMap.clear();
		}
		if (attrAdapter != null) {
			attrAdapter.notifyDataSetChanged();
		}
        try {
            CommonBusinessUtil.getInstance().getMultipleGoodsInfoWithContext(appContext, goodsId, new ParsedResponseCallback<String>() {
                @Override
                public void onParsedSuccess(String type, String paramCommaSeparated, int flag, String json) {
                    try {
                        Logger.verbose("产品详情信息:"+json);
                        hideLoading();

                        // The first parsed bean replaces goods. If the list is empty, goods stays
                        // null, the next calls throw, and the catch below shows the failed toast.
                        List<GoodsBean> beans = GoodsBean.parseList(json, true);
                        if(null!=beans && beans.size()>0)
                            goods=beans.get(0);

                        marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        setupPictures();
                        bindGoodsInfo();

                        sendProductViewToGA();
                        startAppIndexing();
                        sendServerProductData();
                        String label = goods.getCategoryName() + ">" + goods.getGoodsName();
                        String value = "" + goods.getShopPrice();
                        AppUtil.getInstance().sendRemarketing(appContext, "product", label, value, null, "");
                        logFacebookViewEvent();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        loadingView.show(appContext.getResources().getString(R.string.failed), Toast.LENGTH_SHORT);
                    } finally {
                        loadingGoods = false;
                    }
                }

                @Override
                public void onParsedError(String type, String paramCommaSeparated, int flag, String data, String message) {
                    hideLoading();
                    loadingView.show(getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                    loadingGoods = false;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hideLoading();
            loadingGoods = false;
        }
	}

	/**
	 * Logs a Facebook viewed-content event in USD with the shop price as value, product as content
	 * type and the goods sn as content id; any failure, including a null goods, is only printed.
	 */
	private void logFacebookViewEvent() {
		try {
			Logger.verbose(TAG, "fb test,add facebook view content event");
			Bundle parameters = new Bundle();
			parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
			parameters.putString(
					AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,
					goods.getGoodsSn());
			AppEventsLogger logger = AppEventsLogger.newLogger(this);
			Logger.verbose(TAG,
					"fb test,add facebook view content event,shop price-->"
							+ goods.getShopPrice() + ",goods_sn-->" + goods.getGoodsSn());
			logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,
					goods.getShopPrice(), parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onPriceUpdated() {
	}

	// 绑定商品信息
	private void bindGoodsInfo() {
		// Fills the header from goods. Both prices go through AppUtil.formatPrice with the current
		// currency code and exchange rate, the market price is struck through, and the sn is
		// wrapped in parentheses, so ABC123 shows as (ABC123).
		goodsNameText.setText(goods.getGoodsName());
		shopPriceText.setText(AppUtil.formatPrice(currencyCode, exchangeRate,
				goods.getShopPrice()));
		String marketPrice = AppUtil.formatPrice(currencyCode, exchangeRate,
				goods.getMarketPrice());
		marketPriceText.setText(marketPrice);
		marketPriceText.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
        String goodsSnTitle="("+goods.getGoodsSn()+")";
        goodsSnText.setText(goodsSnTitle);
		goodsSnText.setTextColor(ContextCompat.getColor(appContext,
				R.color.black));
        Logger.verbose("手机专享价shop_extra_price："+goods.getShopExtraPrice());
        // A positive extra price shows the app-only banner, with the formatted price wrapped in a
        // colored font tag and rendered as HTML.
        if (goods.getShopExtraPrice() > 0.0) {
			mobileExclusiveLayout.setVisibility(View.VISIBLE);
			mobileSaveExtraPriceText.setVisibility(View.VISIBLE);
            String extraPriceText="Save an EXTRA <font color=#FF0099>"+AppUtil.formatPrice(currencyCode, exchangeRate, goods.getShopExtraPrice())+"</font> just for using the App";
			// API 24 added the overload of Html.fromHtml that takes flags; older devices use the
			// single-argument form.
			if (Build.VERSION.SDK_INT >= 24) {
				mobileSaveExtraPriceText.setText(Html.fromHtml(extraPriceText,Html.FROM_HTML_MODE_LEGACY));
			} else {
				mobileSaveExtraPriceText.setText(Html.fromHtml(extraPriceText));
			}
		} else {
			mobileExclusiveLayout.setVisibility(View.GONE);
			mobileSaveExtraPriceText.setVisibility(View.GONE);
		}

        int totalReviewCount = goods.getReviewCount();
		Logger.verbose(TAG, "get_review_count,total_count:"
				+ totalReviewCount);
		// The review button is shown only when the product has at least one review.
		if (totalReviewCount <= 0) {
			reviewImage.setVisibility(View.GONE);
		} else {
			reviewImage.setVisibility(View.VISIBLE);
		}
		updateCartButton();
		onPriceUpdated();
	}

	// 根据库存状态,刷新购物车按钮的状态.
	private void updateCartButton() {
        // A stock of 0 disables the button, relabels it as out of stock and hides share and
        // favorite; any other value restores the enabled red button. Padding is reset after each
        // background change because a new background drawable can bring its own padding.
        int status=goods.getStock();
		if (status == 0) {
			addToCartButton.setText(R.string.sync_cart_failed_out_of_stock);
			addToCartButton.setBackgroundResource(R.drawable.ad_cart_disable);
			addToCartButton.setPadding(0, 0, 0, 0);
			addToCartButton.setEnabled(false);
			shareImage.setVisibility(View.GONE);
			favoriteImage.setVisibility(View.GONE);
		}else{
			addToCartButton.setEnabled(true);
            addToCartButton.setText(R.string.add_to_cart);
			addToCartButton.setBackgroundResource(R.drawable.red_button_selector);
			addToCartButton.setPadding(0, 0, 0, 0);
			shareImage.setVisibility(View.VISIBLE);
			favoriteImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates a new adapter on each call and reattaches the indicator so it follows the new
	 * adapter's page count.
	 */
	private void setupPictureAdapter() {
		pictureAdapter = new PictureAdapter2(this,
                LayoutInflater.from(GoodsDetailActivity.this),pictureViewPager);
		pictureViewPager.setAdapter(pictureAdapter);
		pageIndicator.setViewPager(pictureViewPager);
	}

	// 查找View
	private void findViews() {
		// Looks up every view and sets the starting state: sn hidden, recommendations and review
		// button hidden, web view and list not focusable or clickable, Detail tab checked. Price
		// taps go to GoodsSnClickListener, and sn taps go to onClick to copy the sn.
		detailBaseLayout = (RelativeLayout) findViewById(R.id.goods_details_base_layout);
		scrollView = ( MyScrollView) findViewById(R.id.goods_scroll_view);
		pictureViewPager = (ViewPager) this
				.findViewById(R.id.goods_detail_picture_view_pager);
		outOfStockImage = (ImageView) findViewById(R.id.goods_out_of_stock);
		goodsNameText = (TextView) findViewById(R.id.goods_name_text_view);
		priceTitleText = (TextView) findViewById(R.id.goods_info_price_title_text_view);
		shopPriceText = (TextView) findViewById(R.id.shop_price_text_view);
        shopPriceText.setOnClickListener(new GoodsSnClickListener());
		marketPriceText = (TextView) findViewById(R.id.market_price_text_view);
		goodsSnText = (TextView) findViewById(R.id.goods_sn_textview);
		goodsSnText.setVisibility(View.GONE);
		goodsSnText.setOnClickListener(this);
		propertyRootLayout = (LinearLayout) findViewById(R.id.goods_property_root_layout);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_page_indicator);
		mobileExclusiveLayout = (LinearLayout) findViewById(R.id.mobile_exclusive_layout);
		mobileOnlyText = (TextView) findViewById(R.id.mobile_only_text_view);
		mobileSaveExtraPriceText = (TextView) findViewById(R.id.mobile_only_save_extra_price_text_view);
		deliveryIconImage = (ImageView) findViewById(R.id.delivery_icon_image_view);
		deliveryLevelText = (TextView) findViewById(R.id.delivery_level_text_view);
		colorRootLayout = (LinearLayout) findViewById(R.id.goods_color_root_layout);
		colorTitleText = (TextView) findViewById(R.id.goods_color_titler_text_view);
		colorFlowLayout = (FlowLayout) findViewById(R.id.goods_color_flow_layout);
		sizeRootLayout = (LinearLayout) findViewById(R.id.goods_size_root_layout);
		sizeTitleText = (TextView) findViewById(R.id.goods_size_titler_text_view);
		sizeFlowLayout = (FlowLayout) findViewById(R.id.goods_size_flow_layout);
		addToCartButton = (Button) this
				.findViewById(R.id.add_to_cart_button);
		infoRootLayout = (LinearLayout) findViewById(R.id.goods_info_root_layout);
		infoRadioGroup = (RadioGroup) findViewById(R.id.goods_info_radio_group);
		detailRadioButton = (RadioButton) findViewById(R.id.goods_info_detail_radio_button);
		sizeRadioButton = (RadioButton) findViewById(R.id.goods_info_size_radio_button);
		infoWebView = (WebView) findViewById(R.id.goods_info_web_view);
		infoListView = (ListView) findViewById(R.id.goods_info_list_view);
		noneText = (TextView) findViewById(R.id.goods_detail_none_text_view);
		progressLayout = (LinearLayout) findViewById(R.id.goods_detail_progress_layout);
		recommendationsLayout = (LinearLayout) findViewById(R.id.related_recommendations_layout);
		recommendationsGrid = (MyGridView) findViewById(R.id.related_recommendations_grid_view);
		backwardImage = (ImageView) this
				.findViewById(R.id.backward_image_view);
		favoriteImage = (ImageView) this
				.findViewById(R.id.favorite_image_view);
		reviewImage = (ImageView) this
				.findViewById(R.id.goods_review_image_view);
		shareImage = (ImageView) this
				.findViewById(R.id.goods_share_image_view);
		bottomImage = (ImageView) this
				.findViewById(R.id.show_buttom_image_view);
		unreadCartCountText = (TextView) this.findViewById(R.id.unread_cart_count_text_view);
		addToCartNoticeText = (TextView) this.findViewById(R.id.add_to_cart_notice_text_view);
		backHomeImage = (ImageView) findViewById(R.id.back_home_image_view);
		leftLayout = (LinearLayout ) findViewById(R.id.goods_detail_left_layout);
		findViewById(R.id.detail_free_layout).setVisibility(View.GONE);
		priceTitleText.setVisibility(View.VISIBLE);
		recommendationsGrid.setVisibility(View.GONE);
		recommendationsLayout.setVisibility(View.GONE);
		reviewImage.setVisibility(View.GONE);
		infoWebView.setFocusable(false);
		infoWebView.setClickable(false);
		infoListView.setEnabled(false);
		infoListView.setClickable(false);
		detailRadioButton.setChecked(true);
		findViewById(R.id.mobile_exclusive_layout).setVisibility(View.GONE);
	}

	// 绑定监听器
	private void bindListeners() {
		addToCartButton.setOnClickListener(this);
		bottomImage.setOnClickListener(this);
		backwardImage.setOnClickListener(this);
		backHomeImage.setOnClickListener(this);
		reviewImage.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		infoRadioGroup.setOnCheckedChangeListener(this);
		favoriteImage.setOnClickListener(this);
		// Each move event over the attribute list scrolls it by one pixel; returning false leaves
		// the event to normal handling.
		infoListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					infoListView.scrollBy(0, 1);
				}
				return false;
			}
		});
		// On every scroll, the left layout shows while the recommendations block's top edge is
		// below mid-screen, for example below 960 on a 1920 pixel tall screen, and hides once it
		// rises above; the visibility checks skip redundant setVisibility calls.
		scrollView.setCallbacks(new MyScrollView.OnScrollChangedListener() {
			@Override
			public void onScrolled(int scrollY) {
				int[] location = new int[2];
				int height = AppUtil.getScreenHeight() / 2;
				recommendationsLayout.getLocationOnScreen(location);
				Logger.verbose("loaction:" + Arrays.toString(location)
						+ ",height:" + height);
				if (location[1] > height) {
					if (leftLayout.getVisibility() == View.GONE) {
						leftLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (leftLayout.getVisibility() == View.VISIBLE) {
						leftLayout.setVisibility(View.GONE);
					}
				}

			}
		});
	}

	// 请求商品详情json
    public void requestGoodsJson(String goodsId) throws JSONException {
        // Requests the detail JSON for goodsId. A blank successful body does nothing, so the
        // progress layout stays up; an error goes to onGoodsJsonFailed.
        CommonBusinessUtil.getInstance().getGoodsInfoToApp(goodsId, new ParsedResponseCallback<String>() {
            @Override
            public void onParsedSuccess(String type, String paramCommaSeparated, int flag, String dataJsonStr) {
                if(!StringUtils.isBlank(dataJsonStr)){
                    parseResponseJson(dataJsonStr);
                }
            }

            @Override
            public void onParsedError(String type, String paramCommaSeparated, int flag, String dataJsonStr, String message) {
                onGoodsJsonFailed();
            }
        });

    }


	/**
	 * Clears the size table and chart JSON, renders the info area from whatever fields remain and
	 * hides the add-to-cart button, which parseResponseJson shows again after a later successful
	 * response.
	 */
	private void onGoodsJsonFailed() {
		phoneSizeTable = null;
		sizeChartJson = null;
		hideLoading();
		bindDetailContent();
		addToCartButton.setVisibility(View.GONE);
	}

	// 以动画显示详情布局
	private void fadeOutDetailLayout() {
		// Posting with zero delay runs the reveal on a later pass of the message loop, and
		// isActive is checked again at that point because the activity may have stopped in
		// between.
		if (isActive) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isActive) {
						TransitionUtils.startCircularReveal(detailBaseLayout, null);
					}
				}
			}, 0);
		}
	}

	// 绑定发货信息、尺码表与属性详情
	private void bindDetailContent() {
		// Renders the delivery level, size chart and attribute list from the parsed fields and
		// chooses what the checked tab shows. Size content comes from one of three sources in
		// priority order: the chart asset page fed with sizeChartJson, the first table cut from
		// phoneSizeTable, or nothing, which sets noSizeChart.
		progressLayout.setVisibility(View.GONE);
		noSizeChart = false;
		noDetailInfo = false;
        String deliverLevelStr="";
		// Example: deliveryLevel 3 shows deliveryLevels[2], while 0 or 7 take the default and show
		// deliveryLevels[1], the same as 2.
		switch (deliveryLevel) {
		case 1:
			deliverLevelStr = deliveryLevels[0];
			break;
		case 2:
			deliverLevelStr = deliveryLevels[1];
			break;
		case 3:
			deliverLevelStr = deliveryLevels[2];
			break;
		default:
			deliverLevelStr = deliveryLevels[1];
		}

		deliveryIconImage.setVisibility(View.VISIBLE);
        deliveryLevelText.setText(deliverLevelStr);

		// The asset page signals readiness through a custom URL that the client below intercepts
		// before it is given data.
		if (hasSizeChartHtml) {
			infoWebView.loadUrl("file:///android_asset/sizeChart.html");
			infoWebView.getSettings().setJavaScriptEnabled(true);
			infoWebView.setVisibility(View.VISIBLE);

			infoWebView.setWebViewClient(new WebViewClient(){
				/**
				 * 拦截url
				 */
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url.contains("act://note?info=loadingfinished")){
						// The chart JSON is pushed only after the page has requested the
						// loadingfinished note URL. This way applyContent runs once the page has
						// asked for data. The JSON is inserted between single quotes as a
						// JavaScript string literal, its backslashes and single quotes escaped.
						view.loadUrl("javascript:applyContent('"+String.valueOf(sizeChartJson).replace("\\", "\\\\").replace("'", "\\'")+"')");
					}else if(url.contains("act://reportPageSize")){
						// 页面尺寸上报,直接拦截
					}else{
						return super.shouldOverrideUrlLoading(view, url);
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
		} else if (phoneSizeTable != null && !phoneSizeTable.equals("")) {
			// For <p>a</p><table>x</table><p>b</p> this cuts <table>x</table>, closing tag
			// included; if either tag is missing the text None is shown and taps do nothing.
			int startIndex = phoneSizeTable.indexOf("<table", 0);
			int endIndex = phoneSizeTable.indexOf("</table>", startIndex);
			String tableStr = "None";
			if (startIndex != -1 && endIndex != -1) {
				tableStr = phoneSizeTable.substring(startIndex,
						endIndex + "</table>".length());
			}
			String html = "<html><head><style>body{-webkit-user-select:none;-webkit-text-size-adjust:none;-webkit-user-drag:auto;font:300 12px/18px Verdana, Arial, Helvetica, sans-serif;text-align:center;background:#F5F5F5;}#pFullDescription{overflow-y:auto;overflow-x:hidden;zoom:1;clear:both;margin:0 auto;text-align:left;max-width:100%;}#pFullDescription *{max-width:100%;margin:0 !important;float:none !important;padding:0 !important;border:0 !important;}.imgPlaceHolder{display:none;width:80%; margin-left:10% !important;}img{width:80%;margin:0 auto;margin-left:10%;}table{border-spacing:1px;border-collapse:separate;background:rgb(221, 221, 221)}th,td{font-size:12px !important;font:300 9px/12px Verdana, Arial, Helvetica, sans-serif !important; background:#f9f9f9 !important;}</style><script type=\"text/javascript\"></script></head><body><div id=\"pFullDescription\">"
					+ tableStr
					+ "</div>"
					+ "<p style=\"text-align='center'\"> Tap the chart to enlarge </p>" + "</body></html>";

			// Repeats until no pair is left, so a run of three breaks collapses to one.
			while (html.contains("<br /><br />")) {
				html = html.replace("<br /><br />", "<br />");
			}
			infoWebView.loadData(AppUtil.encodeForLoadData(html), "text/html", "utf-8");
			infoWebView.setVisibility(View.VISIBLE);
			final String tableStrCopy = tableStr;
			// When a finger lifts over a real table, opens TypicalSizeDetailActivity with the
			// table HTML; returning false lets the web view handle the touch as well.
			infoWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!tableStrCopy.equals("None")) {
							Intent intent = new Intent(appContext,
									TypicalSizeDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("typical_html", tableStrCopy);
							startActivity(intent);
						}
					}
					return false;
				}
			});
		} else {
			noSizeChart = true;
		}
		// A null or empty attribute map marks the Detail tab as empty; otherwise a new adapter is
		// attached and AppUtil.setListViewHeight sizes the list inside the outer scroll view.
		if (null != attrMap && attrMap.size() > 0) {
			attrAdapter = new GoodsInfoAdapter(attrMap);
			infoListView.setAdapter(attrAdapter);
			AppUtil.getInstance().setListViewHeight(infoListView);
		} else {
			noDetailInfo = true;
		}
		// Only the checked tab's view is made visible; onCheckedChanged makes the same choice when
		// the user switches tabs.
		if (detailRadioButton.isChecked()) {
			if (noDetailInfo) {
				infoListView.setVisibility(View.GONE);
				infoWebView.setVisibility(View.GONE);
				noneText.setVisibility(View.VISIBLE);
				noneText.setText(R.string.good_detail_detail_none);
			} else {
				noneText.setVisibility(View.GONE);
				infoWebView.setVisibility(View.GONE);
				infoListView.setVisibility(View.VISIBLE);
			}

		} else {
			if (noSizeChart) {
				infoListView.setVisibility(View.GONE);
				infoWebView.setVisibility(View.GONE);
				noneText.setVisibility(View.VISIBLE);
				noneText.setText(R.string.good_detail_size_none);
			} else {
				noneText.setVisibility(View.GONE);
				infoListView.setVisibility(View.GONE);
				infoWebView.setVisibility(View.VISIBLE);
			}
		}
		// Returns the outer scroll view to the top after the content is rebuilt.
		scrollView.smoothScrollTo(0, 0);

	}

	// 解析JSON字符串
	private void parseResponseJson(String json) {
		// Parses the detail JSON in a fixed order: size chart, attributes, sibling colors and
		// sizes, pictures, favorite state. An exception stops the remaining steps, but the finally
		// block still renders the info area, fades the add-to-cart button in over one second and
		// hides the loading view.
		try {
			Logger.verbose(TAG,"获取商品信息，" + " response:" + json);
			JSONObject obj = new JSONObject(json);
			if (obj != null) {
				// 解析尺码信息
				parseSizeChart(obj);
				parseAttrTable(obj);
				// 解析组合,颜色与尺码
				parseSameGoods(obj);
				parsePictures(obj);
				parseCollectState(obj);

                parseExtraInfo(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bindDetailContent();
			addToCartButton.setVisibility(View.VISIBLE);
			AlphaAnimation alph = new AlphaAnimation(0, 1);
			alph.setDuration(1000);
			addToCartButton.startAnimation(alph);
			hideLoading();
		}
	}

    private void parseExtraInfo(JSONObject obj) {
    }

    /**
     * Reads pictures only when the key holds an array; otherwise null goes to applyPictures, which
     * then requests images through requestPictureList.
     */
    public void parsePictures(JSONObject obj) throws JSONException {
        List<GoodsPicture> pictures = null;
        if (obj.has("pictures")
                && obj.get("pictures") instanceof JSONArray) {
            JSONArray array_pictures = obj
                    .getJSONArray("pictures");
            pictures = GoodsPicture.parseList(array_pictures.toString(), true);
        }
        applyPictures(pictures, true);
    }

    /**
     * Appends new pictures to goods' list, which already starts with the main image from
     * setupPictures, resets the pager to its first page and updates the out-of-stock badge. With
     * no new pictures and useBaseData true it calls requestPictureList; that callback passes
     * false, so this fallback runs at most once per parse.
     */
    private void applyPictures(List<GoodsPicture> pictures,
                               boolean useBaseData) throws JSONException {
        // Writing to the adapter below requires setupPictureAdapter to have run.
        List<GoodsPicture> picList = goods.getPictures();
        if (picList == null) {
            picList = new ArrayList<>();
        }
        if (pictures != null && pictures.size() > 0) {
            picList.addAll(pictures);
        } else if (useBaseData) {
            requestPictureList();
        }
        goods.setPictures(picList);
        pictureAdapter.setPictures(picList);
        AlphaAnimation alph = new AlphaAnimation(0, 1);
        alph.setDuration(1000);
        pageIndicator.startAnimation(alph);
        pictureAdapter.notifyDataSetChanged();
        pictureViewPager.setCurrentItem(0);
        pageIndicator.notifyDataSetChanged();
        updateOutOfStock();
    }

    /**
     * Only a stock of exactly 0 shows the badge, the same test updateCartButton uses.
     */
    public void updateOutOfStock() {
        if (goods.getStock() == 0) {
            outOfStockImage.setVisibility(View.VISIBLE);
        } else {
            outOfStockImage.setVisibility(View.GONE);
        }
    }

    public void parseCollectState(JSONObject obj) {
        // optInt returns 0 when the key is missing, so such products show as not favorited. The
        // tag set here, 0 or 1, is what toggleFavorite reads to choose add or remove; any other
        // value leaves icon and tag unchanged.
        int collectState = obj.optInt("is_collect");
        goods.setIsCollect(collectState);
        if (goods.getIsCollect() == 0) {// 1:=已收藏，0=未收藏
            favoriteImage.setTag(0);
            favoriteImage.setImageResource(R.drawable.goods_like);
        } else if (goods.getIsCollect() == 1) {
            favoriteImage.setImageResource(R.drawable.goods_like_hover);
            favoriteImage.setTag(1);
        }
    }

    /**
     * Requests goods info for goodsId; the string the callback receives goes to getImagesFromHtml
     * and the result is applied with no further fallback. Errors in that step are ignored and
     * leave the pictures unchanged.
     */
    public void requestPictureList() throws JSONException {
        CommonBusinessUtil.getInstance().getGoodsInfo(this, goodsId, new UrlCallback() {
            @Override
            public void onUrlClicked(String url) {
                try {
                    List<GoodsPicture> pictures = AppUtil.getInstance().getImagesFromHtml(url);
                    applyPictures(pictures, false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onUrlLongClicked(String url) {
            }
        });
    }

	/**
	 * Also stores the delivery level, defaulting to 2, and the raw phone size table. Each chart
	 * string counts only when longer than 15 characters, and the built JSON must reach 35
	 * characters for the asset page to be used. A size_chart of 22 characters alone becomes
	 * {"newChart":...} of 35 characters and turns hasSizeChartHtml on; one of 20 characters gives
	 * 33 and leaves it off.
	 */
	private void parseSizeChart(JSONObject obj) {
        phoneSizeTable = obj.optString("phone_size_table");
        deliveryLevel = obj.optInt("delivery_level", 2);
        String newchart = obj.optString("relate_size_chart", "[]");
        String chart = obj.optString("size_chart", "[]");
        if (chart.length() > 15 && newchart.length() > 15) {
            sizeChartJson = "{\"newChart\":" + chart + ",\"sizeConvert\":" + newchart + "}";
        } else if (chart.length() > 15) {
            sizeChartJson = "{\"newChart\":" + chart + "}";
        } else if (newchart.length() > 15) {
            sizeChartJson = "{\"sizeConvert\":" + newchart + "}";
        } else {
            sizeChartJson = "[]";
        }
        hasSizeChartHtml = sizeChartJson.length() >= 35;
    }

    /**
	 * 保存属性数据
	 * @throws JSONException
	 */
	public void parseAttrTable(JSONObject obj) throws JSONException {
		// phone_attr_table holds a JSON array as text; its first element's attr field is itself
		// text holding a JSON object whose keys and values are copied into attrMap. A missing key,
		// an empty string or the text null leaves the map as it is. Malformed JSON throws to
		// parseResponseJson, which skips the later parse steps.
		if (null == attrMap) {
			attrMap = new HashMap<String, String>();
		}
		String attrTable = obj.optString("phone_attr_table");
		String attrJsonStr = null;
		if (null != attrTable && !attrTable.equals("") && !attrTable.equals("null")) {
			JSONArray array = new JSONArray(attrTable);
			if (array.length() > 0) {
				attrJsonStr = array.optJSONObject(0).getString("attr");
			}
		}
		if (null != attrJsonStr && !attrJsonStr.equals("")) {
			JSONObject attrJsonObj = new JSONObject(attrJsonStr);
			Iterator<String> iterator = attrJsonObj.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String value = attrJsonObj.getString(key);
				attrMap.put(key, value);
			}
		}
	}

	/**
	 * 解析分类款
	 *
	 * @param obj
	 */
	public void parseSameGoods(JSONObject obj) {
		// 先清掉之前添加的颜色和尺码
		colorFlowLayout.removeAllViews();
		sizeFlowLayout.removeAllViews();
        // Rebuilds the color and size chip rows from same_goods_list, read only when it is a JSON
        // object. Each chip's id is a sibling goods id: tapping one with a different id loads that
        // product through requestGoodsDetail and moves the selection. The chip matching goodsId is
        // preselected, and its name fills the row title and colorName or sizeName, which addToCart
        // stores in the cart row.
        if (obj.has("same_goods_list")) {
            Object objCheck = obj.opt("same_goods_list");
            if (objCheck != null && objCheck instanceof JSONObject) {
                GoodsSameList same = GoodsSameList.parse(obj.optString("same_goods_list"), true);
                // A null parse result skips both rows, which were already cleared above.
                if (null == same)
                    return;
                GoodsColor goodsColor = same.getColor();
                if (goodsColor != null) {
                    List<Color> colorList = goodsColor.getColors();
                    if (colorList != null && colorList.size() > 0) {
                        if (colorRootLayout.getVisibility() == View.GONE) {
                            colorRootLayout.setVisibility(View.VISIBLE);
                        }
                        colorAdapter = new ColorAdapter(this, colorList,
                                new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View arg1,
                                                            int position) {
                                        String colorId = colorAdapter.getColor(position).getColorId();
                                        Logger.verbose(TAG, "GoodsDetailColorAdapter.onItemClick>>>" + "position:" + position + " colorId:" + colorId);
                                        // Tapping the chip of the product already shown does
                                        // nothing.
                                        if (!goodsId.equals(colorId)) {
                                            loadingGoods = false;
                                            requestGoodsDetail(colorId);
                                            String currentColorTitle = colorAdapter.getColor(position).getColorName();
                                            colorTitleText.setText(getString(R.string.goods_color_title, currentColorTitle));
                                            for (int i = 0; i < colorFlowLayout.getChildCount(); i++) {
                                                if (i == position) {
                                                    colorFlowLayout.getChildAt(i).setSelected(true);
                                                } else {
                                                    colorFlowLayout.getChildAt(i).setSelected(false);
                                                }
                                            }
                                        }
                                    }
                                });
                        int count = colorList.size();
                        // The first color's name is the title when no chip matches goodsId.
                        colorName = colorList.get(0).getColorName();
                        for (int i = 0; i < count; i++) {
                            Color color = colorList.get(i);
                            if (color != null && color.getColorId().equals(goodsId)) {//如果是当前goodsId,则选中相应颜色的条目
                                selectedColorIndex = i;

                                colorName = color.getColorName();
                            }

                            View itemView = colorAdapter.getView(i, null, null);
                            colorFlowLayout.addView(itemView);
                        }
                        colorFlowLayout.getChildAt(selectedColorIndex).setSelected(true);
                        colorTitleText.setText(getString(R.string.goods_color_title, colorName));
                    }
                }

                GoodsSize goodsSize = same.getSize();
                if (goodsSize != null) {
                    List<Size> sizeList = goodsSize.getSizes();
                    if (sizeList != null && sizeList.size() > 0) {
                        if (sizeRootLayout.getVisibility() == View.GONE) {
                            sizeRootLayout.setVisibility(View.VISIBLE);
                        }
                        //尺码排序
                        AppUtil.sortSizes(sizeList);
                        // Sizes are sorted before the adapter and the index loop, so chip
                        // positions, selectedSizeIndex and adapter positions all follow the sorted
                        // order.
                        sizeAdapter = new SizeAdapter(this, sizeList,
                                new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View arg1, int position) {
                                        String sizeId = sizeAdapter.getSize(position).getSizeId();
                                        Logger.verbose(TAG, "GoodsDetailColorAdapter.onItemClick>>>" + "position:" + position + " sizeId:" + sizeId);
                                        // Same rule as the color row: only a different id triggers
                                        // a reload.
                                        if (!goodsId.equals(sizeId)) {
                                            loadingGoods = false;
                                            requestGoodsDetail(sizeId);
                                            String currentSize = sizeAdapter.getSize(position).getSizeName();
                                            sizeTitleText.setText(getString(R.string.goods_size_title, currentSize));
                                            for (int i = 0; i < sizeFlowLayout.getChildCount(); i++) {
                                                if (i == position) {
                                                    sizeFlowLayout.getChildAt(i).setSelected(true);
                                                } else {
                                                    sizeFlowLayout.getChildAt(i).setSelected(false);
                                                }
                                            }
                                        }
                                    }
                                });
                        sizeName = sizeList.get(0).getSizeName();
                        int count = sizeList.size();
                        for (int i = 0; i < count; i++) {
                            Size size = sizeList.get(i);
                            if (size != null && size.getSizeId().equals(goodsId)) {//当前商品对应的尺码
                                selectedSizeIndex = i;
                                sizeName = size.getSizeName();
                            }
                            View itemView = sizeAdapter.getView(i, null, null);
                            sizeFlowLayout.addView(itemView);
                        }
                        sizeFlowLayout.getChildAt(selectedSizeIndex).setSelected(true);
                        sizeTitleText.setText(getString(R.string.goods_size_title, sizeName));
                    }
                }
            }
        }
	}

    // 双击价格时切换货号的显示
    class GoodsSnClickListener implements View.OnClickListener {

        /**
         * A first tap sets the guard to false and a worker thread sets it back after 350 ms; a
         * second tap inside that window toggles the sn. Taps at 0 ms and 200 ms toggle it, while
         * taps at 0 ms and 500 ms count as two first taps.
         */
        @Override
        public void onClick(View v) {
            if (GoodsDetailActivity.this.doubleTapGuard) {
                GoodsDetailActivity.this.doubleTapGuard = false;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(350);
                            if (!GoodsDetailActivity.this.doubleTapGuard) {
                                GoodsDetailActivity.this.doubleTapGuard = true;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                GoodsDetailActivity.this.doubleTapGuard = true;
                toggleGoodsSnVisibility();
            }
        }

        /**
         * Toggles only between VISIBLE and GONE; an INVISIBLE sn is left unchanged.
         */
        private void toggleGoodsSnVisibility() {
            Logger.verbose(TAG, "双击显示goods_sn");
            if (null != goodsSnText) {
                int visibility = goodsSnText.getVisibility();
                if (visibility == View.VISIBLE) {
                    goodsSnText.setVisibility(View.GONE);
                } else if (visibility == View.GONE) {
                    goodsSnText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Dispatches by view id: copying the sn, adding to the cart, closing, toggling the favorite,
     * opening reviews when online, showing the share dialog, and going to the cart through a
     * broadcast and MainActivity.
     */
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
				case R.id.goods_sn_textview: {
				ClipboardManager c= (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the raw sn, without the parentheses shown in goodsSnText.
				ClipData mClipData = ClipData.newPlainText("text label", goods.getGoodsSn());
				c.setPrimaryClip(mClipData);
				loadingView.show(appContext
						.getString(R.string.copyed_goodssn_text),
						Toast.LENGTH_SHORT);
				break;
			}
			case R.id.add_to_cart_button:
                addToCart();
				break;
			case R.id.backward_image_view:
			case R.id.back_home_image_view:// 返回
				if (isActive) {
					finish();
				}
				break;
			case R.id.favorite_image_view:// 收藏或取消收藏
				toggleFavorite();
				break;
			case R.id.goods_review_image_view:// 显示产品评论
				if (NetworkUtil.isNetworkConnected(appContext)) {
					// The reviews fragment gets goodsId under GOODS_ID and replaces the content of
					// goods_detail_framelayout; taps while offline do nothing.
					ProductReviewsFragment fragment = new ProductReviewsFragment();
					Bundle bundle = new Bundle();
					bundle.putString("GOODS_ID", goodsId);
					fragment.setArguments(bundle);
					if (getFragmentManager() != null) {
						TransitionUtils.replaceFragment(getSupportFragmentManager(), R.id.goods_detail_framelayout,
								fragment, "GoodsReviewsFragment", null);
					}
				}
				break;
			case R.id.goods_share_image_view:
				if (isActive) {// 商品分享,方式有pinterest,facebook,twitter,复制链接
                    // The dialog reports the chosen target back through onPageSelected.
                    ShareGoodsDialogFragment.showShareDialog(getSupportFragmentManager(), this);
				}
				break;
			case R.id.show_buttom_image_view:
				// Announces the jump to the cart by broadcast, then opens MainActivity.
				BroadcastSender.getInstance().sendGoodsDetailToCart(this);
				Intent intent = new Intent(appContext,MainActivity.class);
				startActivity(intent);
				break;

		}
	}

	/**
	 * Acts only while the activity is active, and hides loading first. A successful add shows the
	 * notice with its animation, hides it after one second, re-enables the button and broadcasts
	 * cart remarketing; a failed add only re-enables the button; any other code only hides
	 * loading.
	 */
	private void handleCartResult(int what) {
		if (isActive) {
			hideLoading();
			switch (what) {
			case HANDLE_ADD_TO_CART_TO_DISPLAY_RESULT:// 显示加入购物车的提示信息
				addToCartNoticeText.setVisibility(View.VISIBLE);
				addToCartNoticeText.startAnimation(addToCartAnimation);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						addToCartNoticeText.setVisibility(View.GONE);
					}
				}, 1000);
				addToCartButton.setClickable(true);
				BroadcastSender.getInstance().sendAddCartRemarketing(appContext);
				break;
			case HANDLE_ADD_TO_CART_RESULT:// 加入购物车的处理结果
				addToCartButton.setClickable(true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.goods_info_detail_radio_button:
			if (progressLayout.getVisibility() == View.GONE) {
				infoWebView.setVisibility(View.GONE);
				if (!noDetailInfo) {
					infoListView.setVisibility(View.VISIBLE);
					noneText.setVisibility(View.GONE);
				} else {
					infoListView.setVisibility(View.GONE);
					noneText.setText(R.string.good_detail_detail_none);
					noneText.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.goods_info_size_radio_button:
			if (progressLayout.getVisibility() == View.GONE) {
				infoListView.setVisibility(View.GONE);
				if (!noSizeChart) {
					infoWebView.setVisibility(View.VISIBLE);
					noneText.setVisibility(View.GONE);
				} else {
					infoWebView.setVisibility(View.GONE);
					noneText.setText(R.string.good_detail_size_none);
					noneText.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	/**
	 * Ignores rapid repeats and offline taps. A logged-out user goes to login, and
	 * onActivityResult calls this again on return. Otherwise the icon tag picks the request, 0 to
	 * add and 1 to remove. Success counts only when the returned string equals goodsId: the icon
	 * and tag then flip and a favorites refresh is broadcast, while a mismatch takes the error
	 * path with a failed toast.
	 */
	private void toggleFavorite() {
		Logger.verbose(TAG, "addOrDeleteMyFavorite>>>添加或删除收藏");
		if (ClickThrottle.isRapidClick()) {// 防止快速重复点击
			return;
		}
		if (!NetworkUtil.isNetworkConnected(this)) {
			return;
		}
		if (!isLoggedIn()) {
			Intent login = new Intent(appContext, LoginActivity.class);
			login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(login, REQUEST_CODE_LOGIN);
		} else {
			showLoading();
            int faviouteTag= TypeConverter.asInteger(favoriteImage.getTag());
			Logger.verbose(TAG, "addOrDeleteMyFavorite>>>添加或删除收藏>faviouteTag:" +
					faviouteTag);
			try {
				UserBusiness.getInstance().updateFavorites(
						goodsId, faviouteTag == 0,
						new ParsedResponseCallback<String>() {
							@Override
							public void onParsedSuccess(String type, String paramCommaSeparated, int flag, String compareStr) {
								if (goodsId.equals(compareStr)) {
									hideLoading();
                                    int tag = TypeConverter.asInteger(favoriteImage.getTag());
									if (tag == 1) {
										favoriteImage.setImageResource(R.drawable.goods_like);
										favoriteImage.setTag(0);
									} else if (tag == 0) {
										favoriteImage.setImageResource(R.drawable.goods_like_hover);
										favoriteImage.setTag(1);
									}
									BroadcastSender.getInstance().sendGetMyFavorites(appContext);
								} else {
									this.onParsedError(type, paramCommaSeparated, -1, null, compareStr);
								}
							}
							@Override
							public void onParsedError(String type, String paramCommaSeparated, int flag, String json, String msg) {
								hideLoading();
								loadingView.show(R.string.failed,
										Toast.LENGTH_SHORT);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				hideLoading();
			}
		}
	}

	/**
	 * Disables the button, then on a worker thread inserts or updates the local cart row keyed by
	 * goods_id and user_id. The button is re-enabled through a uiHandler message: the display code
	 * after the write, the result code on a null goods or an exception. Analytics, broadcasts and
	 * the badge refresh follow in finally, then a Facebook added-to-cart event.
	 */
	private void addToCart() {

		Logger.verbose(TAG,
				"读取本地数据库,如无此购物车商品时,插入一条新数据,如有则更新购物车数据,如它的数量和添加时间.");
		// 禁用加入到购物车按钮
		addToCartButton.setClickable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				showLoading();
				// A null goods, as while a fetch is pending, returns before the database work, so
				// the finally block's analytics do not run.
				if (goods == null) {
					sendResultMessage(HANDLE_ADD_TO_CART_RESULT);
					return;
				}
				boolean isLogin = isLoggedIn();
				Logger.verbose(TAG, isLogin ? "当前为已登录用户,开始执行增加此商品至购物车或修改此商品数量操作" :
						"当前为未登录用户,本地数据库开始执行增加此商品至购物车或修改此商品数量操作");
				Logger.verbose("addLocalCart>>>>" + "isLogin:" + isLogin + ",goodsId:" + goodsId);

				String user_id = userInfo.getUserId();
				Cursor cursor = null;
				String[] selectArgs = new String[]{goodsId, user_id};
				String[] projection = new String[]{"qty"};
				try {
					// 先查询数据库中,本地购物车，有无此商品信息
					cursor = appContext.getContentResolver().query(
							CartUri.CONTENT_URI, projection,
							"goods_id=? and user_id=?", selectArgs, null);
					if (cursor != null) {
						int count = cursor.getCount();
						cursor.moveToFirst();
						// 无此商品则插入,有则更新数量
						if (count <= 0) {
							Logger.verbose(TAG,
									"本地数据库无此购物车商品信息,插入此商品信息至数据库");
							ContentValues values = new ContentValues();
							values.put("goods_id", goods.getGoodsId());
							values.put("goods_img",
									goods.getGoodsImg());
							values.put("goods_name",
									goods.getGoodsName());
							values.put("color", colorName);
							values.put("size", sizeName);
							// A new row starts at quantity 1, stamped with the current time in
							// whole seconds, so 12345678 ms is stored as 12345.
							values.put("qty", "1");
							values.put("shop_price",
									goods.getShopPrice());
							values.put("last_modified_time",
									TypeConverter.asString(System
											.currentTimeMillis() / 1000L));
							// The if_sent_remarketing_info column is set to 0 only for logged-in
							// users; sendCartRemarketing later selects rows with that value.
							values.put("rec_id", (String) null);
							if (isLogin) {
								values.put(
										"if_sent_remarketing_info",
										"0");
							}
							values.put("user_id", user_id);
							values.put("status",
									1);
							values.put(
									"is_shop_extra_price",
									goods.getShopExtraPrice() > 0.0 ? "1" : "0");
							Uri reUri = appContext
									.getContentResolver()
									.insert(CartUri.CONTENT_URI,
											values);
							Logger.verbose(TAG,
									"购物车增加一个商品,反馈uri:" + reUri);
						} else {
							Logger.verbose(TAG,
									"本地数据库有此购物车商品信息,编辑数量和时间字段");
							ContentValues values = new ContentValues();
							String q = cursor.getString(cursor
									.getColumnIndex("qty"));
							int oldQ = TypeConverter.asInteger(q);
							Logger.verbose(TAG, "当前数量:" + oldQ);
							// At a quantity of 100 the row is left unchanged, yet the added notice
							// is still shown below.
							if (oldQ < 100) {// 购物车中商品最大数量不超过100
								Logger.verbose(TAG, "购物车已有此商品,更新其此商品的新数量" + (oldQ + 1));
								values.put("qty", oldQ + 1);
								values.put("last_modified_time",
										TypeConverter.asString(System
												.currentTimeMillis() / 1000L));
								values.put("shop_price",
										goods.getShopPrice());
								values.put("status",
										1);
								values.put(
										"is_shop_extra_price",
										goods.getShopExtraPrice() > 0.0 ? "1" : "0");
								appContext.getContentResolver().update(
										CartUri.CONTENT_URI, values,
										"goods_id=? and user_id=?",
										selectArgs);
							}
						}
						// 加入到购物车,
						sendResultMessage(HANDLE_ADD_TO_CART_TO_DISPLAY_RESULT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendResultMessage(HANDLE_ADD_TO_CART_RESULT);
				} finally {
					// The finally block runs after both success and failure, so the GA event and
					// broadcasts go out even when the write failed; updateCartCount then refreshes
					// the badge from the provider.
					if (cursor != null) {
						cursor.close();
					}

					sendAddToCartToGA(goodsId,
							goods.getGoodsName(),
							goods.getCategoryName(),
							goods.getShopPrice(), 1);
					BroadcastSender.getInstance().sendAddCartRemarketing(appContext);
					BroadcastSender.getInstance().sendGetLocalCartInfo(appContext);
					// 显示购物车商品数量：角标
					updateCartCount();
				}

                // Runs on every path that reached the database, inside its own try so a failure
                // here is only printed.
                try {
					Logger.verbose(TAG, "fb test,add facebook add to cart event");
					AppEventsLogger lgger = AppEventsLogger.newLogger(appContext);
					Bundle params = new Bundle();
					params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,
							"USD");
					params.putString(
							AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,
							"product");
					params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,
							goods.getGoodsSn());
					Logger.verbose(TAG,
							"fb test,add facebook add to cart event,shop price-->"
									+ goods.getShopPrice() + ",goods_sn-->"
									+ goods.getGoodsSn());
					lgger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
							goods.getShopPrice(), params);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	@Override
	public void onPageSelected(int position) {
        switch (position){
            case 0:
                if(goods!=null){
                    sharePinterest(goods.getImageUrl());
                }
                break;
            case 1:
                shareToFacebook();
                break;
            case 2:
                shareToTwitter();
                break;
            case 3:
                copyLink();
                break;
        }
	}

    /**
     * Copies the web product URL built from category, title and id; without goods nothing happens.
     */
    private void copyLink() {
        String currentUrl = "";
        if (goods != null) {
            currentUrl = UrlConfig.buildCheapestUrl(
                    goods.getCategoryName(), goods.getGoodsTitle(),
                    goods.getGoodsId());
            AppUtil.copyToClipboard(appContext,currentUrl);
            loadingView.show(R.string.tips_copy_text_clipboard,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * With the Twitter app installed, logs the share event and downloads the main image to share;
     * otherwise opens the app's store page.
     */
    private void shareToTwitter() {
        // 点击分享推特
        if (AppUtil.getInstance().isPackageInstalled(appContext, "com.twitter.android")) {
            Logger.verbose(TAG, "Twitter is install!!");
            if (goods != null) {
                String label = "goodsID: " + goods.getGoodsId() + ";goodsName: " + goods.getGoodsName();
                EcommerceTracker.getInstance().trackEvent(appContext, appContext.getString(R.string.action_share_category), appContext.getString(R.string.action_share_action_twitter), label);
                shareImageToTwitter(goods.getImageUrl());
            }
        } else {
            Logger.verbose(TAG, "Twitter is not install!!");
            Uri uri = Uri.parse(AppUtil.getInstance().getMarketUrl(appContext, "com.twitter.android"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void shareImageToTwitter(String url) {
		ShareImageTask task = new ShareImageTask(url);
		task.execute();
	}

	/**
	 * Opens another detail screen for the tapped related product and passes the bean, so the new
	 * screen takes loadGoodsFromIntent's bean path and binds the header without waiting for a
	 * fetch.
	 */
	@Override
	public void onItemClick(View view, int position) {
		Logger.verbose(TAG, "RelatedRecommendations>onItemClick>" + "position:"
				+ position);
		if (relatedAdapter != null) {
			GoodsBean goodsBean = relatedAdapter.getGoodsBean(position);
			Logger.verbose(TAG, "RelatedRecommendations>onItemClick>"
					+ "goodsBean:" + goodsBean);
			if (goodsBean != null) {
				Intent intent = new Intent(appContext, GoodsDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("goods_bean", goodsBean);
				startActivity(intent);
				Logger.verbose(TAG, "RelatedRecommendations>onItemClick>" + "(2):");
			}
		}
	}

	// 下载商品图片后分享到Twitter
	private class ShareImageTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Download target in the image cache directory; every task uses the same tmp.jpg name, so
		 * each download overwrites the last.
		 */
		private File imageFile;
		private String strImageUrl;

		/**
		 * The constructor runs on the caller's thread and shows loading before the download
		 * starts; onImageDownloaded hides it.
		 */
		public ShareImageTask(String strImageUrl) {
			this.strImageUrl = strImageUrl;
			showLoading();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			imageFile = new File(StorageUtils.getCacheDirectory(appContext),
					"/tmp.jpg");
			Integer success = 0;
			try {
				URL url = new URL(strImageUrl);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setConnectTimeout(30000);
				c.setReadTimeout(30000);
				c.setInstanceFollowRedirects(true);
				InputStream is = c.getInputStream();
				OutputStream os = new FileOutputStream(imageFile);
				copyStream(is, os);
				success = 1;
			} catch (Exception e) {
				Logger.verbose("ImageManager ", " Error: " + e);
			}

			return success;
		}

		/**
		 * Copies in 1024-byte chunks until read returns -1; read or write errors are rethrown
		 * unchecked.
		 */
		public void copyStream(InputStream input, OutputStream output) {
			try {
				byte[] buffer = new byte[1024];
				int bytesRead;
				while ((bytesRead = input.read(buffer, 0, 1024)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			onImageDownloaded(result);
		}
		/**
		 * Finds activities that accept an image send and starts the first whose package name
		 * contains com.twitter, addressed by package and class so no chooser appears. A failed
		 * download only hides loading.
		 */
		protected void onImageDownloaded(Integer result) {
			super.onPostExecute(result);
			handleCartResult(0);
			if (result == 1) {
				List<Intent> targetShareIntents = new ArrayList<Intent>();
				Intent shareIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(imageFile));
				List<ResolveInfo> resInfos = appContext.getPackageManager()
						.queryIntentActivities(shareIntent,
								PackageManager.MATCH_DEFAULT_ONLY);
				if (!resInfos.isEmpty()) {
					for (ResolveInfo resInfo : resInfos) {
						ActivityInfo info = resInfo.activityInfo;
						String packageName = info.packageName;
						if (packageName != null
								&& packageName.toLowerCase().contains(
										"com.twitter")) {
							Intent intent = new Intent(
									android.content.Intent.ACTION_SEND);
							intent.setType("image/*");
							intent.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(imageFile));
							intent.setPackage(info.packageName);
							intent.setClassName(info.packageName, info.name);
							targetShareIntents.add(intent);
							try {
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			}

		}
	}

    /**
     * Shares only when the dialog can show link content and goods is loaded; link, title, image
     * and an app-source description come from goods, and the outcome reaches the callback set in
     * init.
     */
    private void shareToFacebook() {
        Logger.verbose(TAG, "使用Facebook分享商品");
        String currentUrl="";
        if (ShareDialog.canShow(ShareLinkContent.class)&&goods!=null) {
            currentUrl = UrlConfig.buildCheapestUrl(goods.getCategoryName(),goods.getGoodsTitle(),goods.getGoodsId());
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(goods.getGoodsName())
                    .setContentUrl(Uri.parse(currentUrl))
                    .setImageUrl(Uri.parse(goods.getImageUrl()))
                    .setContentDescription(getString(R.string.source_from_app))
                    .build();
            shareDialog.show(linkContent);
        }
    }

	// 分享到Pinterest
	private void sharePinterest(String imageUrl) {
		// With the Pinterest app installed and goods loaded, builds a PinItButton in code for the
		// image and product URL and clicks it to start pinning; a completed pin logs a share
		// event. Without the app, opens its store page.
		String currentUrl = "";
		boolean isPinterestInstall = AppUtil.getInstance().isPackageInstalled(appContext, "com.pinterest");
		if (isPinterestInstall) {
			if (goods != null) {
				Logger.verbose(TAG, "Pinterest is install!!");
				currentUrl = UrlConfig.buildCheapestUrl(goods.getCategoryName(), goods.getGoodsTitle(), goods.getGoodsId());
                PinItButton.setDebugMode(true);
                PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
                PinItButton button = new PinItButton(appContext);
                button.setImageUrl(imageUrl);
                button.setUrl(currentUrl);
                button.setListener(new PinItListener() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onComplete(boolean completed) {
						super.onComplete(completed);
						if (completed) {
							String label = "goodsID: " + goods.getGoodsId() + ";goodsName: " + goods.getGoodsName();
							EcommerceTracker.getInstance().trackEvent(appContext, appContext.getString(R.string.action_share_category), appContext.getString(R.string.action_share_action_printerest), label);
						}
					}
					@Override
					public void onException(Exception e) {
						super.onException(e);
					}
				});
				button.performClick();
			}
		} else {// 未安装时跳转到应用市场
			Logger.verbose(TAG, "Pinterest is not install!!");
			Uri uri = Uri.parse(AppUtil.getInstance().getMarketUrl(appContext, "com.pinterest"));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * 查询购物车数据库,显示购物车商品数量
	 */
	private void updateCartCount() {
		// Counts only the current user's rows, unlike updateLocalCartCount, which also counts rows
		// under user 0; broadcasts the count and updates the badge on the main thread, where 0
		// hides the badge and resets its text.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.verbose(TAG, "查询并显示购物车商品数量");
				Cursor c = null;
				try {
					c = appContext.getContentResolver().query(CartUri.CONTENT_URI, null, "user_id=?", new String[] {
							userInfo.getUserId()}, null);
					if (null != c) {
						final int count = c.getCount();
						Logger.verbose(TAG, "购物车商品数量-->" + count);
						BroadcastSender.getInstance().sendCartCountChanged(appContext, count);
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if (unreadCartCountText != null) {
									if (count > 0) {
										unreadCartCountText.setVisibility(View.VISIBLE);
										unreadCartCountText.setText(TypeConverter.asString(count));
									} else {
										unreadCartCountText.setVisibility(View.GONE);
										unreadCartCountText.setText("0");
									}
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
		}).start();
	}

	/**
	 * Starts a view action titled with the product name, using a deep-link URI that ends with
	 * goods_id= followed by goodsId; onStop ends it. Failures, such as a null goods or client, are
	 * only printed.
	 */
	private void startAppIndexing() {
		try {
			String title = goods.getGoodsName();
			appUri = Uri.parse("android-app://com.valvato.app.rosewholesale/roseWholesale/roseWholesale/product/?goods_id="
					+ goodsId);
			Logger.verbose(TAG, "indexing api,title-->" + title
					+ ",APP_URI-->" + appUri);
			Action action = Action.newAction(Action.TYPE_VIEW, title, webUrl,
					appUri);
			AppIndex.AppIndexApi.start(apiClient, action);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Google Analytics 加入购物车
	 */
	private void sendAddToCartToGA(String goodsId, String goodsName,
			String goodsCategory, double price, int qty) {
		// Reports one add-to-cart product to the tracker under the detail list name; the single
		// call site passes a quantity of 1.
		try {
			Product product = new Product();
			product.setId(goodsId);
			product.setName(goodsName);
			product.setCategory(goodsCategory);
			Logger.verbose(TAG, "sendAddToCartDataToGA,shopPrice-->" + price);
			product.setPrice(price);
			product.setQuantity(qty);
			EcommerceTracker.getInstance()
					.trackAddToCart(appContext,
							"detail", product);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 商品详情页的浏览行为
     */
    private void sendProductViewToGA() {
        // Sends a product detail view with id, name and category, plus the campaign parameters
        // read from the launching intent, which may be null.
        Product product = new Product();
        product.setId(goodsId);
        product.setName(goods.getGoodsName());
        product.setCategory(goods.getCategoryName());
        EcommerceTracker.getInstance().trackProductDetailView(this,getString(R.string.screen_name_goods_detail), campaignParams, product);
    }

	private void sendServerProductData() {
		// Sends a product remarketing event labelled category>name with the shop price as value;
		// errors are only printed.
		try {
			Logger.verbose(TAG, ">>>>>>>>>>send server to server data begin(product)<<<<<<<<<<<<");
            String label = goods.getCategoryName() + ">" + goods.getGoodsName();
            String value = "" + goods.getShopPrice();
            AppUtil.getInstance().sendRemarketing(appContext, "product", label, value, null, "");
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 通过主线程Handler发送消息
	public void sendResultMessage(int what) {
		// The message is obtained before same-code messages are removed, so only older queued ones
		// are dropped and repeated calls leave one pending message per code.
		Message msg = uiHandler.obtainMessage(what);
		uiHandler.removeMessages(what);
		uiHandler.sendMessage(msg);
	}

	/**
	 * Reports each of the user's cart rows whose if_sent_remarketing_info is 0 as a cart event
	 * with its price and goods id. Runs on the calling thread; a null cursor or a query error is
	 * caught and printed, and the cursor is closed either way.
	 */
	private void sendCartRemarketing() {
		Logger.verbose(TAG, ">>>>>>>>>>send server to server data begin(cart)<<<<<<<<<<<<");
		Cursor c = null;
		try {
			String projection[] = new String[] { "shop_price",
					"goods_id" };
			c = getContentResolver().query(
					CartUri.CONTENT_URI,
					projection,
					"user_id=? and if_sent_remarketing_info=?",
					new String[] {
							userInfo.getUserId(),
							"0" }, null);
			Logger.verbose(TAG,
					">>>>>>>>>>send server to server data begin(cart)<<<<<<<<<<<<,count-->"
							+ c.getCount());
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String shopPriceStr = c.getString(c
						.getColumnIndex("shop_price"));
				String goods_id = c.getString(c
						.getColumnIndex("goods_id"));
				String value = "" + shopPriceStr;
				String[] goods={goods_id};
                AppUtil.getInstance().sendRemarketing(appContext, "cart", "", value, goods, goods_id);
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
	}
}
