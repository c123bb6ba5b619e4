/*
 * Reads and writes simple values in one private preferences file named "local_config". The file
 * handle is a static field set by the constructor of the singleton held in InstanceHolder. Every
 * accessor therefore first calls ensureInitialized() or getInstance() so that the constructor has
 * run before preferences is used. Writers use commit(), which writes synchronously and returns
 * whether the write succeeded, and they write nothing for keys that StringUtils.isBlank flags.
 */
package com.valvato.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.valvato.library.BaseApplication;
import com.valvato.library.util.base.TagLogger;

public final class SharedPreferencesUtil extends TagLogger {
    
    private static SharedPreferences preferences;
    /**
     * Holder idiom: INSTANCE, and with it the preferences field, is created the first time
     * InstanceHolder is used, and class initialisation makes that happen once.
     */
    public static class InstanceHolder {
        public static final SharedPreferencesUtil INSTANCE = new SharedPreferencesUtil();
    }
    
    private SharedPreferencesUtil() {
    	super("SharedPreferencesUtil");
    	SharedPreferencesUtil.preferences = BaseApplication.getAppContext().getSharedPreferences("local_config", Context.MODE_PRIVATE);
    }
    
    public static SharedPreferencesUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    private static void ensureInitialized() {
    	if(SharedPreferencesUtil.preferences == null) {
            // The returned instance is ignored; the call only triggers the constructor that sets
            // preferences.
            SharedPreferencesUtil.getInstance();
        }
    }
    
    public static synchronized boolean putBoolean(@NonNull String key, @NonNull boolean value) {
        ensureInitialized();
        // The editor is obtained before the key is checked, so a blank key still creates an editor
        // but writes nothing and returns false.
        SharedPreferences.Editor editor = SharedPreferencesUtil.preferences.edit();
		if (editor == null || StringUtils.isBlank(key)) {
			return false;
		}

		return editor.putBoolean(key, value).commit();
	}
	
	public static synchronized boolean putInt(@NonNull String key, @NonNull int value) {
	    ensureInitialized();
		SharedPreferences.Editor editor = SharedPreferencesUtil.preferences.edit();
		// This short-circuits: a blank key returns false without writing, and otherwise the commit
		// result is returned.
		return !(editor == null || StringUtils.isBlank(key)) && editor.putInt(key, value).commit();
	}
	
	public static String getString(String key, String defaultValue) {
		getInstance();
		// With a null default, a missing key returns null directly. A stored value, or any
		// non-null default, goes through getTrimmedString, so "  abc " comes back as "abc".
		if (defaultValue == null && !SharedPreferencesUtil.preferences.contains(key)) {
			return null;
		}
		return getTrimmedString(key, defaultValue);
	}

	public static synchronized boolean putString(@NonNull String key, @NonNull String value) {
		SharedPreferencesUtil.ensureInitialized();
		SharedPreferences.Editor editor = SharedPreferencesUtil.preferences.edit();
		return !(editor == null || StringUtils.isBlank(key)) && editor.putString(key, value).commit();
	}

	public static boolean getBoolean(@NonNull String key) {
		SharedPreferencesUtil.ensureInitialized();
		// Blank keys and missing keys both read as false.
		return !(SharedPreferencesUtil.preferences == null || StringUtils.isBlank(key))
				&& SharedPreferencesUtil.preferences.getBoolean(key, false);
	}
	
	public static boolean getBoolean(@NonNull String key, @NonNull boolean defValue) {
		SharedPreferencesUtil.ensureInitialized();
		return (SharedPreferencesUtil.preferences == null || StringUtils.isBlank(key)) 
		        ? defValue : SharedPreferencesUtil.preferences.getBoolean(key, defValue);
	}
	
	public static int getInt(@NonNull String key) {
	    SharedPreferencesUtil.ensureInitialized();
	    return (SharedPreferencesUtil.preferences == null || StringUtils.isBlank(key)) 
	            ? 0 : SharedPreferencesUtil.preferences.getInt(key, 0);
    }
	
	public static String getTrimmedString(@NonNull String key) {
		SharedPreferencesUtil.ensureInitialized();
		// A stored string is trimmed before it is returned, and a missing key gives "".
		return (SharedPreferencesUtil.preferences == null || StringUtils.isNullString(key)) 
		        ? "" : SharedPreferencesUtil.preferences.getString(key, "").trim();
	}
	
	public static String getTrimmedString(@NonNull String key, @NonNull String defValue) {
        SharedPreferencesUtil.ensureInitialized();
        return (SharedPreferencesUtil.preferences == null || StringUtils.isNullString(key)) 
                ? defValue : SharedPreferencesUtil.preferences.getString(key, defValue).trim();
    }
	
	public static boolean clear() {
	    SharedPreferencesUtil.ensureInitialized();
	    // Removes every key in the file, including keys not written through this class, and
	    // commits synchronously.
	    return SharedPreferencesUtil.preferences.edit().clear().commit();
	}
}
