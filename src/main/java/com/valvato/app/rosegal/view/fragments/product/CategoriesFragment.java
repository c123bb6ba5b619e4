/*
 * Shows a two-pane category browser: a first-level list of icons and a second-level list that
 * fades over to the children of the chosen first-level node. The category JSON is fetched through
 * CommonBusinessUtil, built into a ManyTreeNode tree under rootNode, and saved in
 * PreferenceStorage so a failed request can fall back to the last good response. selectFirstLevel
 * builds secondLevelNodes, which may start with an "All" row, and starts a fade-out. The
 * fade-out's end listener hands that list to SecondLevelAdapter. selectSecondLevel then opens
 * either a deeper NextLevelCategoriesFragment or GoodsByCategoryActivity. A broadcast receiver,
 * registered in initData and removed in onDetach, reloads the tree and can queue a category to
 * open once loading finishes.
 */
package com.valvato.app.rosegal.view.fragments.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.product.CategoryBean;
import com.valvato.app.rosegal.bean.product.ManyTreeNode;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.PreferenceStorage;
import com.valvato.app.rosegal.util.ScreenUtil;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.view.activity.product.GoodsByCategoryActivity;
import com.valvato.app.rosegal.view.activity.product.SearchActivity;
import com.valvato.app.rosegal.view.activity.product.SearchResultActivity;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.widget.MSearchView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.NumberUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 商品目录列表
 */
public class CategoriesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private MSearchView searchView;  //输入框填写关键字布局
    private ImageView scanEnterView;  //扫码页面入口
    private LinearLayout freeShippingBannerLayout;

    private View topBarLayout;  //输入框所在的父布局

    private ListView firstLevelListView, secondLevelListView;
    private ImageView freeShippingBanner;

    private LinearLayout specialLevelContainer;

    private ManyTreeNode rootNode;  //ManyTreeNode第一层是所有一级目录  ManyTreeNode下一层是该层的所以二级目录。。。
    /**
     * Set by selectFirstLevel to the chosen first-level node. It stays null until the first
     * successful load, and selectSecondLevel returns early while it is null.
     */
    private ManyTreeNode selectedNode; //当前ManyTreeNode
    private FirstLevelAdapter firstLevelAdapter;
    private SecondLevelAdapter secondLevelAdapter;

    private DisplayImageOptions imageOptions;

    private int screenWidth = 0;
    /**
     * Index of the first-level row whose children the second list shows. -1 means none, so the
     * next selectFirstLevel call always rebuilds.
     */
    private int selectedFirstPosition = -1;
    View emptyView;
    View loadingView;
    View clickToRefreshLayout;
    Button clickToRefreshButton;
    /**
     * Flat list from the last parsed response. showCategories scans it to resolve a queued
     * currentCategory to its full bean.
     */
    private List<CategoryBean> categoryBeans;
    /**
     * Rows prepared by selectFirstLevel. They are pushed into secondLevelAdapter only when the
     * fade-out animation ends.
     */
    private List<ManyTreeNode> secondLevelNodes;
    private CategoryBean currentCategory;  //当父页面需要点击那个目录的时候传递参数,也要接受上个页面点击进入的banner跳转开始的目录
    /**
     * Set by the deep-link broadcast. showCategories clears it and opens currentCategory once,
     * after the tree is built.
     */
    boolean openCategoryOnLoad = false;

    /**
     * 公共参数
     */
    private String campaignParams;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * True from the start of the fade-out to the end of the fade-in. onItemClick ignores clicks
     * for that whole span.
     */
    private boolean isSwitching; //二级目录是否在切换动画中

    @Override
    public int getLayoutId() {
        return R.layout.fragment_categories;
    }

    @Override
    public void initData() {
        super.initData();
        Logger.verbose("initData");
        categoryBeans = new ArrayList<>();
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Image options shared by every first-level icon. Bitmaps are cached in memory and on
        // disk, decoded as RGB_565 (2 bytes per pixel instead of ARGB_8888's 4) and subsampled by
        // integer factors.
        imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        //注册广播
        BroadcastSender.getInstance().resetFilter().addAction("com.valvato.app.rosewholesale.action.ACTION_CATEGORIES")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_DEEP_LINK_CATEGORY").addAction("com.valvato.app.rosewholesale.action.ACTION_POPULAR_SEARCHES").registerReceiver(context, categoryReceiver);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        bindViews(rootView);
        // The empty view holds the loading layout, which stays visible until hideEmptyView runs
        // after a successful load.
        emptyView.setVisibility(View.VISIBLE);
        // Runs only after bindViews, because every callback path of loadCategories writes to
        // emptyView, the lists and the banner views.
        loadCategories();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        Logger.verbose("CategoriesFragment", "onPause");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.verbose("CategoriesFragment", "onDetach()");
        // Unregisters the receiver registered in initData, so broadcasts stop reaching this
        // fragment once it is detached.
        BroadcastSender.getInstance().unregisterReceiver(context, categoryReceiver);
    }

    @Override
    public boolean isAutoLoad() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.verbose("CategoriesFragment", "onActivityResult:" + resultCode + "==" + requestCode);
        // 1005 is the request code bindViews uses when starting SearchActivity. The keyword that
        // comes back is forwarded to SearchResultActivity with an empty title.
        switch (requestCode) {
            case 1005:
                //搜索页返回的关键字,进入搜索结果页
                if (resultCode == Activity.RESULT_OK && null != data) {
                    String keyword = data.getStringExtra("SEARCH_KEYWORD");
                    Logger.verbose("CategoriesFragment", "onActivityResult:" + keyword);
                    Logger.verbose("processDeepLink", "keyword:" + keyword);
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("SEARCH_KEYWORD", keyword);
                    intent.putExtra("TITLE", "");
                    startActivity(intent);
                }
            case IntentIntegrator.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // parseActivityResult returns null when the request code is not the
                    // integrator's, hence the null check. The decoded contents and format are only
                    // logged.
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode,
                            data);
                    if (scanResult != null) {
                        // handle scan result
                        Log.d("TAG", "Parsing bar code reader result: " + scanResult.getContents() + "==" +
                                scanResult.getFormatName());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the categories action and the deep-link action have branches here. Any other received
     * action does nothing.
     */
    private BroadcastReceiver categoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.verbose("CategoriesFragment", "接收到广播,action:" + action);
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_CATEGORIES")) {
                //更新目录
                loadCategories();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_DEEP_LINK_CATEGORY")) {
                //更新目录
                try {
                    //商品banner页存在时不处理
                    if (getFragmentManager().findFragmentByTag("goods_banner_fragment") != null) {
                        return;
                    }

                    // callbacks is inherited from BaseFragment. This asks the host to move to
                    // index 1 before the category is reloaded.
                    callbacks.onIndexChanged(1);
                    String category_id = intent.getStringExtra("category_id");
                    Logger.verbose("CategoriesFragment", "mReceiver>>> from deep link see category");
                    // Only a numeric id queues a category to open. Otherwise the tree is still
                    // reloaded, but nothing is opened. If Integer.valueOf throws, the catch below
                    // swallows it and no reload happens.
                    if (NumberUtil.isNumeric(category_id)) {
                        String categoryName = intent.getStringExtra("category_name");
                        int catId = Integer.valueOf(category_id);
                        // Only the id and name are known at this point. showCategories replaces
                        // this bean with the full parsed bean if the id is found.
                        currentCategory = new CategoryBean(catId, categoryName);
                        String campaignParamsFromUrl = intent.getStringExtra("campaignParamsFromUrl");
                        // Overwrites any earlier value. getStringExtra returns null when the extra
                        // is absent, so this can become null.
                        campaignParams = campaignParamsFromUrl;
                        openCategoryOnLoad = true;
                        Logger.verbose("CategoriesFragment", "mReceiver>>>currentCategoryBean:" + currentCategory);
                    }
                    // The queued category is opened from showCategories after the rebuilt tree is
                    // in place, not here.
                    loadCategories();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 绑定view
     */
    private void bindViews(View parentView) {
        topBarLayout = parentView.findViewById(R.id.categories_top_bar_layout);

        //页面的关键字输入框
        searchView = (MSearchView) parentView.findViewById(R.id.searchview);
        scanEnterView = (ImageView) parentView.findViewById(R.id.input_scan_enter);  //扫描
        // The scan entry is hidden from view. onActivityResult still has a branch for the scanner
        // request code.
        scanEnterView.setVisibility(View.GONE);
        // Starts SearchActivity on the initial press, with request code 1005, and reports the
        // event as handled. onActivityResult picks up the returned keyword.
        searchView.setOnSearchViewTouchListener(new MSearchView.SearchViewTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Intent intent = new Intent(context, SearchActivity.class);
                        startActivityForResult(intent, 1005);

                        handled = true;
                        break;
                }
                return handled;
            }
        });

        //下面页面初始化
        firstLevelListView = (ListView) parentView.findViewById(R.id.first_level_categories_listview);
        secondLevelListView = (ListView) parentView.findViewById(R.id.second_level_categories_listview);
        freeShippingBanner = (ImageView) parentView.findViewById(R.id.banner_fress_shipping);
        freeShippingBannerLayout = (LinearLayout) parentView.findViewById(R.id.layout_banner_fress_shipping);

        emptyView = parentView.findViewById(R.id.empty_view);
        loadingView = emptyView.findViewById(R.id.loading_data_layout);
        clickToRefreshLayout = emptyView.findViewById(R.id.click_to_refresh_layout);
        // The refresh button sits inside clickToRefreshLayout, which sits inside emptyView. The
        // refresh UI can therefore be seen only while emptyView is visible.
        clickToRefreshButton = (Button) clickToRefreshLayout.findViewById(R.id.click_to_refresh_button);

        specialLevelContainer = (LinearLayout) parentView.findViewById(R.id.special_level_categories_container);

        firstLevelAdapter = new FirstLevelAdapter(context);
        firstLevelListView.setAdapter(firstLevelAdapter);
        secondLevelAdapter = new SecondLevelAdapter(context);
        secondLevelListView.setAdapter(secondLevelAdapter);

        freeShippingBanner.setOnClickListener(this);
        clickToRefreshButton.setOnClickListener(this);
        // Only the first-level list gets an item listener. Second-level rows set their own click
        // listener in SecondLevelAdapter.getView.
        firstLevelListView.setOnItemClickListener(this);

        // 初始化淡入淡出动画
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_show);
        // fillAfter keeps the list at the animation's final alpha instead of snapping back to full
        // opacity.
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Clears the switching flag only after the new rows have faded in, so clicks stay
                // blocked through the whole swap.
                isSwitching = false;
            }
        });
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_hide);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // Blocks item clicks from the moment the old rows start to fade.
                isSwitching = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            /**
             * 必须等待fade out动画执行完再进行数据刷新
             * */
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The selectedFirstPosition passed here is the value selectFirstLevel just stored.
                // setData reads selectedNode to decide whether row 0 is the All row.
                secondLevelAdapter.setData(secondLevelNodes, selectedFirstPosition);
                secondLevelAdapter.notifyDataSetChanged();
                secondLevelListView.startAnimation(fadeInAnimation);
            }
        });
    }

    /**
     * 动态计算banner的宽高
     */
    private void adjustBannerHeight() {
        // Width is the short screen side minus 120dp. Height is that width times a fixed ratio: a
        // 600px width gives (int)(600 * 0.0631068) = 37px.
        int bannerWidth = ScreenUtil.getShortSide() - AppUtil.dpToPx(context, 120.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bannerWidth, (int) (bannerWidth * 0.0631068F));
        freeShippingBanner.setLayoutParams(params);
    }

    /**
     * 从网络获取目录json数据
     */
    private void loadCategories() {

        // checkNetwork(true) gates the request. With no network, the refresh prompt is shown and
        // the cached JSON is not consulted.
        if (NetworkUtil.checkNetwork(true)) {
            //通路中获取目录信息
            Logger.verbose("CategoriesFragment", "get_all_category");
            CommonBusinessUtil.getInstance().getAllCategory(new ParsedResponseCallback<String>() {
                @Override
                public void dispatchResponse(String url, String requestCode, int status, String responseString) {
                    // Successful responses are flagged as network data, so showCategories saves
                    // them as the new cache.
                    showCategories(responseString, true);
                }

                @Override
                public void onParsedError(String url, String requestCode, int status, String dispatchedResult, String responseString) {
                    //网络错误时从本地读取目录
                    String cachedResponseString = PreferenceStorage.getCategoriesJson(context);
                    if (!TextUtils.isEmpty(cachedResponseString)) {
                        Logger.verbose("CategoriesFragment", "onGetAllCategorySucceed succeed ,local cache responseString:" + cachedResponseString);
                        showCategories(cachedResponseString, false);
                    } else {
                        //显示无网络页面
                        emptyView.setVisibility(View.VISIBLE);
                        clickToRefreshLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            //网络错误时显示点击刷新
            emptyView.setVisibility(View.VISIBLE);
            clickToRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the whole tree from responseString, resets the second level to the first category,
     * optionally opens a queued category, then reveals the content. Any exception while parsing or
     * building goes to the catch, which shows the refresh prompt instead.
     */
    private void showCategories(String responseString, boolean isFromNetwork) {
        try {
            Logger.verbose("CategoriesFragment onGetAllCategorySucceed", responseString);
            // Synthetic root holding id 0 data. Only its child list is used; it holds every bean
            // whose parent id is 0.
            rootNode = new ManyTreeNode(new CategoryBean(0, 0, null, 0, "", 0, 0, 0, "", 0L, ""));
            categoryBeans = CommonBusinessUtil.getInstance().parseCategories(responseString);
            // Beans with parent id 0 become first-level children in response order. All others are
            // handed to addCategoryToTree to be attached under their parent.
            for (CategoryBean bean : categoryBeans) {
                if (bean.getParentId() == 0) {
                    rootNode.getChildList().add(new ManyTreeNode(bean));
                } else {
                    CommonBusinessUtil.getInstance().addCategoryToTree(rootNode, bean);
                }
                Logger.verbose("CategoriesFragment", bean.toString());
            }
            List<CategoryBean> firstLevelBeans = new ArrayList<>();
            // The order of these beans must match rootNode's child list. selectFirstLevel maps a
            // clicked row position straight to getChildList().get(position).
            firstLevelBeans.addAll(CommonBusinessUtil.getInstance().getCategoryBeans(rootNode));
            topBarLayout.setVisibility(View.VISIBLE);
            firstLevelAdapter.setCategories(firstLevelBeans);

            // Each load selects the first first-level category. The selection is reset first so
            // the second level is rebuilt from the new tree.
            selectedFirstPosition = -1;
            // If the response has no first-level beans, hasChildren is false and the second list
            // keeps whatever data it had before.
            selectFirstLevel(0);

            if (openCategoryOnLoad) {
                openCategoryOnLoad = false;
                // Looks up the queued id in the flat list. On a match, a copy of the full bean is
                // used; otherwise the id-and-name bean from the broadcast is opened as is.
                for (CategoryBean categoryBean : categoryBeans) {
                    int catId = categoryBean.getCatId();
                    if (catId == currentCategory.getCatId()) {
                        currentCategory = new CategoryBean(categoryBean);
                        break;
                    }
                }
                // Unlike selectSecondLevel, this intent carries no filter or sort flags.
                Intent intent = new Intent(context, GoodsByCategoryActivity.class);
                intent.putExtra("CATEGORY_ID", "" + currentCategory.getCatId());
                intent.putExtra("CATEGORY_NAME", currentCategory.getName());
                startActivity(intent);
            }

            if (isFromNetwork) {
                // The save happens only after parsing and tree building succeed, so a response
                // that throws there never replaces the cache.
                PreferenceStorage.saveCategoriesJson(this.context, responseString);
            }

            specialLevelContainer.setVisibility(View.VISIBLE);
            freeShippingBanner.setVisibility(View.VISIBLE);
            // A boolean resource decides whether the free shipping strip is shown. The banner
            // image itself is always made visible.
            boolean showFressShipping = getResources().getBoolean(R.bool.show_free_shipping);
            if (showFressShipping) {
                freeShippingBannerLayout.setVisibility(View.VISIBLE);
            } else {
                freeShippingBannerLayout.setVisibility(View.GONE);
            }

            adjustBannerHeight();
            // Hides the loading and refresh layouts only on success. Every failure path leaves
            // emptyView visible.
            hideEmptyView();
        } catch (Exception e) {
            e.printStackTrace();
            emptyView.setVisibility(View.VISIBLE);
            clickToRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        clickToRefreshLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Shows the rows prepared by selectFirstLevel and turns each row click into
     * selectSecondLevel(position). setData keeps the list it is given, so nodes is the same object
     * as secondLevelNodes.
     */
    class SecondLevelAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<ManyTreeNode> nodes;
        private int selectedPosition = 0;
        private boolean showAllRow = true;

        public SecondLevelAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            nodes = new ArrayList<>();
        }

        public void setData(List<ManyTreeNode> nodes, int position) {
            this.nodes = nodes;
            this.selectedPosition = position;
            // Reads the outer selectedNode, so setData must run after selectFirstLevel has set it.
            // The fade-out end listener ensures this ordering.
            this.showAllRow = hasAllRow(position, selectedNode == null ? null : selectedNode.getData());
        }

        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public Object getItem(int index) {
            return nodes.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryBean categoryBean = nodes.get(position).getData();
            View view = inflater.inflate(R.layout.second_level_categories_item, null);
            List<ManyTreeNode> sonListNodes = nodes.get(position).getChildList();

            TextView categoryName = (TextView) view.findViewById(R.id.category_name);
            ImageView markNextMenuIv = (ImageView) view.findViewById(R.id.mark_next_menu_iv);
            // Row 0, when it is the "All" row, shows the fixed label instead of the category name.
            if (position == 0 && showAllRow) {
                // R.string.label_all supplies the fixed label shown in place of the category name
                // on the All row.
                categoryName.setText(R.string.label_all);
            } else {
                categoryName.setText(categoryBean.getName());
            }

            // The arrow marks rows that have children. selectSecondLevel opens such rows as a
            // deeper fragment rather than a goods list.
            if (sonListNodes != null && sonListNodes.size() > 0) {
                markNextMenuIv.setVisibility(View.VISIBLE);
            } else {
                markNextMenuIv.setVisibility(View.GONE);
            }

            // The row handles its own click, so the position passed to selectSecondLevel is the
            // adapter position, where row 0 may be the All row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSecondLevel(position);
                }
            });

            return view;
        }
    }

    /**
     * Draws one icon per first-level bean. The selected row is tinted with chosenColor and the
     * others with unchosenColor. selectedPos tracks the outer selection through
     * setSelectedPosition.
     */
    class FirstLevelAdapter extends BaseAdapter {

        final int chosenColor;  //选中的颜色值
        final int unchosenColor; //没选中的颜色值
        private int selectedPos = -1;

        private LayoutInflater inflater;
        private List<CategoryBean> categories;
        /**
         * URLs whose bitmap loaded successfully, held in a synchronized list. onLoadingStarted
         * checks it to decide whether to show the placeholder.
         */
        private List<String> loadedImageUrls = Collections.synchronizedList(new LinkedList<String>());
        /**
         * Fixed when the adapter is built and appended to every icon URL. URLs stay the same for
         * this adapter's lifetime.
         */
        private long startTime;

        public FirstLevelAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            categories = new ArrayList<>();
            loadedImageUrls = Collections.synchronizedList(new LinkedList<String>());
            startTime = System.currentTimeMillis();

            chosenColor = getResources().getColor(R.color.catetory_colorfilter_chosed);
            unchosenColor = getResources().getColor(R.color.catetory_colorfilter_unchosed);
        }

        /**
         * 设置选中的一级目录position
         *
         * @param position
         */
        public void setSelectedPosition(int position) {
            this.selectedPos = position;
        }

        /**
         * 设置一级目录的信息
         *
         * @param categories
         */
        public void setCategories(List<CategoryBean> categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int index) {
            return categories.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view = inflater.inflate(R.layout.item_first_level_categories, null);
            view.setBackgroundColor(Color.TRANSPARENT);  //第一层白色背景透明(通过设置第一层颜色值样式)

            final ImageView imageView = (ImageView) view.findViewById(R.id.first_level_imagiview);  //第一层上有的logo
            CategoryBean object = (CategoryBean) getItem(position);
            // The name is lower-cased, URI-encoded and has encoded spaces turned into hyphens to
            // form the fallback icon file name. For example, "Tops Women" becomes "tops-women".
            String categoryName = object.getName().toLowerCase();
            try {
                categoryName = Uri.encode(categoryName).replace("%20", "-");
            } catch (Exception e) {
                e.printStackTrace();
            }

            final Drawable placeholder = getResources().getDrawable(R.drawable.hot_default);  //默认占位的drawable

            //运营更新Image 如果url为空则使用拼接的url
            String imagesEvery = object.getImage();  //一级目录的图片url
            // The literal text "null" is treated like an empty URL, so it also falls back to the
            // built path.
            if (TextUtils.isEmpty(imagesEvery) || "null".equals(imagesEvery)) {
                if (screenWidth >= 800) {
                    imagesEvery = UrlConfig.baseUrl + "temp/android/images/category_icon/" + categoryName + "@3x.png";
                } else {
                    imagesEvery = UrlConfig.baseUrl + "temp/android/images/category_icon/" + categoryName + "@2x.png";
                }
            }

            imagesEvery = imagesEvery + "?" + startTime; //url后加时间戳
            Logger.verbose("categoriesImage:" + imagesEvery);

            //图标变灰
            if (position == selectedPos) {
                imageView.setColorFilter(chosenColor);
            } else {
                imageView.setColorFilter(unchosenColor);
            }


            ImageLoader.getInstance().displayImage(imagesEvery, imageView, imageOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Shows the placeholder only for URLs that have not loaded before in this
                    // adapter. Rows whose icon was already fetched skip it.
                    if (!loadedImageUrls.contains(imageUri)) {
                        ((ImageView) view).setImageDrawable(placeholder);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    //图标变灰
                    if (position == selectedPos) {
                        imageView.setColorFilter(chosenColor);
                    } else {
                        imageView.setColorFilter(unchosenColor);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only a non-null bitmap records the URL. After a failure the URL stays
                    // unrecorded, so the placeholder shows again on the next attempt.
                    if (loadedImage != null) {
                        if (!loadedImageUrls.contains(imageUri)) {
                            loadedImageUrls.add(imageUri);
                        }
                    }
                    //图标变灰

                    if (position == selectedPos) {
                        imageView.setColorFilter(chosenColor);
                    } else {
                        imageView.setColorFilter(unchosenColor);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            return view;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_to_refresh_button:
                // Retry swaps the refresh prompt for the loading layout inside emptyView before
                // loadCategories runs again.
                clickToRefreshLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadCategories();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks during the fade swap are dropped, so secondLevelNodes and selectedNode cannot
        // change before the fade-out listener applies them.
        if (isSwitching) {
            return;
        }
        switch (parent.getId()) {
            case R.id.first_level_categories_listview:
                //一级目录位置改变
                selectFirstLevel(position);
                break;
            case R.id.second_level_categories_listview:
                //二级目录跳转
                selectSecondLevel(position);
                break;
            default:
                break;
        }
    }

    /**
     * A repeated position is ignored, which is why showCategories resets selectedFirstPosition to
     * -1 before selecting 0. Otherwise it builds the new second-level list, records the position
     * and starts the fade-out. A position outside the child list throws in get and is caught; only
     * firstLevelAdapter's highlight has changed by then.
     */
    private void selectFirstLevel(int position) {
        if (selectedFirstPosition != position) {
            //如果选中的item改变了，才刷新
            //一级目录刷新
            firstLevelAdapter.setSelectedPosition(position);
            firstLevelAdapter.notifyDataSetChanged();
            try {
                if (rootNode.hasChildren()) {
                    selectedNode = (ManyTreeNode) rootNode.getChildList().get(position);
                    CategoryBean categoryBean = selectedNode.getData();
                    List<ManyTreeNode> secondManyTreeNode = new ArrayList<>();
                    if (categoryBean != null) {
                        //获取到的第一个seeall如果是banner选项 则不显示
                        boolean isSpecialAllFirstLevelItem = position == 0 && categoryBean.isBannerItem();
                        if (!isSpecialAllFirstLevelItem) {
                            // The All row wraps a copy of the first-level bean, so opening it
                            // shows that first-level category's goods.
                            CategoryBean AllCategoryBean = new CategoryBean(categoryBean);
                            ManyTreeNode treeNodeItem = new ManyTreeNode(AllCategoryBean);
                            secondManyTreeNode.add(0, treeNodeItem);
                            Logger.verbose("CategoriesFragment", "testact1 secondManyTreeNode.size():" + secondManyTreeNode.size() + ",treeNodeItem:" + treeNodeItem);
                        }
                    }

                    // Example: a first level with children A and B gives [All, A, B], or [A, B]
                    // when the All row is skipped.
                    secondManyTreeNode.addAll(selectedNode.getChildList());
                    Logger.verbose("CategoriesFragment", "testact2 secondManyTreeNode.size():" + secondManyTreeNode.size());

                    secondLevelNodes = secondManyTreeNode;
                    selectedFirstPosition = position;
                    secondLevelListView.startAnimation(fadeOutAnimation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Position 0 is the "All" row when selectFirstLevel puts one first, so it opens the selected
     * first-level category itself. Without that row the position is shifted by one. A position
     * p > 0 maps to child p - 1 of selectedNode, which is why p may equal treeNodes.size() but not
     * exceed it.
     */
    private void selectSecondLevel(int position) {
        if (selectedNode == null || position < 0) {
            return;
        }
        currentCategory = selectedNode.getData();
        // Example: without an All row, a click on row 0 becomes position 1 and opens child 0. With
        // one, row 0 stays 0 and goes straight to the goods intent for the first-level bean.
        if (!hasAllRow(selectedFirstPosition, currentCategory)) {
            position++;
        }
        if (position > 0) {
            List<ManyTreeNode> treeNodes = selectedNode.getChildList();  //二级目录
            Logger.verbose("CategoriesFragment", "position:" + position + " treeNodes.size()" + treeNodes.size() + " treeNodes：" + treeNodes);
            // Past this check, 1 <= position <= size, so position - 1 is a valid child index.
            if (treeNodes == null || position > treeNodes.size()) {
                return;
            }
            ManyTreeNode manyTreeNode = treeNodes.get(position - 1);
            if (manyTreeNode == null) {
                return;
            }
            CategoryBean categoryBean = manyTreeNode.getData();
            if (categoryBean == null) {
                return;
            }
            currentCategory = categoryBean;

            // A node with children is another level. It is passed as a Parcelable to
            // NextLevelCategoriesFragment, which replaces the special-level container instead of
            // an activity being started.
            if (manyTreeNode.hasChildren()) {
                NextLevelCategoriesFragment nextLevelCategoriesFragment = new NextLevelCategoriesFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("category_data", manyTreeNode);
                arguments.putString("category_name", currentCategory.getName());
                nextLevelCategoriesFragment.setArguments(arguments);
                TransitionUtils.replaceFragment(getFragmentManager(), R.id.special_level_categories_fragment_linearlayout, nextLevelCategoriesFragment, "next_category_fragment", "entrance_second_category");
                return;
            }
        }
        // Reached for the All row and for leaf children. The goods list opens with filtering and
        // sorting enabled.
        Intent intent = new Intent(context, GoodsByCategoryActivity.class);
        intent.putExtra("CATEGORY_ID", "" + currentCategory.getCatId());
        intent.putExtra("CATEGORY_NAME", currentCategory.getName());
        intent.putExtra("FILTER_ENABLED", true);
        intent.putExtra("SORT_ENABLED", true);
        startActivity(intent);
    }

    /**
     * False when the bean is null, or when this is the first first-level row and its bean is a
     * banner item. Example: position 0 with a banner bean gives false; position 2 with the same
     * flag gives true.
     */
    private boolean hasAllRow(int firstPosition, CategoryBean firstLevelBean) {
        return firstLevelBean != null && !(firstPosition == 0 && firstLevelBean.isBannerItem());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.verbose("CategoriesFragment", "onHiddenChanged：" + hidden);
        // Tracks a screen view each time the fragment changes from hidden to shown.
        if (!hidden) {
            EcommerceTracker.getInstance().trackScreenView(this.context, getResources().getString(R.string.screen_name_category), null);
        }
    }
}
