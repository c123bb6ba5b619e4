/*
 * Builds a product filter screen from two JSON strings passed in the intent and reports the user's
 * choice back through BroadcastSender before closing. initView reads the current selections and
 * raw filter data from the extras. initViews inflates a header with three toggles and marks the
 * active ones. parseFilterData then fills filterGroups and filterItems in step, putting an
 * optional price group first. FilterAdapter renders those lists. A child tap toggles an attribute
 * or price selection, while a header toggle flips one digit in the comma-separated additional
 * flags. Either kind of tap broadcasts the full filter state and finishes the activity.
 */
package com.valvato.app.rosegal.view.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.ProductLabels;
import com.valvato.app.rosegal.bean.product.ProductOptions;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.ClickThrottle;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.library.util.NumberUtil;
import com.valvato.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GoodsbyCatIdFilterActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Parallel lists: entry i of filterItems holds the options of group i, so every group must be
     * added to both at once.
     */
    private List<ProductLabels> filterGroups;
    private List<List<ProductOptions>> filterItems;

    /**
     * Raw JSON from the intent: a price object keyed by integer strings and an array of attribute
     * groups, both turned into groups by parseFilterData.
     */
    private String priceFilterData;
    private String attrFilterData;

    private Button cancelButton, clearButton;
    private ExpandableListView expandableListView;
    private TextView onSaleView;
    private TextView shipping24View;
    private TextView freeShippingView;
    private View headerView;// 头部，默认显示的内容
    private Context context;
    private String currencyCode;
    private double exchangeRate;
    /**
     * Attribute selection as "code_value" entries joined by "~", as received and as rebuilt by
     * child taps.
     */
    private String selectedAttrFilter;
    private String selectedPriceFilter;
    private String selectedPriceKey;//用于标记 选中的价格
    /**
     * Three comma-separated flags such as "0,1,0"; a blank extra becomes "0,0,0".
     */
    private String selectedAdditional;
    private SystemPresenter filterConfig;
    //用来拼接 多属性标签选中
    private StringBuffer attrSelection = new StringBuffer();
    /**
     * Working copy of the additional flags; characters 0, 2 and 4 are the on-sale, 24-hour and
     * free-shipping digits that onClick flips.
     */
    private StringBuffer additionalFlags = new StringBuffer();
    /**
     * Set once parseFilterData has put the price group at index 0; the child-click handler uses it
     * to tell price taps from attribute taps.
     */
    private boolean hasPriceGroup;

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_filter;
    }

    @Override
    protected String getPageTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void initView(@NonNull Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        filterConfig = new SystemPresenter();
        // Rate and symbol are read before parsing, because parseFilterData formats each price
        // bound with them.
        exchangeRate = filterConfig.getExchangeRate();
        currencyCode = filterConfig.getCurrencySymbol();
        Intent i = getIntent();
        if (i != null) {
            selectedPriceFilter = i.getStringExtra("SELECT_PRICE_FILTER");
            selectedAttrFilter = i.getStringExtra("SELECT_ATTR_FILTER");
            selectedAdditional = i.getStringExtra("SELECT_ADDITIONAL");
            selectedAdditional = StringUtils.isBlank(selectedAdditional) ? "0,0,0" : selectedAdditional;
            priceFilterData = i.getStringExtra("FILTER_PRICE_DATA");
            attrFilterData = i.getStringExtra("FILTER_ATTR_DATA");

        }
        // Must come before the listeners and the parsing below, since it creates the header views
        // and the empty group lists they use.
        initViews();

        onSaleView.setOnClickListener(this);
        shipping24View.setOnClickListener(this);
        freeShippingView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // Any parsing exception is printed and swallowed; groups added before it remain in the
        // lists and are still shown.
        try {
            parseFilterData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        expandableListView = (ExpandableListView) findViewById(R.id.expandable_view);
        // The header holding the three toggles becomes the list's first row, ahead of all filter
        // groups.
        expandableListView.addHeaderView(headerView, null, true);
        expandableListView.setAdapter(new FilterAdapter());
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing every other group keeps at most one group open at a time.
                for (int i = 0; i < filterGroups.size(); i++) {
                    if (groupPosition != i)
                        expandableListView.collapseGroup(i);
                }
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //进入 类目二级节点多属性标签 选择过程
                attrSelection.append(selectedAttrFilter);
                // attrSelection starts empty, so the append above copies the incoming attribute
                // filter in before it is toggled.
                ProductLabels group = GoodsbyCatIdFilterActivity.this.filterGroups.get(groupPosition);
                ProductOptions child = GoodsbyCatIdFilterActivity.this.filterItems.get(groupPosition).get(childPosition);
                // Group 0 is handled as the price group when the data had one. Every other group
                // adds or removes a "code_value" entry in attrSelection, with entries joined by "~".
                if (groupPosition > 0 || !hasPriceGroup) {
                    StringBuffer filter = new StringBuffer();
                    //拼接属性标签 key(code), 属性值（child.getSubtitle）
                    filter.append(group.getCode()).append("_").append(child.getSubtitle());
                    if (!(attrSelection.toString()).equals("")) {
                        //判断是否已经选中
                        int filterIndex = ("~" + attrSelection + "~").indexOf("~" + filter + "~");
                        if (filterIndex >= 0) {
                            // 如果是第一元素则同时去除其后的分隔符
                            if (filterIndex == 0) {
                                // At index 0 the entry and the "~" after it go: removing
                                // "color_Red" deletes 0 to 10 from "color_Red~size_M", leaving
                                // "size_M"; for a sole entry the end passes the length and
                                // StringBuffer clamps it. Later entries lose the "~" before them
                                // instead.
                                attrSelection.delete(filterIndex, (filterIndex + 1) + filter.length());
                            } else {
                                // 非第一元素去除其前面的分隔符
                                attrSelection.delete(filterIndex - 1, filterIndex + filter.length());
                            }
                        } else {
                            // An entry not yet present is appended after a "~" separator.
                            attrSelection.append("~").append(filter);
                        }
                    } else {
                        attrSelection.append(filter);
                    }
                    selectedAttrFilter = attrSelection.toString();
                } else {
                    String desc = child.getDescription();
                    // Price rows match on description, the raw JSON key; tapping the selected
                    // price clears it, and any other price becomes the selection.
                    if (desc != null && desc.equals(selectedPriceKey)) {
                        selectedPriceKey = "";
                        desc = "";
                    } else {
                        selectedPriceKey = desc;
                    }
                    selectedPriceFilter = desc;
                }
                //通知商品列表按所选条件筛选
                BroadcastSender.getInstance().sendUpdateByFilter(context, attrSelection.toString(), selectedPriceKey, additionalFlags.toString());
                // Each child tap broadcasts the attribute string, price key and flags, then closes
                // the screen, so one change is made per visit.
                finish();
                return true;
            }
        });
    }

    /**
     * Must run before parseFilterData, which adds to the lists created here; it also binds the
     * header toggles and copies the incoming price key.
     */
    public void initViews() {
        context = this;
        filterGroups = new ArrayList<ProductLabels>();
        filterItems = new ArrayList<List<ProductOptions>>();
        headerView = this.getLayoutInflater().inflate(R.layout.expandableview_head, null);
        onSaleView = (TextView) headerView.findViewById(R.id.filter_on_sale);
        shipping24View = (TextView) headerView.findViewById(R.id.filter_shipping_24);
        freeShippingView = (TextView) headerView.findViewById(R.id.filter_free_shipping);
        cancelButton = (Button) findViewById(R.id.searched_bar_filter_cancel);
        clearButton = (Button) findViewById(R.id.searched_bar_filter_clear);
        // The adapter's tick and the price-tap toggle both compare against this copy of the
        // incoming price key.
        selectedPriceKey = selectedPriceFilter;

        Drawable selectedImg;
        String additionalTemp = selectedAdditional;
        // Only a string containing a comma is split; each field starting with '1' puts the
        // selected icon on the matching toggle, so "1,0,1" marks the first and third.
        if (additionalTemp != null && additionalTemp.contains(",")) {
            additionalFlags = new StringBuffer(additionalTemp);
            String[] st = additionalTemp.split(",");
            TextView[] textViews = {onSaleView, shipping24View, freeShippingView};
            selectedImg = getResources().getDrawable(R.drawable.item_selected);
            for (int j = 0; j < st.length; j++) {
                if (st[j].charAt(0) == '1') {
                    textViews[j].setCompoundDrawablesWithIntrinsicBounds(null, null, selectedImg, null);
                }
            }
        }
    }

    /**
     * 接口解析
     * 解析筛选项
     *
     * @throws JSONException
     */
    private void parseFilterData() throws JSONException {

        //处理价格筛选项
        Object priceObj = new JSONTokener(priceFilterData).nextValue();
        // Each key of the price object becomes one row: the key is its description, goods_num its
        // title, and field "0" joined to the formatted field "1" its subtitle.
        if (priceObj instanceof JSONObject) {
            JSONObject obj = (JSONObject) priceObj;

            Iterator<String> iterator = obj.keys();
            List<ProductOptions> filterChilds = new ArrayList<ProductOptions>();
            String selectedPriceKeyTemp = null;
            while (iterator.hasNext()) {
                ProductOptions filterChild = new ProductOptions();
                String filterDesc = iterator.next();
                filterChild.setDescription(filterDesc);
                filterChild.setEnabled(true);
                JSONObject descObj = obj.getJSONObject(filterDesc);
                String price_1 = descObj.getString("0");
                String price_2 = descObj.getString("1");
                String goods_num = descObj.getString("goods_num");
                price_2 = AppUtil.getInstance().formatPrice(currencyCode, exchangeRate, NumberUtil.toDouble(price_2, 0.0));
                // When the incoming price key equals this row's key, the row's display text
                // becomes the price group's summary.
                if (selectedPriceKey != null) {
                    if (selectedPriceKey.equals(filterDesc)) {
                        selectedPriceKeyTemp = price_1 + price_2;
                    }
                }
                filterChild.setTitle(goods_num);
                filterChild.setSubtitle(price_1 + price_2);
                filterChilds.add(filterChild);
            }
            // Rows are sorted numerically by key, so "10" follows "9"; a non-numeric key makes
            // Integer.valueOf throw and abandons the rest of parsing.
            Collections.sort(filterChilds, new SortOrderComparator());
            ProductLabels filter0 = new ProductLabels();
            filter0.setLabel("Price");//设置价格标签
            if (selectedPriceKeyTemp != null) {
                filter0.setValue(selectedPriceKeyTemp);
            }
            filterGroups.add(filter0);
            filterItems.add(filterChilds);
            // Tells the child-click handler that index 0 is the price group.
            hasPriceGroup = true;
        }

        //处理其余筛选项
        Object attrFilterObj = new JSONTokener(attrFilterData).nextValue();
        // Each array element is one attribute group with search_attr_name, search_attr_brief and a
        // search_key list of options.
        if (attrFilterObj instanceof JSONArray) {
            JSONArray attrFilterAry = (JSONArray) attrFilterObj;
            for (int pos = 0; pos < attrFilterAry.length(); pos++) {
                JSONObject itemObj = attrFilterAry.getJSONObject(pos);

                JSONArray searchAry = itemObj.getJSONArray("search_key");
                List<ProductOptions> filterChilds = new ArrayList<ProductOptions>();
                //记录选中项
                StringBuffer selectedOpts = new StringBuffer();
                for (int pos_son = 0; pos_son < searchAry.length(); pos_son++) {
                    JSONObject itemSonObj = searchAry.getJSONObject(pos_son);
                    // Options lacking goods_num or keyword are skipped; for the rest, style is
                    // read with getString and so must be present.
                    if (itemSonObj.has("goods_num") && itemSonObj.has("keyword")) {
                        //获取数量和关键字描述
                        String goods_num = itemSonObj.getString("goods_num");
                        String filterDesc = itemSonObj.getString("keyword");
                        //解析筛选项的选中样式
                        String style = itemSonObj.getString("style");
                        boolean selected;
                        if (!"0".equals(goods_num)) { //值为0的不加载进导航栏
                            // Any style other than "0" counts as selected, and selected keywords
                            // are joined with ", " for the group summary, e.g. "Red, Blue".
                            selected = (style.equals("0")) ? false : true;
                            if (selected) {
                                if (selectedOpts.length() == 0) {
                                    selectedOpts.append(filterDesc);
                                } else {
                                    selectedOpts.append(", ").append(filterDesc);
                                }
                            }
                            ProductOptions filterChild = new ProductOptions();
                            filterChild.setSubtitle(filterDesc);
                            filterChild.setTitle(goods_num);
                            filterChild.setSelected(selected);
                            filterChilds.add(filterChild);
                        }
                    }
                }
                // A group whose options all had zero goods is dropped from both lists, keeping
                // them aligned.
                if (filterChilds.size() > 0) {
                    String name = itemObj.getString("search_attr_name");
                    String code = itemObj.getString("search_attr_brief");
                    ProductLabels filter = new ProductLabels();
                    filter.setLabel(name);
                    filter.setCode(code);
                    if (selectedOpts != null && !selectedOpts.equals("")) {
                        filter.setValue(selectedOpts.toString());
                    }
                    filterGroups.add(filter);
                    filterItems.add(filterChilds);
                }
            }

        }
    }



    /**
     * Raw Comparator ordering ProductOptions by their description parsed as an int; only price
     * rows are sorted with it, and their descriptions are the JSON keys.
     */
    class SortOrderComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            return compareSort((ProductOptions) arg0, (ProductOptions) arg1);
        }

        public int compareSort(ProductOptions arg0, ProductOptions arg1) {
            return (Integer.valueOf(arg0.getDescription())).compareTo(Integer.valueOf(arg1.getDescription()));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickThrottle judges too rapid are dropped.
        if (ClickThrottle.isRapidClick()) return;
        switch (v.getId()) {
            case R.id.searched_bar_filter_cancel:
                // Cancel closes without broadcasting; on Lollipop and later the close is delayed
                // by 200 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, TransitionUtils.isLollipop() ? 200 : 0);
                break;
            case R.id.searched_bar_filter_clear:
                // Clear broadcasts empty attribute and price filters with all three flags off,
                // then closes.
                BroadcastSender.getInstance().sendUpdateByFilter(context, "", "", "0,0,0");
                finish();
                break;
            case R.id.filter_on_sale:
                // Each toggle flips one digit of the "a,b,c" string, e.g. "0,1,0" becomes "1,1,0"
                // after an on-sale tap; a digit other than 0 or 1 is left as is.
                if (additionalFlags.substring(0, 1).equals("0")) {
                    additionalFlags.replace(0, 1, "1");
                } else if (additionalFlags.substring(0, 1).equals("1")) {
                    additionalFlags.replace(0, 1, "0");
                }
                applyFilter(additionalFlags.toString());
                break;
            case R.id.filter_shipping_24:
                if (additionalFlags.substring(2, 3).equals("0")) {
                    additionalFlags.replace(2, 3, "1");
                } else if (additionalFlags.substring(2, 3).equals("1")) {
                    additionalFlags.replace(2, 3, "0");
                }
                applyFilter(additionalFlags.toString());
                break;
            case R.id.filter_free_shipping:
                if (additionalFlags.substring(4, 5).equals("0")) {
                    additionalFlags.replace(4, 5, "1");
                } else if (additionalFlags.substring(4, 5).equals("1")) {
                    additionalFlags.replace(4, 5, "0");
                }
                applyFilter(additionalFlags.toString());
                break;
        }
    }

    /**
     * Sends selectedAttrFilter with the current price key and the given flags, then closes; only
     * the header toggles call it.
     */
    public void applyFilter(String filterData) {
        BroadcastSender.getInstance().sendUpdateByFilter(context, selectedAttrFilter, selectedPriceKey, filterData);
        finish();
    }

    /**
     * Reads filterGroups and filterItems directly and inflates a fresh row on every call instead
     * of reusing convertView.
     */
    public class FilterAdapter extends BaseExpandableListAdapter {


        public Object getChild(int groupPosition, int childPosition) {
            return GoodsbyCatIdFilterActivity.this.filterItems.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are plain positions, reported as stable because the lists are not changed after
         * parsing.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return GoodsbyCatIdFilterActivity.this.filterItems.get(groupPosition).size();
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.expandable_item, null);
            TextView textViewTitle = (TextView) v.findViewById(R.id.expandable_item_title);
            ProductOptions childNode = (ProductOptions) getChild(groupPosition, childPosition);
            // When NODE_TYPE is "2", a row whose count is exactly "5" shows only its subtitle;
            // every other row adds the count in brackets, e.g. "Red (12)".
            String nodeType = getIntent().getStringExtra("NODE_TYPE");
            if ("2".equals(nodeType) && "5".equals(childNode.getTitle())) {
                textViewTitle.setText(childNode.getSubtitle());
            } else {
                textViewTitle.setText(childNode.getSubtitle() + " (" + childNode.getTitle()
                        + ")");
            }
            // The tick shows for attribute options marked selected in the data and for the price
            // row whose key equals selectedPriceKey.
            if (childNode.isSelected()) {
                ((ImageView) v.findViewById(R.id.expandable_item_icon)).setVisibility(View.VISIBLE);
            }
            if (childNode.getDescription() != null && childNode.getDescription().equals(selectedPriceKey)) {
                ((ImageView) v.findViewById(R.id.expandable_item_icon)).setVisibility(View.VISIBLE);
            }
            // The last child of a group hides its divider.
            if (isLastChild) {
                v.findViewById(R.id.expandable_item_divider).setVisibility(View.GONE);
            }
            return v;
        }

        public Object getGroup(int groupPosition) {
            return filterGroups.get(groupPosition);
        }

        public int getGroupCount() {
            return filterGroups.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.expandable_group, null);
            TextView textViewTitle = (TextView) v.findViewById(R.id.expandable_group_title);
            ProductLabels groupNode = (ProductLabels) getGroup(groupPosition);
            textViewTitle.setText(groupNode.getLabel());
            ((ImageView) v.findViewById(R.id.expandable_group_icon)).setSelected(isExpanded);
            // The summary is only set when parseFilterData found selected options or a matching
            // price for this group.
            String summary = groupNode.getValue();
            if (summary != null) {
                ((TextView) v.findViewById(R.id.expandable_group_summary)).setText(summary);
            }
            return v;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }

    }
}
