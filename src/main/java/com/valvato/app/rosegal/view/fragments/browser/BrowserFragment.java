/*
 * Shows a web page in a fragment and lets the page call into the app through custom URL schemes.
 * initData reads the arguments and may clear cookies, findView binds the web view and progress
 * bar, and initView configures settings, installs the chrome and web clients, and only then loads
 * the URL. The web client catches "webaction" links such as login, isApp, sharing and
 * getScreenHeight, and answers by running a named page function through a javascript: URL. The
 * callback name is kept in jsMethod, so a reply can also come later, when login returns in
 * onActivityResult or a share succeeds; file chooser callbacks are likewise held until the chooser
 * activity returns.
 */
package com.valvato.app.rosegal.view.fragments.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.natives.DesParamInterceptor;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.DeepLinkHandler;
import com.valvato.app.rosegal.util.UriPathResolver;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.dialog.ShareDialogFragment;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.library.presenter.UserPresenter;
import com.valvato.library.security.Crypto;
import com.valvato.library.security.TokenProvider;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.util.ScreenUtil;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.TypeConverter;
import com.valvato.library.view.widget.NestedWebView;
import com.c.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class BrowserFragment extends BaseFragment implements ShareDialogFragment.ShareResultListener, TokenProvider {

	private static final String TAG = BrowserFragment.class.getSimpleName();
	protected String url;
	protected String title;
	protected String shareUrl;
	protected String shareImageUrl;
	protected String shareContent;
	protected String shareTitle;
	/**
	 * Name of the page's callback function, taken from the most recently parsed "callback" query
	 * parameter with everything from "()" removed; it must survive the round trip to the login
	 * activity so the answer reaches the function that asked.
	 */
	protected String jsMethod;
	protected BaseActivity baseActivity;
	protected boolean shareEnable = false;
	private NestedWebView webView;
	private ProgressBar progressBar;
	/**
	 * 页面标题是否从WebView标题获取
	 */
	private boolean catchTitle;
	/**
	 * 最后一次Web标题
	 */
	private String lastTitle;
	private UserPresenter userSession;
	/**
	 * Set by onShowFileChooser and held until the chooser activity returns; onActivityResult
	 * answers at most one of these two callbacks and then clears both.
	 */
	private ValueCallback<Uri[]> filePathCallbacks;
	private ValueCallback<Uri> filePathCallback;
	/**
	 * The two request codes (0x1001 = 4097, 0x1002 = 4098) tell onActivityResult whether the login
	 * screen or the file chooser has returned.
	 */
	private final int loginRequestCode = 0x1001;
	private final int fileChooserRequestCode = 0x1002;
	/**
	 * Encrypts the session token before it is handed to the page; created in initData.
	 */
	private Crypto userIdEncoder;
	/**
	 * Defaults to true, so cookies are cleared when there is no arguments bundle or the bundle
	 * lacks REMOVE_ALL_COOKIE.
	 */
	private boolean removeAllCookie = true;
	/**
	 * Set by showShareDialog; when true, onShareSuccess answers jsMethod with the encrypted user
	 * ID.
	 */
	private boolean callbackOnShare;
	/**
	 * Pixel height of the theme's action bar; stays 0 if the theme does not resolve actionBarSize,
	 * and is subtracted from the screen height for getScreenHeight.
	 */
	private int actionBarHeight;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// baseActivity stays null when the host is not a BaseActivity, yet the JS dialogs and deep
		// link handling use it.
		if (activity instanceof BaseActivity) {
			baseActivity = (BaseActivity) activity;
		}

		TypedValue tv = new TypedValue();
		// complexToDimensionPixelSize turns the resolved dimension into whole pixels, for example
		// 56dp at a density of 3.0 gives 168 px.
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
	}

	@Override
	protected String getLogTag() {
		return BrowserFragment.class.getSimpleName();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_browser;
	}

	@Override
	public void initData() {
		super.initData();
		// The session and encoder are created before readArguments, and readArguments runs before
		// the cookie check because the REMOVE_ALL_COOKIE argument can turn clearing off.
		userSession = new UserPresenter();
		userIdEncoder = new DesParamInterceptor();
		readArguments(getArguments());
		if (removeAllCookie) {
			clearCookies();
		}
	}


	/**
	 * 读取参数信息
	 */
	private void readArguments(Bundle bundle) {
		if (bundle != null) {
			// Missing keys fall back to empty strings rather than null; booleans fall back to the
			// defaults shown.
			url = bundle.getString("WEB_VIEW_URL", "");
			title = bundle.getString("WEB_VIEW_TITLE", "");
			shareEnable = bundle.getBoolean("is_share_enable", false);
			shareContent = bundle.getString("SHARE_CONTENT", "");
			shareImageUrl = bundle.getString("SHARE_IMAGE_URL", "");
			shareTitle = bundle.getString("SHARE_TITLE", "");
			shareUrl = bundle.getString("SHARE_URL", "");
			removeAllCookie = bundle.getBoolean("REMOVE_ALL_COOKIE", true);
			catchTitle = bundle.getBoolean("CATCH_TITLE", false);
		}
	}

	@Override
	public void findView(View parentView, Bundle savedInstanceState) {
		super.findView(parentView, savedInstanceState);
		webView = (NestedWebView) findViewById(R.id.progress_WebView);
		progressBar = (ProgressBar) findViewById(R.id.custom_web_view_progress_bar);
	}

	@Override
	public void initView(View parentView, Bundle savedInstanceState) {
		super.initView(parentView, savedInstanceState);
		// Settings are applied first, then the clients are installed before loadUrl, so the very
		// first navigation already passes through BrowserWebViewClient.
		setupWebView();
		registerClients();
		if (!StringUtils.isNullString(url)) {
			loadUrl(url);
		}
	}

	/**
	 * Protected so subclasses can install their own subclasses of the two clients.
	 */
	protected void registerClients() {
		setChromeClient(new BrowserChromeClient());
		setWebClient(new BrowserWebViewClient());
	}

	/**
	 * 设置 WebView 属性
	 */
	private void setupWebView() {
		progressBar.setVisibility(View.VISIBLE);
		// clearCache(true) also deletes cached files on disk; with LOAD_NO_CACHE below, every page
		// is fetched from the network.
		webView.clearCache(true);
		// 给WebView设置背景色
		webView.setVisibility(View.VISIBLE);
		webView.setBackgroundColor(Color.WHITE);
		progressBar.setMax(100);

		Drawable progressdrawable = getResources().getDrawable(R.drawable.custom_progressbar);
		progressBar.setProgressDrawable(progressdrawable);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The later setLayerType call with LAYER_TYPE_NONE replaces this one, so the view ends
		// with no layer.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.clearSslPreferences();
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setLayerType(View.LAYER_TYPE_NONE, null);

		// Pages can detect the app from the ";shareUrl" suffix on the User-Agent header.
		String userAgent = settings.getUserAgentString();
		userAgent += ";" + "shareUrl";
		settings.setUserAgentString(userAgent);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}

		// file:// link
		settings.setAllowFileAccess(true);

		// 隐藏webView缩放按钮
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// setDisplayZoomControls exists only from API 11, so older versions hide the zoom
			// buttons through a helper.
			AppUtil.hideZoomControls(webView);
		} else {
			settings.setDisplayZoomControls(false);
		}
	}

	@Override
	public void initListener() {
		super.initListener();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 加载URL
	 */
	public final void loadUrl(String url) {
		Logger.verbose("loadUrl>>>url:" + url);
		// Calls made before findView has bound the web view are silently dropped.
		if (null != webView) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 设置ChromeClient
	 */
	protected final void setChromeClient(BrowserChromeClient client) {
		if (null != webView) {
			webView.setWebChromeClient(client);
		}
	}

	/**
	 * 设置WebViewClient
	 */
	protected final void setWebClient(BrowserWebViewClient client) {
		if (null != webView) {
			webView.setWebViewClient(client);
		}
	}

	/**
	 * Clears cookies and the stored HTTP auth, password and form data; any exception is only
	 * printed, so a failure here never stops initialisation.
	 */
	private void clearCookies() {
		try {
			// CookieSyncManager.createInstance has to run before CookieManager is used on older
			// Android versions.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
			WebViewDatabase.getInstance(context).clearUsernamePassword();
			WebViewDatabase.getInstance(context).clearFormData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用加密后的用户ID回调JS方法
	 */
	private void callJsWithUserId(String jsMethod) {
		// Only a page of the app's own site gets the user ID; a page from any other host gets no answer.
		String pageHost = null == webView ? null : Uri.parse(String.valueOf(webView.getUrl())).getHost();
		// equalsIgnoreCase returns false for a null host, so a page with no URL or no host is
		// refused as well; String.valueOf turns a null URL into the text "null".
		if (!Uri.parse(UrlConfig.baseUrl).getHost().equalsIgnoreCase(pageHost)
				&& !Uri.parse(UrlConfig.mobileUrl).getHost().equalsIgnoreCase(pageHost)) {
			return;
		}
		// The session token serves as the user ID that is sent to the page.
		String userId = userSession.getToken();
		logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>已经登录>>>userId:" + userId);
		try {
			if (userIdEncoder != null) {
				// If encryption throws, the exception is printed and the unencrypted token is
				// passed on.
				userId = userIdEncoder.encrypt(userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>已经登录（加密）>>>userId:"
				+ userId + ",jsMethod:" + jsMethod);
		callJsFunction(jsMethod, userId);
	}

	/**
	 * 回调JS方法
	 */
	protected void callJsFunction(String jsMethod, String param) {
		// The pattern admits only dotted identifiers such as "app.onLogin" or "$cb" and rejects
		// text with parentheses, quotes or spaces; for jsMethod "app.done" and param "true" the
		// URL becomes javascript:app.done('true'). An empty name does nothing.
		if (!StringUtils.isNullString(jsMethod)
				&& jsMethod.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
			String url = "javascript:" + jsMethod + "('" + param + "')";
			loadUrl(url);
		}
	}


	public boolean canGoBack() {
		return null != webView && webView.canGoBack();
	}

	/**
	 * While the web view has history, a call steps back one page and reports true; only at the
	 * start of the history is the base class asked.
	 */
	@Override
	public boolean isAutoLoad() {
		boolean consumed = true;
		if (canGoBack()) {
			goBack();
		} else {
			consumed = super.isAutoLoad();
		}
		return consumed;
	}

	public void goBack() {
		if (null != webView) {
			webView.goBack();
		}
	}

	/**
	 * Returns the title argument, which is null if the key is missing, or the class's simple name
	 * when there are no arguments.
	 */
	@Override
	public String getToken() {
		if (getArguments() != null) {
			return getArguments().getString("WEB_VIEW_TITLE");
		} else {
			return getClass().getSimpleName();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri result;
		switch (requestCode) {
			case loginRequestCode:
				// A cancelled or failed login sends nothing; otherwise the answer goes to the
				// jsMethod saved when the login link was parsed.
				if (userSession.isLoggedIn()) {
					Logger.verbose("Login Success >>>>>");
					callJsWithUserId(jsMethod);
				}
				break;

			case fileChooserRequestCode:
				// result stays null when the user cancels or no data comes back, and the callback
				// then receives null, which still completes the page's pending request.
				result = null;
				if (filePathCallbacks != null) {
					if (data != null && resultCode == Activity.RESULT_OK) {
						result = data.getData();
					}

					if (null != result) {
						String path = UriPathResolver.getPath(context, result);
						Uri uri;
						if (!StringUtils.isBlank(path)) {
							uri = Uri.fromFile(new File(path));
						} else {
							uri = result;
						}
						filePathCallbacks.onReceiveValue(new Uri[]{uri});
					} else {
						filePathCallbacks.onReceiveValue(null);
					}
				} else if (filePathCallback != null) {
					if (data != null && resultCode == Activity.RESULT_OK) {
						result = data.getData();
					}

					if (null != result) {
						String path = UriPathResolver.getPath(context, result);
						Uri uri;
						if (!StringUtils.isBlank(path)) {
							uri = Uri.fromFile(new File(path));
						} else {
							uri = result;
						}
						filePathCallback.onReceiveValue(uri);
					} else {
						filePathCallback.onReceiveValue(null);
					}
				}
				// Both callbacks are cleared so a later result never reaches a request that has
				// already been answered.
				filePathCallbacks = null;
				filePathCallback = null;
				break;

			default:
				break;
		}
	}

	/**
	 * 解析回调JS参数
	 */
	private String parseJsCallback(Uri uri, String parameterName) {
		// Stores the result in jsMethod as well as returning it, for example callback=app.done()
		// gives "app.done", callback=cb gives "cb", and a missing parameter gives "".
		jsMethod = getQueryParam(uri, parameterName);
		int index = jsMethod.indexOf("()");
		if (index < 0) {
			index = jsMethod.length();
		}
		jsMethod = jsMethod.substring(0, index);
		return jsMethod;
	}

	/**
	 * 获取参数
	 */
	private String getQueryParam(Uri uri, String parameterName) {
		String value = "";
		// getQueryParameter throws on opaque URIs; that exception, a null and an empty value all
		// come back as "", so the result is never null.
		try {
			value = uri.getQueryParameter(parameterName);
		} catch (Exception e) {
		}
		if (!StringUtils.isNullString(value)) {
			return value;
		}
		return "";
	}

	/**
	 * The image comes from the shareImageUrl field rather than a parameter, and the URL doubles as
	 * the text to copy.
	 */
	public void showShareDialog(String title, String content, String url, boolean callbackOnShare) {
		this.callbackOnShare = callbackOnShare;
		ShareDialogFragment.ShareDialogBuilder builder = (ShareDialogFragment.ShareDialogBuilder)
				ShareDialogFragment.createBuilder(context, getChildFragmentManager())
						.setChooserTitle(ResourceUtil.getString(R.string.choose_an_action));
		builder.setContent(content)
				.setTitle(title)
				.setUrl(url)
				.setImage(shareImageUrl)
				.setCopyContent(url)
				.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onShareCancel() {

	}

	@Override
	public void onShareSuccess() {
		Logger.verbose("shareEvent");
		// The callback runs only for a dialog opened with callbackOnShare true, which the sharing
		// link handler always passes.
		if (callbackOnShare) {
			callJsWithUserId(jsMethod);
		}
	}

	/**
	 * WebView WebChromeClient
	 */
	protected class BrowserChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			logValues(TAG, "newProgress=" + newProgress);
			// 100 hides the bar; any lower value shows it again, so a new navigation after a
			// finished one shows progress once more.
			if (newProgress == 100) {
				// 加载完毕进度条消失
				progressBar.setVisibility(View.GONE);
			} else {
				// 更新进度
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
			logMessage("onJsAlert:" + message);
			// The alert is confirmed at once, before the user taps OK, so the page's script
			// resumes while the dialog is still showing.
			new AlertDialog.Builder(baseActivity)
					.setTitle("Alert")
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.create()
					.show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			logMessage("onJsConfirm:" + message);
			// The script waits until the result is resolved; OK, Cancel and dismissing the dialog
			// each resolve it exactly once.
			new AlertDialog.Builder(baseActivity)
					.setTitle("Confirm")
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					})
					.create()
					.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			logMessage("onJsPrompt:" + message);
			// The prompt is confirmed at once, without showing any input dialog.
			result.confirm();
			return super.onJsPrompt(view, url, message, message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Only with the CATCH_TITLE argument; lastTitle suppresses repeated updates, so
			// reloading a page with the same title does not call updateTitle again.
			if (catchTitle) {
				if (title != null && !title.equals(lastTitle)) {
					lastTitle = title;
					updateTitle(title);
				}
			}
			Logger.verbose("browserFragment.catchWebTitle()", title);
		}

		/**
		 * 文件上传回调
		 */
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			Logger.verbose("openFileChooser>>>>>>>>>>>filePathCallbacks=" + filePathCallback + ",fileChooserParams=" + fileChooserParams);
			// Storing the array callback and clearing the single-URI one makes onActivityResult
			// answer this request; returning true tells WebView the app is showing the chooser.
			filePathCallbacks = filePathCallback;
			BrowserFragment.this.filePathCallback = null;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Any MIME type is accepted, and CATEGORY_OPENABLE limits the choices to content that
			// can be opened as a stream.
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, "File Chooser"), fileChooserRequestCode);
			return true;
		}

	}

	/**
	 * WebViewClient
	 */
	protected class BrowserWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// consumed starts true, so a null or empty URL is swallowed and nothing loads.
			boolean consumed = true;
			String scheme;
			if (!StringUtils.isNullString(url)) {
				logMessage("shouldOverrideUrlLoading>>>>url:" + url);
				Uri uri = Uri.parse(url);
				logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>Uri：" + uri);
				scheme = uri.getScheme();
				// 情况一:用app本地的activity打开
				if (scheme.equalsIgnoreCase("rosewholesale")
						|| scheme.equalsIgnoreCase("android-app")) {
					try {
						// The URL is parsed as an intent URI, and its data is handed with the
						// activity's referrer to the deep link handler; a parse failure is printed
						// and the URL is still consumed.
						Intent intent = Intent.parseUri(url, 0);
						DeepLinkHandler.handleDeepLink(baseActivity, intent.getData(), baseActivity.getReferrer());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (scheme.equalsIgnoreCase("webaction")) {
					String host = uri.getHost();
					try {
						// When logged in the page is answered at once; when logged out, the login
						// screen opens only if isAlert=1, otherwise the page gets no reply.
						if (host.equalsIgnoreCase("login")) {
							logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>登录：" + url);
							parseJsCallback(uri, "callback");
							logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>jsMethod：" + jsMethod);
							boolean isAlert = false;
							int isAlertInt = TypeConverter.toInteger(getQueryParam(uri, "isAlert"));
							if (isAlertInt == 1) {
								isAlert = true;
							}
							if (userSession.isLoggedIn()) {
								callJsWithUserId(jsMethod);
							} else {
								if (isAlert) {
									Intent intent = new Intent(context, LoginActivity.class);
									startActivityForResult(intent, loginRequestCode);
								}
							}
						}
						// android 检测是否有客户端
						else if (host.equalsIgnoreCase("isApp")) {
							logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>isApp：" + url);
							parseJsCallback(uri, "callback");
							logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>isApp jsMethod：" + jsMethod);
							callJsFunction(jsMethod, "true");
						} else if (host.equalsIgnoreCase("sharing")) {
							logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>分享：" + url);
							parseJsCallback(uri, "callback");
							logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>jsMethod：" + jsMethod);
							// The share fields are overwritten from the link; the share dialog
							// opens only when shareTarget is absent, with callbackOnShare true so
							// a successful share answers jsMethod.
							shareUrl = getQueryParam(uri, "shareUrl");
							shareImageUrl = getQueryParam(uri, "imageUrl");
							shareContent = getQueryParam(uri, "shareContent");
							shareTitle = getQueryParam(uri, "shareTitle");
							String shareType = getQueryParam(uri, "shareTarget");
							if (!StringUtils.isNullString(shareType)) {
								if (shareType.equalsIgnoreCase("facebook")
										|| shareType.equalsIgnoreCase("pinterest")
										|| shareType.equalsIgnoreCase("twitter")) {
								} else if (shareType.equalsIgnoreCase("copy")) {
								}
							} else {
								logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>"
										+ "\nshareUrl：" + shareUrl
										+ "\nimageUrl:" + shareImageUrl
										+ "\nshareContent:" + shareContent
										+ "\nshareType:" + shareType);
								showShareDialog(shareTitle, shareContent, shareUrl, true);
							}
						} else if (host.equalsIgnoreCase("pointChanged")) {
							logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>积分发生改变：" + url);
						} else if (host.equalsIgnoreCase("couponAdded")) {
							logMessage("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>coupon 增加：" + url);
						}
						// 获取屏幕高度
						else if (host.equalsIgnoreCase("getScreenHeight")) {
							parseJsCallback(uri, "callback");
							// For example, a 1920 px screen and a 168 px action bar give "1752",
							// which is passed to the callback as a string.
							int visibleHeight = ScreenUtil.getScreenHeight(context) - actionBarHeight;
							Logger.verbose("getScreenHeight>>>>visibleHeight=" + visibleHeight
									+ ",actionBarHeight=" + actionBarHeight + "getScreenHeight()="+ ScreenUtil.getScreenWidth());
							callJsFunction(jsMethod, "" + visibleHeight);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Other schemes such as http and https go to the default WebViewClient, which
					// returns false, so the web view loads them itself.
					consumed = super.shouldOverrideUrlLoading(view, url);
				}
			}
			return consumed;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			logMessage("shouldOverrideUrlLoading>>>>url:" + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.verbose("shouldOverrideUrlLoading>>>>url:" + url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			Logger.verbose(TAG, "SSL证书错误");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("An SSL certificate error,Continue Anyway?");
			builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.proceed();
				}
			});
			builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
						handler.cancel();
						dialog.dismiss();
						return true;
					}
					return false;
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
