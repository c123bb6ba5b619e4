/*
 * Turns an incoming link into a BannerBean that names a destination, then opens it. handleDeepLink
 * logs the referrer and builds the bean in one of three ways. The app's own schemes with host
 * "action" read name, action type, url and source straight from the query. Other hosts of those
 * schemes go through buildBanner's per-host table, and any other scheme becomes an in-app browser
 * page. openBanner, which can also track promotion banner clicks, sends promo and activity pages
 * to BannerActivity and hands everything else to processActionType to dispatch on the action type.
 */
package com.valvato.app.rosegal.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.product.BannerBean;
import com.valvato.app.rosegal.type.ActionType;
import com.valvato.app.rosegal.view.activity.product.BannerActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.activity.product.SearchResultActivity;
import com.valvato.app.rosegal.view.activity.system.BrowserActivity;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.TypeConverter;
import com.google.android.gms.analytics.ecommerce.Promotion;

public final class DeepLinkHandler {
    public static void handleDeepLink(Context context, Uri uri, Uri referrerUri) {
        // A null context is rejected before the try, so the exception reaches the caller instead
        // of being swallowed like the errors below.
        if (context == null) {
            throw new NullPointerException("The context cannot be null!");
        }
        // Any exception while parsing or opening is printed and swallowed, for example from a URI
        // with no scheme, so such a link simply opens nothing.
        try {
            //记录referrerUri信息
            String campaignParams = logReferrer(context, uri, referrerUri);
            Logger.verbose("deepLink,campaignParamsFromUrl-->" + campaignParams);
            Logger.verbose("deepLink,uri-->" + uri);
            BannerBean bannerBean = null;
            // A null uri builds nothing and opens nothing.
            if (uri != null) {
                String scheme = uri.getScheme();
                Logger.verbose("deepLink,scheme-->" + scheme);
                // Only these two schemes are read as app links, and the comparison ignores case.
                if (scheme.equalsIgnoreCase("rosewholesale") || scheme.equalsIgnoreCase("android-app")) {
                    String host = uri.getHost();
                    Logger.verbose("deepLink,host-->" + host);
                    if ("action".equals(host)) {
                        bannerBean = new BannerBean();
                        bannerBean.setBannerName(getQueryParam(uri, "name"));// banner 名字
                        // The key here is the all-lowercase "actiontype", unlike the "actionType"
                        // key that buildBanner reads for its special and banner hosts, and the
                        // value is converted with the one-argument fromValue.
                        bannerBean.setActionType(ActionType.fromValue(TypeConverter.toInteger(DeepLinkHandler.getQueryParam(uri, "actiontype"))));// banner类型
                        bannerBean.setUrl(getQueryParam(uri, "url")); // action 地址, 根据actionType而定
                        bannerBean.setRemark(getQueryParam(uri, "source"));// banner 备注说明
                        bannerBean.setTarget(campaignParams);
                    } else {
                        // buildBanner returns null for hosts it does not know, and openBanner then
                        // does nothing.
                        bannerBean = buildBanner(uri, campaignParams);
                    }
                } else {
                    String url = uri.toString();
                    if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                        url = "http://" + url;
                    }
                    bannerBean = new BannerBean();
                    bannerBean.setBannerName(context.getString(R.string.app_name));
                    bannerBean.setActionType(ActionType.HTML5);
                    bannerBean.setUrl(url);
                    bannerBean.setTarget(campaignParams);
                }
                //处理跳转链接信息
                openBanner(context, bannerBean, -1, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the host of a custom-scheme link to a BannerBean; the url field carries that host's
     * main parameter, and every bean gets the same target.
     */
    static BannerBean buildBanner(Uri uri, String target) {
        BannerBean pushEntity = null;
        if (uri != null) {
            String host = uri.getHost();
            if ("product".equals(host)) {
                String goods_id = DeepLinkHandler.getQueryParam(uri, "goods_id");
                Logger.verbose("deepLink,\u51c6\u5907\u8df3\u8f6c\u81f3\u4ea7\u54c1\u8be6\u60c5\u9875,goods_id-->" + goods_id);
                // For product links, the url field holds the goods_id, which processActionType
                // passes to GoodsDetailActivity.
                pushEntity = new BannerBean();
                pushEntity.setUrl(goods_id);
                pushEntity.setActionType(ActionType.PRODUCT_DETAIL); // 商品详情
                pushEntity.setTarget(target);
            } else if ("category".equals(host)) {
                String category_id = DeepLinkHandler.getQueryParam(uri, "category_id");
                String category_name = DeepLinkHandler.getQueryParam(uri, "category_name");
                // A missing or blank category name becomes "Categories", so the category screen
                // always has a title.
                category_name = (StringUtils.isBlank(category_name) ? "Categories" : category_name);
                Logger.verbose("category_id:" + category_id + " category_name:" + category_name);
                pushEntity = new BannerBean();
                pushEntity.setUrl(category_id);
                pushEntity.setBannerName(category_name);
                pushEntity.setActionType(ActionType.CATEGORY); // 商品分类
                pushEntity.setTarget(target);
            } else if ("search".equals(host)) {
                String keyword = DeepLinkHandler.getQueryParam(uri, "keyword");
                Logger.verbose("keyword:" + keyword);
                pushEntity = new BannerBean();
                pushEntity.setUrl(keyword);
                pushEntity.setBannerName("");
                pushEntity.setActionType(ActionType.SEARCH_RESULT); // 搜索结果
                pushEntity.setTarget(target);
            } else if ("article".equals(host)) {
                String url = DeepLinkHandler.getQueryParam(uri, "article_url");
                String title = DeepLinkHandler.getQueryParam(uri, "article_title");
                Logger.verbose("article_url:" + url + " article_title:" + title);
                pushEntity = new BannerBean();
                pushEntity.setUrl(url);
                pushEntity.setBannerName(title);
                pushEntity.setActionType(ActionType.HTML5); // 文章
                pushEntity.setTarget(target);
            } else if ("embedPage".equals(host) || "embedPageWithUserInfo".equals(host)) {
                String url = DeepLinkHandler.getQueryParam(uri, "pageUrl");
                String title = DeepLinkHandler.getQueryParam(uri, "title");
                String source = DeepLinkHandler.getQueryParam(uri, "source");
                Logger.verbose("url:" + url + " title:" + title);
                pushEntity = new BannerBean();
                pushEntity.setUrl(url);
                pushEntity.setBannerName(title);
                pushEntity.setRemark(source);
                pushEntity.setActionType(ActionType.HTML5); // embedPage
                pushEntity.setTarget(target);
            } else if ("special".equals(host)) {
                String actionType = DeepLinkHandler.getQueryParam(uri, "actionType");
                pushEntity = new BannerBean();
                pushEntity.setUrl(DeepLinkHandler.getQueryParam(uri, "active"));
                pushEntity.setBannerName(DeepLinkHandler.getQueryParam(uri, "title"));
                pushEntity.setRemark(DeepLinkHandler.getQueryParam(uri, "source"));
                // The actionType text is passed twice: once as an integer, which is -1 when the
                // text is not a number, and once as the raw string.
                pushEntity.setActionType(ActionType.fromValue(TypeConverter.toInteger(actionType, -1), actionType)); // 专题
                pushEntity.setTarget(target);
            } else if ("banner".equals(host)) {
                String actionType = DeepLinkHandler.getQueryParam(uri, "actionType");
                pushEntity = new BannerBean();
                pushEntity.setUrl(DeepLinkHandler.getQueryParam(uri, "url"));
                pushEntity.setBannerName(DeepLinkHandler.getQueryParam(uri, "title"));
                pushEntity.setRemark(DeepLinkHandler.getQueryParam(uri, "source"));
                pushEntity.setActionType(ActionType.fromValue(TypeConverter.toInteger(actionType, -1), actionType)); // banner
                pushEntity.setTarget(target);
            } else if ("link".equals(host)) {
                String url = DeepLinkHandler.getQueryParam(uri, "url");
                String title = DeepLinkHandler.getQueryParam(uri, "title");
                String source = DeepLinkHandler.getQueryParam(uri, "source");
                Logger.verbose("url:" + url + " title:" + title);
                pushEntity = new BannerBean();
                pushEntity.setUrl(url);
                pushEntity.setBannerName(title);
                pushEntity.setRemark(source);
                pushEntity.setActionType(ActionType.LINK); // link
                pushEntity.setTarget(target);
            }
        }
        // Stays null when uri is null or the host matches none of the cases above.
        return pushEntity;
    }

    /**
     * getQueryParameter throws on non-hierarchical URIs, and that exception is swallowed and
     * leaves result empty; any result that isNullString accepts also becomes an empty string.
     */
    private static String getQueryParam(Uri uri, String key) {
        String result = "";
        try {
            result = uri.getQueryParameter(key);
        } catch (Exception e) {
        }
        return (StringUtils.isNullString(result) ? "" : result);
    }

    /**
     * Only logs where the app was opened from (no referrer, a Google search page, another website
     * or another app); nothing is extracted from either URI.
     */
    private static String logReferrer(Context context, Uri intentData, Uri referrerUri) {
        String campaignParamsFromUri = null;
        Logger.verbose(context.getClass().getName(), "referrerUri-->" + referrerUri);
        if (referrerUri == null) {
            Logger.verbose(context.getClass().getName(), "Referrer: Direct open");
        } else if (referrerUri.getScheme().equals("http") || referrerUri.getScheme().equals("https")) {
            // referrer由浏览器或者其他app跳转过来
            if (referrerUri.getHost().equals("www.google.com")) {
                // 通过google搜索结果跳转过来
                Logger.verbose(context.getClass().getName(), "Referrer: Browser (google.com)");
            } else {
                // 直接打开网页过来
                Logger.verbose(context.getClass().getName(), "Referrer: Browser (other website)");
            }
        } else if (referrerUri.getScheme().equals("android-app")) {
            //通过其他app点击google play或者intent跳转到app过来
        }
        return campaignParamsFromUri;
    }

    public static void openBanner(Context context, BannerBean bannerBean, int bannerIndex, boolean isTrackPromotion) {
        if (bannerBean != null) {
            // The tracked position is 1-based, so index 0 reports "banner_1"; the promotion id is
            // the action type's id, and the creative is the banner url.
            if (isTrackPromotion) {
                //首页广告的promotion事件
                String id = bannerBean.getUrl();//广告Url
                String name = bannerBean.getBannerName();//广告名字
                ActionType actionType = bannerBean.getActionType();//广告类型
                String position = "banner_" + (bannerIndex + 1);
                Promotion promotion = new Promotion().setId(actionType.getId()).setName(name).setCreative(id).setPosition(position);
                EcommerceTracker.getInstance().trackPromotionClick(context, promotion);
            }
            // Promo and activity pages open BannerActivity with the whole bean attached, so they
            // skip the blank-url check in processActionType.
            if (bannerBean.getActionType() == ActionType.PROMOPAGE || bannerBean.getActionType() == ActionType.ACTIVITY) {
                context.startActivity(new Intent(context, BannerActivity.class).putExtra("banner_bean", bannerBean));
                return;
            }
            processActionType(context, bannerBean.getActionType(), bannerBean.getBannerName(), bannerBean.getUrl(), bannerBean.getTarget());
        }
    }

    private static void processActionType(Context context, ActionType actionType, String bannerName, String url, String target) {
        // A null action type or a blank url opens nothing; for product detail the url holds the
        // goods id, and for search it holds the keyword.
        if (actionType != null && !StringUtils.isBlank(url)) {
            Logger.verbose("deepLink>>>processActionType,actionType:" + actionType);
            Intent intent;
            switch (actionType) {
                case PRODUCT_DETAIL: // 商品详情
                    intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goods_id", url);
                    context.startActivity(intent);
                    break;
                case CATEGORY: // 商品分类
                    // Categories are opened through a broadcast rather than an activity, carrying
                    // the category id, name and target.
                    BroadcastSender.getInstance().sendDeepLinkCategory(context, url, bannerName, target);
                    break;
                case SEARCH_RESULT: // 搜索结果
                    intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("SEARCH_KEYWORD", url);
                    intent.putExtra("TITLE", bannerName);
                    context.startActivity(intent);
                    break;
                // HTML5 pages open in the in-app browser, with the banner name as the page title
                // and the url unchanged.
                case HTML5: // 调用内置浏览器
                    Logger.verbose("\u6253\u5f00\u5185\u7f6e\u6d4f\u89c8\u5668,url:" + url + " title:" + bannerName);
                    intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("WEB_VIEW_TITLE", bannerName);
                    intent.putExtra("WEB_VIEW_URL", url);
                    context.startActivity(intent);
                    break;
                case LINK: // 调用外部浏览器
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    break;
                // Action types without a case here are ignored.
                default:
                    break;
            }
        }
    }
}
