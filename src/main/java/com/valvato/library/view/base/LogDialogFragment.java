/*
 * Abstract DialogFragment that sets its log tag once, at construction, from getLogTag and writes
 * verbose messages under it.
 */
package com.valvato.library.view.base;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.c.log.Logger;
import com.valvato.library.util.StringUtils;

/**
 * 封装打印日志统一tag值
 */
public abstract class LogDialogFragment extends DialogFragment {

    private String tag;

    /**
     * getLogTag runs here, before subclass field initializers, so it must not depend on instance
     * fields; a blank tag throws and the fragment cannot be created.
     */
    public LogDialogFragment() {
        //获取日志标签
        tag = getLogTag();
        //对DialogFragment标签进行非空判断
        if (StringUtils.isBlank(tag))
            throw new IllegalArgumentException("Log日志标签名称不能为null或空白字符");
    }

    /**
     * 打印Log-参数一条消息
     *
     * @param message 打印消息
     */
    public final void logMessage(@NonNull String message) {
        // A null message is logged as the text null.
        if (message == null)
            Logger.verbose(tag, new Object[]{"null"});
        else
            Logger.verbose(tag, new Object[]{message});
    }

    /**
     * 获取日志标签
     *
     * @return
     */
    protected abstract String getLogTag();
}
