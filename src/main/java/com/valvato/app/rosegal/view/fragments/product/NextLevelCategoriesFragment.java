/*
 * Shows one level of a category tree as a list: an "All" row first, then the current node's
 * children. Tapping a child that has children of its own drills down in place by swapping the
 * adapter's list and the title. Tapping "All" or a child with no children opens the goods list for
 * that category. bindViews reads the node and name that initData takes from the arguments, so
 * initData must have run before initView. Touching the search bar opens a search screen with
 * request code 1006, and onActivityResult passes the returned keyword on to a results screen.
 */
package com.valvato.app.rosegal.view.fragments.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.product.CategoryBean;
import com.valvato.app.rosegal.bean.product.ManyTreeNode;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.view.activity.product.GoodsByCategoryActivity;
import com.valvato.app.rosegal.view.activity.product.SearchActivity;
import com.valvato.app.rosegal.view.activity.product.SearchResultActivity;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.widget.MSearchView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

public class NextLevelCategoriesFragment extends BaseFragment implements View.OnTouchListener {

    private ListView categoryListView;
    private TextView titleView;
    private LinearLayout leftLayout, rightLayout;
    private MSearchView searchView;
    private ImageView scanIcon;

    private int screenWidth = 0;
    /**
     * The node whose children fill the list; it is replaced on each drill-down, so list row p (p >
     * 0) always stands for child p - 1 of this node.
     */
    private ManyTreeNode currentNode;
    private String categoryName;
    /**
     * Filled in by onCategoryClick just before the goods screen is opened, never earlier.
     */
    private int categoryId;
    private CategoryAdapter adapter;

    @Override
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.next_level_categories_fragment;
    }

    @Override
    public void initData() {
        super.initData();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        EcommerceTracker.getInstance().trackScreenView(context, getString(R.string.screen_name_next_level_category), null);
        screenWidth = metrics.widthPixels;
        Bundle arg = getArguments();
        // The arguments must carry this node: bindViews calls getData on it straight away, and a
        // null node would throw there.
        currentNode = arg.getParcelable("category_data");
        categoryName = arg.getString("category_name");
    }

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        bindViews(v);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean isAutoLoad() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.verbose("SecondLevelFragment", "onActivityResult:" + resultCode + "==" + requestCode);
        // Code 1006 is the request code the search bar's touch listener uses to start
        // SearchActivity.
        switch (requestCode) {
            case 1006:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String keyword = data.getStringExtra("SEARCH_KEYWORD");
                    Logger.verbose("SecondLevelFragment", "onActivityResult:" + keyword);
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("SEARCH_KEYWORD", keyword);
                    intent.putExtra("TITLE", "");
                    startActivity(intent);
                }
                // no break: falls through to the scan result check
            case IntentIntegrator.REQUEST_CODE:
                //扫码
                if (resultCode == Activity.RESULT_OK) {
                    // Scan results are only logged with their contents and format; nothing else is
                    // done with them.
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (scanResult != null) {
                        String msg = "Parsing bar code reader result: " + scanResult.getContents() + "==" + scanResult.getFormatName();

                        Log.d("TAG", msg);
                    }
                }

        }
    }

    private void bindViews(View view) {
        categoryListView = (ListView) view.findViewById(R.id.next_level_categories_listview);
        leftLayout = (LinearLayout) view.findViewById(R.id.top_bar_left_layout);
        rightLayout = (LinearLayout) view.findViewById(R.id.top_bar_right_layout);
        titleView = (TextView) view.findViewById(R.id.top_bar_module_name_text_view);
        searchView = (MSearchView) view.findViewById(R.id.searchview);
        scanIcon = (ImageView) view.findViewById(R.id.input_scan_enter);
        // The scan icon is always hidden on this screen, so the scan branch in onActivityResult is
        // reached only by fall-through from 1006.
        scanIcon.setVisibility(View.GONE);
        // The search screen opens on ACTION_DOWN, and that event is consumed; every other action
        // returns false, so one touch starts SearchActivity only once.
        searchView.setOnSearchViewTouchListener(new MSearchView.SearchViewTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean r = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Intent intent = new Intent(context, SearchActivity.class);
                        startActivityForResult(intent, 1006);
                        r = true;
                        break;
                    default:
                        r = false;
                        break;

                }
                return r;
            }
        });

        // INVISIBLE rather than GONE keeps the right slot's width, which keeps the title's
        // position in the top bar unchanged.
        rightLayout.setVisibility(View.INVISIBLE);

        List<ManyTreeNode> nodes = new ArrayList<>();
        CategoryBean bean = currentNode.getData();
        // Row 0 wraps a copy of the current node's own bean, so "All" resolves to the category
        // being shown, not to any child.
        CategoryBean nextBean = new CategoryBean(bean);
        ManyTreeNode allNode = new ManyTreeNode(nextBean);
        nodes.add(0, allNode);
        // Children follow the "All" row. With children [A, B, C] the list is [All, A, B, C], and
        // row 2 maps to child index 1, which is B.
        nodes.addAll(currentNode.getChildList());
        adapter = new CategoryAdapter(context, nodes);
        categoryListView.setAdapter(adapter);

        titleView.setText(categoryName);
        view.findViewById(R.id.top_bar_left_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Lollipop and later the pop waits 200 ms, otherwise 0 ms. The fragment may be
                // detached during that wait, so the check inside runs only when the task fires.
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

    /**
     * Id and name default to the current node, so row 0, or any row that does not drill down,
     * opens the goods list for whatever category is chosen below.
     */
    private void onCategoryClick(int position) {
        AppUtil.hideKeyboard(context, searchView);
        categoryId = currentNode.getData().getCatId();
        categoryName = currentNode.getData().getName();
        if (position > 0) {
            List<ManyTreeNode> currentChildrenList = currentNode.getChildList();
            // Rows 1..size are valid. With 3 children, row 4 would need index 3, so it returns
            // here instead of throwing; a null child list also stops here.
            if (null == currentChildrenList || position > currentChildrenList.size()) {
                return;
            }
            ManyTreeNode targetNode = currentChildrenList.get(position - 1);
            if (null == targetNode) {
                return;
            }
            CategoryBean targetBean = targetNode.getData();
            if (null == targetBean) {
                return;
            }
            categoryName = targetBean.getName();
            categoryId = targetBean.getCatId();
            // A child with its own children is opened in place: the list becomes [All of that
            // child, its children], the title becomes its name, and no activity starts.
            if (targetNode.hasChildren()) {
                currentNode = currentNode.getChildList().get(position - 1);
                List<ManyTreeNode> nodes = new ArrayList<>(currentNode.getChildList());
                // The new "All" row copies the target's bean, so tapping it next opens the goods
                // of the category that was just entered.
                nodes.add(0, new ManyTreeNode(new CategoryBean(targetBean)));
                adapter.setNodes(nodes);
                adapter.notifyDataSetChanged();
                titleView.setText(categoryName);
                return;
            }
        }
        Intent intent = new Intent(context, GoodsByCategoryActivity.class);
        // The id is passed as a String, for example 42 becomes "42".
        intent.putExtra("CATEGORY_ID", categoryId + "");
        intent.putExtra("CATEGORY_NAME", categoryName);
        intent.putExtra("FILTER_ENABLED", true);
        intent.putExtra("SORT_ENABLED", true);
        startActivity(intent);
    }

    /**
     * Consumes every touch event passed to it, so nothing after this listener receives those
     * events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Lists the tree nodes it is given. Row 0 always shows the "All" label and rows after it show
     * each node's name.
     */
    class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        /**
         * Replaces the list only; the caller must call notifyDataSetChanged, as onCategoryClick
         * does.
         */
        public void setNodes(List<ManyTreeNode> nodes) {
            this.nodes = nodes;
        }

        private List<ManyTreeNode> nodes;

        public CategoryAdapter(Context context, List<ManyTreeNode> nodes) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.nodes = nodes;
        }

        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public Object getItem(int position) {
            return nodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            // Inflates a row only when there is nothing to recycle. Otherwise it reuses the holder
            // stored in the view's tag, which saves a findViewById lookup on each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.second_level_categories_item, null);
                holder = new CategoryViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.category_name);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.mark_next_menu_iv);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
            CategoryBean bean = nodes.get(position).getData();
            List<ManyTreeNode> nextNodes = nodes.get(position).getChildList();
            // The arrow appears only for nodes with a non-empty child list, which are the rows
            // that drill down when tapped.
            if (nextNodes != null && nextNodes.size() > 0) {
                holder.arrowIcon.setVisibility(View.VISIBLE);
            } else {
                holder.arrowIcon.setVisibility(View.GONE);
            }

            // Row 0 shows the fixed "All" label instead of its bean's name, even though the bean
            // copies the current category.
            if (position == 0) {
                holder.titleView.setText(R.string.label_all);
            } else {
                holder.titleView.setText(bean.getName());
            }
            // The listener is set again on every bind, so a recycled row reports its current
            // position and not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategoryClick(position);
                }
            });
            return convertView;
        }

        class CategoryViewHolder {
            TextView titleView;
            ImageView arrowIcon;
        }
    }
}
