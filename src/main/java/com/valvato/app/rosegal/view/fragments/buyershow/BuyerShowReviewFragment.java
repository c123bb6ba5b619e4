/*
 * Shows one buyer-show post: a goods summary, the author's avatar and nickname, the post date and
 * text, the like count and like icon, and a gallery of the post's images. setData reads these
 * values from a Bundle, which defaults to the fragment arguments, and keeps a BeanBuyershow in
 * buyerShow for liking. Tapping the like area posts a set_show_like request; on success the bean's
 * like flag and count are flipped and a favorite broadcast is sent. The receiver registered in
 * initData and unregistered in onDetach syncs the like state from such broadcasts, hides loading
 * on network errors and may pop the back stack on logout. Tapping a gallery image opens
 * PictureBrowseActivity with all image URLs and the like data.
 */
package com.valvato.app.rosegal.view.fragments.buyershow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.bean.community.BeanBuyershow;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.TimeUtils;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.activity.product.PictureBrowseActivity;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.widget.SlideOnePageGallery;
import com.valvato.app.rosegal.view.widget.imageview.CircleImageView;
import com.valvato.app.rosegal.view.widget.imageview.ScaleImageView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.util.NetworkUtil;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区文章详情界面
 */
public class BuyerShowReviewFragment extends BaseFragment implements View.OnClickListener{
    private TextView goodsPriceView;
    private TextView goodsOriginalPriceView;
    private TextView goodsTitleView;
    private TextView likedNumView;
    private ImageView goodsImageView;
    /**
     * Shared cache-in-memory, cache-on-disk, EXIF-aware options used for the goods image and the
     * author avatar.
     */
    DisplayImageOptions imageOptions;
    private ImageView likedImageView;
    private LinearLayout likedLayout;
    /**
     * Layout params for a 200dp by 200dp square centred in its parent, rebuilt on each setData
     * call that has a bundle.
     */
    private RelativeLayout.LayoutParams imageLayoutParams;
    private ImageGalleryAdapter galleryAdapter;
    /**
     * Root view saved by initView; setData looks up the author, date, content and gallery views
     * through it, so setData must not run before initView.
     */
    private View rootView2;
    private String content;
    private String goodsId;
    private String reviewId;
    /**
     * Like state as a string: "0" for not liked, "1" for liked; setData turns a missing value into
     * "0", and the receiver writes it from the bean's boolean.
     */
    private String isLike;
    /**
     * Review status from the bundle; setData uses "-1" when the key is absent, and the value
     * decides whether the like area is shown.
     */
    private String isPass;
    /**
     * Like count kept as a decimal string, "0" when the bundle has none, replaced after a
     * successful toggle or a favorite broadcast.
     */
    private String likeNum;
    private String currentModule;
    /**
     * Bean used by toggleLike; it changes only when setData receives a non-null bean or the
     * favorite broadcast carries one, so a screen filled from arguments alone has no bean and
     * liking does nothing.
     */
    private BeanBuyershow buyerShow;
    private String defaultLikeState = "1";

    @Override
    public boolean isAutoLoad() {
        return false;
    }

    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buyer_show_review_details;
    }


    @Override
    public void initData() {
        super.initData();
		// Records a screen view under the community-detail screen name.
		EcommerceTracker.getInstance().trackScreenView(getActivity(), getString(R.string.screen_name_community_detail), null);

        // Registers receiver for network-error, logout and buyer-show-favorite actions; onDetach
        // unregisters the same receiver.
        BroadcastSender.getInstance()
                .resetFilter()
                .addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")    //网络不通的时候的广播
                .addAction("com.valvato.app.rosewholesale.action.ACTION_LOG_OUT")          //退出登录   注销广播
                .addAction("com.valvato.app.rosewholesale.action.ACTION_BUYERSHOW_FAVORITE")
                .registerReceiver(context, receiver);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Must be set before initViews, because initViews ends with setData, which reads
        // rootView2.
        this.rootView2=view;
        initViews(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastSender.getInstance().unregisterReceiver(context,receiver);

    }

    private void initViews(View rootView) {

        // Builds the shared image options before setData uses them for the goods image and avatar.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        goodsImageView = (ImageView) rootView.findViewById(R.id.iv_goods_icon);
        goodsTitleView = (TextView) rootView.findViewById(R.id.tv_goods_title);
        goodsPriceView = (TextView) rootView.findViewById(R.id.tv_goods_price);
        goodsOriginalPriceView = (TextView) rootView.findViewById(R.id.tv_goods_oriprice);
        // Strikes through the original price so it reads as the pre-discount price next to the
        // current one.
        goodsOriginalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        likedNumView = (TextView) rootView.findViewById(R.id.posts_liked_num_textview);
        likedImageView = (ImageView) rootView.findViewById(R.id.liked_imageview);
        likedLayout = (LinearLayout) rootView.findViewById(R.id.liked_linearlayout);
        likedLayout.setOnClickListener(this);

        View view = rootView.findViewById(R.id.layout_goods_info);
        view.setOnClickListener(this);

        // With no bean and no bundle, setData falls back to the fragment arguments.
        setData(null,null);
    }

    /**
     * Fills the whole screen from a bundle; a null bean keeps the current buyerShow, and a null
     * bundle means getArguments(). With no bundle at all nothing changes. Any exception in the
     * view-filling block is caught and printed, leaving later views unset.
     */
    public void setData(BeanBuyershow buyershow,Bundle     bundle) {

        if (buyershow!=null)
            buyerShow=buyershow;

        if (bundle==null)
            bundle=getArguments();

        Logger.verbose("setDatabundle:"+bundle);

        if (bundle != null) {

            String goods_img = bundle.getString("goods_img");
            String goods_title = bundle.getString("goods_title");
            String shop_price = bundle.getString("shop_price");
            String goods_price = bundle.getString("goods_price");

            ImageLoader.getInstance().displayImage(goods_img, goodsImageView, imageOptions);
            goodsTitleView.setText(goods_title);
            goodsPriceView.setText(goods_price);
            goodsOriginalPriceView.setText(shop_price);

            content = bundle.getString("content");
            // Module name passed on to the picture browser; "All Posts" when absent.
            currentModule = bundle.getString("currentModule", "All Posts");

            String timestamp = bundle.getString("date");
            // With no date, the current time in whole seconds is used, e.g. 1700000000123 ms
            // divided by 1000 gives "1700000000", so the post shows as written now.
            if (TextUtils.isEmpty(timestamp)) {
                timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            }
            goodsId = bundle.getString("goods_id");
            reviewId = bundle.getString("review_id");
            isLike = bundle.getString("is_like");
            if(TextUtils.isEmpty(isLike)){
                isLike="0";
            }
            String pic = bundle.getString("pic");
            String video = bundle.getString("video");
            String playurl = "";
            String user = bundle.getString("user");
            isPass = bundle.getString("is_pass", "-1");
            likeNum = bundle.getString("review_like_num");
            if (TextUtils.isEmpty(likeNum)) {
                likeNum = "0";
            }
            int width = AppUtil.dpToPx(context, 200f);
            int height = AppUtil.dpToPx(context, 200f);
            imageLayoutParams = new RelativeLayout.LayoutParams(width, height);
            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            try {

                // 设置坐着头像
                CircleImageView avatar = (CircleImageView) rootView2.findViewById(R.id.posts_auther_avatar_imageview);
                // Fallback avatar URL handed to the loader when the user JSON cannot be parsed or
                // has no avatar key.
                String avatar_url = "http://";
                try {
                    avatar_url = new JSONObject(user).getString("avatar");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageLoader.getInstance().displayImage(avatar_url, avatar, imageOptions);

                // 设置作者昵称
                TextView auther_nickname = (TextView) rootView2.findViewById(R.id.posts_auther_nickname_textview);
                // Empty nickname is the fallback when the user JSON cannot be parsed or has no
                // nickname key.
                String auther_nickname_content = "";
                try {
                    auther_nickname_content = new JSONObject(user).getString("nickname");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                auther_nickname.setText(auther_nickname_content);

                // 设置发帖时间
                TextView time = (TextView) rootView2.findViewById(R.id.posts_date_textview);

                String date = TimeUtils.formatTimestamp(timestamp);
                // Text is the "wrote" string, a space, then the formatted date.
                time.setText(new StringBuilder(context.getString(R.string.wrote) +" ").append(date).toString());
                // 设置文章内容
                TextView content_textview = (TextView) rootView2.findViewById(R.id.posts_content_textview);
                content_textview.setText(content);
                //喜欢人数
                Logger.verbose("review_like_num>>(setData):"+likeNum);
                likedNumView.setText(likeNum);
                // Any isLike value other than "0" or "1" leaves whatever icon the view already
                // shows.
                if ("0".equals(isLike)) {
                    likedImageView.setImageResource(R.drawable.show_goods_like);
                } else if ("1".equals(isLike)) {
                    likedImageView.setImageResource(R.drawable.show_goods_like_hover);
                }

                // The like area shows for status "1", "5" and the absent-key default "-1"; any
                // other value, e.g. "0", hides it.
                if ("1".equals(isPass) || "5".equals(isPass)) {
                    likedLayout.setVisibility(View.VISIBLE);


                } else if ("-1".equals(isPass)) {
                    likedLayout.setVisibility(View.VISIBLE);

                } else {
                    likedLayout.setVisibility(View.GONE);
                }
                // 设置图片数据

                SlideOnePageGallery gallery = (SlideOnePageGallery) rootView2.findViewById(R.id.posts_gallery);
                // Captured by the click listener below, so a tap always sees the list built in
                // this call.
                List<ImageItem> imageItems = new ArrayList<ImageItem>();
                try {
                    // pic is a JSON array of objects; each entry uses fullImage, or thumbSize when
                    // fullImage is empty. A parse failure or a non-object entry throws, ending the
                    // loop with the items collected so far.
                    JSONArray array = new JSONArray(pic);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        String imgUrl = object.optString("fullImage");

                        if (TextUtils.isEmpty(imgUrl))
                            imgUrl = object.optString("thumbSize");
                        // Every item gets the same placeholder drawable, shown by the adapter
                        // until its URL has loaded.
                        Drawable d = getResources().getDrawable(R.drawable.ic_rosegal_big);
                        imageItems.add(new ImageItem(imgUrl, d));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With images, the gallery gets a fresh adapter and is made visible; without them
                // the video branch decides what to hide.
                if (imageItems.size() > 0) {
                    galleryAdapter = new ImageGalleryAdapter(getActivity(), imageItems);

                    galleryAdapter.setItems(imageItems);
                    gallery.setAdapter(galleryAdapter);
                    gallery.setVisibility(View.VISIBLE);
                } else {

                    try {
                        // A video is taken from the url field of the video JSON; any failure sets
                        // playurl to null.
                        playurl = new JSONObject(video).getString("url");
                    } catch (Exception e) {
                        playurl = null;
                        e.printStackTrace();
                    }
                    // The literal text "null" counts as no video. With a video the gallery is
                    // hidden; with neither images nor a video the like area is hidden, overriding
                    // the status check above, and the gallery's visibility is left as it was.
                    if (!TextUtils.isEmpty(playurl) && !playurl.equals("null")) {
                        gallery.setVisibility(View.GONE);
                    } else {
                        likedLayout.setVisibility(View.GONE);
                    }
                }

                gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Copies every item URL in gallery order, so the browser can open at the
                        // tapped index, e.g. position 2 of three URLs.
                        String[] images = new String[imageItems.size()];
                        for (int i = 0; i < imageItems.size(); i++) {
                            String url = imageItems.get(i).getUrl();
                            images[i] = url;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("images", images);
                        bundle.putInt("position", position);
                        bundle.putString("is_like", isLike);
                        bundle.putString("like_number", likeNum);
                        bundle.putString("goods_content", content);
                        bundle.putString("review_id",reviewId);
                        bundle.putString("current_module",currentModule);
                        bundle.putString("is_pass",isPass);
                        Intent intent = new Intent(getActivity(), PictureBrowseActivity.class);

                        // Sends the bean passed to this setData call, not the buyerShow field, so
                        // when the call came from initViews the extra is null.
                        intent.putExtra("BEAN_BUYER_SHOW",buyershow);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.liked_linearlayout://点击喜欢
                // Plays the bounce animation on the icon before the request; the icon and count
                // change only when the request succeeds.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_scale);
                likedImageView.startAnimation(animation);
                toggleLike(buyerShow);

                break;
            case R.id.layout_goods_info:
                openGoodsDetail(goodsId);
                break;
            default:
                break;
        }

    }
    /**
     * Opens goods detail with the given id only when the network is connected; offline, the tap
     * does nothing.
     */
    public void openGoodsDetail(String goodsId) {
        if (NetworkUtil.isNetworkConnected(context)) {
            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("goods_id", goodsId);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {

        }
    }

    /**
     * 喜欢
     */
    private void toggleLike(final BeanBuyershow buyershow) {
        // Returns without a request when there is no bean or no network. Otherwise shows loading,
        // which both callbacks hide again.
        try {
            if (buyershow == null) {
                return;
            }
            if (!NetworkUtil.isNetworkConnected(context)) {
                return;
            }
            showLoading();
            ApiRequest request = new ApiRequest();
            request.addParam("app", "1");
            request.addParam("m_action", "set_show_like");
            JSONObject sub = new JSONObject();
            sub.put("user_id", getUserId());
            sub.put("rid", buyershow.getReviewId());
            // flag asks for the opposite of the current state: "0" to unlike a liked post, "1" to
            // like it.
            sub.put("flag", buyershow.isLike() ? "0" : "1");

            request.addParam("m_param", sub);

            OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl, request.toString(), String.class, new ParsedResponseCallback<String>() {

                @Override
                public void onParsedSuccess(String url, String tag, int resultCode, String parsedObject) {
                    hideLoading();
                    boolean isSuccess;
                    try {
                        // Success means the response JSON has status equal to "success";
                        // unparsable text counts as failure and shows the failure toast.
                        isSuccess = "success".equals(new JSONObject(parsedObject).optString("status"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        // Flips the bean first, then adjusts the count by its new state: a count
                        // of "12" becomes "13" after a like and "11" after an unlike.
                        buyershow.setLike(!buyershow.isLike());
                        if (buyershow.isLike()) {
                            buyershow.setReviewLikeNum(String.valueOf(Integer.valueOf(buyershow.getReviewLikeNum()) + 1));
                            likedImageView.setImageResource(R.drawable.show_goods_like_hover);
                        } else {
                            buyershow.setReviewLikeNum(String.valueOf(Integer.valueOf(buyershow.getReviewLikeNum()) - 1));
                            likedImageView.setImageResource(R.drawable.show_goods_like);
                        }
                        // Copies the new count into likeNum so a later gallery tap passes the
                        // updated number to the browser.
                        likeNum=buyershow.getReviewLikeNum();
                        Logger.verbose("review_like_num>>(favorite):"+likeNum);
                        likedNumView.setText(likeNum);
                        Toast.makeText(getActivity(), R.string.success_tip, Toast.LENGTH_SHORT).show();
                        // Broadcasts the updated bean as a buyer-show favorite.
                        BroadcastSender.getInstance().sendBuyershowFavorite(getActivity(), buyershow);
                    } else {
                        Toast.makeText(getActivity(), R.string.failed_tip, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onParsedError(String url, String tag, int errorCode, String errorString, String errorStack) {
                    hideLoading();
                }
            });
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
    /**
     * The logout broadcast pops the back stack only while this is true.
     */
    private boolean active = false;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction() is compared against the three registered actions; other actions are
            // ignored.
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {

                hideLoading();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_LOG_OUT")) {
                // Pops only when active is true and a fragment manager is attached.
                if (active && getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            } else if(action.equals("com.valvato.app.rosewholesale.action.ACTION_BUYERSHOW_FAVORITE")){
                // Reads the bean from the "bean" extra; a missing bean leaves the screen
                // unchanged.
                BeanBuyershow bs=intent.getParcelableExtra("bean");
                if(bs!=null){
                    // Adopts the broadcast bean so the next toggle starts from its like state and
                    // count, then redraws the count and icon the same way setData does.
                    buyerShow=bs;
                    isLike=bs.isLike()?"1":"0";
                    likeNum=bs.getReviewLikeNum();
                    Logger.verbose("review_like_num>>(mReceiver):"+likeNum);
                    likedNumView.setText(likeNum);
                    if ("0".equals(isLike)) {
                        likedImageView.setImageResource(R.drawable.show_goods_like);
                    } else if ("1".equals(isLike)) {
                        likedImageView.setImageResource(R.drawable.show_goods_like_hover);
                    }
                }
            }
        }
    };

    /**
     * Pairs an image URL with the placeholder drawable the adapter shows while that URL loads.
     */
    class ImageItem {

        Drawable d;
        String url;

        public ImageItem(String url, Drawable d) {
            this.url = url;
            this.d = d;
        }

        public String getUrl() {
            return url;
        }

        public Drawable getDrawable() {
            return this.d;
        }
    }

    /**
     * Feeds ImageItem entries to the gallery, one view per item, loading each URL with
     * ImageLoader.
     */
    public class ImageGalleryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private DisplayImageOptions displayOptions;
        public List<ImageItem> items;

        /**
         * URIs that have finished loading with a non-null bitmap, wrapped as a synchronized list
         * so every access is serialized.
         */
        private List<String> loadedUrls;

        public ImageGalleryAdapter(Context context, List<ImageItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();

            this.loadedUrls = Collections.synchronizedList(new LinkedList<String>());
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        /**
         * Uses the position as the id, so ids are stable only while the list is not replaced.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row view is inflated only when there is none to reuse; the holder in its tag
            // caches the image view for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_buyer_show_image, null);
                holder = new ViewHolder();
                holder.image = (ScaleImageView) convertView.findViewById(R.id.image_list_image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageItem item = (ImageItem) getItem(position);
            String url = item.getUrl();
            // Passes 100 for both height and width to the ScaleImageView before loading.
            holder.image.setImageHeight(100);
            holder.image.setImageWidth(100);
            final Drawable d = item.getDrawable();
            ImageLoader.getInstance().displayImage(url, holder.image, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                    // Sets the placeholder only for URIs not yet loaded, so a recycled row showing
                    // an image already loaded once does not go blank first.
                    if (!loadedUrls.contains(imageUri)) {
                        ((ImageView) view).setImageDrawable(d);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // Each URI is added at most once, even when the same image loads again.
                        boolean firstDisplay = !loadedUrls.contains(imageUri);

                        if (firstDisplay) {
                            loadedUrls.add(imageUri);
                        }

                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            return convertView;
        }

        /**
         * Replaces the backing list; the gallery sees the new items on its next redraw.
         */
        public void setItems(List<ImageItem> items) {
            this.items = items;
        }

        class ViewHolder {
            ScaleImageView image;

        }

    }
}
