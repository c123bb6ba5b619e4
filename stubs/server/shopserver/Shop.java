/*
 * Stand-in server part: the shop behind the replacement of the shop API (api_andriod_2.0
 * common.php, user.php and cart.php): catalogue seeded from data.json, and accounts, carts,
 * orders and reviews kept in memory while the server runs. Times are Unix seconds on a UTC+8 wall
 * clock, as the app expects, except review dates, which its review screens read as plain Unix seconds.
 */
package shopserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

public final class Shop {
    /** Switches and fees from data.json; tests may change them (popup, status, image_code_login...). */
    public final Map<String, Object> settings;
    /** The latest app version answered by get_version_android. */
    public final Map<String, Object> version;
    /** Mails the shop "sent" (password resets, e-mail verification links), newest last. */
    public final List<String> outbox = new ArrayList<>();

    private final String base;
    private final Map<String, Object> data;
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> categories = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<Map<String, Object>> reviews = new ArrayList<>();
    private final Map<String, Double> giftCards = new HashMap<>();
    private final Map<String, String[]> imageCodes = new HashMap<>();
    private final Map<String, String> verifyTokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 100;

    static final class Goods {
        String id, group, name, title, color, size, rgb;
        int cat, stock, sort, sales;
        double price, market, extra;
        boolean promote, onSale, freeShip, ship24, sizeChart, gallery;
        long added;
        Map<String, Object> attrs;
    }

    static final class User {
        String id, email, password, firstname, lastname = "", phone = "", avatar, fbuid, signDay = "";
        String defaultAddress = "";
        int sex, points, signDays;
        boolean validated;
        Map<String, Object> reviewSize;
        final List<Map<String, Object>> addresses = new ArrayList<>();
        final Map<String, String> favorites = new LinkedHashMap<>();
        final List<Map<String, Object>> pointLog = new ArrayList<>();
        final List<Object[]> cart = new ArrayList<>();
        final Map<String, String> usedCoupons = new HashMap<>();
        final Set<String> readMessages = new HashSet<>();
    }

    @SuppressWarnings("unchecked")
    Shop(Map<String, Object> data, String base) {
        this.data = data;
        this.base = base;
        settings = (Map<String, Object>) data.get("settings");
        version = (Map<String, Object>) data.get("version");
        long now = now();
        for (Map<String, Object> c : list(data.get("categories"))) categories.put(n(c, "cat_id", 0), c);
        for (Map<String, Object> m : list(data.get("goods"))) {
            Goods g = new Goods();
            g.id = s(m, "goods_id"); g.group = s(m, "group"); g.name = s(m, "name"); g.title = s(m, "title");
            g.color = s(m, "color"); g.size = s(m, "size"); g.rgb = s(m, "rgb");
            g.cat = n(m, "cat_id", 0); g.stock = n(m, "stock", 0); g.sort = n(m, "sort", 0); g.sales = n(m, "sales", 0);
            g.price = d(m.get("price")); g.market = d(m.get("market")); g.extra = d(m.get("extra"));
            g.promote = n(m, "promote", 0) == 1; g.onSale = n(m, "on_sale", 1) == 1;
            g.freeShip = n(m, "free_ship", 0) == 1; g.ship24 = n(m, "ship24", 0) == 1; g.sizeChart = n(m, "size_chart", 1) == 1;
            g.gallery = n(m, "pictures", 1) == 1;
            g.added = now - n(m, "days", 0) * 86400L;
            g.attrs = (Map<String, Object>) m.get("attrs");
            goods.put(g.id, g);
        }
        for (Map<String, Object> m : list(data.get("gift_cards"))) giftCards.put(s(m, "card_no"), d(m.get("balance")));
        for (Map<String, Object> m : list(data.get("users"))) {
            User u = newUser(s(m, "email"), s(m, "password"), s(m, "firstname"), n(m, "sex", 0));
            u.id = s(m, "user_id");
            u.avatar = img(100, 100, "bdbdbd", "avatar-" + u.id);
            u.lastname = s(m, "lastname");
            u.validated = n(m, "validated", 0) == 1;
            addPoints(u, n(m, "points", 0), "Welcome points");
            if (m.get("favorites") instanceof List) for (Object gid : (List<Object>) m.get("favorites")) u.favorites.put(gid.toString(), String.valueOf(nextId++));
            for (Map<String, Object> a : list(m.get("addresses"))) saveAddress(u, new LinkedHashMap<>(a), 0);
        }
        for (Map<String, Object> m : list(data.get("orders"))) orders.add(new LinkedHashMap<>(m));
        for (Map<String, Object> m : list(data.get("reviews"))) {
            User u = findUser(m.get("user_id"));
            addReview(u, s(m, "nickname"), s(m, "goods_id"), s(m, "subject"), s(m, "content"), n(m, "pics", 0),
                    now - n(m, "days", 0) * 86400L);
            for (int i = 0; i < n(m, "likes", 0); i++) likes(last(reviews)).add("seed" + i);
        }
    }

    // ---------------------------------------------------------------- common.php

    Object common(String action, Map<String, Object> p) {
        User user = findUser(p.get("user_id"));
        switch (action) {
            case "get_huilv": return exchange();
            case "get_version_android":
                return compareVersions(s(p, "versionCode"), s(version, "version")) >= 0 ? "\"is newest\"" : version;
            case "app_home_page": {
                List<Goods> list = visible();
                Map<String, Object> r = page(list, n(p, "cur_page", 1), n(p, "page_size", 20), user);
                r.put("banner", banners());
                // Past the last page the app expects no goods_list at all (an empty one means "no goods").
                if (n(p, "cur_page", 1) > 1 && list(r.get("goods_list")).isEmpty()) r.remove("goods_list");
                return r;
            }
            case "new_products": {
                List<Goods> list = visible();
                sort(list, "new");
                Map<String, Object> r = page(list, n(p, "cur_page", 1), n(p, "page_size", 20), user);
                r.put("price_list", o());
                r.put("attr_list", new ArrayList<>());
                return r;
            }
            case "get_all_category": {
                Map<String, Object> r = new LinkedHashMap<>();
                for (Map<String, Object> c : categories.values()) {
                    int parent = n(c, "parent_id", 0);
                    r.put(s(c, "cat_id"), o("cat_id", n(c, "cat_id", 0), "parent_id", parent, "level", path(n(c, "cat_id", 0)).size(),
                            "sort", n(c, "sort", 0), "name", s(c, "name"),
                            "image", img(120, 120, s(c, "rgb"), "cat-" + s(c, "cat_id")), "node_type", 3, "actionType", "",
                            "leftTime", 1, "url", ""));
                }
                return r;
            }
            case "get_goods_by_category": return byCategory(p, user);
            case "get_goods_by_search": {
                List<Goods> list = new ArrayList<>();
                String[] words = s(p, "keyword").toLowerCase(Locale.US).trim().split("\\s+");
                for (Goods g : visible()) {
                    String text = (g.name + " " + g.title + " " + g.color + " " + g.id + " "
                            + s(categories.get(g.cat), "name")).toLowerCase(Locale.US);
                    boolean all = !words[0].isEmpty();
                    for (String w : words) all &= text.contains(w);
                    if (all) list.add(g);
                }
                sort(list, s(p, "orderby"));
                return page(list, n(p, "page", 1), n(p, "limit", 20), user);
            }
            case "get_spcial_goods": {
                List<Object> blocks = new ArrayList<>();
                for (Map<String, Object> c : categories.values()) {
                    boolean own = s(c, "cat_id").equals(s(p, "special_id"));
                    if (own || s(c, "parent_id").equals(s(p, "special_id"))) {
                        List<Object> gl = new ArrayList<>();
                        // the special's own block holds the goods placed directly in it; each child's block, that child's subtree
                        int cat = n(c, "cat_id", 0);
                        for (Goods g : inCategory(cat)) if (!own || g.cat == cat) gl.add(goodsJson(g, user));
                        blocks.add(o("position_id", s(c, "cat_id"), "name", s(c, "name"), "category_id", s(c, "cat_id"), "goods_list", gl));
                    }
                }
                return o("banner", banners(), "promotion_title", s(categories.get(n(p, "special_id", 0)), "name"), "goods_info", blocks);
            }
            case "get_goods_info_to_app": {
                Goods g = goods.get(s(p, "goods_id"));
                return g == null ? o("status", "0", "msg", "This item does not exist.") : detail(g, user);
            }
            case "get_goods_info": {
                Goods g = goods.get(s(p, "goods_id"));
                if (g == null) return "";
                StringBuilder html = new StringBuilder("<div class=\"goods_desc\"><p>" + g.title + "</p>");
                for (int i = 1; i <= 3; i++) html.append("<img src=\"").append(goodsImg(g, i, 600, 800)).append("\"/>");
                return html.append("</div>").toString();
            }
            case "get_multiple_goods_info": {
                List<Object> r = new ArrayList<>();
                for (String id : s(p, "goods_ids").split(",")) {
                    Goods g = goods.get(id.trim());
                    if (g != null) r.add(goodsJson(g, user));
                }
                return r;
            }
            case "get_goods_review": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> rv : newestFirst()) if (s(rv, "goods_id").equals(s(p, "goods_id"))) list.add(reviewJson(rv, user));
                Map<String, Object> r = slice(list, n(p, "cur_page", 1), n(p, "page_size", 20));
                r.put("reviews", r.remove("list"));
                return r;
            }
            case "do_like": case "set_show_like": {
                boolean like = action.equals("do_like") ? "1".equals(s(p, "type")) : n(p, "flag", 0) == 1;
                Map<String, Object> rv = review(action.equals("do_like") ? s(p, "review_id") : s(p, "rid"));
                String why = user == null ? "Please sign in first." : rv == null ? "This review does not exist."
                        : likes(rv).contains(user.id) == like ? (like ? "You have already liked it." : "You have not liked it.") : null;
                if (why != null) return o("status", "failed", "msg", why, "review_id", rv == null ? "" : s(rv, "review_id"));
                if (like) likes(rv).add(user.id); else likes(rv).remove(user.id);
                return o("status", "success", "like_count", String.valueOf(likes(rv).size()));
            }
            case "get_show_detail": {
                Map<String, Object> rv = review(s(p, "rid"));
                if (rv == null) return o("status", "failed", "msg", "This review does not exist.");
                Goods g = goods.get(s(rv, "goods_id"));
                List<Object> pics = new ArrayList<>();
                for (int i = 1; i <= n(rv, "pics", 0); i++)
                    pics.add(o("fullImage", reviewImg(rv, i, 600, 800), "thumbSize", "150x200"));
                return o("review_arr", o("review_id", s(rv, "review_id"), "date", s(rv, "date"), "nickname", s(rv, "nickname"),
                        "content", s(rv, "content"), "goods_id", g.id, "goods_title", g.title, "goods_img", goodsImg(g, 0, 300, 400),
                        "shop_price", m(g.market), "goods_price", m(g.price), "arr_pic", pics, "user", o("avatar", s(rv, "avatar"))));
            }
            case "my_info": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> rv : newestFirst()) {
                    boolean mine = user != null && ("like".equals(s(p, "type")) ? likes(rv).contains(user.id) : user.id.equals(s(rv, "user_id")));
                    if (mine && n(rv, "pics", 0) > 0) list.add(o("rid", s(rv, "review_id"), "like_count", String.valueOf(likes(rv).size()),
                            "show_img", reviewImg(rv, 1, 300, 400), "is_like", likes(rv).contains(user.id)));
                }
                Map<String, Object> r = slice(list, n(p, "page", 1), 20);
                return o("page_count", r.get("total_page"), "data", r.get("list"));
            }
            case "get_no_review_goods": case "get_add_photos": {
                List<Object> list = new ArrayList<>();
                for (Goods g : notReviewed(user)) list.add(goodsJson(g, user));
                if (action.equals("get_add_photos")) return o("data", list);
                Map<String, Object> r = slice(list, n(p, "page", 1), 20);
                r.put("goods", r.remove("list"));
                return r;
            }
            case "write_review": {
                Goods g = goods.get(s(p, "goods_id"));
                if (user == null) return o("status", "failed", "msg", "Please sign in first.");
                if (g == null) return o("status", "failed", "msg", "This item does not exist.");
                if (s(p, "content").trim().isEmpty()) return o("status", "failed", "msg", "Please enter your review.");
                int pics = 0;
                for (String k : new String[]{"image_one", "image_two", "image_three"}) if (!s(p, k).isEmpty()) pics++;
                boolean first = notReviewed(user).contains(g);
                Map<String, Object> rv = addReview(user, s(p, "nickname"), g.id, s(p, "subject"), s(p, "content"), pics, now());
                Object size = p.get("review_size");
                if (size instanceof Map && n(cast(size), "is_save", 0) == 1) user.reviewSize = cast(size);
                int points = first ? n(settings, "review_points", 0) : 0;
                if (points > 0) addPoints(user, points, "Review of " + g.name);
                return o("status", "success", "msg", "Thanks for your review.", "review_id", s(rv, "review_id"), "point", points);
            }
            case "get_review_size_info": {
                Map<String, Object> r = new LinkedHashMap<>(user == null || user.reviewSize == null ? o() : user.reviewSize);
                r.put("options", o("Height", Arrays.asList("Under 155 cm", "155-165 cm", "165-175 cm", "Over 175 cm"),
                        "Bust", Arrays.asList("Under 80 cm", "80-90 cm", "90-100 cm", "Over 100 cm"),
                        "Body_Shape", Arrays.asList("Slim", "Regular", "Curvy"),
                        "Overall_Fit", Arrays.asList("Runs small", "True to size", "Runs large"),
                        "typical_size", Arrays.asList("XS", "S", "M", "L", "XL")));
                return r;
            }
            case "app_users_msg": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> msg : list(data.get("messages"))) {
                    long t = now() - n(msg, "days", 0) * 86400L;
                    list.add(o("id", s(msg, "id"), "title", s(msg, "title"), "content", s(msg, "content"),
                            "picture", img(640, 320, s(msg, "rgb"), "msg-" + s(msg, "id")), "add_time", String.valueOf(t),
                            "issue_time", String.valueOf(t), "is_view", user != null && user.readMessages.contains(s(msg, "id")) ? "1" : "0"));
                    if (user != null) user.readMessages.add(s(msg, "id"));
                }
                Collections.reverse(list);
                return slice(list, n(p, "cur_page", 1), n(p, "page_size", 20));
            }
            case "app_show_word": {
                List<Object> words = new ArrayList<>();
                String k = s(p, "keyword").toLowerCase(Locale.US);
                Set<String> seen = new HashSet<>();
                for (Goods g : visible()) if (!k.isEmpty() && g.name.toLowerCase(Locale.US).contains(k) && seen.add(g.name)) words.add(g.name.toLowerCase(Locale.US));
                return o("res", Json.write(words), "input_keyword", s(p, "keyword"));
            }
            case "app_remarketing": case "app_remarketing_order":
                System.err.println("recorded " + action + " " + Json.write(p)); // the shop keeps these for its ad campaigns
                return "1";
            default: return null;
        }
    }

    // ---------------------------------------------------------------- user.php

    Object user(String action, Map<String, Object> p) {
        User user = findUser(p.get("user_id"));
        switch (action) {
            case "get_image_code": {
                String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                String code = String.valueOf(1000 + random.nextInt(9000));
                int expire = n(settings, "code_expire", 300);
                imageCodes.put(id, new String[]{code, String.valueOf(System.currentTimeMillis() / 1000 + expire)});
                return o("verifyId", id, "is_open_login", n(settings, "image_code_login", 0),
                        "is_open_register", n(settings, "image_code_register", 0), "expirecode", expire, "imagecode", code);
            }
            case "app_sign": {
                if (n(settings, "image_code_login", 0) == 1 && !codeOk(p))
                    return o("returnCode", "3", "returnInfo", "The verification code is wrong or has expired.");
                User u = findUser(s(p, "email").trim());
                if (s(p, "email").trim().isEmpty() || s(p, "password").isEmpty())
                    return o("returnCode", "2", "returnInfo", "Please enter your email and password.");
                if (u == null) return o("returnCode", "2", "returnInfo", "This email address is not registered.");
                if (!u.password.equals(hash(s(p, "password")))) return o("returnCode", "2", "returnInfo", "Your password is incorrect.");
                Map<String, Object> sign = signIn(u);
                Map<String, Object> r = userInfo(u);
                if (sign != null) r.put("sign_point", sign);
                return r;
            }
            case "app_register": {
                if (n(settings, "image_code_register", 0) == 1 && !codeOk(p))
                    return o("returnCode", "3", "returnInfo", "The verification code is wrong or has expired.");
                String email = s(p, "email").trim();
                String error = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Please enter a valid email address."
                        : findUser(email) != null ? "This email address has already been registered."
                        : s(p, "password").length() < 6 ? "The password must be at least 6 characters."
                        : !s(p, "password").equals(s(p, "repassword")) ? "The passwords do not match." : null;
                if (error != null) return o("returnCode", "2", "returnInfo", error);
                User u = newUser(email, s(p, "password"), s(p, "nickName"), n(p, "gender", 0));
                addPoints(u, n(settings, "register_points", 0), "Registration bonus");
                return userInfo(u);
            }
            case "chk_fb_sign": {
                for (User u : users) if (!s(p, "fbuid").isEmpty() && s(p, "fbuid").equals(u.fbuid)) return o("status", "1", "user_id", u.id);
                return o("status", "0");
            }
            case "fb_save_email": {
                String email = s(p, "email").trim();
                if (n(settings, "image_code_register", 0) == 1 && !codeOk(p)) return o("status", "0", "msg", "The verification code is wrong or has expired.");
                if (s(p, "fbuid").isEmpty() || !email.contains("@")) return o("status", "0", "msg", "Please enter a valid email address.");
                User u = findUser(email);
                if (u == null) {
                    u = newUser(email, Long.toHexString(random.nextLong()), s(p, "firstname"), 0);
                    u.lastname = s(p, "lastname");
                    addPoints(u, n(settings, "register_points", 0), "Registration bonus");
                }
                u.fbuid = s(p, "fbuid");
                return o("status", "1", "msg", "success");
            }
            case "check_users_by_email": {
                User u = findUser(s(p, "email").trim());
                return u == null ? o("returnCode", "2", "msg", "This email address is not registered.") : o("returnCode", "1", "returnInfo", u.id);
            }
            case "get_users_info":
                return user == null ? o("returnCode", "2", "returnInfo", "This user does not exist.") : userInfo(user);
            case "reset_password": {
                User u = findUser(s(p, "email").trim());
                if (s(p, "email").trim().isEmpty()) return o("msg", "Please enter your email address.");
                if (u == null) return o("msg", "This email address is not registered.");
                String pw = Long.toString(random.nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
                u.password = hash(pw);
                outbox.add("To: " + u.email + "\nSubject: Your new password\n\nYour new password is " + pw);
                return o("msg", "success");
            }
            case "verify_email": {
                User u = findUser(s(p, "email").trim());
                if (u == null) return o("status", false, "msg", "This email address is not registered.");
                if (u.validated) return o("status", false, "msg", "Your email address has already been verified.");
                String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                verifyTokens.put(token, u.id);
                outbox.add("To: " + u.email + "\nSubject: Verify your email\n\n" + base + "verify_email?token=" + token);
                return o("status", true, "msg", "A verification email has been sent to " + u.email + ".");
            }
            case "eidt_password_m": {
                User u = user != null ? user : findUser(s(p, "email"));
                boolean ok = u != null && u.password.equals(hash(s(p, "old_password"))) && s(p, "new_password").length() >= 6
                        && s(p, "new_password").equals(s(p, "re_new_password"));
                if (ok) u.password = hash(s(p, "new_password"));
                return ok ? "1" : "0";
            }
            case "save_settings": {
                if (user == null) return "0";
                if (!s(p, "firstname").trim().isEmpty()) user.firstname = s(p, "firstname").trim();
                user.sex = n(p, "sex", user.sex);
                if (!s(p, "avatar_android").isEmpty()) {
                    String path = "images/upload/avatar-" + user.id + "-" + (nextId++) + ".jpg";
                    uploads.put("/" + path, Base64.getMimeDecoder().decode(s(p, "avatar_android")));
                    user.avatar = base + path;
                }
                return "1";
            }
            case "app_users_feedback": {
                if (s(p, "content").trim().isEmpty() || s(p, "email").trim().isEmpty()) return "0";
                feedback.add(p);
                return "1";
            }
            case "address_list":
                return user == null ? o("consignee_list", new ArrayList<>()) : o("consignee_list", addresses(user));
            case "edit_address": {
                User u = user != null ? user : findUser(p.get("email"));
                for (String k : new String[]{"firstname", "lastname", "addressline1", "city", "country", "zipcode", "tel"})
                    if (s(p, k).trim().isEmpty()) return "0";
                return u != null && saveAddress(u, p, n(p, "address_id", 0)) ? "1" : "0";
            }
            case "del_address": {
                if (user == null) return "0";
                for (Iterator<Map<String, Object>> it = user.addresses.iterator(); it.hasNext(); ) {
                    if (s(it.next(), "address_id").equals(s(p, "address_id"))) {
                        it.remove();
                        if (s(p, "address_id").equals(user.defaultAddress))
                            user.defaultAddress = user.addresses.isEmpty() ? "" : s(user.addresses.get(0), "address_id");
                        return "1";
                    }
                }
                return "0";
            }
            case "get_myFavorites": {
                if (user == null || user.favorites.isEmpty()) return "[]";
                Map<String, Object> r = new LinkedHashMap<>();
                int start = n(p, "start", 0), size = n(p, "size", 1000), i = 0;
                for (Map.Entry<String, String> e : user.favorites.entrySet()) {
                    Goods g = goods.get(e.getKey());
                    if (g == null || i++ < start || r.size() >= size) continue;
                    Map<String, Object> f = goodsJson(g, user);
                    f.put("rec_id", e.getValue());
                    f.put("is_attention", "1");
                    f.put("promote_price", m(g.price));
                    r.put(e.getValue(), f);
                }
                return r.isEmpty() ? "[]" : r;
            }
            case "add_myFavorites_app": case "delete_myFavorites_app": {
                if (user == null) return "0";
                List<String> done = new ArrayList<>();
                for (String id : s(p, "goods_ids").split(",")) {
                    id = id.trim();
                    if (!goods.containsKey(id)) continue;
                    if (action.startsWith("add")) {
                        if (!user.favorites.containsKey(id)) user.favorites.put(id, String.valueOf(nextId++));
                    } else if (user.favorites.remove(id) == null) {
                        continue;
                    }
                    done.add(id);
                }
                return done.isEmpty() ? "0" : String.join(",", done);
            }
            case "get_point_used_records": {
                List<Object> r = new ArrayList<>();
                if (user != null) r.addAll(user.pointLog);
                Collections.reverse(r);
                int start = Math.min(n(p, "start", 0), r.size());
                return r.subList(start, Math.min(r.size(), start + n(p, "size", 1000)));
            }
            case "user_msg_tip": {
                long since = n(p, "time", 1);
                for (Map<String, Object> msg : list(data.get("messages"))) {
                    long t = now() - n(msg, "days", 0) * 86400L - SHOP_CLOCK_AHEAD;
                    if (user != null && t > since && !user.readMessages.contains(s(msg, "id"))) return "1";
                }
                return "0";
            }
            case "promotion_list": {
                List<Object> r = new ArrayList<>();
                for (Map<String, Object> c : list(data.get("coupons"))) {
                    if (user == null) break;
                    String code = s(c, "code"), usedBy = user.usedCoupons.get(code);
                    long end = couponEnd(c);
                    boolean expired = usedBy == null && end < now();
                    boolean wanted = "1".equals(s(p, "expired")) ? expired
                            : "2".equals(s(p, "use_status")) ? usedBy != null : usedBy == null && !expired;
                    if (!wanted) continue;
                    String what = c.containsKey("percent") ? n(c, "percent", 0) + "% OFF" : "$" + m(d(c.get("amount"))) + " OFF";
                    r.add(o("code", code, "expiry_date", date(end, "yyyy-MM-dd"), "order_sn", usedBy == null ? "" : usedBy,
                            "status", "<font color=\"#FF0099\">" + what + "</font> orders over $" + m(d(c.get("min_amount"))),
                            "min_amount", m(d(c.get("min_amount")))));
                }
                int size = Math.max(1, n(p, "page_size", 30)), start = Math.min(r.size(), n(p, "cur_page", 0) * size);
                return r.subList(start, Math.min(r.size(), start + size));
            }
            case "get_orders": {
                List<Object> r = new ArrayList<>();
                for (Map<String, Object> ord : orders) if (user != null && user.id.equals(s(ord, "user_id"))) r.add(orderJson(ord, false));
                Collections.reverse(r);
                int start = Math.min(n(p, "start", 0), r.size());
                int size = n(p, "size", 20) > 0 ? n(p, "size", 20) : 20;
                return o("statusCode", 200, "message", "success", "flag", 1, "result", r.subList(start, Math.min(r.size(), start + size)));
            }
            case "get_order_detail_1": {
                Map<String, Object> ord = order(s(p, "order_id"));
                if (ord == null || user == null || !user.id.equals(s(ord, "user_id"))) return o("status", "0", "msg", "This order does not exist.");
                return orderJson(ord, true);
            }
            default: return null;
        }
    }

    // ---------------------------------------------------------------- cart.php

    Object cart(String action, Map<String, Object> p) {
        User user = findUser(p.containsKey("userId") ? p.get("userId") : p.get("user_id"));
        switch (action) {
            case "get_cart_info": {
                List<Object> r = new ArrayList<>();
                if (user != null) for (Object[] row : user.cart) {
                    Goods g = goods.get(row[1]);
                    r.add(o("rec_id", row[0], "goods_id", g.id, "goods_number", String.valueOf(row[2]), "last_modified", String.valueOf(row[3]),
                            "user_id", user.id, "goods_price", m(g.price), "is_show_extra_price", g.extra > 0 ? "1" : "0"));
                }
                return r;
            }
            case "cartUpload": return cartUpload(user, p);
            case "checkout_info": {
                if (user == null) return o("status", "0", "msg", "Please sign in first.");
                List<Object[]> rows = checkoutRows(user, s(p, "orderSn"));
                if (rows.isEmpty()) return o("status", "0", "msg", "Your shopping bag is empty.");
                Map<String, Object> address = address(user, s(p, "addressId"));
                Map<String, Object> r = totals(user, rows, "1", s(p, "coupon"), 0, "", false, false);
                List<Object> lines = new ArrayList<>();
                for (Object[] row : rows) lines.add(payGoods(user, row));
                Map<String, Object> shipping = new LinkedHashMap<>();
                for (Map<String, Object> sh : list(data.get("shipping"))) {
                    double fee = shippingFee(sh, rows, d(r.get("goods_amount")));
                    shipping.put(s(sh, "id"), o("id", n(sh, "id", 0), "ship_name", s(sh, "ship_name"), "ship_save", fee == 0 ? "Free" : "",
                            "ship_desc", s(sh, "ship_desc"), "sort_order", n(sh, "sort_order", 0), "ship_price", m(fee),
                            "total_ship_price", m(fee)));
                }
                r.remove("error");
                r.put("status", "1");
                r.put("goods_list", lines);
                r.put("address", address == null ? o() : address);
                r.put("shipping_list", shipping);
                r.put("payment_list", data.get("payments"));
                r.put("avaid_point", String.valueOf(user.points));
                r.put("points_per_dollar", n(settings, "points_per_dollar", 100));
                r.put("insure_fee", m(d(settings.get("insure_fee"))));
                r.put("tracking_fee", m(d(settings.get("tracking_fee"))));
                return r;
            }
            case "check_gift_card": {
                Double balance = giftCards.get(s(p, "card_no").trim());
                String pin = pin(s(p, "card_no").trim());
                if (balance == null || !pin.equals(s(p, "password").trim()) && !s(p, "password").isEmpty() || "1".equals(s(settings, "PIN")) && s(p, "password").isEmpty())
                    return o("status", "0", "msg", "The gift card number or PIN is wrong.");
                if (balance <= 0) return o("status", "0", "msg", "This gift card has no balance left.");
                return o("status", "1", "card_no", s(p, "card_no").trim(), "balance", m(balance),
                        "amount", m(Math.min(balance, d(p.get("order_amount")))));
            }
            case "create_order": return createOrder(user == null ? findUser(cast(p.get("orders")).get("user_id")) : user, cast(p.get("orders")));
            case "change_order_status": {
                List<Object> r = new ArrayList<>();
                Object arr = p.get("_array");
                for (Map<String, Object> item : list(arr)) {
                    Map<String, Object> ord = orderBySn(s(item, "order_sn"));
                    boolean paid = ord != null && "1".equals(s(item, "status")) && d(item.get("realpay")) + 0.005 >= d(ord.get("order_amount"));
                    if (paid && n(ord, "order_status", 0) == 0) {
                        ord.put("order_status", 1);
                        ord.put("pay_time", now());
                        ord.put("shipping_no", "TN" + s(ord, "order_sn"));
                        ord.put("transaction_id", s(item, "transaction_id_app"));
                    }
                    r.add(o("order_sn", s(item, "order_sn"), "status", paid ? 1 : 0, "msg", paid ? "success" : "The payment does not match the order."));
                }
                return r;
            }
            case "get_tracking": {
                Map<String, Object> ord = orderBySn(s(p, "order_sn"));
                if (ord == null || n(ord, "order_status", 0) == 0 || !s(p, "trackno").isEmpty() && !s(p, "trackno").equals(s(ord, "shipping_no")))
                    return o("msg", "No tracking information yet.");
                List<Object> gl = new ArrayList<>(), events = new ArrayList<>();
                for (Map<String, Object> line : list(ord.get("order_goods")))
                    gl.add(o("original_img", line.get("original_img"), "goods_name", line.get("goods_name"), "shop_price", line.get("goods_price")));
                long paid = ((Number) ord.get("pay_time")).longValue();
                events.add(o("area", "Shenzhen, CN", "ondate", date(paid, "yyyy-MM-dd HH:mm"), "status", "Order paid, waiting for shipment"));
                if (now() > paid + 3600) events.add(0, o("area", "Shenzhen, CN", "ondate", date(paid + 3600, "yyyy-MM-dd HH:mm"), "status", "Package handed to the carrier"));
                return o("shipping_name", s(ord, "shipping_name"), "shipping_no", s(ord, "shipping_no"),
                        "img_url", list(ord.get("order_goods")).get(0).get("goods_img"), "goods_list", gl, "list", events);
            }
            default: return null;
        }
    }

    private Object cartUpload(User user, Map<String, Object> p) {
        if (user == null) return o("msg", new ArrayList<>());
        List<Object> problems = new ArrayList<>();
        List<Map<String, Object>> adds = values(p.get("add")), mods = values(p.get("modify"));
        Map<String, Integer> wanted = new LinkedHashMap<>();
        for (Map<String, Object> a : adds) {
            wanted.put(s(a, "productId"), n(a, "quantity", 1));
        }
        for (Map<String, Object> mo : mods) {
            Object[] row = row(user, s(mo, "productId"), s(mo, "uniqueId"));
            wanted.put(row == null ? s(mo, "productId") : (String) row[1], n(mo, "quantity", 1));
        }
        for (Map.Entry<String, Integer> e : wanted.entrySet()) {
            Goods g = goods.get(e.getKey());
            if (g == null || !g.onSale) problems.add(o("not_on_sale", e.getKey()));
            else if (e.getValue() > g.stock) problems.add(o("out_of_stock", g.id + "|" + g.stock));
        }
        if (!problems.isEmpty()) return o("msg", problems);
        List<Object> added = new ArrayList<>();
        List<String> deleted = new ArrayList<>();
        for (Object rec : p.get("delete") instanceof List ? (List<?>) p.get("delete") : new ArrayList<>()) {
            for (Iterator<Object[]> it = user.cart.iterator(); it.hasNext(); ) {
                Object[] row = it.next();
                if (row[0].equals(String.valueOf(rec))) {
                    it.remove();
                    deleted.add((String) row[1]);
                }
            }
        }
        for (Map.Entry<String, Integer> e : wanted.entrySet()) {
            Object[] row = row(user, e.getKey(), null);
            boolean answer = row == null; // a row created here, or one the app sent as added or without its id, is answered with its id
            if (row == null) user.cart.add(row = new Object[]{String.valueOf(nextId++), e.getKey(), 0, 0L});
            row[2] = e.getValue();
            row[3] = now();
            for (Map<String, Object> a : adds) answer |= s(a, "productId").equals(e.getKey());
            for (Map<String, Object> mo : mods) answer |= s(mo, "uniqueId").isEmpty() && s(mo, "productId").equals(e.getKey());
            if (answer) added.add(o("productId", e.getKey(), "uniqueId", row[0]));
        }
        return o("add", added, "modify", "0", "delete", String.join(",", deleted));
    }

    private Object createOrder(User user, Map<String, Object> p) {
        if (user == null || p == null) return o("status", "0", "msg", "Please sign in first.");
        List<Object[]> rows = checkoutRows(user, "");
        if (rows.isEmpty()) return o("status", "0", "msg", "Your shopping bag is empty.");
        for (Object[] row : rows) {
            Goods g = goods.get(row[1]);
            if (!g.onSale || (Integer) row[2] > g.stock) return o("status", "0", "msg", g.name + " is out of stock.");
        }
        Map<String, Object> address = address(user, s(p, "addressId"));
        if (address == null) return o("status", "0", "msg", "Please add a shipping address.");
        Map<String, Object> t = totals(user, rows, s(p, "shipping_id"), s(p, "promotion_code"), n(p, "used_point", 0),
                s(p, "gift_card_no"), d(p.get("insure_fee")) > 0, "1".equals(s(p, "Need_Traking_number")));
        if (t.containsKey("error")) return o("status", "0", "msg", t.get("error"));
        Map<String, Object> ord = new LinkedHashMap<>(t);
        String id = String.valueOf(nextId++);
        ord.put("order_id", id);
        ord.put("order_sn", "RG" + date(now(), "yyMMdd") + id);
        ord.put("user_id", user.id);
        ord.put("add_time", now());
        ord.put("order_status", 0);
        ord.put("address", address);
        String payId = s(p, "pay_id").isEmpty() ? "1" : s(p, "pay_id");
        for (Map<String, Object> pay : list(data.get("payments"))) if (s(pay, "pay_id").equals(payId)) ord.put("pay_name", s(pay, "pay_name"));
        ord.put("pay_id", payId);
        List<Object> lines = new ArrayList<>();
        for (Object[] row : rows) {
            Goods g = goods.get(row[1]);
            g.stock -= (Integer) row[2];
            g.sales += (Integer) row[2];
            lines.add(payGoods(user, row));
        }
        ord.put("order_goods", lines);
        user.cart.removeAll(rows);
        if (!s(t, "coupon").isEmpty()) user.usedCoupons.put(s(t, "coupon"), s(ord, "order_sn"));
        if (n(t, "used_point", 0) > 0) addPoints(user, -n(t, "used_point", 0), "Used for order " + s(ord, "order_sn"));
        if (d(t.get("gift_card_money")) > 0) giftCards.put(s(t, "gift_card_no"), giftCards.get(s(t, "gift_card_no")) - d(t.get("gift_card_money")));
        orders.add(ord);
        Map<String, Object> r = orderJson(ord, true);
        r.put("status", "1");
        return r;
    }

    /** Totals of an order; an "error" key tells what is wrong with the coupon, points or gift card. */
    private Map<String, Object> totals(User u, List<Object[]> rows, String shippingId, String coupon, int points, String card,
                                       boolean insure, boolean tracking) {
        Map<String, Object> r = new LinkedHashMap<>();
        double goodsAmount = 0;
        for (Object[] row : rows) goodsAmount += goods.get(row[1]).price * (Integer) row[2];
        double discount = round(goodsAmount * d(settings.get("discount")));
        double couponMoney = 0;
        coupon = coupon == null ? "" : coupon.trim();
        if (!coupon.isEmpty()) {
            Map<String, Object> c = null;
            for (Map<String, Object> x : list(data.get("coupons"))) if (s(x, "code").equalsIgnoreCase(coupon)) c = x;
            String why = c == null ? "This coupon does not exist." : couponEnd(c) < now() ? "This coupon has expired."
                    : u.usedCoupons.containsKey(s(c, "code")) ? "This coupon has already been used."
                    : goodsAmount < d(c.get("min_amount")) ? "This coupon needs an order over $" + m(d(c.get("min_amount"))) + "." : null;
            if (why == null) {
                couponMoney = c.containsKey("percent") ? round(goodsAmount * n(c, "percent", 0) / 100.0) : d(c.get("amount"));
                coupon = s(c, "code");
            } else {
                r.put("coupon_msg", why);
                r.put("error", why);
                coupon = "";
            }
        }
        Map<String, Object> ship = null;
        for (Map<String, Object> sh : list(data.get("shipping"))) if (s(sh, "id").equals(shippingId) || ship == null) ship = sh;
        double shipping = shippingFee(ship, rows, goodsAmount);
        double insureFee = insure ? d(settings.get("insure_fee")) : 0, trackingFee = tracking ? d(settings.get("tracking_fee")) : 0;
        double rest = Math.max(0, goodsAmount - discount - couponMoney);
        int rate = n(settings, "points_per_dollar", 100);
        int maxPoints = Math.min(u.points, (int) Math.floor(rest * rate));
        if (points < 0 || points > maxPoints) {
            r.put("error", "You can use at most " + maxPoints + " points.");
            points = 0;
        }
        double pointMoney = round((double) points / rate);
        double due = round(rest - pointMoney + shipping + insureFee + trackingFee);
        double cardMoney = 0;
        card = card == null ? "" : card.trim();
        if (!card.isEmpty()) {
            Double balance = giftCards.get(card);
            if (balance == null || balance <= 0) r.put("error", "The gift card number is wrong or has no balance.");
            else cardMoney = round(Math.min(balance, due));
        }
        r.put("goods_amount", m(goodsAmount));
        r.put("discount", m(discount));
        r.put("coupon", coupon);
        r.put("coupon_money", m(couponMoney));
        r.put("shipping_id", s(ship, "id"));
        r.put("shipping_name", s(ship, "ship_name"));
        r.put("shipping_fee", m(shipping));
        r.put("insure_fee", m(insureFee));
        r.put("tracking_fee", m(trackingFee));
        r.put("used_point", points);
        r.put("point_money", m(pointMoney));
        r.put("max_point", maxPoints);
        r.put("gift_card_no", cardMoney > 0 ? card : "");
        r.put("gift_card_money", m(cardMoney));
        r.put("order_amount", m(Math.max(0, due - cardMoney)));
        return r;
    }

    private double shippingFee(Map<String, Object> ship, List<Object[]> rows, double goodsAmount) {
        int qty = 0;
        boolean allFree = true;
        for (Object[] row : rows) {
            qty += (Integer) row[2];
            allFree &= goods.get(row[1]).freeShip;
        }
        double freeOver = d(ship.get("free_over"));
        if (freeOver > 0 && (goodsAmount >= freeOver || allFree)) return 0;
        return round(d(ship.get("price")) + d(ship.get("per_item")) * Math.max(0, qty - 1));
    }

    // ---------------------------------------------------------------- catalogue helpers

    private Map<String, Object> exchange() {
        Map<String, Object> countries = new LinkedHashMap<>(), rates = new LinkedHashMap<>(), symbols = new LinkedHashMap<>();
        for (Map<String, Object> c : list(data.get("countries"))) {
            Map<String, Object> e = new LinkedHashMap<>(c);
            e.put("shipping", "1");
            e.put("payment", "1");
            countries.put(s(c, "region_id"), e);
        }
        for (Map.Entry<String, Object> e : cast(data.get("currencies")).entrySet()) {
            List<?> v = (List<?>) e.getValue();
            symbols.put(e.getKey(), v.get(0));
            rates.put(e.getKey(), v.get(1));
        }
        List<Object> hot = new ArrayList<>();
        for (Object k : (List<?>) data.get("hot_search"))
            hot.add(o("id", String.valueOf(hot.size() + 1), "show_position", "1", "keywords", k, "link", "", "cat_id", "0",
                    "sort_num", String.valueOf(hot.size() + 1), "is_show", "1", "is_trends_show", "1", "add_time", String.valueOf(now())));
        return o("GC", s(settings, "GC"), "PIN", s(settings, "PIN"), "PAYPAL", s(settings, "PAYPAL"), "discount", s(settings, "discount"),
                "popup", n(settings, "popup", 0), "status", n(settings, "status", 0), "country_list", countries, "hot_search", hot,
                "Rate", rates, "currency", symbols);
    }

    private List<Object> banners() {
        List<Object> r = new ArrayList<>();
        long now = now();
        for (Map<String, Object> b : list(data.get("banners"))) {
            long hours = n(b, "hours", 0), start = hours > 0 ? now - 3600 : 0, end = hours > 0 ? now + hours * 3600 : 0;
            r.add(o("name", s(b, "name"), "image", img(720, 300, s(b, "rgb"), "banner-" + r.size()), "actionType", s(b, "actionType"),
                    "url", s(b, "url"), "node_type", "3", "startTime", start, "endTime", end, "serverTime", now, "leftTime", hours > 0 ? end - now : 0));
        }
        return r;
    }

    private List<Goods> visible() {
        List<Goods> r = new ArrayList<>();
        for (Goods g : goods.values()) if (g.onSale) r.add(g);
        sort(r, "");
        return r;
    }

    private List<Goods> inCategory(int cat) {
        List<Goods> r = new ArrayList<>();
        // the category's own goods and those of every category below it, at any depth
        for (Goods g : visible()) if (path(g.cat).contains(cat)) r.add(g);
        return r;
    }

    /** The category and those above it, up to the top level. */
    private List<Integer> path(int cat) {
        List<Integer> r = new ArrayList<>();
        for (int c = cat; c != 0; c = n(categories.get(c), "parent_id", 0)) r.add(c);
        return r;
    }

    private void sort(List<Goods> list, final String orderBy) {
        Collections.sort(list, new Comparator<Goods>() {
            @Override
            public int compare(Goods a, Goods b) {
                switch (orderBy) {
                    case "hot": return b.sales - a.sales;
                    case "new": return Long.compare(b.added, a.added);
                    case "price_asc": return Double.compare(a.price, b.price);
                    case "price_desc": return Double.compare(b.price, a.price);
                    case "review": return reviewCount(b) - reviewCount(a);
                    default: return a.sort - b.sort;
                }
            }
        });
    }

    private Map<String, Object> byCategory(Map<String, Object> p, User user) {
        List<Goods> inCat = inCategory(n(p, "cid", 0));
        String[] extra = (s(p, "aditional") + ",0,0,0").split(",");
        Map<String, Set<String>> chosen = new LinkedHashMap<>();
        for (String sel : s(p, "selected_attr_list").split("~")) {
            int cut = sel.indexOf('_');
            if (cut > 0) {
                if (!chosen.containsKey(sel.substring(0, cut))) chosen.put(sel.substring(0, cut), new HashSet<String>());
                chosen.get(sel.substring(0, cut)).add(sel.substring(cut + 1));
            }
        }
        List<?> ranges = (List<?>) settings.get("price_ranges");
        int priceKey = n(p, "selected_price_num", 0);
        double maxPrice = priceKey > 0 && priceKey <= ranges.size() ? d(ranges.get(priceKey - 1)) : Double.MAX_VALUE;
        List<Goods> list = new ArrayList<>();
        for (Goods g : inCat) {
            boolean ok = g.price < maxPrice && (!"1".equals(extra[0]) || g.promote) && (!"1".equals(extra[1]) || g.ship24)
                    && (!"1".equals(extra[2]) || g.freeShip);
            for (Map.Entry<String, Set<String>> e : chosen.entrySet()) ok &= e.getValue().contains(attr(g, e.getKey()));
            if (ok) list.add(g);
        }
        sort(list, s(p, "orderby"));
        Map<String, Object> r = page(list, n(p, "page", 1), n(p, "limit", 20), user);
        Map<String, Object> prices = new LinkedHashMap<>();
        for (int i = 0; i < ranges.size(); i++) {
            int count = 0;
            for (Goods g : inCat) if (g.price < d(ranges.get(i))) count++;
            prices.put(String.valueOf(i + 1), o("0", "Under ", "1", m(d(ranges.get(i))), "goods_num", String.valueOf(count)));
        }
        Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
        for (Goods g : inCat) {
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("Color", g.color);
            all.put("Size", g.size);
            if (g.attrs != null) all.putAll(g.attrs);
            for (Map.Entry<String, Object> e : all.entrySet()) {
                if (e.getValue().toString().isEmpty()) continue;
                if (!counts.containsKey(e.getKey())) counts.put(e.getKey(), new LinkedHashMap<String, Integer>());
                Map<String, Integer> c = counts.get(e.getKey());
                c.put(e.getValue().toString(), c.containsKey(e.getValue().toString()) ? c.get(e.getValue().toString()) + 1 : 1);
            }
        }
        List<Object> attrs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> e : counts.entrySet()) {
            String brief = e.getKey().toLowerCase(Locale.US);
            List<Object> keys = new ArrayList<>();
            for (Map.Entry<String, Integer> k : e.getValue().entrySet())
                keys.add(o("keyword", k.getKey(), "goods_num", String.valueOf(k.getValue()),
                        "style", chosen.containsKey(brief) && chosen.get(brief).contains(k.getKey()) ? "1" : "0"));
            attrs.add(o("search_attr_name", e.getKey(), "search_attr_brief", brief, "search_key", keys));
        }
        r.put("price_list", prices);
        r.put("attr_list", attrs);
        return r;
    }

    private static String attr(Goods g, String brief) {
        if (brief.equals("color")) return g.color;
        if (brief.equals("size")) return g.size;
        if (g.attrs != null) for (Map.Entry<String, Object> e : g.attrs.entrySet())
            if (e.getKey().toLowerCase(Locale.US).equals(brief)) return e.getValue().toString();
        return "";
    }

    private Map<String, Object> page(List<Goods> list, int page, int size, User user) {
        List<Object> json = new ArrayList<>();
        for (Goods g : list) json.add(goodsJson(g, user));
        Map<String, Object> r = slice(json, page, size);
        r.put("goods_list", r.remove("list"));
        return r;
    }

    private static Map<String, Object> slice(List<Object> list, int page, int size) {
        size = size > 0 ? size : 20;
        page = Math.max(1, page);
        int from = Math.min(list.size(), (page - 1) * size);
        return o("cur_page", page, "total_page", (list.size() + size - 1) / size,
                "list", new ArrayList<>(list.subList(from, Math.min(list.size(), from + size))));
    }

    private Map<String, Object> goodsJson(Goods g, User user) {
        Map<String, Object> colors = new LinkedHashMap<>(), sizes = new LinkedHashMap<>();
        for (Goods v : goods.values()) {
            if (!v.group.equals(g.group)) continue;
            if (v.size.equals(g.size) && !v.color.isEmpty()) colors.put(v.id, v.color);
            if (v.color.equals(g.color) && !v.size.isEmpty()) sizes.put(v.id, v.size);
        }
        Map<String, Object> same = new LinkedHashMap<>();
        if (!colors.isEmpty()) same.put("Color", colors);
        if (!sizes.isEmpty()) same.put("Size", sizes);
        return o("goods_id", g.id, "goods_sn", "RG" + g.id, "goods_name", g.name, "goods_title", g.title, "url_title", g.name.toLowerCase(Locale.US).replace(' ', '-'),
                "cat_id", String.valueOf(g.cat), "cat_name", s(categories.get(g.cat), "name"), "goods_number", g.stock,
                "shelf_down_type", g.onSale ? "0" : "1", "goods_thumb", goodsImg(g, 0, 150, 200), "goods_grid", goodsImg(g, 0, 300, 400),
                "goods_img", goodsImg(g, 0, 300, 400), "original_img", goodsImg(g, 0, 600, 800), "shop_price", m(g.price),
                "market_price", m(g.market), "shop_extra_price", m(g.extra), "saveprice", m(g.market - g.price),
                "saveperce", (int) Math.round(100 * (g.market - g.price) / g.market), "is_promote", g.promote ? 1 : 0,
                "is_free_shipping", g.freeShip ? "1" : "0", "is_24h_ship", g.ship24 ? "1" : "0", "review_count", reviewCount(g),
                "is_dailydeal", 0, "is_collect", user != null && user.favorites.containsKey(g.id) ? 1 : 0,
                "image_size", o("goods_thumb", "150x200", "goods_grid", "300x400", "goods_img", "300x400", "original_img", "600x800"),
                "same_goods_list", same);
    }

    private Map<String, Object> detail(Goods g, User user) {
        Map<String, Object> r = goodsJson(g, user);
        List<Object> pictures = new ArrayList<>();
        for (int i = 1; i <= 3; i++)
            pictures.add(o("img_id", g.id + "-" + i, "thumb_url", goodsImg(g, i, 150, 200), "img_url", goodsImg(g, i, 600, 800),
                    "img_original", goodsImg(g, i, 600, 800), "img_desc", ""));
        if (g.gallery) r.put("pictures", pictures);
        Map<String, Object> attrs = new LinkedHashMap<>();
        attrs.put("Color", g.color);
        if (!g.size.isEmpty()) attrs.put("Size", g.size);
        if (g.attrs != null) attrs.putAll(g.attrs);
        List<Object> table = new ArrayList<>();
        table.add(o("attr", Json.write(attrs)));
        r.put("phone_attr_table", Json.write(table));
        r.put("delivery_level", g.ship24 ? 1 : 2);
        // the group's measurements and size conversion table, where the shop's data gives them
        Map<String, Object> sizes = cast(cast(data.get("size_charts")).get(g.group));
        List<Map<String, Object>> chart = list(sizes.get("chart"));
        StringBuilder html = new StringBuilder("<table><tr>");
        for (String column : chart.isEmpty() ? new HashSet<String>() : chart.get(0).keySet()) html.append("<th>").append(column).append("</th>");
        html.append("</tr>");
        for (Map<String, Object> row : chart) {
            html.append("<tr>");
            for (Object value : row.values()) html.append("<td>").append(value).append("</td>");
            html.append("</tr>");
        }
        r.put("phone_size_table", chart.isEmpty() ? "" : html.append("</table>").toString());
        r.put("size_chart", chart.isEmpty() || !g.sizeChart ? "[]" : Json.write(chart));
        if (sizes.containsKey("convert")) r.put("relate_size_chart", Json.write(sizes.get("convert")));
        return r;
    }

    private String goodsImg(Goods g, int n, int w, int h) {
        return img(w, h, g.rgb, g.id + "-" + n);
    }

    private String img(int w, int h, String rgb, String name) {
        return base + "images/p/" + w + "x" + h + "/" + rgb + "/" + name + ".png";
    }

    private int reviewCount(Goods g) {
        int c = 0;
        for (Map<String, Object> rv : reviews) if (g.id.equals(s(rv, "goods_id"))) c++;
        return c;
    }

    /** date is on the shop's clock; the review keeps it as plain Unix seconds. */
    private Map<String, Object> addReview(User u, String nickname, String goodsId, String subject, String content, int pics, long date) {
        Map<String, Object> rv = o("review_id", String.valueOf(nextId++), "goods_id", goodsId, "user_id", u == null ? "" : u.id,
                "nickname", u != null && nickname.isEmpty() ? u.firstname : nickname, "avatar", u == null ? img(100, 100, "bdbdbd", "avatar") : u.avatar,
                "subject", subject, "content", content, "date", String.valueOf(date - SHOP_CLOCK_AHEAD), "pics", pics, "likes", new HashSet<String>());
        reviews.add(rv);
        return rv;
    }

    private Map<String, Object> reviewJson(Map<String, Object> rv, User user) {
        List<Object> pics = new ArrayList<>();
        for (int i = 1; i <= n(rv, "pics", 0); i++) pics.add(o("small_img", reviewImg(rv, i, 150, 200), "big_img", reviewImg(rv, i, 600, 800)));
        return o("subject", s(rv, "subject"), "content", s(rv, "content"), "date", s(rv, "date"), "goods_id", s(rv, "goods_id"),
                "review_id", s(rv, "review_id"), "is_like", user != null && likes(rv).contains(user.id) ? "1" : "0",
                "review_reply_num", "0", "review_like_num", String.valueOf(likes(rv).size()), "pic", pics,
                "user", o("avatar", s(rv, "avatar"), "nickname", s(rv, "nickname")),
                "image_size", o("big_img_0", "600x800", "small_img_0", "150x200"));
    }

    private String reviewImg(Map<String, Object> rv, int i, int w, int h) {
        return img(w, h, goods.get(s(rv, "goods_id")).rgb, "review-" + s(rv, "review_id") + "-" + i);
    }

    private List<Map<String, Object>> newestFirst() {
        List<Map<String, Object>> r = new ArrayList<>(reviews);
        Collections.sort(r, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Long.parseLong(s(b, "date")), Long.parseLong(s(a, "date")));
            }
        });
        return r;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> likes(Map<String, Object> rv) {
        return (Set<String>) rv.get("likes");
    }

    private Map<String, Object> review(String id) {
        for (Map<String, Object> rv : reviews) if (s(rv, "review_id").equals(id)) return rv;
        return null;
    }

    /** Goods of the user's paid orders that the user has not reviewed yet. */
    private List<Goods> notReviewed(User user) {
        List<Goods> r = new ArrayList<>();
        if (user == null) return r;
        for (Map<String, Object> ord : orders) {
            if (!user.id.equals(s(ord, "user_id")) || n(ord, "order_status", 0) == 0) continue;
            for (Map<String, Object> line : list(ord.get("order_goods"))) {
                Goods g = goods.get(s(line, "goods_id"));
                boolean done = false;
                for (Map<String, Object> rv : reviews) done |= user.id.equals(s(rv, "user_id")) && g.id.equals(s(rv, "goods_id"));
                if (!done && !r.contains(g)) r.add(g);
            }
        }
        return r;
    }

    // ---------------------------------------------------------------- account helpers

    private User newUser(String email, String password, String firstname, int sex) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.email = email;
        u.password = hash(password);
        u.firstname = firstname;
        u.sex = sex;
        u.avatar = img(100, 100, "bdbdbd", "avatar-" + u.id);
        users.add(u);
        return u;
    }

    /** Finds a user by id, e-mail or avatar URL (some callers send the avatar URL as user_id). */
    private User findUser(Object key) {
        String k = key == null ? "" : key.toString().trim();
        if (k.isEmpty() || k.equals("0")) return null;
        for (User u : users) if (u.id.equals(k) || u.email.equalsIgnoreCase(k) || u.avatar.equals(k)) return u;
        return null;
    }

    private Map<String, Object> userInfo(User u) {
        int unread = 0;
        for (Map<String, Object> msg : list(data.get("messages"))) if (!u.readMessages.contains(s(msg, "id"))) unread++;
        int inCart = 0;
        for (Object[] row : u.cart) inCart += (Integer) row[2];
        String encrypted = ShopServer.encrypt(u.email);
        return o("returnCode", "1", "returnInfo", o("user_id", u.id, "firstname", u.firstname, "lastname", u.lastname, "email", u.email,
                "sex", u.sex, "address_id", u.defaultAddress, "phone", u.phone, "is_validated", u.validated ? 1 : 0, "introduction", "",
                "avaid_point", String.valueOf(u.points), "avatar", u.avatar, "encrypt_email", encrypted == null ? "" : encrypted,
                "user_other_info", o("spoint", String.valueOf(u.points), "fav_goods_num", String.valueOf(u.favorites.size()),
                        "cart_goods_num", String.valueOf(inCart), "msg_num", String.valueOf(unread))));
    }

    /** Daily sign-in points when the sign-in switch ("status") is on; null when none are due. */
    private Map<String, Object> signIn(User u) {
        String today = date(now(), "yyyy-MM-dd"), yesterday = date(now() - 86400, "yyyy-MM-dd");
        int points = n(settings, "sign_points", 0);
        if (n(settings, "status", 0) != 1 || points <= 0 || today.equals(u.signDay)) return null;
        u.signDays = yesterday.equals(u.signDay) ? u.signDays + 1 : 1;
        u.signDay = today;
        addPoints(u, points, "Daily sign-in");
        return o("day", u.signDays, "point", points, "status", 1, "msg", "You got " + points + " points for signing in today.",
                "extra_msg", "Sign in tomorrow to get more points.");
    }

    private boolean codeOk(Map<String, Object> p) {
        String[] code = imageCodes.get(s(p, "verifyId"));
        return code != null && code[0].equals(s(p, "code")) && Long.parseLong(code[1]) >= System.currentTimeMillis() / 1000;
    }

    private void addPoints(User u, int points, String note) {
        if (points == 0) return;
        u.points += points;
        u.pointLog.add(o("id", String.valueOf(nextId++), "income", points > 0 ? String.valueOf(points) : "0",
                "outgo", points < 0 ? String.valueOf(-points) : "0", "balance", String.valueOf(u.points), "note", note,
                "add_time", String.valueOf(now())));
    }

    private boolean saveAddress(User u, Map<String, Object> p, int id) {
        Map<String, Object> a = id == 0 ? null : address(u, String.valueOf(id));
        if (id != 0 && a == null || id == 0 && u.addresses.size() >= 5) return false;
        if (a == null) {
            a = o("address_id", String.valueOf(nextId++));
            u.addresses.add(a);
        }
        for (String k : new String[]{"firstname", "lastname", "addressline1", "addressline2", "country", "province", "city", "zipcode", "tel"})
            a.put(k, s(p, k).trim());
        a.put("email", u.email);
        for (Map<String, Object> c : list(data.get("countries"))) if (s(c, "region_id").equals(s(a, "country"))) a.put("country_name", s(c, "region_name"));
        if (u.defaultAddress.isEmpty()) u.defaultAddress = s(a, "address_id");
        return true;
    }

    private List<Object> addresses(User u) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> a : u.addresses) {
            Map<String, Object> e = new LinkedHashMap<>(a);
            e.put("is_default", s(a, "address_id").equals(u.defaultAddress) ? "1" : "0");
            r.add(e);
        }
        return r;
    }

    private Map<String, Object> address(User u, String id) {
        for (Map<String, Object> a : u.addresses) if (s(a, "address_id").equals(id)) return a;
        return id.isEmpty() || id.equals("0") ? address(u, u.defaultAddress.isEmpty() ? "-" : u.defaultAddress) : null;
    }

    // ---------------------------------------------------------------- cart and order helpers

    private static Object[] row(User u, String goodsId, String recId) {
        for (Object[] row : u.cart) if (row[1].equals(goodsId) || row[0].equals(recId)) return row;
        return null;
    }

    /** The cart rows to check out: those named (rec ids or goods ids, comma separated), or all. */
    private static List<Object[]> checkoutRows(User u, String which) {
        List<Object[]> r = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (String id : which.split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        for (Object[] row : u.cart) if (ids.isEmpty() || ids.contains(row[0]) || ids.contains(row[1])) r.add(row);
        return r;
    }

    private Map<String, Object> payGoods(User u, Object[] row) {
        Goods g = goods.get(row[1]);
        Map<String, Object> r = goodsJson(g, u);
        r.remove("same_goods_list");
        int qty = (Integer) row[2];
        r.put("rec_id", row[0]);
        r.put("user_id", u.id);
        r.put("goods_number", qty);
        r.put("goods_price", m(g.price));
        r.put("subtotal", m(g.price * qty));
        r.put("goods_attr", "Color: " + g.color + (g.size.isEmpty() ? "" : ", Size: " + g.size));
        r.put("is_show_extra_price", g.extra > 0 ? "1" : "0");
        r.put("last_modified", String.valueOf(row[3]));
        return r;
    }

    private Map<String, Object> order(String id) {
        for (Map<String, Object> ord : orders) if (s(ord, "order_id").equals(id)) return ord;
        return null;
    }

    private Map<String, Object> orderBySn(String sn) {
        for (Map<String, Object> ord : orders) if (s(ord, "order_sn").equals(sn)) return ord;
        return null;
    }

    private Map<String, Object> orderJson(Map<String, Object> ord, boolean detail) {
        int status = n(ord, "order_status", 0);
        long time = ((Number) ord.get("add_time")).longValue();
        User u = findUser(ord.get("user_id"));
        boolean reviewed = true;
        for (Map<String, Object> line : list(ord.get("order_goods"))) reviewed &= !notReviewed(u).contains(goods.get(s(line, "goods_id")));
        Map<String, Object> r = o("order_id", s(ord, "order_id"), "order_sn", s(ord, "order_sn"), "order_time", date(time, "yyyy-MM-dd HH:mm:ss"),
                "order_time_int", String.valueOf(time), "order_status", status, "order_status_str", status == 0 ? "Unpaid" : "Paid",
                "total_fee", s(ord, "order_amount"), "is_reviewed", status != 0 && reviewed ? 1 : 0, "is_delete", 0,
                "order_goods", ord.get("order_goods"));
        if (detail) {
            for (Map.Entry<String, Object> e : ord.entrySet()) if (!r.containsKey(e.getKey())) r.put(e.getKey(), e.getValue());
            r.put("consignee", s(cast(ord.get("address")), "firstname") + " " + s(cast(ord.get("address")), "lastname"));
            if (ord.containsKey("shipping_no")) r.put("ship_info", Collections.singletonList(o("shipping_no", ord.get("shipping_no"))));
            for (Map<String, Object> c : list(data.get("coupons"))) if (n(c, "share", 0) == 1) {
                r.put("coupon_code", s(c, "code"));
                r.put("coupon_desc", (c.containsKey("percent") ? n(c, "percent", 0) + "%" : "$" + m(d(c.get("amount")))) + " off orders over $" + m(d(c.get("min_amount"))));
                r.put("coupon_code_share_is_action", 1);
            }
        }
        return r;
    }

    private static long couponEnd(Map<String, Object> c) {
        return now() + n(c, "days", 0) * 86400L;
    }

    private String pin(String card) {
        for (Map<String, Object> m : list(data.get("gift_cards"))) if (s(m, "card_no").equals(card)) return s(m, "pin");
        return "";
    }

    /** Serves an uploaded file (an avatar), or null. */
    byte[] upload(String path) {
        return uploads.get(path);
    }

    /** Marks the e-mail of a verification link as verified; false for an unknown token. */
    boolean verify(String token) {
        User u = findUser(verifyTokens.remove(token));
        if (u != null) u.validated = true;
        return u != null;
    }

    // ---------------------------------------------------------------- small utilities

    /** Seconds the shop's UTC+8 wall clock is ahead of plain Unix time. */
    private static final long SHOP_CLOCK_AHEAD = 8 * 3600;

    static long now() {
        return System.currentTimeMillis() / 1000 + SHOP_CLOCK_AHEAD;
    }

    private static String date(long wallSeconds, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(wallSeconds * 1000));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? toInt(x[i], 0) : 0, i < y.length ? toInt(y[i], 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static String hash(String password) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    /** The objects of a JSON array. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        List<Map<String, Object>> r = new ArrayList<>();
        if (o instanceof List) for (Object x : (List<Object>) o) if (x instanceof Map) r.add((Map<String, Object>) x);
        return r;
    }

    /** The object values of a JSON object (or array), in order. */
    private static List<Map<String, Object>> values(Object o) {
        return o instanceof Map ? list(new ArrayList<>(cast(o).values())) : list(o);
    }

    private static <T> T last(List<T> l) {
        return l.get(l.size() - 1);
    }

    static String s(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v.toString();
    }

    static int n(Map<String, Object> m, String k, int def) {
        return toInt(s(m, k), def);
    }

    private static int toInt(String v, int def) {
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double d(Object v) {
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String m(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
