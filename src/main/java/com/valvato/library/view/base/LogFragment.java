/*
 * Abstract Fragment that sets its log tag once, at construction, from getLogTag and writes verbose
 * and debug messages under it; logValues formats two or three values into one message.
 */
package com.valvato.library.view.base;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.c.log.Logger;
import com.valvato.library.util.StringUtils;

/**
 * 封装打印日志统一tag值
 */
public abstract class LogFragment extends Fragment {

    private String tag;

    /**
     * getLogTag is called before subclass fields are initialized, so an override should depend on
     * nothing but the class; a blank result throws and stops the fragment from being created.
     */
    public LogFragment() {
        //获取日志标签
        tag = getLogTag();
        //对Fragment标签进行非空判断
        if (StringUtils.isBlank(tag))
            throw new IllegalArgumentException("Log日志标签名称不能为null或空白字符");
    }

    /**
     * 打印Log-参数一条消息
     *
     * @param message 打印消息
     */
    public final void logMessage(@NonNull String message) {
        if (message == null)
            Logger.verbose(tag, new Object[]{"null"});
        else
            Logger.verbose(tag, new Object[]{message});
    }

    /**
     * 打印Log-参数:2个为name = value,3个以空格分隔
     *
     * @param values 打印数值
     */
    public final void logValues(@NonNull Object... values) {
        // Fewer than two values throw; two print as name = value, e.g. ("page", 2) gives page = 2;
        // three are joined with spaces; four or more print nothing.
        if (values == null || values.length == 0 || values.length < 2)
            throw new IllegalArgumentException("传入的参数不正确，应为2个或3个");
        if (values.length == 2)
            logMessage(String.format("%s = %s", values));
        else if (values.length == 3)
            logMessage(String.format("%s %s %s", values));

    }


    /**
     * 打印Log-参数
     *
     * @param message 打印日志
     */
    public final void logDebug(@NonNull String message) {
        // Logs at debug level rather than logMessage's verbose, and passes the message through
        // unchanged.
        Logger.debug(tag, message);
    }

    /**
     * 获取日志标签
     *
     * @return
     */
    protected abstract String getLogTag();
}
