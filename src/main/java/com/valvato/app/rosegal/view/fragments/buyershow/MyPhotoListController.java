/*
 * Drives a paged staggered grid of the user's buyer-show photos: either the ones they posted
 * (listType 1, request type "post") or the ones they liked (listType 2, "like"). The constructor
 * binds the views once. After that, loadNextPage, reloadFirstPage and the retry button all lead
 * into requestPhotos. requestPhotos advances currentPage, posts a my_info request, and either
 * appends the result to the adapter data or replaces it. The shared loading flag keeps
 * loadNextPage from overlapping a pending page request, and a failed request rolls currentPage
 * back. Tapping an item's like control posts set_show_like and, on success, updates that bean's
 * like flag and count in place.
 */
package com.valvato.app.rosegal.view.fragments.buyershow;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.community.BuyershowAdapter;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.bean.community.BeanBuyershow;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.view.activity.community.MyPhotoActivity;
import com.valvato.app.rosegal.view.activity.community.ReviewDetailsActivity;
import com.valvato.app.rosegal.view.fragments.listener.click.BuyershowClickListener;
import com.valvato.app.rosegal.view.widget.staggeredGridView.StaggeredGridView;
import com.valvato.library.handler.MessageHandler;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.view.dialog.LoadingDialogFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the retry button's click listener and as the MessageHandler callback through which the
 * loading dialog is shown and dismissed.
 */
public class MyPhotoListController implements View.OnClickListener, MessageHandler.MessageListener {
    private MyPhotoActivity activity;
    private UserPresenter userInfo;

    private View rootView;
    private StaggeredGridView gridView;
    private View emptyView;
    private View loadingLayout;
    private View clickToRefreshLayout;
    private View clickToRefreshButton;
    private View noPhotosLayout;
    private TextView noPhotoTipView;
    private BuyershowAdapter photoAdapter;
    private View loadMoreView;
    /**
     * Last page requested, with 0 meaning none yet. requestPhotos increments it before sending and
     * the error callback decrements it, so after a failure it again names the last page that
     * loaded.
     */
    private int currentPage;
    /**
     * True from sending a page request until either callback runs. loadNextPage does nothing while
     * it is set, so scroll-triggered loads do not overlap.
     */
    private boolean loading;
    /**
     * Message codes read by handleMessage; the two must differ so the switch can tell show from
     * hide.
     */
    protected final int showLoadingMessage = 0x1001;
    protected final int hideLoadingMessage = 0x1002;

    private int pageCount;
    protected final MessageHandler handler = new MessageHandler(this);
    private LoadingDialogFragment loadingDialog;

    /**
     * Sent as the "type" field of the my_info request; it stays null for any listType other than 1
     * or 2.
     */
    private String requestType;
    private int listType;

    /**
     * listType is stored before initViews runs, because initViews reads it to choose the
     * empty-list tip text.
     */
    public MyPhotoListController(MyPhotoActivity activity, View rootView, int listType) {
        this.activity = activity;
        this.rootView = rootView;
        userInfo = new UserPresenter();
        this.listType = listType;

        if(listType==1){
            requestType = "post";
        }else if(listType==2){
            requestType = "like";
        }
        initViews();
    }

    private void initViews() {

        gridView = (StaggeredGridView) rootView.findViewById(R.id.gridView);

        emptyView = rootView.findViewById(R.id.empty_view);

        loadingLayout = rootView.findViewById(R.id.loading_data_layout);

        clickToRefreshLayout = rootView.findViewById(R.id.click_to_refresh_layout);
        clickToRefreshButton = rootView.findViewById(R.id.click_to_refresh_button);
        noPhotosLayout = rootView.findViewById(R.id.layout_no_photos);
        noPhotoTipView = (TextView) rootView.findViewById(R.id.tv_nophoto_tip);
        //根据listType设置tip
        if(listType==1){
            noPhotoTipView.setText("Looks like you have no photos in our gallery yet. Won't you 'style' for the camera?");
        }else if(listType==2){
            noPhotoTipView.setText("Looks like you haven't loved any photos yet");
        }


        // Footer spinner shown while a further page loads. It is hidden with INVISIBLE rather than
        // GONE, so it keeps its space in the layout.
        loadMoreView = LayoutInflater.from(activity).inflate(R.layout.progress_loading_view, null);
        gridView.addLoadingFooter(loadMoreView);
        // The grid calls onLoadMore as the user scrolls toward the end; loadNextPage ignores the
        // call while a request is in flight.
        gridView.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        photoAdapter = new BuyershowAdapter(activity);
        gridView.setAdapter(photoAdapter);
        // The adapter's like control asks for the opposite of the bean's current flag, so a liked
        // photo is un-liked and an unliked one is liked.
        photoAdapter.setOnBuyershowClickListener(new BuyershowClickListener() {
            @Override
            public void onBuyershowClick(BeanBuyershow buyershow, int position) {
                onLikeClicked(buyershow, position);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPhotoDetail(position);
            }
        });
        clickToRefreshButton.setOnClickListener(this);
    }

    /**
     * Empty view with the progress layout, used for a first load when no items are shown yet.
     */
    private void showLoadingState() {
        emptyView.setVisibility(View.VISIBLE);
        clickToRefreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Empty view with the retry button, used when offline or after a failed page request; the
     * button calls refresh.
     */
    private void showRefreshState() {
        emptyView.setVisibility(View.VISIBLE);
        clickToRefreshLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }


    @Override
    @CallSuper
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case showLoadingMessage:
                if (loadingDialog != null) {
                    loadingDialog.show(activity.getSupportFragmentManager(), "loading_dialog");
                }
                break;
            case hideLoadingMessage:
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                break;
        }
    }

    /**
     * Posts a message instead of touching the dialog directly, so the dismissal happens later in
     * handleMessage.
     */
    private void hideLoadingDialog() {
        if (handler != null) {
            handler.sendEmptyMessage(hideLoadingMessage);
        }
    }

    private void showLoadingDialog() {
        if (handler != null) {
            handler.sendEmptyMessage(showLoadingMessage);
        }
    }

    private void showNoPhotos() {
        noPhotosLayout.setVisibility(View.VISIBLE);
    }

    private void showLoadMoreView() {
        loadMoreView.setVisibility(View.VISIBLE);
    }

    private void hideLoadMoreView() {
        loadMoreView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.click_to_refresh_button:
                refresh();
                break;
        }
    }

    /**
     * Setting currentPage to 1 and stepping it back leaves it at 0, so requestPhotos asks for page
     * 1. Passing false makes the result replace the adapter data instead of being appended. No
     * spinner is requested and the loading flag is not checked.
     */
    public void reloadFirstPage() {
        //重置pageNo为1,加载第一页数据
        hideEmptyView();
        currentPage = 1;
        if (currentPage>0){
            currentPage--;
        }
        requestPhotos(false, false);
    }

    /**
     * Opens the review details screen for the tapped photo, passing its bean as the
     * BUYER_SHOW_BEAN extra; nothing happens while offline.
     */
    private void openPhotoDetail(int itemPosition) {
        BeanBuyershow buyershow = photoAdapter.getBean(itemPosition);
        if (NetworkUtil.isNetworkConnected(activity)) {
            Intent intent = new Intent(activity, ReviewDetailsActivity.class);
            intent.putExtra("BUYER_SHOW_BEAN", buyershow);
            activity.startActivity(intent);
        }
    }

    private void onLikeClicked(BeanBuyershow tempE, int position) {
        setLike(tempE, !tempE.isLike());
    }

    /**
     * 加载列表下一页数据的基本接口
     */
    public void loadNextPage() {
        if (!loading) {
            requestPhotos(false, true);
        }
    }

    /**
     * Starts a load only when the adapter holds no items; with data present it does nothing.
     */
    public void loadMoreIfEmpty() {
        if (photoAdapter.getCount() <= 0) {
            loadNextPage();
        }
    }

    private void refresh() {
        hideEmptyView();
        // currentPage holds the last page that loaded, since a failed request rolls it back. With
        // items shown, the retry asks for the next page and appends it. With an empty list it
        // steps back one page and the result replaces the data. At 0 the retry asks for page 1.
        if (currentPage>0 && photoAdapter.getCount() == 0){
            currentPage--;
        }
        requestPhotos(true, photoAdapter.getCount() > 0);
    }

    /**
     * showLoading asks for the full-screen spinner, which is used only when the list is empty.
     * loadNextPage chooses whether the result is appended (true) or replaces the data (false).
     * Offline, nothing is sent and currentPage is unchanged, so the retry state appears.
     */
    private void requestPhotos(boolean showLoading, final boolean loadNextPage) {
        try{
            if (!NetworkUtil.isNetworkConnected(activity)) {
                showRefreshState();
            } else {
                loading = true;
                // With items already in the grid, the footer spinner is used instead of the empty
                // view.
                if (photoAdapter.getCount() > 0) {
                    showLoadMoreView();
                } else if (showLoading) {
                    showLoadingState();
                }

                // The page is advanced before the request and rolled back on error.
                currentPage++;

                ApiRequest apiRequest = new ApiRequest();
                // The body carries app, the m_action name, and m_param as a JSON object holding
                // the user id, page number and list type.
                apiRequest.addParam("app", "1");
                apiRequest.addParam("m_action", "my_info");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", userInfo.getUserId());
                jsonObject.put("page",currentPage);
                jsonObject.put("type",requestType);
                apiRequest.addParam("m_param", jsonObject);

                OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                        apiRequest.toString(), String.class,new ParsedResponseCallback<String>() {
                            @Override
                            public void onParsedSuccess(String tag, String url, int code, String result) {
                                // Cleared first, so a later scroll can load again even if parsing
                                // below fails.
                                loading = false;
                                hideEmptyView();
                                hideLoadMoreView();

                                ArrayList<BeanBuyershow> dataAdapter = new ArrayList<>();

                                Logger.verbose("Success:" + result);
                                JSONObject resultObject;
                                try {
                                    resultObject = new JSONObject(result);

                                    pageCount = resultObject.optInt("page_count");

                                    // If the data array is missing, showList is null and the loop
                                    // throws. The catch below handles it, and an empty list is
                                    // applied.
                                    JSONArray showList = resultObject.optJSONArray("data");
                                    for (int i = 0; i < showList.length(); i++) {
                                        JSONObject showJObj = showList.getJSONObject(i);
                                        if (null != showJObj) {
                                            String tempReviewID = showJObj.optString("rid");
                                            String tempLikeNum = showJObj.optString("like_count");
                                            String tempImgUrl = showJObj.optString("show_img");
                                            boolean isLike = showJObj.optBoolean("is_like");

                                            BeanBuyershow tempE = new BeanBuyershow();
                                            tempE.setReviewId(tempReviewID);
                                            tempE.setReviewLikeNum(tempLikeNum);
                                            tempE.setImgUrl(tempImgUrl);
                                            //like标志
                                            tempE.setLike(isLike);
                                            dataAdapter.add(tempE);
                                        }
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }

                                // Paging appends, while a reload or an empty-list retry replaces.
                                // For example, after page 2 has loaded, loadNextPage sends page 3
                                // and adds its items after the existing ones.
                                if (loadNextPage) {
                                    photoAdapter.addData(dataAdapter);
                                } else {
                                    photoAdapter.setData(dataAdapter);
                                }

                                // The no-photos layout, with the tip chosen by listType, shows
                                // only when the adapter is still empty after the update.
                                if (photoAdapter.getCount() == 0) {
                                    showNoPhotos();
                                } else {
                                    noPhotosLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onParsedError(String tag, String url, int code, String error, String message) {
                                loading = false;
                                // Undoes the increment made before sending, so the next attempt
                                // asks for the same page again. For example, a failure on page 3
                                // leaves currentPage at 2.
                                if (currentPage > 0) {
                                    currentPage--;
                                }
                                showRefreshState();
                                hideLoadMoreView();
                            }
                        });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * like is the target state, and the bean is changed only after the server answers with status
     * "success". The dialog is requested before sending and dismissed in both callbacks.
     */
    private void setLike(final BeanBuyershow bean, final boolean like) {
        try {
            if (bean != null && NetworkUtil.isActivityConnected(activity)) {
                showLoadingDialog();
                ApiRequest apiRequest = new ApiRequest();
                apiRequest.addParam("app", "1");
                apiRequest.addParam("m_action", "set_show_like");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", userInfo.getUserId());
                jsonObject.put("rid", bean.getReviewId());
                // A flag of "1" sets the like and "0" removes it.
                jsonObject.put("flag", like ? "1" : "0");
                apiRequest.addParam("m_param", jsonObject);
                OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                                                  apiRequest.toString(), String.class,new ParsedResponseCallback<String>() {
                            @Override
                            public void onParsedSuccess(String tag, String url, int code, String result) {
                                hideLoadingDialog();
                                boolean success = false;
                                try {
                                    JSONObject response = new JSONObject(result);
                                    success = "success".equals(response.optString("status"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (success) {
                                    bean.setLike(like);
                                    // like_count is held as a string, so it is parsed, moved by
                                    // one and stored back. For example, "12" becomes "13" on like
                                    // and "11" on un-like.
                                    if (like) {
                                        bean.setReviewLikeNum(String.valueOf(Integer.valueOf(bean.getReviewLikeNum()) + 1));
                                    } else {
                                        bean.setReviewLikeNum(String.valueOf(Integer.valueOf(bean.getReviewLikeNum()) - 1));
                                    }
                                    photoAdapter.notifyDataSetChanged();
                                    Toast.makeText(activity, R.string.success_tip, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, R.string.failed_tip, Toast.LENGTH_SHORT).show();
                                }
                                // The favorite broadcast goes out after both success and failure,
                                // carrying the bean in its current state.
                                BroadcastSender.getInstance().sendBuyershowFavorite(activity, bean);

                            }

                            @Override
                            public void onParsedError(String tag, String url, int code, String error, String message) {
                                // On a transport error only the dialog is dismissed; the bean and
                                // the list stay unchanged and no toast is shown.
                                hideLoadingDialog();
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
