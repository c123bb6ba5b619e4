/*
 * Keeps the device's LeanCloud push installation in step with the app's user and local push
 * preferences. initPush initializes the SDK and saves the installation with guest defaults, and
 * the other calls rely on that setup. loginOrRegister starts an asynchronous chain: queryUser
 * looks the account up, then logIn or signUp runs, and every branch ends in loadPushBeans.
 * loadPushBeans reads the user's stored preferences from the content provider and hands them to
 * saveInstallation, which writes them onto the installation. logOut signs the cloud user out and
 * puts the installation back to guest values.
 */
package com.valvato.app.rosegal.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.c.log.Logger;
import com.valvato.app.rosegal.bean.PushBean;
import com.valvato.app.rosegal.db.PushBeanUri;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.library.BaseApplication;
import com.valvato.library.util.SharedPreferencesUtil;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.TypeConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class CloudPushUtil {
    /**
     * 初始化LeanCloud推送
     *
     * @param context
     */
    public static void initPush(Context context) {
        Logger.verbose("\u521d\u59cb\u5316LeanClound\u63a8\u9001");
        // This has to run before any other AVOSCloud call in this class; the US node is chosen
        // right after it, before the installation is fetched.
        AVOSCloud.initialize(context, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY"); //将 appId，appKey 告知 SDK
        AVOSCloud.useAVCloudUS(); //使用美国节点
        AVInstallation installation = AVInstallation.getCurrentInstallation(); //保存用户的当前设备信息到云端
        UserPresenter userPresenter = new UserPresenter();
        // Guests get both message types switched on and no linked user; for a logged-in user the
        // flags already on the installation are left as they are.
        if (!userPresenter.isLoggedIn()) {
            //游客模式 先将订单和促销消息都选中
            installation.put("orderMessages", "YES");//订单消息
            installation.put("promotions", "YES");//推广、促销消息
            installation.put("user", "");//游客模式下 是空值
        }
        // The stored userId defaults to "0", so a device with no saved user sends userId 0, the
        // same guest marker that logOut writes.
        Integer userIdInt = TypeConverter.toInteger(SharedPreferencesUtil.getString("userId", "0"));//用户id
        installation.put("userId", userIdInt);//userId=0时为游客模式
        // The save is asynchronous, and the callback only logs the installation id or the error,
        // so a failed save is not retried.
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Logger.verbose("MainActivity>>>>>installationId:" + AVInstallation.getCurrentInstallation().getInstallationId());
                } else {
                    Logger.verbose("MainActivity>>>>>errorMessage:" + e.getMessage());
                }
            }
        });
        // 推送点击的时候打开这个Activity
        PushService.setDefaultPushCallback(context, MainActivity.class);
    }

    /**
     * 登录或者注册Cloud推送
     *
     * @param userId
     * @param email
     */
    public static void loginOrRegister(final String userId, final String email) {
        // This only starts the chain; the cloud login, sign-up and installation update all finish
        // later on SDK callbacks, after this method has returned.
        queryUser(userId, email);
    }

    /**
     * 登录退出Cloud推送
     */
    public static void logOut() {
        AVUser avUser = AVUser.getCurrentUser();
        AVUser.logOut();
        // Reading the current user again after logOut checks that the session was cleared; only
        // the log message depends on it.
        avUser = AVUser.getCurrentUser();
        if (avUser == null)
            Logger.verbose("saveInBackground>>>>:\u7528\u6237\u6ce8\u9500\u6210\u529f\uff01\uff01\uff01\uff01\uff01");
        else
            Logger.verbose("logOutInBackground>>>>:\u7528\u6237\u6ce8\u9500\u5931\u8d25\uff01\uff01\uff01\uff01\uff01");

        AVInstallation installation = AVInstallation.getCurrentInstallation();
        // These are the same guest values initPush uses: userId 0, both message types on and no
        // linked user.
        installation.put("userId", 0);//userId=0时为游客模式
        installation.put("orderMessages", "YES");//订单消息
        installation.put("promotions", "YES");//推广、促销消息
        installation.put("user", "");//游客模式下 是空值
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Logger.verbose("AVOSCloudUtil>>>>>installationId:" + AVInstallation.getCurrentInstallation().getInstallationId());
                } else {
                    Logger.verbose("AVOSCloudUtil>>>>>errorMessage:" + e.getMessage());
                }
            }
        });
    }

    /**
     * 查询注册用户
     *
     * @param userId 用户名userId
     * @param email  邮箱
     */
    private static void queryUser(final String userId, final String email) {
        // Looks in the _User class for a record whose username and email both match;
        // getFirstInBackground delivers at most one result to the callback.
        AVQuery<AVObject> avQuery = new AVQuery<>("_User");
        avQuery.whereEqualTo("username", userId);
        avQuery.whereEqualTo("email", email);
        avQuery.getFirstInBackground(new GetCallback() {
            public void done(AVObject object, AVException e) {
                handleUser((AVUser) object, e);
            }

            public void handleUser(AVUser user, AVException e) {
                // Any failure falls through to signUp, including a query error rather than a
                // missing user, so a network error also leads to a registration attempt.
                if (e == null && user != null) {
                    Logger.verbose("AVOSCloudUtil>>findInBackground>>>>:\u67e5\u8be2\u7528\u6237(2)>>>username\uff1a" + user.getUsername());
                    //查到用户 则登录
                    logIn(userId, email, "password");
                } else {
                    Logger.verbose("AVOSCloudUtil>>findInBackground>>>>" + (null == e ? "\u7528\u6237\u672a\u6ce8\u518c" : "\u67e5\u8be2\u7528\u6237\u5931\u8d25errorMessage:" + e.getMessage()));
                    //未查到用户，去注册
                    signUp(userId, "password", email);
                }
            }
        });
    }

    /**
     * 注册用户
     *
     * @param userId
     * @param password
     * @param email
     */
    private static void signUp(final String userId, final String password, final String email) {
        // Registers with userId as the username; on success it logs straight in with the same
        // credentials so that a current user exists when the installation is saved.
        AVUser user = new AVUser();// 新建 AVUser 对象实例
        user.setEmail(email);
        user.setUsername(userId);// 设置用户名
        user.setPassword(password);// 设置密码
        user.signUpInBackground(new SignUpCallback() {
            public void done(AVException e) {
                if (e == null) {
                    Logger.verbose("AVOSCloudUtil>>signUpInBackground>>>>:\u6ce8\u518c\u7528\u6237\u6210\u529f\uff01\uff01\uff01\uff01\uff01");
                    logIn(userId, email, password);
                } else {
                    Logger.verbose("AVOSCloudUtil>>signUpInBackground>>>>:\u6ce8\u518c\u7528\u6237\u5931\u8d25\uff01\uff01\uff01\uff01\uff01" + e.getMessage());
                    // The error message is parsed as JSON to read its code; if it is not JSON, the
                    // exception is swallowed and the flow goes on to loadPushBeans without a
                    // login.
                    String errorJsonString = e.getMessage();
                    try {
                        JSONObject errorJsonObj = new JSONObject(errorJsonString);
                        int codeInt = errorJsonObj.optInt("code");
                        // 错误码203时直接登录
                        if (codeInt == 203) {
                            // Returning here keeps loadPushBeans from running twice, because logIn
                            // calls it as well.
                            logIn(userId, email, password);
                            return;
                        }
                    } catch (Exception ee) {
                    }
                    // Even when sign-up fails, the installation is still updated from the local
                    // preferences, possibly with no current cloud user.
                    loadPushBeans(userId, email);
                }
            }
        });
    }

    /**
     * 登录
     *
     * @param userId
     * @param email
     * @param password
     */
    private static void logIn(final String userId, final String email, final String password) {
        AVUser.logInInBackground(userId, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException ex) {
                // The try keeps an exception from the provider query or the save from escaping
                // into the SDK callback.
                try {
                    if (ex == null && avUser != null) {
                        Logger.verbose("AVOSCloudUtil>>onSearchPushBean", avUser.getUsername());
                    }
                    // loadPushBeans runs whether or not the login succeeded; after a failure,
                    // saveInstallation falls back to the userId and email passed in and uses an
                    // empty user objectId.
                    loadPushBeans(userId, email);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载推送PushBean列表
     *
     * @param userId 用户名userId
     * @param email  邮箱地址
     */
    private static void loadPushBeans(final String userId, final String email) {
        List<PushBean> pushBeanList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Selects every column of the rows whose user_id equals userId, in whatever order the
            // provider returns them.
            cursor = BaseApplication.getAppContext().getContentResolver().query(PushBeanUri.CONTENT_URI, null, "user_id=?", new String[]{userId}, null);
            // On an empty cursor, moveToFirst leaves it past the last row, so the loop is skipped
            // and an empty list reaches saveInstallation.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PushBean pb = new PushBean();
                pb.setId(cursor.getLong(cursor.getColumnIndex("_id")));//_id
                pb.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));//user_id
                pb.setEmail(cursor.getString(cursor.getColumnIndex("email")));//email
                pb.setOrderMessages(cursor.getString(cursor.getColumnIndex("orderMessages")));//orderMessages
                pb.setPromotions(cursor.getString(cursor.getColumnIndex("promotions")));//promotions
                pb.setCreateDateTime(cursor.getString(cursor.getColumnIndex("create_date_time")));//create_date_time
                pb.setUpdateDateTime(cursor.getString(cursor.getColumnIndex("update_date_time")));//update_date_time
                pushBeanList.add(pb);
                cursor.moveToNext();
            }
            // Called inside the try so that the finally still closes the cursor if
            // saveInstallation throws.
            saveInstallation(pushBeanList, userId, email);//保存数据
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 保存推送PushBean列表
     *
     * @param pushBeanList
     * @param userId
     * @param email
     */
    private static void saveInstallation(List<PushBean> pushBeanList, String userId, String email) {
        String orderMessages = "";
        String promotions = "";
        // Values from the current AVUser take precedence; a blank username or email falls back to
        // the userId and email passed in, and the objectId stays empty when no user is signed in.
        AVInstallation installation = AVInstallation.getCurrentInstallation();
        AVUser avUser = AVUser.getCurrentUser();
        String avUserName = (avUser != null ? avUser.getUsername() : "");
        String avObjectId = (avUser != null ? avUser.getObjectId() : "");
        avUserName = StringUtils.isBlank(avUserName) ? userId : avUserName;
        String avEmail = (avUser != null ? avUser.getEmail() : "");
        avEmail = StringUtils.isBlank(avEmail) ? email : avEmail;
        Logger.verbose("AVOSCloudUtil>>avUser>>>userId=" + avUserName + ",Email=" + avEmail);
        Logger.verbose("AVOSCloudUtil>>>>>pushBeans size:" + pushBeanList.size());
        // No stored row means this user has no saved preferences yet: a default row with both
        // flags "YES" is inserted so later runs read it back, and the installation gets the same
        // defaults.
        if (pushBeanList == null || pushBeanList.size() <= 0) {
            PushBean pushBean = new PushBean();
            pushBean.setUserId(avUserName);
            pushBean.setEmail(avEmail);
            pushBean.setOrderMessages("YES");
            pushBean.setPromotions("YES");
            // The dates come from the installation's server timestamps when these are present, and
            // otherwise from the current time.
            if (installation.getCreatedAt() != null) {
                pushBean.setCreateDateTime(installation.getCreatedAt().toString());
            } else {
                pushBean.setCreateDateTime(DateUtils.currentDateTime());
            }
            if (installation.getUpdatedAt() != null) {
                pushBean.setUpdateDateTime(installation.getUpdatedAt().toString());
            } else {
                pushBean.setUpdateDateTime(DateUtils.currentDateTime());
            }
            ContentValues values = new ContentValues();
            values.put("user_id", pushBean.getUserId());//user_id
            values.put("email", pushBean.getEmail());//email
            values.put("orderMessages", pushBean.getOrderMessages());//orderMessages
            values.put("promotions", pushBean.getPromotions());//promotions
            BaseApplication.getAppContext().getContentResolver().insert(PushBeanUri.CONTENT_URI, values);
            orderMessages = "YES";//订单消息
            promotions = "YES";//推广、促销消息
        } else {
            // When there are several rows, only the first is used.
            PushBean pushBean = pushBeanList.get(0);
            orderMessages = pushBean.getOrderMessages();
            promotions = pushBean.getPromotions();
        }
        // The username is converted to the integer userId field; for example, a username of "1024"
        // is stored as 1024.
        int avUserId = TypeConverter.toInteger(StringUtils.isBlank(avUserName) ? userId : avUserName);//用户id
        // A stored flag that is blank is treated as "YES", so missing preferences default to
        // receiving both kinds of message.
        orderMessages = (StringUtils.isBlank(orderMessages) ? "YES" : orderMessages);//订单消息
        promotions = (StringUtils.isBlank(promotions) ? "YES" : promotions);//推广、促销消息
        installation.put("orderMessages", orderMessages);
        installation.put("promotions", promotions);
        // After a failed login avObjectId is empty, so the installation is not linked to any
        // account, the same as for a guest.
        installation.put("user", avObjectId);//Online用户在AVInstallation中user=objectId;
        installation.put("userId", avUserId);//userId=0时为游客模式
        Logger.verbose("AVOSCloudUtil>>>>>orderMessages:" + orderMessages + ",promotions:" + promotions);
        Logger.verbose("AVOSCloudUtil>>>>>avUserId:" + avUserId + ",avUserName:" + avUserName);
        Logger.verbose("AVOSCloudUtil>>>>>avEmail:" + avEmail + ",email:" + email);

        // The callback logs the same message for success and failure and appends the error text
        // only when there is one.
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                Logger.verbose("AVOSCloudUtil>>>saveInBackground>>>>:\u4fdd\u5b58\u53c2\u6570\u6210\u529f\uff01\uff01\uff01\uff01\uff01" + (e != null ? e.getMessage() : ""));
            }
        });
    }
}
