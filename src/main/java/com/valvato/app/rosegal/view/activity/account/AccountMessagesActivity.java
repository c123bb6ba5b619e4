/*
 * Shows a user's account messages in a load-more list, fetching pages by POST to the common API
 * endpoint and appending each page's parsed items to the inner adapter. initView builds the list
 * and requests page one, and onLoadMore asks for the next page only while the loading flag shows
 * no request in flight. Each response hides the loading view, stops the footer's load-more state,
 * and swaps in the empty view while the adapter still holds no messages. A failed page steps
 * currentPage back so the same page is asked for again. Tapping a row opens
 * AccountMessagesDetailActivity with that row's fields in a bundle.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.account.AccountMessage;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.util.DateUtils;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.widget.listview.XListView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.util.StringUtils;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountMessagesActivity extends BaseActivity implements XListView.XListViewListener {

    /**
     * Created in init and used by MessageAdapter.getView to inflate each row.
     */
    private LayoutInflater inflater;
    private XListView listView;
    private MessageAdapter adapter;
    private View loadingLayout;
    private View emptyLayout;

    /**
     * Starts true and is set true again at the start of each loadMessages call; both callbacks
     * reset it to false, so onLoadMore ignores scroll triggers while a page is pending.
     */
    private Boolean loading = true;
    private Boolean loadFailed = false;
    private int pageSize = 3;
    /**
     * One-based page index. onLoadMore increments it before each request, and the error path
     * decrements it, though never below 1.
     */
    private int currentPage = 1;

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);
        EcommerceTracker.getInstance().trackScreenView(appContext, getResources().getString(R.string.screen_name_show_all_user_message), (String) null);
        inflater = LayoutInflater.from(appContext);
    }

    @Override
    public void initView(@NonNull Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        loadingLayout = findViewById(R.id.loading_data_layout);
        listView = (XListView) findViewById(R.id.messages_listviedw);
        emptyLayout = findViewById(R.id.empty_data_layout);

        // Only bottom load-more is used, which is why onRefresh can stay empty.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.getmFooterView().setState(4);

        findViewById(R.id.top_bar_left_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AccountMessagesActivity.this.onBackPressed();
                    }
                }, TransitionUtils.isLollipop() ? 200 : 0);
            }
        });
        adapter = new MessageAdapter();
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        // Because loading is already true from its initializer, onLoadMore cannot start a second
        // request before this first one returns.
        loadMessages(currentPage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_message;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Example: with currentPage 2 and nothing pending, it becomes 3 and page 3 is requested.
        // If page 3 fails, the error path sets it back to 2, so the next scroll asks for page 3
        // again.
        if (!loading) {
            currentPage++;
            loadMessages(currentPage);
        }
    }

    /**
     * The parameter shadows the field, and the request uses the value passed in. The body carries
     * m_action "app_users_msg" and an m_param object with user_id, cur_page and page_size, with
     * page_size sent as the string "20".
     */
    public void loadMessages(int currentPage) {
        loading = true;
        try {
            String userId = getLikeSource();
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.addParam("m_action", "app_users_msg");
            JSONObject requestParamJs = new JSONObject();
            requestParamJs.put("user_id", userId);
            requestParamJs.put("cur_page", currentPage);
            requestParamJs.put("page_size", "20");
            apiRequest.addParam("m_param", requestParamJs);
            OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl, apiRequest.toString(), String.class, new ParsedResponseCallback<String>() {
                @Override
                public void onParsedSuccess(String url, String requestBodyStr, int statusCode, @NonNull String result) {
                    Logger.verbose("AccountMessagesActivity", "succeed,statusCode:" + statusCode);
                    ArrayList<AccountMessage> list = new ArrayList<AccountMessage>();
                    // The result must be an object holding a "list" array, and each element's
                    // fields are copied into an AccountMessage. If "list" is missing, optString
                    // returns "" and the JSONArray constructor throws; a non-object element makes
                    // the cast throw. Both exceptions are caught below, so the finally block still
                    // runs.
                    try {
                        if (!StringUtils.isBlank(result)) {
                            JSONObject mainJs = new JSONObject(result);
                            String res = mainJs.optString("list");
                            JSONArray jsonArray = new JSONArray(res);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = (JSONObject) jsonArray.get(i);
                                String picture = item.optString("picture");
                                String content = item.optString("content");
                                String title = item.optString("title");
                                String id = item.optString("id");
                                String add_time = item.optString("add_time");
                                String issue_time = item.optString("issue_time");
                                String is_view = item.optString("is_view");
                                AccountMessage msg = new AccountMessage(picture, content, id, title, add_time, issue_time, is_view);
                                list.add(msg);
                            }
                            // An empty page adds nothing and skips the redraw, and currentPage
                            // keeps its advanced value.
                            if (list.size() != 0) {
                                adapter.addMessages(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This runs after both a good parse and a failed one. Loading is cleared
                        // and the footer stopped, and the empty view replaces the list only while
                        // no page so far has produced a message.
                        loading = false;
                        loadingLayout.setVisibility(View.GONE);
                        listView.stopLoadMore();
                        if (adapter.getMessages().size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onParsedError(String url, String requestBodyStr, int statusCode, String result, String error) {
                    Logger.verbose("AccountMessagesActivity", "failed,statusCode:" + statusCode + ",error:" + error);
                    // Unlike the success path, this leaves the list's visibility unchanged when
                    // messages are already shown.
                    loading = false;
                    loadFailed = false;
                    // The field is reached through the outer-class qualifier because the method
                    // parameter shadows it.
                    if (AccountMessagesActivity.this.currentPage > 1) {
                        AccountMessagesActivity.this.currentPage--;
                    }
                    loadingLayout.setVisibility(View.GONE);
                    listView.stopLoadMore();
                    if (adapter.getMessages().size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            // If building the request throws, neither callback runs, so only the footer is stopped
            // here.
            listView.stopLoadMore();
        }
    }

    /**
     * Holds messages appended page by page. The list only grows, and each row's position is both
     * its index into the list and its item id.
     */
    public class MessageAdapter extends BaseAdapter {

        private ArrayList<AccountMessage> messages = new ArrayList<AccountMessage>();
        /**
         * One options object is shared by every row: images are cached in memory and on disk, and
         * their EXIF orientation is applied.
         */
        private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();

        public void addMessages(ArrayList<AccountMessage> msgAry) {
            messages.addAll(msgAry);
        }

        public ArrayList<AccountMessage> getMessages() {
            return messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view. A recycled row reuses the
            // ViewHolder stored in its tag, which skips the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_account_message_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.message_title);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.message_issum_time);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.message_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AccountMessage item = (AccountMessage) getItem(position);
            final String title = item.getTitle();
            final String content = item.getContent();
            // The issue time is formatted as "MM/dd/yyyy HH:mm", and that formatted text, not the
            // raw value, is what the detail screen receives.
            final String time = DateUtils.formatTimestamp(item.getIssueTime(), "MM/dd/yyyy HH:mm");
            viewHolder.titleView.setText(title);
            viewHolder.timeView.setText(time);
            ImageLoader.getInstance().displayImage(item.getPicture(), viewHolder.iconView, imageOptions);

            // The listener is replaced on every bind, so a recycled row opens the message at its
            // current position. Title, content and time are captured at bind, while the picture is
            // read from the list at click time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountMessage msg = adapter.getMessages().get(position);
                    Intent intent = new Intent(appContext, AccountMessagesDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("issue_time", time);
                    bundle.putString("content", content);
                    bundle.putString("picture", msg.getPicture());

                    intent.putExtras(bundle);
                    AccountMessagesActivity.this.startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView titleView;
            public TextView timeView;
            public ImageView iconView;
        }
    }
}
