/*
 * Keeps the home-page JSON and the category JSON each in its own SharedPreferences file named
 * after its key, reads the hot-search keywords through SharedPreferencesUtil, and stores a
 * shortcut-installed flag in a Properties file on external storage. Each JSON item has its own
 * lock object, so a save and a read of the same item never interleave, while different items do
 * not block each other. writeParam and readParam both find the params file through
 * getGlobalDirPath and do nothing unless external storage is mounted.
 */
package com.valvato.app.rosegal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.valvato.app.rosegal.R;
import com.valvato.library.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 封装不适合用sqlite来存储的信息、不适合用单一SharedPreferences来存储的
 * 信息
 */

public class PreferenceStorage {

    /**
     * The three locks are distinct objects, so saving categories, for example, does not wait on a
     * home-page read; they only order threads within this process.
     */
    private static Object homeFragmentLock = new Object();
    private static Object categoriesLock = new Object();
    private static Object searchKeywordsLock = new Object();

    /**
     * 主页面json
     *
     * @param context
     * @param json
     */
    public static void saveHomeFragmentJson(Context context, String json) {
        synchronized (homeFragmentLock) {
            String key = "json_homefragment";
            // The preferences file name and the entry key are the same string, so
            // getHomeFragmentJson must use that same key to find the value.
            SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
            editor.putString(key, json);
            // commit writes before returning, so the write finishes while the lock is still held.
            editor.commit();
        }
    }

    /**
     * 搜索栏热门关键字 json
     * @param context
     * @return
     */
    public static String getSearchKeywordsJson(Context context) {
        synchronized (searchKeywordsLock) {
            // SplashActivity stores get_huilv's hot_search through SystemModel.saveHotSearch.
            return SharedPreferencesUtil.getTrimmedString("hotSearch");
        }
    }

    /**
     * 主页面json
     *
     * @param context
     * @return 主页面json
     */
    public static String getHomeFragmentJson(Context context) {
        synchronized (homeFragmentLock) {
            String key = "json_homefragment";
            // Returns null when nothing has been saved yet.
            return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null);
        }
    }

    /**
     * 分类json
     *
     * @param context
     * @param json
     */
    public static void saveCategoriesJson(Context context, String json) {
        synchronized (categoriesLock) {
            String key = "json_categories";
            SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
            editor.putString(key, json);
            editor.commit();
        }
    }

    /**分类json
     *
     * @param context
     * @return 分类json
     */
    public static String getCategoriesJson(Context context) {
        synchronized (categoriesLock) {
            String key = "json_categories";
            return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null);
        }
    }

    /**
     * 获取外部存储中本应用的目录路径
     *
     * @return 目录路径
     */
    public static String getGlobalDirPath(Context cx) {
        // The path is the external storage root, then a hidden ".gloable" folder, then the
        // app_name_lower string resource; the directory is not created here.
        return Environment.getExternalStorageDirectory() + File.separator + ".gloable" + File.separator + cx.getString(R.string.app_name_lower);
    }

    public static void markShortcutInstalled(Context cx) {
        writeParam(cx, "shortCutInstalled", "1");
    }

    public static boolean isShortcutInstalled(Context cx) {
        // Any value other than "1" counts as not installed, including the "0" default returned
        // when the file or entry cannot be read.
        return "1".equals(readParam(cx, "shortCutInstalled", "0"));
    }

    /**
     * Returns true only when storage is mounted and store completed without an exception.
     */
    private static boolean writeParam(Context cx, String paramName, String paramValue) {

        boolean r = false;
        FileOutputStream fileOutputStream = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File filepath = new File(getGlobalDirPath(cx));
            if (!filepath.exists()) {
                filepath.mkdirs();
            }
            File userConfigFile = new File(filepath, "params");

            try {
                // The stream appends, so each call adds another store block (a date comment line
                // and name=value) to the end of the file. When readParam loads the file, later
                // lines replace earlier ones for the same name, so the most recent write wins.
                fileOutputStream = new FileOutputStream(userConfigFile, true);

                Properties properties = new Properties();
                properties.setProperty(paramName, paramValue);
                properties.store(fileOutputStream, null);
                r = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return r;
    }

    /**
     * Returns def when storage is not mounted, the file is missing, or the name has no entry.
     */
    private static String readParam(Context cx, String paramName, String def) {

        String r = null;
        FileInputStream fileInputStream = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File filepath = new File(getGlobalDirPath(cx));
            if (!filepath.exists()) {
                filepath.mkdirs();
            }
            File userConfigFile = new File(filepath, "params");

            try {
                fileInputStream = new FileInputStream(userConfigFile);
                Properties properties = new Properties();
                properties.load(fileInputStream);
                // For a missing name, get returns null and toString throws NullPointerException;
                // the catch leaves r null, so def is returned.
                r = properties.get(paramName).toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return r != null ? r : def;
    }

}
