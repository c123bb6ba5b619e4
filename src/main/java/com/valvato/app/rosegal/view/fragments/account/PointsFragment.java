/*
 * Lists the user's points records and links to a help page about points. bindViews sets up the
 * views and at once requests the records through UserBusiness. A JSON array reply is parsed into
 * PointsBean items and shown through PointsAdapter, while the list's empty view covers the case of
 * no data. Back taps finish the activity, and the help icon opens an in-app browser page.
 */
package com.valvato.app.rosegal.view.fragments.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.account.PointsBean;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.util.DateUtils;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.view.activity.system.BrowserActivity;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PointsFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private PointsAdapter adapter;
    private ListView listView;
    private ImageView helpImage;
    /**
     * Each successful reply replaces this list with the one returned by the parser, and that list
     * is what the adapter gets.
     */
    private List<PointsBean> pointsList;

    @Override
    public int getLayoutId() {
        return R.layout.my_s_points_fragment;
    }

    @Override
    public void initData() {
        super.initData();
        pointsList = new ArrayList<>();
        EcommerceTracker.getInstance().trackScreenView(context, getResources().getString(R.string.screen_name_my_s_points), null);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        bindViews(rootView);
    }

    @Override
    public boolean isAutoLoad() {
        return false;
    }

    private void bindViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.my_s_points_listview);
        helpImage = (ImageView) rootView.findViewById(R.id.my_s_points_help);
        // Tints the help icon with a fixed grey color resource.
        helpImage.setColorFilter(ResourceUtil.getColor(R.color.color_818181));

        View emptyView = rootView.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        // The empty view is shown from the start, so the page is not blank while the request runs.
        // Once an adapter is set, ListView also shows or hides it by item count.
        setEmptyViewVisibility(View.VISIBLE);
        rootView.findViewById(R.id.top_bar_left_layout).setOnClickListener(this);
        rootView.findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);
        helpImage.setOnClickListener(this);

        // Requests the records as soon as the views are bound.
        loadPoints();
    }

    private void loadPoints() {
        try {
            UserBusiness.getInstance().getPointUsedRecords(new ParsedResponseCallback<String>() {
                @Override
                public void dispatchResponse(String tag, String requestUrl, int statusCode, String response) {
                    try {
                        pointsList.clear();
                        JSONArray jsonArray = new JSONArray(response);
                        pointsList = PointsBean.parsePointsList(jsonArray, true);
                        // An adapter is built only for a non-empty result. A null or empty parse
                        // leaves the list without an adapter, so the empty view stays.
                        if (pointsList != null && pointsList.size() > 0) {
                            adapter = new PointsAdapter(context, pointsList);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParsedError(String tag, String requestUrl, int statusCode, String response, String error) {
                    // On failure the empty view is hidden. The toast appears only when no error
                    // text is passed.
                    setEmptyViewVisibility(View.GONE);
                    if (error == null) {
                        toastMessenger.showToast(context.getString(R.string.got_s_points_failed));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_left_layout:
                /** 关闭当前界面 */
            case R.id.top_bar_left_image_view:
                // Both back targets fall through to the same finish. If the fragment is detached,
                // this does nothing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.my_s_points_help:
                // Appending the current time in milliseconds makes the URL differ on each open,
                // which avoids getting a cached copy of the page.
                String url = UrlConfig.baseUrl + "temp/default/articles/point.html?" + System.currentTimeMillis();
                Intent intent = new Intent(context, BrowserActivity.class);
                // The title and URL go to BrowserActivity under these extra keys.
                intent.putExtra("WEB_VIEW_TITLE", "About " + getString(R.string.app_points));
                intent.putExtra("WEB_VIEW_URL", url);
                startActivity(intent);
                break;
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Wraps the list it is given, without copying it, so getCount and getBean read that same list.
     */
    private class PointsAdapter extends BaseAdapter {
        private Context context;
        List<PointsBean> points;
        private LayoutInflater inflater;

        public PointsAdapter(Context context, List<PointsBean> pointsBeanList) {
            this.context = context;
            this.points = pointsBeanList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return points.size();
        }

        public PointsBean getBean(int position) {
            return points.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getBean(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. ViewHolder stores itself as
            // the view's tag, which the else branch reads back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_s_points_fragment_item, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PointsBean pointsBean = getBean(position);
            String income = pointsBean.getIncome();
            String outgo = pointsBean.getOutgo();
            String balance = pointsBean.getBalance();
            String note = pointsBean.getNote();
            String addtime = pointsBean.getAddTime();
            holder.incomeText.setText(income);
            holder.outgoText.setText(outgo);
            holder.balanceText.setText(balance);
            holder.noteText.setText(note);
            try {
                // Formats the add time with the pattern MM/dd/yyyy HH:mm. On any failure the date
                // cell is cleared, so a recycled row does not keep an earlier date.
                holder.addDateText.setText(DateUtils.formatTimestamp(addtime, "MM/dd/yyyy HH:mm"));
            } catch (Exception e) {
                e.printStackTrace();
                holder.addDateText.setText("");
            }
            return convertView;
        }

        public class ViewHolder {
            public final TextView incomeText;
            public final TextView outgoText;
            public final TextView balanceText;
            public final TextView noteText;
            public final TextView addDateText;

            public ViewHolder(View view) {
                incomeText = (TextView) view.findViewById(R.id.income_textview);
                outgoText = (TextView) view.findViewById(R.id.outgo_textview);
                balanceText = (TextView) view.findViewById(R.id.balance_textview);
                noteText = (TextView) view.findViewById(R.id.note_textview);
                addDateText = (TextView) view.findViewById(R.id.adddate_textview);
                view.setTag(this);
            }
        }
    }

    public void setEmptyViewVisibility(int visibility) {
        // Uses listView, so it must not be called before bindViews. If no empty view is set, it
        // does nothing.
        View emptyView = listView.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(visibility);
        }
    }
}
