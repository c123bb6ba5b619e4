/*
 * Search screen that returns a chosen keyword to the activity that started it. The keyword can
 * come from three sources: popular searches read from preferences as JSON, the five newest rows of
 * the search-history content provider loaded through a CursorLoader, or server suggestions
 * requested on each text change. Every source ends in submitQuery, which inserts or refreshes the
 * history row, puts the keyword into the result Intent under "SEARCH_KEYWORD" and finishes. The
 * text listener and the asynchronous suggestion callback share the emptyQuery and suggestDisabled
 * flags, so that a response is ignored if it arrives after the field was cleared. init must call
 * initViews before it fills the popular list and starts the loader, because both write into the
 * adapters and views that initViews creates.
 */
package com.valvato.app.rosegal.view.activity.product;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.home.PopularSearchesAdapter;
import com.valvato.app.rosegal.adapters.home.SearchHistoryAdapter;
import com.valvato.app.rosegal.adapters.home.SearchSuggestAdapter;
import com.valvato.app.rosegal.bean.product.PopularSearchesBean;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.db.SearchHistoryUri;
import com.valvato.app.rosegal.listener.OnQueryChangeListener;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.PreferenceStorage;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.widget.MSearchView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.StringUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the raw LoaderCallbacks type and uses only one loader, with id 0, which queries
 * search history.
 */
public class SearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Raw JSON string of popular searches read from preferences in init and passed to
     * showPopularSearches.
     */
    private String lastKeyword;
    private String tag =  SearchActivity.class.getSimpleName();
    private MSearchView searchView;
    private ListView hotListView;
    private TextView hotTitle;
    private TextView historyTitle;
    private ListView historyListView;
    /**
     * Stays null until showPopularSearches parses a non-blank string.
     */
    private List<PopularSearchesBean> popularSearches = null;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The casts hold because onCreateLoader only ever builds CursorLoaders. The result is
        // forwarded to showHistoryCursor, which binds it to the history list.
        showHistoryCursor((Loader<Cursor>) loader, (Cursor) data);
    }

    @Override
    protected String getPageTag() {
        return this.getClass().getSimpleName();
    }

    private PopularSearchesAdapter hotAdapter;
    private SearchHistoryAdapter historyAdapter;
    private TextView clearHistoryView;
    private SearchSuggestAdapter suggestAdapter;
    private ListView categorySearchListView;
    private ImageView scanEnterView;
    private View topBarLayout;
    private LinearLayout popupHintContainer;
    private LinearLayout popupTipsContainer;

    /**
     * When true, onChange clears any shown suggestions and sends no request.
     */
    private boolean suggestDisabled = false;
    /**
     * Set true when the search text becomes empty and false when it has text. The suggestion
     * callback checks it at response time, so a reply that arrives after the field was emptied
     * does not show suggestions again.
     */
    private boolean emptyQuery = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);
        EcommerceTracker.getInstance().trackScreenView(
                appContext, getResources().getString(R.string.screen_name_search), null);
        initViews();

        lastKeyword = PreferenceStorage.getSearchKeywordsJson(appContext);
        showPopularSearches(lastKeyword);

        // If loader 0 already exists and is not reset, as when the activity is created again,
        // restartLoader forces a fresh query. Otherwise initLoader creates it through
        // onCreateLoader.
        Loader loader = getLoaderManager().getLoader(0);
        if (loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }



    /**
     * 初始化控件
     */
    private void initViews() {
        topBarLayout = findViewById(R.id.categories_top_bar_layout);
        searchView = ((MSearchView) findViewById(R.id.searchview));
        scanEnterView = (ImageView) findViewById(R.id.input_scan_enter);
        popupTipsContainer = (LinearLayout) findViewById(R.id.popup_tips_container);
        categorySearchListView = (ListView) findViewById(R.id.category_search_list_view);
        popupHintContainer = (LinearLayout) findViewById(R.id.popup_hint_container);
        hotTitle = (TextView) findViewById(R.id.popup_hot_title);
        historyTitle = (TextView)findViewById(R.id.popup_history_title);
        hotListView = (ListView) findViewById(R.id.popup_hot_list_view);
        historyListView = (ListView) findViewById(R.id.popup_history_list_view);
        clearHistoryView = (TextView) findViewById(R.id.popup_clear_history);
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes every history row (null selection), then queries again so the adapter
                // holds a fresh empty cursor instead of the one that was just emptied, and hides
                // the whole history section.
                appContext.getContentResolver().delete(SearchHistoryUri.CONTENT_URI, null, null);
                Cursor data = appContext.getContentResolver().query(SearchHistoryUri.CONTENT_URI, null, null, null, null);
                historyAdapter.swapCursor(data);
                historyListView.setVisibility(View.INVISIBLE);
                historyTitle.setVisibility(View.INVISIBLE);
                clearHistoryView.setVisibility(View.INVISIBLE);
                updatePopupHeight(false);
            }
        });
        // Starts with no cursor. showHistoryCursor supplies one when the loader finishes.
        historyAdapter = new SearchHistoryAdapter(appContext, null, 0);
        historyListView.setAdapter(historyAdapter);
        historyAdapter.setListener(new OnQueryChangeListener() {
            @Override
            public void onQueryChanged(String query) {
                submitQuery(query);
            }
        });

        hotAdapter = new PopularSearchesAdapter(appContext);
        hotListView.setAdapter(hotAdapter);
        hotAdapter.setListener(new OnQueryChangeListener() {
            @Override
            public void onQueryChanged(String query) {
                submitQuery(query);
            }
        });
        suggestAdapter = new SearchSuggestAdapter(appContext);
        categorySearchListView.setAdapter(suggestAdapter);
        // Only taps on suggestions also send a search analytics event, with the query as its
        // label. Taps on history and popular items just submit.
        suggestAdapter.setListener(new OnQueryChangeListener() {
            @Override
            public void onQueryChanged(String query) {
                submitQuery(query);

                EcommerceTracker.getInstance().trackEvent(appContext,
                        appContext.getString(R.string.event_name_search),
                        appContext.getString(R.string.event_action_search), query);
            }
        });

        searchView.setOnQueryTextListener(new MSearchView.QueryTextListener() {
            @Override
            public boolean onSubmit(String query) {
                // Returning true reports the submit as handled.
                submitQuery(query);
                return true;
            }

            @Override
            public boolean onChange(final String mSearch) {
                Logger.verbose(tag,"onQueryTextChange:result=>" + mSearch);
                // Disabled suggestions: clear the list and report the change as not handled.
                if (suggestDisabled) {
                    if (suggestAdapter != null){
                        suggestAdapter.clearKeywords();
                    }
                    return false;
                } else {
                    emptyQuery = false;
                    if (mSearch != null && mSearch.length()>0) {
                        Logger.verbose(tag,"postSearchKeywords>>>mSearch:" + mSearch);
                        try {
                            CommonBusinessUtil.getInstance();
                            // Sends the current text to the server. The response comes back
                            // through the callback below, and any exception thrown while sending
                            // is caught and printed so typing is not interrupted.
                            CommonBusinessUtil.searchKeyword(mSearch.toString(),
                                    new ParsedResponseCallback<String>() {
                                        @Override
                                        public void dispatchResponse(String requestTag, String url, int statusCode, String responseString) {
                                            Logger.verbose(tag, "postSearchKeywords>>>responseString:" + responseString);
                                            if (!StringUtils.isBlank(responseString)) {
                                                try {
                                                    JSONObject keywordObj = new JSONObject(responseString);
                                                    String keyword = keywordObj.optString("res");
                                                    final String inputKeyword = keywordObj.optString("input_keyword");
                                                    final ArrayList<String> mKeywordsList = new ArrayList<>();
                                                    // The response is used only if the server's echoed
                                                    // input_keyword equals the text this request was
                                                    // made with, and the field is still non-empty with
                                                    // suggestions enabled when the reply arrives.
                                                    if (mSearch.equals(inputKeyword) && !emptyQuery && !suggestDisabled) {
                                                        // "res" carries a JSON array encoded as a string. A
                                                        // blank value or the literal "null" leaves the list
                                                        // empty, so the adapter gets zero suggestions for
                                                        // that keyword instead of nothing happening.
                                                        if (!StringUtils.isBlank(keyword) && !"null".equalsIgnoreCase(keyword)) {
                                                            JSONArray keywordArray = new JSONArray(keyword);
                                                            int mKeywordLength = keywordArray.length();
                                                            if (mKeywordLength > 0) {
                                                                for (int i = 0; i < mKeywordLength; i++) {
                                                                    mKeywordsList.add(keywordArray.getString(i));
                                                                }
                                                            }
                                                        }
                                                        // The view changes are posted through the handler
                                                        // rather than made directly inside the network
                                                        // callback.
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (suggestAdapter != null) {
                                                                    suggestAdapter.setKeywords(inputKeyword, mKeywordsList);

                                                                    // Showing suggestions swaps panels: the tips
                                                                    // container appears, and the hint container (popular
                                                                    // and history lists) and the clear-history link are
                                                                    // hidden.
                                                                    if (popupTipsContainer != null
                                                                            && popupTipsContainer.getVisibility() == View.GONE) {
                                                                        popupTipsContainer.setVisibility(View.VISIBLE);
                                                                    }
                                                                    if (popupHintContainer != null
                                                                            && popupHintContainer.getVisibility() == View.VISIBLE) {
                                                                        popupHintContainer.setVisibility(View.GONE);
                                                                    }
                                                                    if (clearHistoryView != null
                                                                            && clearHistoryView.getVisibility() == View.VISIBLE) {
                                                                        clearHistoryView.setVisibility(View.GONE);
                                                                    }
                                                                } else {
                                                                    suggestAdapter.clearKeywords();
                                                                }
                                                            }
                                                        });

                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onParsedError(String requestTag, String url, int statusCode, String responseString, String message) {
                                            Logger.verbose(tag, "postSearchKeywords>>>onFailure>>>responseString:" + message + " "
                                                    + "\n");
                                        }
                        });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns true when a request was sent; every other path of onChange
                        // returns false.
                        return true;
                    } else {
                        // Cleared text: mark emptyQuery so pending replies are dropped, empty the
                        // suggestions, and bring back the hint panel and the clear-history link.
                        emptyQuery = true;
                        if (suggestAdapter != null) {
                            suggestAdapter.clearKeywords();
                        }
                        if (popupTipsContainer != null && popupTipsContainer.getVisibility() == View.VISIBLE) {
                            popupTipsContainer.setVisibility(View.GONE);
                        }

                        if (popupHintContainer != null && popupHintContainer.getVisibility() == View.GONE) {
                            popupHintContainer.setVisibility(View.VISIBLE);
                        }
                        if (clearHistoryView != null && clearHistoryView.getVisibility() == View.GONE) {
                            clearHistoryView.setVisibility(View.VISIBLE);
                        }
                    }
                    return false;
                }
            }
        });


        findViewById(R.id.top_bar_left_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.verbose(tag,"onActivityResult:" + resultCode + "==" + requestCode);
        switch (requestCode) {
            // Handles only the barcode-scanner request code. On RESULT_OK the result is parsed and
            // its contents and format are logged.
            case IntentIntegrator.REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (result != null) {
                        Log.d("TAG", "Parsing bar code reader result: " + result.getContents() + "==" + result.getFormatName());
                    }
                    break;
                }
            }
        }
    }

    /**
     * 设置推荐搜索
     */
    private void showPopularSearches(String popularSearchesStr) {
        try {
            // A blank string hides the popular section. A non-blank one must be a JSON array. If
            // it parses to an empty list, the section's visibility is left unchanged. Malformed
            // JSON is caught and printed, which leaves the views as they were.
            if (!StringUtils.isBlank(popularSearchesStr)) {
                JSONArray jsonArray = new JSONArray(popularSearchesStr);
                popularSearches = PopularSearchesBean.fromJsonArray(jsonArray, true);
                if (popularSearches!= null && popularSearches.size()>0) {
                    hotTitle.setVisibility(View.VISIBLE);
                    hotListView.setVisibility(View.VISIBLE);
                    hotAdapter.setSearches(popularSearches);
                }
            } else {
                hotTitle.setVisibility(View.GONE);
                hotListView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 定义排序规则，在这里规定为DATE_TIME
    private static final String SORT_ORDER = "date_time DESC LIMIT 5" ;

    /**
     * 根据已有的Loader ID或创建一个新的Loader
     * @param id ID of the CursorLoader to initialize.
     *
     * @param args The previously saved state.
     * @return A new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 0 returns null.
        Loader<Cursor> loader = null;
        Logger.verbose(tag, "cursor_load>>>CreateLoader:" + args + " " + id);
        switch (id) {
            case 0:
                loader = new CursorLoader(
                        this,  // Parent activity context
                        SearchHistoryUri.CONTENT_URI,        // Table to query
                        null,     // All columns
                        null,            // No selection clause
                        null,            // No selection arguments
                        SORT_ORDER       // Newest five entries
                );
                break;
        }
        return loader;
    }

    /**
     * 在LoaderManager.loadFinished()回调中执行的回调函数
     *
     * @param loader The Loader that has finished.
     * @param data The data generated by the Loader.
     */
    public void showHistoryCursor(final Loader<Cursor> loader, final Cursor data) {
        Logger.verbose(tag, "cursor_load>>>LoadFinished:" + data);
        // Swaps in the new cursor first, then hides or shows the section. INVISIBLE, unlike GONE,
        // keeps the space of the history views in the layout when the cursor is null or has no
        // rows.
        historyAdapter.swapCursor(data);
        if(data == null || data.getCount() == 0) {
            historyListView.setVisibility(View.INVISIBLE);
            historyTitle.setVisibility(View.INVISIBLE);
            clearHistoryView.setVisibility(View.INVISIBLE);
        }else {
            historyListView.setVisibility(View.VISIBLE);
            historyTitle.setVisibility(View.VISIBLE);
            clearHistoryView.setVisibility(View.VISIBLE);
        }
        updatePopupHeight(false);
    }

    /**
     * 当前Loader数据被重置时调用，释放对Cursor的引用
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // Gives the adapter a null cursor so it stops reading the one the loader is about to
        // release.
        historyAdapter.swapCursor(null);
        Logger.verbose("cursor_load>>>LoaderReset:" + loader);
    }

    /**
     * 计算搜索弹出区域的高度
     *
     * @param fromSuggest 是否为搜索建议
     */
    private void updatePopupHeight(boolean fromSuggest) {
        // Works out the row count for the popup. In suggestion mode it is the number of
        // suggestions, capped at 7; for example, 10 suggestions give 7 and 3 give 3. Otherwise it
        // is the larger of the history and popular counts plus 2 when history has rows, else plus
        // 1; for example, 5 history and 3 popular give 7, and 0 history and 4 popular give 5. The
        // height is the row count times 35 dp converted to pixels.
        int maxRow = 7;
        Logger.verbose("cursor_load>>>" + fromSuggest);
        if (fromSuggest) {
            int suggestSize = suggestAdapter.getCount();
            if (suggestSize <= 7) {
                maxRow = suggestSize;
            }
        } else {
            int hotSize = hotAdapter.getCount();
            int historySize = historyAdapter.getCount();
            maxRow = Math.max(historySize, hotSize);
            if (historySize > 0){
                maxRow += 2;
            }else {
                maxRow += 1;
            }
        }
        int height = maxRow * AppUtil.dpToPxFromApp(35.0F);
    }

    /**
     * 保存搜索记录并返回关键词
     * @param query 关键词
     */
    private boolean submitQuery(String query) {
        Logger.verbose(tag,"onQueryTextSubmit");
        // The keyboard is hidden before the empty check, so even an empty submit closes it.
        AppUtil.hideKeyboard(appContext, searchView);
        if(query == null || query.equals("")) {
            return false;
        }

        int historyFrequency;
        Cursor mHistoryCursor = null;
        // Counts the history rows that match the keyword to choose between update and insert. A
        // null or closed cursor aborts the submit: nothing is saved and the activity stays open.
        // An IllegalStateException counts as zero matches, so the keyword is inserted.
        try {
            mHistoryCursor = appContext.getContentResolver().query(SearchHistoryUri.CONTENT_URI, null,
                    "search_key_word=?", new String[]{query}, null);
            if (mHistoryCursor == null || mHistoryCursor.isClosed()) {
                return false;
            }
            historyFrequency = mHistoryCursor.getCount();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            historyFrequency = 0;
        } finally {
            if (mHistoryCursor != null) {
                mHistoryCursor.close();
            }
        }

        // A repeated keyword only gets a new date_time, which moves it to the top of the
        // newest-five list without adding a duplicate row; a new keyword is inserted with the
        // current time.
        if(historyFrequency >= 1) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("search_key_word", query);
            updateValues.put("date_time", System.currentTimeMillis());
            appContext.getContentResolver().update(SearchHistoryUri.CONTENT_URI, updateValues,
                    "search_key_word=?", new String[]{query});
        } else {
            ContentValues values = new ContentValues();
            values.put("search_key_word", query);
            values.put("date_time", System.currentTimeMillis());
            appContext.getContentResolver().insert(SearchHistoryUri.CONTENT_URI, values);
        }

        clearSearchFocus(false);
        // Hands the keyword back to the caller as RESULT_OK under "SEARCH_KEYWORD" and closes the
        // screen. The method returns false on every path, and none of its callers read the value.
        Intent intent = new Intent();
        intent.putExtra("SEARCH_KEYWORD", query);
        setResult(RESULT_OK,intent);
        finish();
        return false;
    }

    /**
     * 取消搜索框的焦点
     *
     * @param searchEnabled 搜索是否可用
     */
    public void clearSearchFocus(boolean searchEnabled) {
        // Clears focus only when searchEnabled is false; passing true does nothing.
        if(searchView != null && !searchEnabled) {
            searchView.clearFocus();
        }
    }
}
