/*
 * Shows one buyer review from the values passed in the fragment arguments: the author's avatar and
 * nickname, the formatted date, the text, the like and reply counts, and either a photo gallery or
 * video data. bindViews reads the arguments and fills the views. onClick handles back navigation,
 * like toggling and opening the goods page. toggleLike sends the like request and, on success,
 * flips isLike, shows the server's count and passes both to a ProductReviewsFragment found by tag.
 * isLike and likeNum are shared by that path, the picture-browser intent and updateLikeState,
 * which networkReceiver calls between its registration in initData and its removal in onDetach.
 */
package com.valvato.app.rosegal.view.fragments.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.util.TimeUtils;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.activity.product.PictureBrowseActivity;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.widget.SlideOnePageGallery;
import com.valvato.app.rosegal.view.widget.imageview.CircleImageView;
import com.valvato.app.rosegal.view.widget.imageview.ScaleImageView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.StringUtils;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.c.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyerShowFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Review key sent to likeReview and forwarded to PictureBrowseActivity.
	 */
	private String reviewId;
	/**
	 * Like count kept as text, shown as-is and replaced by the server's like_count after a
	 * successful toggle.
	 */
	private String likeNum;
	private String content;
	private String goodsId;
	private LinearLayout viewLayout;
	/**
	 * Defaults to "All Posts" when the argument is absent; it is only forwarded to the picture
	 * browser.
	 */
	private String currentModule;
	DisplayImageOptions imageOptions;
	/**
	 * "0" means not liked and "1" means liked; any other value leaves the icon, the request type
	 * and the flip logic untouched.
	 */
	private String isLike;
	/**
	 * Index of this review in the list that opened it, used for updateReviewItem and sent as
	 * listview_position.
	 */
	private int position;
	private TextView likedNumText;
	private ImageView likedImage;
	private TextView replyNumText;
	private LinearLayout likedLayout;
	/**
	 * "-1" when the argument is missing; together with "1" and "5" it keeps the like row visible,
	 * and any other value hides it.
	 */
	private String isPass;
	private String[] mimeTypes;

    private PhotoAdapter photoAdapter;
	private String videoUrl;
    /**
     * "1" asks to like and "2" to unlike; if isLike is neither "0" nor "1", the value from the
     * last toggle is sent again.
     */
    private String likeType = "1";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public boolean isAutoLoad(){
		return false;
	}

	@Override
	protected String getLogTag() {
		return getClass().getSimpleName();
	}

	@Override
	public int getLayoutId(){
		return R.layout.fragment_buyer_show;
	}

	@Override
	public void initData() {
		super.initData();
		EcommerceTracker.getInstance().trackScreenView(getActivity(), getString(R.string.screen_name_community_detail), null);

		// The receiver stays registered until onDetach, not onDestroyView, so its handlers can run
		// while this fragment is attached without a view.
		BroadcastSender.getInstance().resetFilter()
				.addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")
				.addAction("com.valvato.app.rosewholesale.action.ACTION_LOG_OUT")
				.addAction("com.valvato.app.rosewholesale.action.ACTION_UPDATE_LIKE")
				.registerReceiver(context, networkReceiver);
	}

	@Override
	public void initView(View view, Bundle savedInstanceState){
		super.initView(view, savedInstanceState);

		bindViews(view);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BroadcastSender.getInstance().unregisterReceiver(context, networkReceiver);
	}

	/**
	 * Builds the screen entirely from getArguments(). Missing JSON keys or a malformed JSON string
	 * stop the setup part-way through, but the view_linearlayout handling at the end still runs.
	 */
	private void bindViews(View view){
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		view.findViewById(R.id.top_bar_left_layout).setOnClickListener(this);
        view.findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);
		((TextView)view.findViewById(R.id.top_bar_module_name_text_view)).setText(R.string.buyer_show);
		((LinearLayout)view.findViewById(R.id.top_bar_right_layout)).setVisibility(View.INVISIBLE);
		
		// The bundle is used outside the try block, so the fragment must be created with arguments
		// or this method throws.
		Bundle bundle = getArguments();
		String subject = bundle.getString("subject");
		content = bundle.getString("content");
		position = bundle.getInt("position",0);
		currentModule = bundle.getString("currentModule","All Posts");
		String time = bundle.getString("date");
		goodsId = bundle.getString("goods_id");
		reviewId = bundle.getString("review_id");
		isLike = bundle.getString("is_like");
		String replyNum = bundle.getString("review_reply_num");
		String picJsonArrayStr = bundle.getString("pic");
		String videoStr = bundle.getString("video");
		String userJsonString = bundle.getString("user"); 
		String imgSize = bundle.getString("image_size");
		
		// When is_show is false, the view_linearlayout row that links to the goods page is hidden
		// at the end of this method.
		boolean isShow = bundle.getBoolean("is_show",true);
		boolean isHideBottom = bundle.getBoolean("bottom_hide", false);
		bottomHide = isHideBottom;
		isPass = bundle.getString("is_pass", "-1");

		likeNum = bundle.getString("review_like_num");
		
		Logger.verbose("BuyersShowFragment", "video str:" + videoStr + "=pic_jsonarray_str="+picJsonArrayStr);

		mimeTypes = new String[] { "image/png", "image/jpeg" };
		
		String videoThumbnailString = null;
		String videoUriString = null;

		int display_height = AppUtil.dpToPx(this.context, 200);
		int display_width = AppUtil.dpToPx(this.context, 200);
		layoutParams = new RelativeLayout.LayoutParams(
				display_width, display_height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// One try covers the whole setup. The first JSON or view failure skips every later step in
		// it, so the views after the failing line keep their layout defaults and the gallery gets
		// no click listener.
		try {
			CircleImageView userImageView = (CircleImageView) view.findViewById(R.id.posts_auther_avatar_imageview);
			// The user JSON must contain both "avatar" and "nickname"; getString throws a
			// JSONException for a missing key, which ends the setup here.
			JSONObject userJsonObject = new JSONObject(userJsonString);
			String imageUrl = userJsonObject.getString("avatar");
			Logger.verbose("BuyersShowFragment", "imageUrl:" + imageUrl);
			ImageLoader.getInstance().displayImage(imageUrl, userImageView,imageOptions);
			JSONObject userJsonObject2 = new JSONObject(userJsonString);
			((TextView)view.findViewById(R.id.posts_auther_nickname_textview)).setText(userJsonObject2.getString("nickname"));
			TextView dateTextView = (TextView) view.findViewById(R.id.posts_date_textview);
			String formatTimestamp = TimeUtils.formatTimestamp(time);
			// Produces text such as "wrote " followed by whatever TimeUtils makes of the raw date
			// argument.
			dateTextView.setText(new StringBuilder(this.context.getString(R.string.wrote) + " ").append(formatTimestamp));
			((TextView)view.findViewById(R.id.posts_content_textview)).setText(content);
			
			likedNumText = (TextView) view.findViewById(R.id.posts_liked_num_textview);
			likedNumText.setText(likeNum);
			
			likedImage = (ImageView) view.findViewById(R.id.liked_imageview);
			
			// Only "0" and "1" pick an icon; any other value keeps the drawable set in the layout.
			if ("0".equals(isLike)) {
				likedImage.setImageResource(R.drawable.like);
			} else if("1".equals(isLike)){
				likedImage.setImageResource(R.drawable.like_hover);
			}
			
			replyNumText = (TextView) view.findViewById(R.id.posts_reply_num_textview);
			replyNumText.setText(replyNum);
			
			ImageView view_imageView = (ImageView) view.findViewById(R.id.view_imageview);
			TextView view_textView = (TextView) view.findViewById(R.id.posts_view_item_textview);
			
			view_imageView.setOnClickListener(this);
			view_textView.setOnClickListener(this);
			
			likedLayout = (LinearLayout) view.findViewById(R.id.liked_linearlayout);
			likedLayout.setOnClickListener(this);
			// For example, isPass "5" or a missing argument shows the like row, and "3" hides it.
			if("1".equals(isPass)||"5".equals(isPass)){
				likedLayout.setVisibility(View.VISIBLE);
			}else if("-1".equals(isPass)){
				likedLayout.setVisibility(View.VISIBLE);
			}else{
				likedLayout.setVisibility(View.GONE); 
			}
			LinearLayout replyLayout = (LinearLayout) view.findViewById(R.id.reply_linearlayout);
			replyLayout.setOnClickListener(this);
			
			final SlideOnePageGallery galleryFeedback = (SlideOnePageGallery)view.findViewById(R.id.posts_gallery);
			
			// The list is final because the gallery click listener below reads it on every tap.
			final List<PostsPhoto> photos = new ArrayList<>();
			// These stay empty strings unless image_size holds the matching keys; the same pair is
			// copied into every photo and appears only in toString.
			String small_img_0 = "";
			String big_img_0 = "";
			if (imgSize != null) {
				JSONObject imgJsonObject = new JSONObject(imgSize);
				if (imgJsonObject.has("big_img_0")) {
					big_img_0 = imgJsonObject.getString("big_img_0");
				}
				if (imgJsonObject.has("small_img_0")) {
					small_img_0 = imgJsonObject.getString("small_img_0");
				}
			}
			
	        if (!StringUtils.isBlank(picJsonArrayStr)) {
	        	JSONArray jsonArray = new JSONArray(picJsonArrayStr);
				// Each element must be an object with small_img and big_img. A non-object element
				// gives null from optJSONObject, and the next getString throws, which ends the
				// setup in the outer catch.
				for (int i = 0; i < jsonArray.length() ; i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String small_img = jsonObject.getString("small_img");
					String big_img = jsonObject.getString("big_img");
					// A placeholder is loaded from the same resource for each photo, and the
					// adapter shows it while that photo's image is still loading.
					Drawable drawable =  getResources().getDrawable(R.drawable.ic_rosegal_big);
					PostsPhoto photo = new PostsPhoto(small_img, big_img,small_img_0,big_img_0,drawable);
					photos.add(photo);
				}
			} 
	        
	        // Photos take precedence: video data is read only when no photo was parsed.
	        if (photos.size() > 0) {
				photoAdapter = new PhotoAdapter(getActivity(), photos);
				photoAdapter.setPhotos(photos);
				galleryFeedback.setAdapter(photoAdapter);

				galleryFeedback.setVisibility(View.VISIBLE);
			} else if (!StringUtils.isBlank(videoStr)) {
				JSONObject videoObject = new JSONObject(videoStr);
				videoThumbnailString = videoObject.optString("image");
				videoUriString = videoObject.optString("url");
				videoUrl = videoUriString;
				Logger.verbose("BuyersShowFragment", "videoThumbnailString:" + videoThumbnailString + "videoUriString:" + videoUriString);
				// optString turns a JSON null url into the text "null". A real url hides the
				// gallery, and a null url hides the like row instead; a missing key gives "" and
				// counts as a real url.
				if (!videoUriString.equals("null")) {
					galleryFeedback.setVisibility(View.GONE);
				} else {
					likedLayout.setVisibility(View.GONE);
				}
			}
		
			// The URL array is rebuilt from photos on each tap. The current like state is sent
			// along with it, so PictureBrowseActivity can show and change it.
			galleryFeedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					String[] images = new String[photos.size()];
					for (int i = 0; i < photos.size(); i++) {
						images[i] = photos.get(i).getBigImage();
					}
					
					Bundle bundle = new Bundle();
					bundle.putStringArray("images", images);
					bundle.putInt("position", position);
					// The click's position parameter shadows the field, so the list index has to
					// be read through BuyerShowFragment.this.
					bundle.putInt("listview_position", BuyerShowFragment.this.position);
					bundle.putString("is_like", BuyerShowFragment.this.isLike);
					bundle.putString("like_number", likeNum);
					bundle.putString("goods_content", content);
					bundle.putString("review_id", reviewId);
					bundle.putString("current_module", currentModule);
					bundle.putString("is_pass", BuyerShowFragment.this.isPass);
					Intent intent = new Intent(getActivity(),PictureBrowseActivity.class);
					intent.putExtras(bundle);
					startActivity(intent); 
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 // This lookup is outside the try, so the is_show setting still takes effect when the JSON
		 // parsing above failed.
		 viewLayout = (LinearLayout) view.findViewById(R.id.view_linearlayout);

		if (!isShow) {
			viewLayout.setVisibility(View.GONE);
		}
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_left_layout: //返回
            case R.id.top_bar_left_image_view: //返回
                // The back pop waits 200 ms on Lollipop and later and runs at once otherwise.
                // isRegistered and the fragment manager are checked when the task runs, not at tap
                // time, because the fragment may be gone by then.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (isRegistered && getFragmentManager() != null) getFragmentManager().popBackStack();
                    }
                }, TransitionUtils.isLollipop() ? 200 : 0);
                break;

            case R.id.liked_linearlayout:
                // The bounce plays on every tap, before the login and network checks, so it also
                // plays when no request is sent.
                Animation hyperspaceJumpAnimation =
                        AnimationUtils.loadAnimation(context, R.anim.bounce_scale);
                likedImage.startAnimation(hyperspaceJumpAnimation);

                toggleLike();

                break;
            case R.id.view_imageview:
            case R.id.posts_view_item_textview:
                openGoodsDetail(goodsId);
                break;
		}

	}

    /**
     * A logged-out user is sent to LoginActivity with request code 0, and the like is not sent.
     * With no network the method does nothing. Otherwise it disables the row and sends the like or
     * unlike chosen from isLike.
     */
    private void toggleLike() {
        Logger.verbose("BuyersShowFragment", "onclick!" + this.isLike);

        if (!isLoggedIn()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 0);
        } else {
            if (NetworkUtil.isNetworkConnected(context)) {
                showLoading();
                // The row stays disabled until onParsedSuccess re-enables it in its finally block,
                // or onParsedError re-enables it. The outer catch does not re-enable it.
                likedLayout.setClickable(false);
                likedLayout.setEnabled(false);

                final String review_id = reviewId;
                String userId = getUserId();

                // For example, isLike "0" sends likeType "1" (like) and "1" sends "2" (unlike).
                if ("0".equals(this.isLike)) {
                    likeType = "1";
                } else if ("1".equals(this.isLike)) {
                    likeType = "2";
                }
                try {
                    CommonBusinessUtil.getInstance().likeReview(context, likeType, review_id, userId, new ParsedResponseCallback<String>() {

                        @Override
                        public void onParsedSuccess(String url, String tag, int statusCode, String response) {

                            try {
                                JSONObject jsObject = new JSONObject(response);
                                // The response must contain "status", and a success also needs
                                // "like_count"; a missing key lands in the catch below.
                                String status = jsObject.getString("status");

                                if ("success".equals(status)) {
                                    hideLoading();
                                    String likeCount = jsObject.getString("like_count");

                                    // The state is flipped locally instead of taken from the
                                    // response, so it stays correct only while isLike matches the
                                    // server.
                                    if ("0".equals(BuyerShowFragment.this.isLike)) {
                                        BuyerShowFragment.this.isLike = "1";
                                        likedImage.setImageResource(R.drawable.like_hover);
                                    } else if ("1".equals(BuyerShowFragment.this.isLike)) {
                                        BuyerShowFragment.this.isLike = "0";
                                        likedImage.setImageResource(R.drawable.like);
                                    }

                                    likeNum = likeCount;
                                    likedNumText.setText(likeCount);

                                    // The review list is found by the tag "GoodsReviewsFragment"
                                    // and updated in place. Any exception here, including a failed
                                    // cast, goes to the catch below after isLike has already been
                                    // flipped.
                                    ProductReviewsFragment fragment = (ProductReviewsFragment) getFragmentManager().findFragmentByTag("GoodsReviewsFragment");

                                    if (fragment != null) {
                                        fragment.updateReviewItem(position, likeCount, isLike);
                                    }

                                } else if ("failed".equals(status)) {
                                    hideLoading();
                                    // A "failed" status sets isLike to "0" whatever it was before,
                                    // and leaves the icon and the count as they are.
                                    isLike = "0";
                                    toastMessenger.show(jsObject.getString("msg"));
                                } else {
                                    // Any other status only hides the loading indicator, with no
                                    // state change or message.
                                    hideLoading();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideLoading();
                                isLike = "0";
                                toastMessenger.showResource(R.string.like_review_tip_two, Toast.LENGTH_SHORT);
                            } finally {
                                likedLayout.setClickable(true);
                                likedLayout.setEnabled(true);
                            }
                        }

                        @Override
                        public void onParsedError(String url, String tag, int statusCode, String response, String errorMsg) {
                            // A transport or parse error only restores the loading indicator and
                            // the row; isLike and the count keep their previous values.
                            hideLoading();
                            likedLayout.setClickable(true);
                            likedLayout.setEnabled(true);
                        }

                    });
                } catch (Exception e) {
                    // Reached only if likeReview itself throws before a callback; the row stays
                    // disabled on this path.
                    e.printStackTrace();
                    hideLoading();
                }
            }
        }
    }
	
	/**
	 * Holds one photo's URLs and its placeholder; only bigImage and the drawable are read, by the
	 * adapter and by the gallery click.
	 */
	class PostsPhoto {
		
		String smallImage ;
        String bigImage;
        String smallImage0;
        String bigImage0;
        Drawable defaultDrawable;

		public PostsPhoto(String smallImage, String bigImage,String smallImage0,String bigImage0, Drawable defaultDrawable) {
			super();
			this.smallImage = smallImage;
			this.bigImage = bigImage;
			this.smallImage0 = smallImage0;
			this.bigImage0 = bigImage0;
			this.defaultDrawable = defaultDrawable;
		}

		public String getBigImage() {
			return bigImage;
		}

		public Drawable getDrawable() {
			return defaultDrawable;
		}

		@Override
		public String toString() {
			return "PostsPhoto [smallImage=" + smallImage + ", big_img="
					+ bigImage + ", small_img_0=" + smallImage0
					+ ", big_img_0=" + bigImage0 + ", defaultDrawable="
					+ defaultDrawable + "]";
		}
	}

    /**
     * Loads each photo's big image into a ScaleImageView. loadedUrls records the URLs that have
     * finished loading, so the placeholder is drawn only before a URL's first successful load.
     */
    public class PhotoAdapter extends BaseAdapter {
        public List<PostsPhoto> photos;
        private LayoutInflater inflater;
        private int thumbWidth;
        private int thumbHeight;
        private DisplayImageOptions imageOptions;
        private List<String> loadedUrls;

        public PhotoAdapter(Context context, List<PostsPhoto> photos) {
            inflater = LayoutInflater.from(context);
            this.photos = photos;
            thumbWidth = AppUtil.dpToPx(context, 50);
            thumbHeight = AppUtil.dpToPx(context, 50);
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            // The synchronized wrapper makes each single add or contains call atomic; the
            // contains-then-add pair in onLoadingComplete is not atomic as a whole.
            loadedUrls = Collections.synchronizedList(new LinkedList<String>());
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                // Inflating with a null parent means the root's layout_ attributes from the item
                // layout are not applied.
                convertView = inflater.inflate(R.layout.item_buyer_show_image, null);
                holder = new ViewHolder();
                holder.image = (ScaleImageView) convertView.findViewById(R.id.image_list_image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
                PostsPhoto postsPhoto = (PostsPhoto) getItem(position);
                String imageUrl = postsPhoto.getBigImage();
                holder.image.setImageHeight(100);
                holder.image.setImageWidth(100);
                final Drawable drawable = postsPhoto.getDrawable();
                // The big image URL is used for the gallery cell as well, so each cell loads the
                // full-size picture.
                ImageLoader.getInstance().displayImage(imageUrl, holder.image,imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        boolean firstDisplay = !loadedUrls.contains(imageUri);
                        // show the placeholder only for images not loaded before
                        if (firstDisplay) ((ImageView)view).setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only loads that produced a bitmap are recorded; a failed URL shows the
                        // placeholder again on its next load.
                        if (loadedImage != null) {
                            boolean firstDisplay = !loadedUrls.contains(imageUri);
                            if (firstDisplay) loadedUrls.add(imageUri);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            return convertView;
        }

        public void setPhotos(List<PostsPhoto> photos) {
            this.photos = photos;
        }

        class ViewHolder {
            ScaleImageView image;
        }
    }

	@Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
	

	/**
	 * Does nothing when offline, without any message to the user.
	 */
	public void openGoodsDetail(String goodsId) {

		if (NetworkUtil.isNetworkConnected(context)) {
			Intent intent = new Intent(context, GoodsDetailActivity.class);
			intent.putExtra("goods_id", goodsId);
			startActivity(intent);
		}

	}

	BroadcastReceiver networkReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            // The actions are matched as the same literal strings registered in initData.
            if(action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                hideLoading();
			} else if(action.equals("com.valvato.app.rosewholesale.action.ACTION_LOG_OUT")){
				// Logout closes this screen by popping the back stack, but only while isRegistered
				// is true.
				if(!isRegistered) return;
				if(getFragmentManager() != null) getFragmentManager().popBackStack();
			} else if(action.equals("com.valvato.app.rosewholesale.action.ACTION_UPDATE_LIKE")){
				// The like made in PictureBrowseActivity; MainActivity's lookup can't reach this
				// fragment, which lives in the goods page's fragment manager.
				updateLikeState(intent.getStringExtra("goods_is_like"), intent.getStringExtra("like_count"));
			}
		}

	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code falls to default, so returning from LoginActivity does not resend the
		// like; the user has to tap again.
		switch (requestCode) {
		default:
			break;
		}
		
	}

	/**
	 * The fields are always replaced, so a later toggleLike uses the new state. The icon and count
	 * are redrawn only while the like row is visible.
	 */
	public void updateLikeState(String isLike, String likeNum) {
		
		this.isLike = isLike;
		this.likeNum = likeNum;
		if (likedLayout.getVisibility()==View.VISIBLE) {
			if ("0".equals(this.isLike)) {
				likedImage.setImageResource(R.drawable.like);
			} else if("1".equals(this.isLike)){
				likedImage.setImageResource(R.drawable.like_hover);
			}
			
			likedNumText.setText(this.likeNum);
		}
	}

    private boolean reloadNeeded = false;
    /**
     * Set from the bottom_hide argument in bindViews.
     */
    private boolean bottomHide = false;
}
