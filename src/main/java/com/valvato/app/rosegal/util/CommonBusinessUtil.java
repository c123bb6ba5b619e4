/*
 * Builds the app's JSON API requests and posts them to UrlConfig.commonApiUrl through the shared
 * OkHttpModel, mostly with enqueue, so results reach the caller only through a callback. Most
 * methods fill an ApiRequest with an m_action name and an m_param JSON object whose user_id is
 * read from the "userId" preference at call time. getGoodsInfo and getMultipleGoodsInfo wrap the
 * request in their own ParsedResponseCallback and forward the raw response to a UrlCallback or
 * TitleCallback. getMultipleGoodsInfoSync instead returns the response from execute.
 * parseCategories, addCategoryToTree and getCategoryBeans turn a category response into sorted
 * CategoryBean lists and a ManyTreeNode tree.
 */
package com.valvato.app.rosegal.util;

import android.content.Context;
import android.text.TextUtils;

import com.c.log.Logger;
import com.valvato.app.rosegal.RosegalApplication;
import com.valvato.app.rosegal.bean.product.CategoryBean;
import com.valvato.app.rosegal.bean.product.ManyTreeNode;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.view.fragments.listener.TitleCallback;
import com.valvato.app.rosegal.view.fragments.listener.UrlCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.SharedPreferencesUtil;
import com.valvato.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields besides the singleton reference, and request methods read the "userId"
 * preference on each call rather than caching it, so a login change takes effect on the next
 * request.
 */
public class CommonBusinessUtil {

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CommonBusinessUtil() {

    }

    /**
     * volatile makes a thread that reads a non-null instance outside the lock also see it fully
     * constructed, which the double-checked locking in getInstance relies on.
     */
    private volatile static CommonBusinessUtil instance = null;

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CommonBusinessUtil getInstance() {
        if (instance == null) {
            synchronized (CommonBusinessUtil.class) {
                if (instance == null) {
                    instance = new CommonBusinessUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Requests get_goods_info for one goods id and adapts the result to UrlCallback: on success
     * the raw response string goes to onUrlClicked, and on a parse or request error
     * onUrlLongClicked receives null.
     */
    public void getGoodsInfo(Context context, String goodsId, final UrlCallback callback) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("goods_id", goodsId);
        // ApiRequest carries top-level params: m_action names the server operation and m_param
        // holds that operation's JSON arguments.
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_goods_info");
        request.addParam("m_param", param);

        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, new ParsedResponseCallback<String>() {
                    @Override
                    public void dispatchResponse(String requested, String url, int responseCode, String response) {
                        callback.onUrlClicked(response);
                    }

                    @Override
                    public void onParsedError(String requested, String url, int responseCode, String response, String error) {
                        callback.onUrlLongClicked(null);
                    }
                });
    }

    /**
     * Sends do_like; unlike most methods here the user id comes from the caller rather than from
     * preferences, and the caller's callback receives the result unchanged.
     */
    public void likeReview(Context context, String type, String reviewId, String userId, ParsedResponseCallback callback) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("user_id", userId);
        param.put("type", type);
        param.put("review_id", reviewId);
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "do_like");
        request.addParam("m_param", param);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, callback);
    }

    /**
     * Expects a JSON object whose values are category objects; the keys themselves are ignored and
     * each value becomes one CategoryBean. A null or empty string returns null rather than an
     * empty list, "{}" returns an empty list, and malformed JSON throws JSONException from the
     * JSONObject constructor.
     */
    public List<CategoryBean> parseCategories(String result) throws JSONException {
        List<CategoryBean> categories = null;
        if (!StringUtils.isEmpty(result)) {
            categories = new ArrayList<>();
            JSONObject categoryJsonObject = new JSONObject(result);
            Iterator<String> it = categoryJsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                CategoryBean categoryBean = null;
                // optJSONObject yields null when a value is not a JSON object, and that null is
                // passed to the CategoryBean constructor as is.
                JSONObject jsonObject = categoryJsonObject.optJSONObject(key);
                categoryBean = new CategoryBean(jsonObject);
                categories.add(categoryBean);
            }
            // The final order comes from CategoryComparator, not from the order in which the keys
            // were iterated.
            Collections.sort(categories, new CategoryComparator());
        }
        return categories;
    }

    /**
     * 获取未评论的商品数据
     */
    public void getNoReviewGoods(ParsedResponseCallback callback) throws JSONException {
        Logger.verbose("CommonBusinessUtil", "开始执行获取已购买未评论的产品操作");
        // When the user is not logged in, the method returns without sending anything, so the
        // callback is never invoked and callers must not wait on it in that case.
        UserPresenter presenter = new UserPresenter();
        boolean isLoggedin = presenter.isLoggedIn();
        if (isLoggedin) {
            // Defaults to an empty string here, while the other requests default the user id to
            // "0".
            String userId = SharedPreferencesUtil.getString("userId", "");
            ApiRequest request = new ApiRequest();
            request.addParam("m_action", "get_no_review_goods");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            // Always asks for the first page, and sends it as the string "1".
            jsonObject.put("page", "1");
            request.addParam("m_param", jsonObject);
            OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                    request.toString(), String.class, callback);
        }
    }


    /**
     * goodsids is sent unchanged as a single string under goods_ids. A success forwards the raw
     * response to onTitleChanged, while an error calls onTextChanged with null.
     */
    public void getMultipleGoodsInfo(String goodsids, final TitleCallback callback) throws JSONException {
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_multiple_goods_info");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goods_ids", goodsids);
        jsonObject.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, new ParsedResponseCallback<String>() {
                    @Override
                    public void dispatchResponse(String requested, String url, int responseCode, String response) {
                        callback.onTitleChanged(response);
                    }

                    @Override
                    public void onParsedError(String requested, String url, int responseCode, String response, String error) {
                        callback.onTextChanged(null);
                    }
                });
    }

    /**
     * Same request as getMultipleGoodsInfo, but the caller's ParsedResponseCallback receives the
     * response directly.
     */
    public void getMultipleGoodsInfoWithContext(Context context, String goodsids, ParsedResponseCallback callback) throws JSONException {
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_multiple_goods_info");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goods_ids", goodsids);
        jsonObject.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, callback);

    }


    /**
     * Synchronous variant: execute returns the response on the calling thread, which therefore
     * waits for the network round trip, so on Android it must be kept off the main thread. The
     * result is cast to String.
     */
    public String getMultipleGoodsInfoSync(String goodsids) throws JSONException {
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_multiple_goods_info");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goods_ids", goodsids);
        jsonObject.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        request.addParam("m_param", jsonObject);
        String result = (String) OkHttpModel.getInstance().execute(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl, request.toString());
        return result;
    }


    /**
     * Unlike the other requests, m_param is added as an already serialized JSON string rather than
     * as a JSONObject, and versionCode is a fixed literal rather than a value read at run time.
     */
    public void getVersion(ParsedResponseCallback callback) throws JSONException {
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_version_android");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("versionCode", "1.7");
        request.addParam("m_param", jsonObject.toString());
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, callback);
    }


    /**
     * A logged-out user is sent as user id "0", so the request is still made without a login.
     */
    public void getReviewSizeInfo(String goodId, ParsedResponseCallback callback) throws JSONException {
        String userId = SharedPreferencesUtil.getString("userId", "0");
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_review_size_info");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", userId);
        jsonObject.put("goods_id", goodId);
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, callback);
    }


    /**
     * Stamps the application's start time before sending get_huilv; getAppHomePage stamps the stop
     * time, so the two values bracket the span between these requests when they are called in that
     * order. No m_param is sent.
     */
    public void getExchangeRate(ParsedResponseCallback callback) {
        RosegalApplication.getInstance().setStartTime(System.currentTimeMillis());
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_huilv");
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, callback);
    }

    /**
     * 获取分类
     */
    public void getAllCategory(ParsedResponseCallback callback) {
        Logger.verbose("CommonBusinessUtil", "开始执行get_all_category操作.");
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_all_category");
        // cateHasBanner sits at the top level beside m_action, not inside m_param.
        request.addParam("cateHasBanner", "1");
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, callback);
    }

    /**
     * 添加节点树
     */
    public void addCategoryToTree(ManyTreeNode parentNode, CategoryBean CategoryBean) {
        // Depth-first search for a node whose CategoryBean catId equals the new bean's parentId,
        // then appends a new ManyTreeNode under it. Only descendants of parentNode are compared,
        // not parentNode itself, and if nothing matches the bean is not added. Example: root ->
        // [A(catId 3) -> [B(catId 7)]] with a bean whose parentId is 7: A does not match, so the
        // search recurses into A and appends the bean under B.
        List<ManyTreeNode> childNodeList = parentNode.getChildList();
        Iterator<ManyTreeNode> it = childNodeList.iterator();
        while (it.hasNext()) {
            ManyTreeNode childNode = it.next();
            CategoryBean bean = childNode.getData();
            if (bean.getCatId() == CategoryBean.getParentId()) {
                childNode.getChildList().add(new ManyTreeNode(CategoryBean));
                // break ends the scan of this level once a direct child has taken the new node.
                break;
            } else {
                // Only children that already have children are searched recursively, since a leaf
                // was already compared above and has nothing beneath it.
                if (childNode.getChildList() != null && childNode.getChildList().size() > 0) {
                    addCategoryToTree(childNode, CategoryBean);
                }
            }
        }
    }

    /**
     * Returns the data of rootNode's direct children only, in child order, without descending
     * further. A null root gives null, and a root with an empty child list gives an empty list.
     */
    public List<CategoryBean> getCategoryBeans(ManyTreeNode rootNode) {
        List<CategoryBean> result = null;
        if (rootNode != null) {
            result = new ArrayList<>();
            List<ManyTreeNode> list = rootNode.getChildList();
            for (ManyTreeNode node : list) {
                result.add(node.getData());
            }
        }
        return result;
    }


    /**
     * 获取商品信息
     */
    public void getGoodsInfoToApp(String goodsId, ParsedResponseCallback parsedResponseCallback) throws JSONException {
        // Differs from getGoodsInfo in its action name, in sending the user id, and in passing the
        // caller's callback straight through.
        String userId = SharedPreferencesUtil.getString("userId", "0");
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_goods_info_to_app");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", userId);
        jsonObject.put("goods_id", goodsId);
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, parsedResponseCallback);
    }


    /**
     * 获取产品评论
     */
    public void getGoodsReviews(String goodsId, int pageSize, int curPage, ParsedResponseCallback parsedResponseCallback) throws JSONException {
        Logger.verbose("CommonBusinessUtil", "get_review_count");
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_goods_review");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goods_id", goodsId);
        jsonObject.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        // page_size and cur_page are sent as JSON numbers, unlike the string page in
        // getNoReviewGoods.
        jsonObject.put("page_size", pageSize);
        jsonObject.put("cur_page", curPage);
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, parsedResponseCallback);
    }


    public void getAppHomePage(int currentPage, int pageSize, ParsedResponseCallback parsedResponseCallback) throws JSONException {
        // Records the stop time on the application object before the request is queued; the start
        // time is set by getExchangeRate.
        RosegalApplication.getInstance().setStopTime(System.currentTimeMillis());
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "app_home_page");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        jsonObject.put("page_size", pageSize);
        jsonObject.put("cur_page", currentPage);
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, parsedResponseCallback);
    }


    /**
     * 点赞
     */
    public void setShowLike(String rid, int flag, ParsedResponseCallback parsedResponseCallback) throws JSONException {
        // rid and flag are forwarded unchanged, and the user comes from preferences.
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "set_show_like");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        jsonObject.put("rid", rid);
        jsonObject.put("flag", flag);
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, parsedResponseCallback);
    }


    /**
     * Shares the write_review action with writeReviewWithSize, but sends only text and video
     * fields, with no is_android marker, images, rating or size data.
     */
    public void writeReview(String goodId, String subject, String content, String videoTitle, String videoUrl, ParsedResponseCallback parsedResponseCallback) throws JSONException {
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "write_review");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        jsonObject.put("goods_id", goodId);
        jsonObject.put("subject", subject);
        jsonObject.put("content", content);
        jsonObject.put("video_title", videoTitle);
        jsonObject.put("video_url", videoUrl);
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, parsedResponseCallback);
    }

    public void writeReviewWithSize(
            String goodId, String nickname, String subject, String content, String image1,
            String image2, String image3, String picSrc, int rateOverall,
            boolean isReviewSizeValid, int isSave, String weight, String weightUnit, int height, int bust,
            int bodyShape, int overallFit, int typicalSize, String reviewId, ParsedResponseCallback callback
    ) throws JSONException {
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "write_review");
        // is_android sits at the top level of the request beside m_action, not inside m_param.
        request.addParam("is_android", "1");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goods_id", goodId);
        jsonObject.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        jsonObject.put("nickname", nickname);
        jsonObject.put("subject", subject);
        jsonObject.put("content", content);
        jsonObject.put("image_one", image1);
        jsonObject.put("image_two", image2);
        jsonObject.put("image_three", image3);
        jsonObject.put("pic_src", picSrc);
        jsonObject.put("rate_overall", rateOverall);
        // review_size is attached only when isReviewSizeValid is true; otherwise isSave, the body
        // measurements and reviewId are ignored. The key spellings mix capitalised (Weight,
        // Height, Bust, Body_Shape, Overall_Fit) and lower-case names, and they are sent exactly
        // as written.
        if (isReviewSizeValid) {
            JSONObject reviewsJson = new JSONObject();
            reviewsJson.put("is_save", isSave);
            reviewsJson.put("Weight", weight);
            Logger.verbose("CommonBusinessUtil", "weight_unit------->" + weightUnit);
            reviewsJson.put("weight_unit", weightUnit);
            Logger.verbose("CommonBusinessUtil", "height----->" + height);
            reviewsJson.put("Height", height);
            reviewsJson.put("Bust", bust);
            Logger.verbose("CommonBusinessUtil", "body_shape------->" + bodyShape);
            reviewsJson.put("Body_Shape", bodyShape);
            reviewsJson.put("Overall_Fit", overallFit);
            reviewsJson.put("typical_size", typicalSize);
            reviewsJson.put("review_id", reviewId);
            // The user id is sent both here and in the outer m_param.
            reviewsJson.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
            jsonObject.put("review_size", reviewsJson);
        }
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, callback);
    }

    public void getShowDetail(String rid, ParsedResponseCallback parsedResponseCallback) throws JSONException {
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_show_detail");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        jsonObject.put("rid", rid);
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                request.toString(), String.class, parsedResponseCallback);
    }


    public void getSpecialGoods(String specialId, ParsedResponseCallback parsedResponseCallback) throws JSONException {
        // Sends only special_id, with no user id.
        ApiRequest request = new ApiRequest();
        request.addParam("m_action", "get_spcial_goods");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("special_id", specialId);
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST,
                UrlConfig.commonApiUrl, request.toString(), String.class, parsedResponseCallback);
    }

    public void getProductList(int currentPage, int pageSize, String action, ParsedResponseCallback parsedResponseCallback) throws JSONException {
        ApiRequest request = new ApiRequest();
        // A null or empty action falls back to new_products. Any other value is used as the
        // m_action name with the same paging arguments.
        if (TextUtils.isEmpty(action)) {
            action = "new_products";
        }
        String userId = SharedPreferencesUtil.getString("userId", "0");
        request.addParam("m_action", action);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", userId);
        jsonObject.put("cur_page", currentPage);
        jsonObject.put("page_size", pageSize);
        // The category and ordering are fixed at cat_id "0" and orderby "new", whatever the
        // action.
        jsonObject.put("cat_id", "0");
        jsonObject.put("orderby", "new");
        request.addParam("m_param", jsonObject);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST,
                UrlConfig.commonApiUrl, request.toString(), String.class, parsedResponseCallback);
    }

    /**
     * Built differently from the other requests: it is static, the action goes under "action"
     * rather than m_action. It is posted to common.php like the others.
     */
    public static void searchKeyword(String input, ParsedResponseCallback callback) {
        // The keyword and timestamp go as top-level params; timestamp is the current epoch
        // milliseconds as a string, so calls made at different moments send different request
        // bodies.
        ApiRequest request = new ApiRequest();
        request.addParam("action", "app_show_word");
        request.addParam("keyword", input);
        request.addParam("timestamp", "" + System.currentTimeMillis());
        Logger.verbose("DresslilyHttp", "开始执行网络请求操作,url:" +
                ",params:" + request.toString());
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST,
                UrlConfig.commonApiUrl, request.toString(), String.class, callback);
    }


}
