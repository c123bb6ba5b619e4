/*
 * Static and singleton helpers shared across the app: white-border cropping and sizing of product
 * bitmaps, screen and status-bar metrics, keyboard, clipboard and WebView tweaks, package and
 * store lookups, HTML image extraction, size-list ordering, price formatting, launcher shortcut
 * broadcasts, analytics reports, remarketing posts and APK download and install. Static methods
 * take a Context or fall back to the application singleton. Instance methods are reached through
 * getInstance() and share the lazily filled drawable and colour arrays. downloadApk returns the
 * File that DownloadManager will write, and that File can later be handed to installApk.
 */
package com.valvato.app.rosegal.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ZoomButtonsController;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.RosegalApplication;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.bean.product.GoodsPicture;
import com.valvato.app.rosegal.bean.product.Size;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.convert.TypeConverter;
import com.valvato.app.rosegal.view.activity.system.SplashActivity;
import com.valvato.app.rosegal.view.widget.imageview.MResizableImageView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.util.FileUtil;
import com.valvato.library.util.SharedPreferencesUtil;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppUtil {

	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly constructed object.
	 */
	private static volatile AppUtil instance = null;
	/**
	 * Maps integer keys to soft references, so the cached bitmaps can be reclaimed when memory
	 * runs low.
	 */
	private static HashMap<Integer, SoftReference<Bitmap>> bitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();

	/**
	 * Last path segment that getStoragePath appends under the app folder.
	 */
	private String tmpDir = "tmp";

	private AppUtil() {
	}

	/**
	 * The first null check skips the lock once the instance exists. The second check, made inside
	 * the lock, stops two threads that both saw null from each creating an instance.
	 */
	public static AppUtil getInstance() {
		if (null == instance) {
			synchronized (AppUtil.class) {
				if (null == instance) {
					instance = new AppUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Finds where the first non-white pixel starts from the left in the top, middle and last rows.
	 * When those edges line up as a plausible vertical border, it crops a horizontally symmetric
	 * region. A null, recycled or unsuitable bitmap, or a failed crop, returns the input
	 * unchanged.
	 */
	public static Bitmap cutWhiteBorder(Bitmap bitmap) {
		if (null == bitmap || bitmap.isRecycled()) {
			return bitmap;
		}

		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();

		// white must match exactly when the border edges are found, while threshWhite is compared
		// against the raw packed colour int in the vertical scan below.
		int white = Color.rgb(255, 255, 255);
		int threshWhite = Color.rgb(250, 250, 250);
		// Tolerance in pixels, used both as the minimum border width and as the most the row edges
		// may disagree.
		int blackCount = 10;

		final int size = imageWidth * imageHeight;
		final int pixels[] = new int[size];
		// Pixels are row-major with stride equal to the width, so pixel (x, y) sits at index y *
		// width + x.
		bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

		int top_pixs[] = new int[imageWidth];
		int center_pixs[] = new int[imageWidth];
		int down_pixs[] = new int[imageWidth];

		for (int i = 0; i < imageWidth; i++) {
			top_pixs[i] = pixels[i];
		}
		int k2 = 0;
		int half = imageHeight / 2;
		// Copies the middle row; for example, height 101 gives half 50, so indices 50*w through
		// 50*w + w - 1 are read.
		for (int i = (half * imageWidth); i < ((half * imageWidth) + imageWidth); i++) {
			center_pixs[k2] = pixels[i];
			k2++;
		}
		int k1 = imageWidth - 1;
		int length = pixels.length;
		// The last row is walked backwards and stored from the right, so down_pixs[k] still holds
		// column k.
		for (int i = length - 1; i > (length - 1 - imageWidth); i--) {
			down_pixs[k1] = pixels[i];
			k1--;
		}
		// -1 means that row was white all the way across.
		int top_left_border_index = -1;
		int center_left_border_index = -1;
		int down_left_border_index = -1;
		int down_s_left_border_index = -1;

		// top
		for (int i = 0; i < imageWidth; i++) {
			if (top_pixs[i] != white) {
				top_left_border_index = i;
				break;
			}
		}

		// top center
		for (int i = 0; i < imageWidth; i++) {
			if (center_pixs[i] != white) {
				center_left_border_index = i;
				break;
			}
		}

		// down center
		for (int i = 0; i < imageWidth; i++) {
			if (down_pixs[i] != white) {
				down_left_border_index = i;
				break;
			}
		}

		// The crop survives only if every edge lies strictly between blackCount and width/2 and
		// the middle edge is within blackCount of the other two. With width 400, edges 30, 32 and
		// 35 pass, while an edge of 5, 200 or -1 fails.
		boolean isCutImage = true;
		int cutPixes = 1;

		// check top border line is vertical line
		if (top_left_border_index >= (imageWidth / 2)
				|| center_left_border_index >= (imageWidth / 2)
				|| down_left_border_index >= (imageWidth / 2)) {
			isCutImage = false;
		} else if ((top_left_border_index <= blackCount)
				|| center_left_border_index <= blackCount
				|| down_left_border_index <= blackCount) {
			isCutImage = false;
		} else if ((Math.abs(center_left_border_index - top_left_border_index) > blackCount)
				|| (Math.abs(center_left_border_index - down_left_border_index) > blackCount)) {
			isCutImage = false;
		}

		// Second attempt: the row at three quarters of the height stands in for the top row, and
		// cutPixes = 2 records that pairing for the left-border choice below.
		if (!isCutImage) {
			int bottom_pixs[] = new int[imageWidth];
			int k3 = 0;
			// 3 * imageHeight / 4 is integer-divided before it is multiplied by the width, so the
			// start index falls on a row boundary; for example, height 100 starts at row 75.
			for (int i = (3 * imageHeight / 4 * imageWidth); i < ((3
					* imageHeight / 4 * imageWidth) + imageWidth); i++) {
				bottom_pixs[k3] = pixels[i];
				k3++;
			}

			for (int i = 0; i < imageWidth; i++) {
				if (bottom_pixs[i] != white) {
					down_s_left_border_index = i;
					break;
				}
			}
			if (down_s_left_border_index >= (imageWidth / 2)
					|| center_left_border_index >= (imageWidth / 2)
					|| down_left_border_index >= (imageWidth / 2)) {
				isCutImage = false;
			} else if ((down_s_left_border_index <= blackCount)
					|| center_left_border_index <= blackCount
					|| down_left_border_index <= blackCount) {
				isCutImage = false;
			} else if ((Math.abs(center_left_border_index
					- down_s_left_border_index) > blackCount)
					|| (Math.abs(center_left_border_index
							- down_left_border_index) > blackCount)) {
				isCutImage = false;
			} else {
				isCutImage = true;
				cutPixes = 2;
			}
		} else {
			cutPixes = 1;
		}

		int leftWhiteBorder = -1, rightWhiteBorder = -1;
		int topWhiteBorder = -1, bottomWhiteBorder = -1;

		// The left border is the larger of the two agreeing edges, so the crop clears the white on
		// both of the rows it was checked against.
		if (isCutImage) {
			if (cutPixes == 1) {
				if (top_left_border_index > center_left_border_index) {
					leftWhiteBorder = top_left_border_index;
				} else {
					leftWhiteBorder = center_left_border_index;
				}
			} else if (cutPixes == 2) {
				if (down_s_left_border_index > center_left_border_index) {
					leftWhiteBorder = down_s_left_border_index;
				} else {
					leftWhiteBorder = center_left_border_index;
				}
			} else {
				leftWhiteBorder = down_left_border_index;
			}

			// Assumes the right border is as wide as the left one: width 400 with left 30 gives
			// 400 - 30 - 30 + 1 = 341. Vertically the crop starts at y 0 with the full height
			// unless the scan below changes it.
			rightWhiteBorder = imageWidth - leftWhiteBorder - leftWhiteBorder
					+ 1;
			bottomWhiteBorder = 0;
			topWhiteBorder = imageHeight;
		}

		half = imageHeight / 2;
		// Stops at the first pixel, in row order, whose value is below threshWhite. Only when that
		// pixel is below the middle row does it move the crop: the top becomes row - 10 (clamped
		// at 0) and the height becomes imageHeight minus that. For example, height 800 with a hit
		// on row 500 gives start 490 and height 310. A missing left border then becomes 0 and a
		// missing width becomes the full width.
		for (int i = 0; i < pixels.length; i++) {
			int color = pixels[i];
			if (color < threshWhite) {
				int row = i / imageWidth;
				if (row > half) {
					bottomWhiteBorder = row - 10;
					if (bottomWhiteBorder < 0) {
						bottomWhiteBorder = 0;
					}
					topWhiteBorder = imageHeight - bottomWhiteBorder;
					if (leftWhiteBorder < 0) {
						leftWhiteBorder = 0;
					}
					if (rightWhiteBorder < 0) {
						rightWhiteBorder = imageWidth;
					}
				}
				break;
			}
		}

		// Crops only when all four values are set and height/width is at most 2; for example, 341
		// wide by 800 tall gives about 2.35 and is skipped. Exceptions and OutOfMemoryError from
		// createBitmap are printed, and the original bitmap is returned.
		if (leftWhiteBorder != -1 && rightWhiteBorder != -1
				&& bottomWhiteBorder != -1 && topWhiteBorder != -1) {
			float ratio = topWhiteBorder / Float.valueOf(rightWhiteBorder);
			if (ratio <= 2) {
				try {
					bitmap = Bitmap.createBitmap(bitmap, leftWhiteBorder,
							bottomWhiteBorder, rightWhiteBorder,
							topWhiteBorder);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				}
			}
		}

		Logger.verbose("cutWhiteImageInfo top center down bottom:"
				+ top_left_border_index + "," + center_left_border_index + ","
				+ down_s_left_border_index + "," + down_left_border_index);
		return bitmap;
	}

	/**
	 * Always pushes the size to the view, which therefore must not be null, and copies it onto a
	 * GoodsBean. Returns the given height, or 0 when obj is null; for a non-GoodsBean obj, the
	 * height is still returned.
	 */
	public static int applyImageSize(Object obj, MResizableImageView imageView,
			int imageWidth, int imageHeight) {
		imageView.applyBounds(imageWidth, imageHeight);

		if (null != obj) {
			if (obj instanceof GoodsBean) {
				GoodsBean anchor = (GoodsBean) obj;
				anchor.setImageWidth(imageWidth);
				anchor.setImageHeight(imageHeight);
			}
		} else {
			imageHeight = 0;
		}
		return imageHeight;
	}

	/**
	 * Returns 0 and leaves the view alone when the view or bitmap is missing or the bitmap has
	 * been recycled.
	 */
	public static int applyBitmapSize(Object obj,
			MResizableImageView imageView, Bitmap bitmap) {
		if (null != imageView && null != bitmap && !bitmap.isRecycled()) {
			return applyImageSize(obj, imageView, bitmap.getWidth(),
					bitmap.getHeight());
		}
		return 0;
	}

	/**
	 * Skipped for a finishing Activity. Any Throwable from the input service is swallowed, so a
	 * failure to hide the keyboard never reaches the caller.
	 */
	public static void hideKeyboard(Context con, View view) {
		if (view != null && con != null
				&& (!(con instanceof Activity) || !((Activity) con).isFinishing())) {
			try {
				final InputMethodManager imm = (InputMethodManager) con
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			} catch (Throwable th) {
			}
		}
	}

	public static int dpToPx(Context con, float dip) {
		DisplayMetrics displayMetrics = con.getResources().getDisplayMetrics();
		// Adding 0.5 before truncating rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
		// plus 0.5 is 17.
		int px = (int) (dip * displayMetrics.density + 0.5f);
		return px;
	}

	/**
	 * Uses the application context, so no Activity is needed; the value follows the current
	 * display metrics, including orientation.
	 */
	public static int getScreenWidth() {
		Context con = RosegalApplication.getInstance();
		DisplayMetrics displayMetrics = con.getResources().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight() {
		Context con = RosegalApplication.getInstance();
		DisplayMetrics displayMetrics = con.getResources().getDisplayMetrics();
		return displayMetrics.heightPixels;
	}

	public static int dpToPxFromApp(float dip) {
		Context con = RosegalApplication.getInstance();
		DisplayMetrics displayMetrics = con.getResources().getDisplayMetrics();
		int px = (int) (dip * displayMetrics.density + 0.5f);
		return px;
	}

	/**
	 * From API 21 it drops the translucent flags, lays content out behind the bar and colours the
	 * bar directly. On KitKat it fakes a coloured bar with a translucent status bar plus padding
	 * on the content view. Below KitKat nothing changes.
	 */
	public static void setStatusBarColor(Activity activity, int statusColor) {
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(statusColor);
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window win = activity.getWindow();
			int currentWindowFlag = win.getAttributes().flags;
			// OR-ing in FLAG_FULLSCREEN changes the value exactly when that bit is clear, so this
			// branch handles non-fullscreen windows.
			if ((currentWindowFlag | WindowManager.LayoutParams.FLAG_FULLSCREEN) != currentWindowFlag) {
				win.setFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// 状态栏的高度
				int statusH = getStatusBarHeight(activity);
				View content = win
						.findViewById(android.R.id.content);
				content.setBackgroundColor(statusColor);
				content.setPadding(0, statusH, 0, 0);
			} else {
				win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				View content = win
						.findViewById(android.R.id.content);
				content.setBackgroundColor(statusColor);
				content.setPadding(0, 0, 0, 0);
			}
		}
	}

	/**
	 * Reads the framework's internal status_bar_height dimension through reflection. If any step
	 * throws, it falls back to 20dp rounded to pixels, for example 60 at density 3.
	 */
	public static int getStatusBarHeight(Context con) {
		int statusHeight = 0;
		try {
			Class<?> localClass = Class.forName("com.android.internal.R$dimen");
			Object localObject = localClass.newInstance();
			int resId = Integer.parseInt(localClass.getField("status_bar_height")
					.get(localObject).toString());
			statusHeight = con.getResources().getDimensionPixelSize(resId);
		} catch (Exception e1) {
			e1.printStackTrace();
			float density = con.getResources().getDisplayMetrics().density;
			statusHeight = (int) (20 * density + 0.5);
		}
		return statusHeight;
	}

	/**
	 * Static and filled once, with whatever context the first call supplied; later calls reuse the
	 * same Drawable objects.
	 */
	private static Drawable[] drawables;

	public Drawable getRandomHomeDrawable(Context con) {
		if (drawables == null) {
			Resources resources = con.getResources();
			drawables = new Drawable[] {
					resources.getDrawable(R.drawable.color_home_page_item_one),
					resources.getDrawable(R.drawable.color_home_page_item_two),
					resources
							.getDrawable(R.drawable.color_home_page_item_three),
					resources
							.getDrawable(R.drawable.color_home_page_item_four),
					resources.getDrawable(R.drawable.color_home_page_item_five) };
		}
		// The bound of 5 matches the five array entries; a new Random is created on every call.
		int index = new Random().nextInt(5);
		return drawables[index];
	}

	/**
	 * Per-instance cache, but the instance is the singleton, so it is built once.
	 */
	int[] colors = null;

	public int getRandomColor() {
		if (colors == null) {
			colors = new int[] { Color.parseColor("#f6e1f1"),
					Color.parseColor("#e5c6d3"), Color.parseColor("#d6859c"),
					Color.parseColor("#dee4df"), Color.parseColor("#a8d6dd") };
		}
		int index = new Random().nextInt(5);
		return colors[index];
	}

	/**
	 * Gives the ListView a fixed height equal to the sum of all rows plus count - 1 dividers, so
	 * it shows every row without scrolling. measure(0, 0) passes UNSPECIFIED specs, so each row
	 * reports its natural height. All rows are built with no convertView.
	 */
	public void setListViewHeight(ListView mListView) {
		ListAdapter listAdapter = mListView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				View listItem = listAdapter.getView(i, null, mListView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			params.height = totalHeight
					+ (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
			mListView.setLayoutParams(params);
			Logger.debug("height of listItem:", String.valueOf(totalHeight));
		}
	}

	/**
	 * get path to storage cache File
	 */
	public String getStoragePath(Context con) {
		// Builds the external storage root, then the app_name_lower string, then tmp, and creates
		// the directories for that path on every call.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ con.getString(R.string.app_name_lower)
				+ File.separator + tmpDir;
		FileUtil.createParentDirs(path);
		return path;
	}

	public static Bitmap getVideoThumbnail(String videoPath, int width,
			int height, int kind) {
		// OPTIONS_RECYCLE_INPUT recycles the full-size frame once it has been scaled and cropped
		// to width by height.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	public String getVersionName(Context con) {
		PackageManager packageManager = con.getPackageManager();
		PackageInfo packInfo;
		// Returned when the package lookup throws NameNotFoundException.
		String version = "1.0";
		try {
			packInfo = packageManager.getPackageInfo(con.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * A NameNotFoundException from getPackageInfo is the signal that the package is absent.
	 */
	public boolean isPackageInstalled(Context con, String packageName) {
		boolean isInstalled;
		try {
			PackageManager packageManager = con.getPackageManager();
			packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * 获取前往谷歌电子市场下载应用的网址
	 */
	public String getMarketUrl(Context con, String packageName) {
		// Returns the market: scheme when some installed activity can open it, and otherwise the
		// https store page for the same id.
		PackageManager pm = con.getApplicationContext().getPackageManager();
		// 查看本地电子市场是否存在
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
		if (marketIntent.resolveActivity(pm) != null) {
			return "market://details?id=" + packageName;
		} else {
			return "https://play.google.com/store/apps/details?id="
					+ packageName;
		}
	}

	/**
	 * Image addresses that getImagesFromHtml drops when they match exactly.
	 */
	String[] imageUrls = {
			"http://images.cdn.example/uploads/201207/heditor/201207241028595507.jpg",
			"http://images.cdn.example/uploads/201207/heditor/201207241630068451.jpg",
			"http://images.cdn.example/uploads/201301/heditor/201301081051576004.jpg",
			"http://desc.shop.example/uploads/201207/heditor/201207241028595507.jpg",
			"http://desc.shop.example/uploads/201207/heditor/201207241630068451.jpg",
			"http://desc.shop.example/uploads/201207/heditor/201207241631047817.jpg",
			"http://desc.shop.example/uploads/201301/heditor/201301081051576004.jpg",
			"http://desc.shop.example/uploads/201207/heditor/201207241029573155.jpg",
			"http://desc.shop.example/uploads/201207/heditor/201207271504022485.jpg",
			"http://desc.shop.example/uploads/201207/heditor/201207241027194780.jpg" };

	/**
	 * Collects the src of each img tag, skips exact matches in imageUrls, and returns at most the
	 * last eight in reverse document order. For example, ten images give items 9 down to 2.
	 */
	public List<GoodsPicture> getImagesFromHtml(String htmlStr) {
		List<GoodsPicture> imageResourcesList = new ArrayList<GoodsPicture>();
		List<GoodsPicture> goodsImagesList = new ArrayList<GoodsPicture>();
		String img = "";
		Pattern p_image;
		Matcher m_image;

		String regEx_img = "<img.*src=(.*?)[^>]*?>";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
		Logger.verbose("AppUtil", "htmlStr:" + htmlStr);
		m_image = p_image.matcher(htmlStr);
		while (m_image.find()) {
			img = m_image.group();
			// Captures the text after src=, skipping one optional double quote and stopping at a
			// quote, a > or whitespace.
			Matcher m = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)").matcher(img);
			while (m.find()) {
				String path = m.group(1);
				Logger.verbose("AppUtil", "path:" + path);
				boolean isFilterImage = false;
				for (int i = 0; i < imageUrls.length; i++) {
					if (path.equals(imageUrls[i])) {
						isFilterImage = true;
						break;
					}
				}
				if (!isFilterImage) {
					imageResourcesList.add(new GoodsPicture(null, null, path,
							null, null));
				}
			}

		}

		// Walks backwards from the last index; the loop runs i from 0 to 7, which caps the result
		// at eight items.
		int len = imageResourcesList.size() - 1;
		for (int i = 0; i <= 7; i++) {
			if (len >= 0) {
				GoodsPicture image = imageResourcesList.get(len);
				goodsImagesList.add(image);
				len--;
			} else {
				break;
			}
		}

		return goodsImagesList;
	}

	public static boolean containsDigit(String s) {
		// 表示字符串中包含有数字
		return Pattern.compile(".*\\d+.*").matcher(s).matches();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer. A failure to start
	 * it is printed and ignored.
	 */
	public void installApk(Context context, File file) {
		if (context != null && file != null) {
			Logger.verbose("AppUtil", "ShopApp更新文件下载完成,准备安装.");
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查邮箱是否合法
	 */
	public static boolean isValidEmail(String email) {
		String p = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(p);
		Matcher mc = pattern.matcher(email);
		return mc.matches();
	}

	/**
	 * Runs only when Play services report SUCCESS. It builds a query fragment of advertising id,
	 * fixed app version, OS release and the non-empty optional fields, wraps it as {"url": ...} in
	 * m_param, and POSTs it to commonApiUrl. Setup exceptions are printed, and the callbacks run
	 * later.
	 */
	public void sendRemarketing(final Context context,
			final String remarketingAction, final String remarketingItemCategory,
			final String remarketingValue,
			final String[] remarketingItemIds, final String itemId) {
		try {
			int googlePlayServicesAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if (ConnectionResult.SUCCESS == googlePlayServicesAvailability) {
				// Google Play服务可用.
				final UserPresenter userPresenter = new UserPresenter();
				Logger.verbose(
						"Remarketing",
						">>>>>>>>>>>>>>>>add server-to-server remarketing features<<<<<<<<<<<<<<<<<");
				final StringBuilder urlBuilder = new StringBuilder();
				final String rdid = userPresenter.getAdvertisingId();
				urlBuilder.append("&rdid=").append(rdid);
				urlBuilder.append("&appversion=").append("1.7");
				String osversion = android.os.Build.VERSION.RELEASE;
				urlBuilder.append("&osversion=").append(osversion);

				if (remarketingAction != null && !"".equals(remarketingAction)) {
					urlBuilder.append("&data.action_name=").append(
							remarketingAction);
				}
				if (remarketingItemCategory != null
						&& !"".equals(remarketingItemCategory)) {

					// Only spaces and ampersands are escaped, so an & inside the category cannot
					// start a new parameter in the fragment.
					String item_category = remarketingItemCategory.replace(" ",
							"%20");
					item_category = item_category.replace("&", "%26");
					Logger.verbose("Remarketing", "formatted item_category-->" + item_category);
					urlBuilder.append("&data.item_category=")
							.append(item_category);
				}
				if (itemId != null && !"".equals(itemId)) {
					Logger.verbose("Remarketing", "formatted item_id-->" + itemId);
					urlBuilder.append("&data.item_id=").append(itemId);
				}
				if (remarketingValue != null && !"".equals(remarketingValue)) {
					urlBuilder.append("&data.value=").append(remarketingValue);
				}

				ApiRequest request = new ApiRequest();
				request.addParam("app", "1");
				request.addParam("m_action", "app_remarketing");
				String url = urlBuilder.toString();
				Logger.verbose("Remarketing", "append url-->" + url);
				String m_param_url = url;
				JSONObject json = new JSONObject();
				json.put("url", m_param_url);
				request.addParam("m_param", json.toString());
				OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl, // as app_remarketing_order
						request.toString(), String.class, new ParsedResponseCallback<String>() {
					@Override
					public void dispatchResponse(final String url, String tag, final int statusCode,
							String responseString) {
						Logger.verbose(
								"Remarketing",
								"onSuccess,statusCode--->"
										+ statusCode
										+ ",responseString:"
										+ responseString);
						// Only a 200 reply to a cart action writes back: the cart row for the
						// current user and the first item id gets if_sent_remarketing_info = 1.
						// remarketingItemIds must therefore hold at least one id for cart calls.
						if (200 == statusCode) {
							if ("cart".equals(remarketingAction)) {
								String goodsId = remarketingItemIds[0];
								ContentValues updateValues = new ContentValues();
								updateValues.put("if_sent_remarketing_info",
										"1");
								context.getContentResolver().update(
										CartUri.CONTENT_URI,
										updateValues,
										"user_id=? and goods_id=?",
										new String[] {
												userPresenter
														.getUserId(),
												goodsId });
							}
						}
					}

					@Override
					public void onParsedError(String url, String tag,
							int statusCode, String failureType,
							String responseString) {
						Logger.verbose("Remarketing",
								"onFailure,statusCode-->" + statusCode
										+ ",responseString--->"
										+ responseString);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts in place only when every name parses as an int, or none does; mixed lists and
	 * single-item lists are left as they are. Both cases use an exchange sort that swaps element i
	 * with any later element that should come first.
	 */
	public static void sortSizes(List<Size> sizeList) {
		if (sizeList.size() > 1) {
			int len = sizeList.size();
			int unNumberCount = 0;
			int numberCount = 0;
			for (int i = 0; i < len; i++) {
				Size size = sizeList.get(i);
				try {
					// A parse failure counts the name as non-numeric.
					Integer.parseInt(size.getSizeName());
					numberCount++;
				} catch (Exception e) {
					unNumberCount++;
				}
			}
			if (numberCount == len) {
				for (int i = 0; i < len; i++) {
					Size size = sizeList.get(i);
					for (int j = i; j < len; j++) {
						Size curSize = sizeList.get(j);
						int value = Integer.parseInt(size.getSizeName());
						int curValue = Integer.parseInt(curSize.getSizeName());
						// Numeric names end up ascending, for example 8, 6, 10 becomes 6, 8, 10.
						if (curValue < value) {
							Collections.swap(sizeList, i, j);
							size = curSize;
						}
					}
				}
			} else if (unNumberCount == len) {
				for (int i = 0; i < len; i++) {
					Size size = sizeList.get(i);
					for (int j = i; j < len; j++) {
						Size curSize = sizeList.get(j);
						String curSizeName = curSize.getSizeName().toUpperCase();
						String sizeName = size.getSizeName().toUpperCase();
						char curChar = curSizeName.charAt(curSizeName.length() - 1);
						char sChar = sizeName.charAt(sizeName.length() - 1);
						// Non-numeric names are ordered by their last character, descending, so S
						// (83) comes before M (77), which comes before L (76). Ties on S put
						// longer names first and ties on L put shorter names first, giving XXS,
						// XS, S, M, L, XL, XXL.
						if (curChar > sChar) {
							Collections.swap(sizeList, i, j);
							size = curSize;
						} else if (curChar == sChar) {
							if (curChar == 'S') {//处理类似XS,L-S,XXS
								char first = curSizeName.charAt(0);
								if (first >= '1' && first <= '9') {
									// first - 48 turns a digit character into its value, so "3S"
									// is compared as "XXXS". Only the local copy is rewritten; the
									// stored names are unchanged.
									int count =  first - 48;
									StringBuilder builder = new StringBuilder();
									for (int k = 0; k < count; k++) {
										builder.append("X");
									}
									curSizeName = builder.append("S").toString();
								}
								
								first = sizeName.charAt(0);
								if (first >= '1' && first <= '9') {
									int count =  first - 48;
									StringBuilder builder = new StringBuilder();
									for (int k = 0; k < count; k++) {
										builder.append("X");
									}
									sizeName = builder.append("S").toString();
								}
								
								int curLen = curSizeName.length();
								int len1 = sizeName.length();
								if (curLen > len1) {
									Collections.swap(sizeList, i, j);
									size = curSize;
								}
							} else if (curChar == 'L') {//处理类似XL,L-L
								char first = curSizeName.charAt(0);
								if (first >= '1' && first <= '9') {
									int count =  first - 48;
									StringBuilder builder = new StringBuilder();
									for (int k = 0; k < count; k++) {
										builder.append("X");
									}
									curSizeName = builder.append("L").toString();
								}
								
								first = sizeName.charAt(0);
								if (first >= '1' && first <= '9') {
									int count =  first - 48;
									StringBuilder builder = new StringBuilder();
									for (int k = 0; k < count; k++) {
										builder.append("X");
									}
									sizeName = builder.append("L").toString();
								}
								
								int curLen = curSizeName.length();
								int len1 = sizeName.length();
								if (curLen < len1) {
									Collections.swap(sizeList, i, j);
									size = curSize;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * For 円 it rounds to a whole number with DecimalFormat("0") and puts the unit after: 1000 at
	 * rate 1.2345 gives "1234". Any other currency is prefixed and printed with two decimals: "$",
	 * rate 1.1, price 10 gives "$11.00". Both formatters use the default locale.
	 */
	public static String formatPrice(String currency, double rate, double price){
		StringBuilder priceBuilder = new StringBuilder();
		double convertPrice = price * rate;
		DecimalFormat df = new DecimalFormat("0");
		if("円".equals(currency)){
			String yenPrice = df.format(convertPrice);
			priceBuilder.append(TypeConverter.asInteger(yenPrice)).append("円");
		} else {
			priceBuilder.append(currency).append(String.format("%.2f",  price * rate));
		}
		return priceBuilder.toString();
	}
	
	/** Percent-encodes the characters that WebView.loadData reads as URL syntax: %, #, \ and ?. */
	public static String encodeForLoadData(String html) {
		// % is replaced first, so the %-escapes added by the later replacements are not encoded a
		// second time.
		return html.replace("%", "%25").replace("#", "%23").replace("\\", "%5C").replace("?", "%3F");
	}

	/**
	 * Swaps WebView's private mZoomButtonsController for a new controller whose zoom controls are
	 * set to GONE. Reflection failures, including a view that is not a WebView, are printed and
	 * ignored.
	 */
	public static void hideZoomControls(View view){
		try {
			Field mZoomControlsField = WebView.class
					.getDeclaredField("mZoomButtonsController");
			mZoomControlsField.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				mZoomControlsField.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
	
	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// "text label" is only the clip's user-visible description; the copied content is text.
		ClipData clip = ClipData.newPlainText("text label", text);
		clipboard.setPrimaryClip(clip);
	}
    
	/**
	 * Acts at most once, because both the SharedPreferences flag and the PreferenceStorage marker
	 * must be unset. It broadcasts an uninstall and then an install of the same named shortcut to
	 * SplashActivity, and sets both markers afterwards so later calls do nothing.
	 */
	public static void createShortcut(Context context){
		String prefKey = "isAppInstalled";
		boolean isCreated = SharedPreferencesUtil.getBoolean(prefKey, false);
		boolean isShortcutInstalledFlag = PreferenceStorage.isShortcutInstalled(context);
		if(!isCreated && !isShortcutInstalledFlag){
			removeShortcut();
			Intent shortcutIntent = new Intent(context,SplashActivity.class);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,  Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher)); 
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			RosegalApplication.getInstance().sendBroadcast(intent);
			SharedPreferencesUtil.putBoolean(prefKey, true);
			PreferenceStorage.markShortcutInstalled(context);
		}
	}
	
	/**
	 * Uses the same intent, name and icon as createShortcut, since a launcher that supports the
	 * uninstall action matches on those extras.
	 */
	public static void removeShortcut(){
		Intent shortcutIntent = new Intent(RosegalApplication.getInstance(),SplashActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, RosegalApplication.getInstance().getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(RosegalApplication.getInstance(), R.drawable.ic_launcher));
		intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		RosegalApplication.getInstance().sendBroadcast(intent);
	}


	public String getAndroidId(Context con) {
		// Settings.Secure.ANDROID_ID, logged under an "imei" label.
		String android_id = Settings.Secure.getString(con.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Logger.verbose("AppUtil", "device imei:" + android_id);
		return android_id;
	}

	public String getDeviceModel() {

		String deviceModel = Build.MODEL;
		Logger.verbose("AppUtil", "device model:" + deviceModel);
		return deviceModel;
	}


	/**
	 * Every product in the batch gets the same position, start, and one impression event is sent
	 * for the whole list under type.
	 */
	public static void reportProductList(Context context, List<GoodsBean> mGoodsBeanList, String type,int start){
		if(mGoodsBeanList!=null && mGoodsBeanList.size()>0){
			List<Product> products = new ArrayList<Product>();
			for(GoodsBean goodsBean:mGoodsBeanList ){
				Product product = new Product();
				product.setId(goodsBean.getGoodsId());
				product.setName(goodsBean.getGoodsName());
				product.setCategory(goodsBean.getCategoryName());
				product.setPosition(start);
				products.add(product);
			}
			if(products.size()>0){
				EcommerceTracker.getInstance().trackProductImpressions(context,type, products);
			}
		}
	}

	/**
	 * Sends a single click event for one product at the given position.
	 */
	public static void reportProduct(Context context,GoodsBean goodsBean,int position,String type){
		Product product = new Product();
		product.setId(goodsBean.getGoodsId());
		product.setName(goodsBean.getGoodsName());
		product.setCategory(goodsBean.getCategoryName());
		product.setPosition(position);
		EcommerceTracker.getInstance().trackProductClick(context,type,product);
	}

	private static String buildApkFileName(Context context){
		String downloadApkName = "";
		Date date = new Date(System.currentTimeMillis());
		// The quotes make the app name literal text in the pattern, so the name becomes the app
		// name, a hyphen, then yyyyMMdd_HHmm and ".apk".
		SimpleDateFormat sdf = new SimpleDateFormat("'" + context.getString(R.string.app_name) + "'-yyyyMMdd_HHmm");
		downloadApkName = sdf.format(date)+".apk";
		return downloadApkName;
	}

	/**
	 * Must produce the same path that setDestinationInExternalPublicDir uses for the Downloads
	 * directory, because downloadApk returns this path as the file's location.
	 */
	public static String getDownloadPath(String fileName){
		return (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())+"/"+fileName;
	}

	/**
	 * Queues the download on mobile or Wi-Fi and returns the File it will be written to; the file
	 * need not exist yet on return. The result is null when the request setup throws, but can be
	 * non-null if only enqueue fails.
	 */
	public static File downloadApk(Context context, String url){
		Logger.verbose("Update_APP", "mainactivity,you clicked positive button");
		DownloadManager dm = null;
		File apkFile = null;
		try {

			dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			request.setDescription("Download in progress.please wait.");
			String downloadApkName = buildApkFileName(context);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,downloadApkName);
			// Built from the same name passed to setDestinationInExternalPublicDir, so the
			// returned File points at the download target.
			String apkFilePath = getDownloadPath(downloadApkName);
			 apkFile = new File(apkFilePath);
			dm.enqueue(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apkFile;
	}
}
