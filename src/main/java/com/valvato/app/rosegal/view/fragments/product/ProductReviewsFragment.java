/*
 * Shows the reviews for one product in a paged list, 20 per request, fetched through
 * CommonBusinessUtil and parsed from JSON into GoodsReview objects. initData builds the adapter
 * and reads the goods id, and bindViews then attaches them and starts loading page 1 in mode 1,
 * which replaces the adapter's list. onLoadMore raises page and loads in mode 2, which appends,
 * while the loading flag keeps a second request from starting. If a request fails, the empty view
 * shows a refresh button, and RefreshClickListener retries in mode 1. Tapping a review opens
 * BuyerShowFragment in place with the review's fields and its row position, and updateReviewItem
 * changes the like count and like state of one row.
 */
package com.valvato.app.rosegal.view.fragments.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.product.GoodsPicture;
import com.valvato.app.rosegal.bean.product.GoodsReview;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.TimeUtils;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.view.activity.product.DetailedImageActivity;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.widget.imageview.CircleImageView;
import com.valvato.app.rosegal.view.widget.listview.XListView;
import com.valvato.app.rosegal.view.widget.listview.XListViewFooter;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.StringUtils;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductReviewsFragment extends BaseFragment implements XListView.XListViewListener {

    /**
     * These views, and refreshButton, live inside the list's empty view; one of them shows loading
     * and the other offers a retry after an error.
     */
    View loadingLayout;
    View clickRefreshLayout;
    Button refreshButton;
    /**
     * Set in onAttach, and used by initData to build the adapter, so attachment must come before
     * initData.
     */
    private Context activityContext;
    private XListView reviewListView;
    private ImageView backButton;
    private ReviewAdapter adapter;
    private XListViewFooter listFooter;
    /**
     * Starts at 1 and is raised before each load-more request. It is lowered again when that
     * request fails, so the next load-more asks for the same page.
     */
    private int page = 1;
    /**
     * True while a request is in flight. onLoadMore does nothing while it is set, and both
     * response callbacks clear it.
     */
    private boolean loading = false;
    private String goodsId;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityContext = activity;
        Logger.verbose("GoodsReviewsFragment", "onAttach");
    }

    @Override
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.product_reviews_fragment_layout;
    }

    @Override
    public void initData() {
        super.initData();
        adapter = new ReviewAdapter(activityContext);
        // A missing "GOODS_ID" falls back to "0". getArguments() itself must not be null.
        goodsId = this.getArguments().getString("GOODS_ID", "0");
        EcommerceTracker.getInstance().trackScreenView(activityContext, getResources().getString(R.string.screen_name_goods_review), null);
    }

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        bindViews(v);
        setupBackClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.verbose("GoodsReviewsFragment", "onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.verbose("GoodsReviewsFragment", "onPause");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so that a back-press task still waiting when the fragment detaches skips
        // popBackStack.
        isRegistered = false;
    }

    @Override
    public boolean isAutoLoad() {
        return false;
    }

    /**
     * The position argument is a mode, not a row: 1 replaces the adapter's list, 2 appends to it,
     * and any other value parses the response but leaves the adapter alone. Page and size go to
     * the request unchanged.
     */
    private void loadReviews(String goodsId, int size, int page, final int position) throws JSONException {
        loading = true;
        CommonBusinessUtil.getInstance().getGoodsReviews(goodsId, size, page, new ParsedResponseCallback<String>() {
            @Override
            public void dispatchResponse(String requestTag, String requestUrl, int responseCode, String responseString) {
                try {

                    JSONObject json = new JSONObject(responseString);
                    // getString throws if "cur_page" or "total_page" is absent. The catch below
                    // then takes over, stopLoadMore and the empty-view change are skipped, and
                    // finally still clears loading.
                    String cur_page = json.getString("cur_page");
                    String total_page = json.getString("total_page");
                    // If "reviews" is missing, optJSONArray returns null, and the loop's length()
                    // call throws into the same catch.
                    JSONArray reviews = json.optJSONArray("reviews");
                    LinkedList<GoodsReview> list_reviews = new LinkedList<>();
                    for (int i = 0; i < reviews.length(); i++) {
                        JSONObject reviewJson = reviews.optJSONObject(i);
                        String subject = reviewJson.optString("subject");
                        String content = reviewJson.optString("content");
                        String date = reviewJson.optString("date");
                        String goods_id = reviewJson.optString("goods_id");
                        String review_id = reviewJson.optString("review_id");
                        String is_like = reviewJson.optString("is_like");
                        String review_reply_num = reviewJson.optString("review_reply_num");
                        String review_like_num = reviewJson.optString("review_like_num");
                        String pic = reviewJson.optString("pic");
                        String video = reviewJson.optString("video");
                        String user = reviewJson.optString("user");
                        String image_size = reviewJson.optString("image_size");
                        // Each review gets its own random placeholder drawable here, which getView
                        // later shows in the picture slots while the real images load.
                        Drawable placeholder = AppUtil.getInstance().getRandomHomeDrawable(activityContext);
                        // Every review carries the page numbers of the response it came in, plus
                        // an empty third field.
                        GoodsReview review = new GoodsReview(cur_page, total_page, "", subject, content, date, goods_id, review_id, is_like, review_reply_num,
                                review_like_num, pic, video, user, image_size, placeholder);
                        list_reviews.add(review);

                    }

                    reviewListView.stopLoadMore();

                    // An empty page leaves the adapter's list unchanged, so a load-more past the
                    // last page adds nothing.
                    if (null != list_reviews && list_reviews.size() > 0) {
                        adapter.setReviews(list_reviews, position);
                        adapter.notifyDataSetChanged();
                    }

                    // The empty view is hidden after every parsed response, even one with no
                    // reviews.
                    setEmptyViewVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loading = false;
                }
            }

            @Override
            public void onParsedError(String requestTag, String requestUrl, int responseCode, String errorMessage, String addParams) {
                reviewListView.stopLoadMore();
                loadingLayout.setVisibility(View.GONE);
                clickRefreshLayout.setVisibility(View.VISIBLE);
                // Only a failed load-more (mode 2) lowers page again; a failed first load or
                // refresh keeps page as it was.
                if (position == 2) {
                    ProductReviewsFragment.this.page--;
                }
                loading = false;
            }
        });
    }

    /**
     * Does nothing if the list has no empty view set.
     */
    public void setEmptyViewVisibility(int visibility) {
        View emptyView = reviewListView.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(visibility);
        }
    }
    private void setupBackClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same delayed pop as the other top-bar back buttons: 200 ms on Lollipop and
                // later, 0 otherwise, checked again when it fires.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRegistered && getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }, TransitionUtils.isLollipop() ? 200 : 0);
            }
        });
    }

    private void bindViews(View v) {
        this.reviewListView = (XListView) v.findViewById(R.id.review_listviedw);
        this.backButton = (ImageView) v.findViewById(R.id.top_bar_left_image_view);
        reviewListView.setPullLoadEnable(true);
        listFooter = reviewListView.getmFooterView();
        if (listFooter != null) {
            listFooter.setState(4);
        }
        // Pull-to-refresh is switched off, and onRefresh below has no body; only load-more at the
        // footer fetches more data.
        reviewListView.setPullRefreshEnable(false);
        reviewListView.setXListViewListener(this);
        // Uses the adapter and goodsId set in initData, so initData has to have run before
        // initView.
        reviewListView.setAdapter(adapter);

        View emptyView = v.findViewById(R.id.empty_view);
        loadingLayout = emptyView.findViewById(R.id.loading_data_layout);
        clickRefreshLayout = emptyView.findViewById(R.id.click_to_refresh_layout);
        refreshButton = (Button) clickRefreshLayout.findViewById(R.id.click_to_refresh_button);
        refreshButton.setOnClickListener(new RefreshClickListener());
        // Once the empty view is set, the list shows it while the adapter has no rows. It is made
        // visible here so the loading layout shows until the first response arrives.
        reviewListView.setEmptyView(emptyView);
        setEmptyViewVisibility(View.VISIBLE);

        try {
            // Starts the first fetch: page 1, 20 reviews, mode 1, so the adapter's list is
            // replaced.
            loadReviews(goodsId, 20, page, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // When offline, the footer is stopped and page stays as it was, so the next try asks for
        // the same page.
        if (!NetworkUtil.isNetworkConnected(activityContext)) {
            reviewListView.stopLoadMore();
        } else {
            // Because of this check, repeated footer triggers during a request do not raise page
            // more than once.
            if (!loading) {
                try {
                    page++;
                    loadReviews(goodsId, 20, page, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The position is the adapter index; it matches the "position" argument handed to
     * BuyerShowFragment on row click. get throws if the index is out of range.
     */
    public void updateReviewItem(int position,String review_like_num,String is_like){

        GoodsReview review = adapter.getReviews().get(position);
        review.setLikeNum(review_like_num);
        review.setIsLike(is_like);
        adapter.notifyDataSetChanged();
    }
    /**
     * Holds the reviews in a LinkedList that setReviews replaces or extends, and binds each one to
     * a row showing avatar, nickname, date, text, up to three pictures and likes.
     */
    public class ReviewAdapter extends BaseAdapter {

        private Context context;
        private LinkedList<GoodsReview> reviews;
        private LayoutInflater inflater;
        private DisplayImageOptions options;
        private Resources resources;


        public ReviewAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            reviews = new LinkedList<>();
            // Uses the fragment's getResources, so the adapter must be built while the fragment is
            // attached, as it is in initData.
            resources = getResources();

            // Images are cached in memory and on disk and rotated according to their EXIF data.
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .build();
        }


        @Override
        public int getCount() {
            return this.reviews.size();
        }

        @Override
        public Object getItem(int i) {
            return this.reviews.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ReviewViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_goods_reviews, null);
                holder = new ReviewViewHolder();
                holder.avatarView = (CircleImageView) view.findViewById(R.id.avatar_circleimageview);
                holder.nicknameView = (TextView) view.findViewById(R.id.review_nickname_textview);
                holder.dateView = (TextView) view.findViewById(R.id.review_date_textview);
                holder.picsLayout = view.findViewById(R.id.layout_pics);
                holder.pic0View = (ImageView) view.findViewById(R.id.review_pic_imageview0);
                holder.pic1View = (ImageView) view.findViewById(R.id.review_pic_imageview1);
                holder.pic2View = (ImageView) view.findViewById(R.id.review_pic_imageview2);
                holder.contentView = (TextView) view.findViewById(R.id.review_content_textview);
                holder.likeLayout = (LinearLayout) view.findViewById(R.id.review_like_num_layout);
                holder.likeNumView = (TextView) view.findViewById(R.id.review_like_num_textview);
                holder.likeIcon = (ImageView) view.findViewById(R.id.review_like_num_imageview);
                view.setTag(holder);
            } else {
                holder = (ReviewViewHolder) view.getTag();
            }
            // Rows alternate shades: even positions are light grey and odd positions are white.
            if (position % 2 == 0) {
                view.setBackgroundColor(Color.parseColor("#FAFAFA"));
            } else {
                view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            // All binding is inside one try. A JSON error leaves the rest of the row showing
            // whatever a recycled view last held.
            try {
                final GoodsReview review = (GoodsReview) this.getItem(position);
                // The user field is a JSON string that needs "avatar" and "nickname"; getString
                // throws if either key is missing.
                JSONObject user = new JSONObject(review.getUser());
                String avatar = user.getString("avatar");
                String nickname = user.getString("nickname").trim();
                Logger.verbose("GoodsReviewsFragment", "review,nickname:" + nickname + "==" + avatar + "==" + holder.avatarView);
                // The default avatar is set first so that a recycled row does not show the
                // previous user's picture while the new one loads.
                holder.avatarView.setImageDrawable(resources.getDrawable(R.drawable.ic_user_avatar_middle));

                ImageLoader.getInstance().displayImage(avatar, holder.avatarView, options);
                // A nickname that is the literal text "null" is shown as blank.
                holder.nicknameView.setText(nickname == null ||"null".equals(nickname) ? "" : nickname);
                String content = review.getContent();
                holder.contentView.setMaxLines(4);
                holder.contentView.setText(content);
                String date = review.getDate();
                Logger.verbose("GoodsReviewsFragment", "date_textview:" + date);
                // The raw date is reformatted by TimeUtils and then prefixed with the localized
                // "wrote" string and a space.
                date = TimeUtils.formatTimestamp(date);
                Logger.verbose("GoodsReviewsFragment", "date_textview>>>time:" + date);
                String wrote = context.getString(R.string.wrote);
                date = wrote + " " + date;
                holder.dateView.setText(date);

                Logger.verbose("positionposts:" + position + "=" + review);
                String pic = review.getPic();

                // pic is a JSON array of objects with "big_img" and "small_img". A blank string
                // leaves pics null, so the no-picture branch runs.
                JSONArray pics = null;
                if (!StringUtils.isBlank(pic)) {
                    pics = new JSONArray(pic);
                }
                if (null != pics && pics.length() > 0) {
                    holder.picsLayout.setVisibility(View.VISIBLE);
                    holder.pic0View.setVisibility(View.VISIBLE);
                    holder.pic1View.setVisibility(View.VISIBLE);
                    holder.pic2View.setVisibility(View.VISIBLE);
                    // The like row is shown only when a review has pictures; the else branch hides
                    // it together with the pictures.
                    holder.likeLayout.setVisibility(View.VISIBLE);
                    // The click listeners capture this list before it is filled, so by the time a
                    // click happens they see all the entries added below. Slot k opens the viewer
                    // at index k.
                    final ArrayList<GoodsPicture> pictures = new ArrayList<>();

                    holder.pic0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImageViewer(pictures, 0);
                        }
                    });

                    holder.pic1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImageViewer(pictures, 1);
                        }
                    });

                    holder.pic2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImageViewer(pictures, 2);
                        }
                    });

                    // With one picture only slot 0 shows, with its small image; the viewer gets
                    // the big image.
                    if (pics.length() == 1) {
                        JSONObject picObject = pics.optJSONObject(0);
                        String big_img = picObject.getString("big_img");
                        String small_img = picObject.getString("small_img");
                        Drawable placeholder = review.getPlaceholder();
                        holder.pic1View.setVisibility(View.GONE);
                        holder.pic2View.setVisibility(View.GONE);

                        pictures.add(new GoodsPicture("", big_img, big_img, big_img, ""));
                        holder.pic0View.setImageDrawable(placeholder);
                        ImageLoader.getInstance().displayImage(small_img, holder.pic0View, options);
                    } else if (pics.length() == 2) {
                        JSONObject picObject = pics.optJSONObject(1);
                        String big_img = picObject.getString("big_img");
                        String small_img = picObject.getString("small_img");
                        Drawable placeholder = review.getPlaceholder();
                        holder.pic2View.setVisibility(View.GONE);

                        JSONObject objectOne = pics.optJSONObject(0);
                        String big_img_one = objectOne.getString("big_img");
                        pictures.add(new GoodsPicture("", big_img_one, big_img_one, big_img_one, ""));
                        pictures.add(new GoodsPicture("", big_img, big_img, big_img, ""));
                        holder.pic0View.setImageDrawable(placeholder);
                        holder.pic1View.setImageDrawable(placeholder);
                        ImageLoader.getInstance().displayImage(big_img_one, holder.pic0View, options);
                        ImageLoader.getInstance().displayImage(small_img, holder.pic1View, options);
                    } else if (pics.length() > 2) {
                        JSONObject picObject = pics.optJSONObject(2);
                        String big_img = picObject.getString("big_img");
                        String small_img = picObject.getString("small_img");
                        Drawable placeholder = review.getPlaceholder();

                        JSONObject objectOne = pics.optJSONObject(0);
                        String big_img_one = objectOne.getString("big_img");
                        JSONObject objectTwo = pics.optJSONObject(1);
                        String big_img_tow = objectTwo.getString("big_img");
                        pictures.add(new GoodsPicture("", big_img_one, big_img_one, big_img_one, ""));
                        pictures.add(new GoodsPicture("", big_img_tow, big_img_tow, big_img_tow, ""));
                        pictures.add(new GoodsPicture("", big_img, big_img, big_img, ""));
                        holder.pic0View.setImageDrawable(placeholder);
                        holder.pic1View.setImageDrawable(placeholder);
                        holder.pic2View.setImageDrawable(placeholder);
                        ImageLoader.getInstance().displayImage(big_img_one, holder.pic0View, options);
                        ImageLoader.getInstance().displayImage(big_img_tow, holder.pic1View, options);
                        ImageLoader.getInstance().displayImage(small_img, holder.pic2View, options);
                    }
                } else {
                    holder.picsLayout.setVisibility(View.GONE);
                    holder.likeLayout.setVisibility(View.GONE);
                }
                String like_num = review.getLikeNum();
                holder.likeNumView.setText(like_num);
                String isLike = review.getIsLike();
                // Only the value "1" counts as liked; any other value, empty included, shows the
                // plain icon.
                if("1".equals(isLike)){
                    holder.likeIcon.setImageResource(R.drawable.like_hover);
                }else{
                    holder.likeIcon.setImageResource(R.drawable.like);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the detail screen in place of product_reviews_framelayout, passing
                        // the review's fields and the row position that updateReviewItem expects
                        // back; is_show is false and bottom_hide is true.
                        BuyerShowFragment detailsFragment = new BuyerShowFragment();
                        Bundle arg = new Bundle();
                        arg.putString("subject",review.getSubject());
                        arg.putString("content",review.getContent());
                        arg.putString("date",review.getDate());
                        arg.putString("goods_id",review.getGoodsId());
                        arg.putString("review_id",review.getReviewId());
                        arg.putString("is_like",review.getIsLike());
                        arg.putString("review_like_num",review.getLikeNum());
                        arg.putString("pic",review.getPic());
                        arg.putString("video",review.getVideo());
                        arg.putString("user",review.getUser());
                        arg.putString("image_size",review.getImageSize());
                        arg.putBoolean("is_show", false);
                        arg.putBoolean("bottom_hide", true);
                        arg.putInt("position",position);
                        detailsFragment.setArguments(arg);
                        TransitionUtils.replaceFragment(getFragmentManager(), R.id.product_reviews_framelayout, detailsFragment, "buyer_show_fragment", null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Starts the viewer with the list passed as a Serializable and the tapped slot as the
         * starting index.
         */
        private void openImageViewer(ArrayList<GoodsPicture> list, int position) {
            Intent intent = new Intent(context, DetailedImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("img_list", list);
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }

        /**
         * Mode 1 makes the adapter hold the caller's list itself, and mode 2 appends to the
         * current one. Other values change nothing.
         */
        public void setReviews(LinkedList<GoodsReview> reviews, int position) {
            switch (position) {
                case 1:
                    this.reviews = reviews;
                    break;
                case 2:
                    this.reviews.addAll(reviews);
                    break;
                default:
                    break;
            }
        }

        public LinkedList<GoodsReview> getReviews() {
            return reviews;
        }

        class ReviewViewHolder {
            CircleImageView avatarView;
            TextView nicknameView;
            TextView dateView;
            View picsLayout;
            ImageView pic0View;
            ImageView pic1View;
            ImageView pic2View;
            TextView contentView;
            LinearLayout likeLayout;
            TextView likeNumView;
            ImageView likeIcon;

        }
    }

    /**
     * Retries in mode 1 with the page number currently held, which is 1 unless load-more has
     * raised it. When offline it just keeps the retry layout showing.
     */
    class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkConnected(activityContext)) {
                loadingLayout.setVisibility(View.GONE);
                clickRefreshLayout.setVisibility(View.VISIBLE);
            } else {
                clickRefreshLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                try {
                    int dest_page = page;
                    loadReviews(goodsId, 20, dest_page, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
