/*
 * Reports failed HTTP requests: builds one text line with time, URL, request and error message,
 * writes it to the verbose log and sends it as an "APP_ERROR"/"RESPONSE_ERROR" analytics event.
 * The time is formatted in the GMT+8 zone, and request and error text longer than 500 characters
 * are cut to their first 500.
 */
package com.valvato.app.rosegal.analytics;

import com.valvato.library.http.listener.RequestErrorListener;
import com.valvato.library.util.DateUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class HttpErrorCallback implements RequestErrorListener {

    @Override
    public void onRequestFailed(String url, String request, String errorMsg) {
        // This value is kept only if formatGmt8Time throws. If request is null its length() call
        // throws, the try ends early and errorMsg is left uncut, while the StringBuilder appends
        // "null". Example: a 700-character request is cut to its first 500 characters.
        String time = DateUtil.getCurrentTime();
        // Request and error text are cut to 500 characters before reporting.
        try {
            time = formatGmt8Time();
            if(request.length() >= 500){
                request = request.substring(0,500);
            }

            if(errorMsg.length() >= 500){
                errorMsg = errorMsg.substring(0,500);
            }
        }catch(Exception e){
        }

        StringBuilder sb = new StringBuilder("Error Time:").append(time).append(",");
        sb.append("Http Url:").append(url).append(",");
        sb.append("Request:").append(request).append(",");
        sb.append("Error Message:").append(errorMsg);
        com.c.log.Logger.verbose("ERROR_LOG", sb.toString());
        // A null context is passed; trackEvent reaches the tracker through AnalyticsTrackers and
        // never touches its context argument.
        EcommerceTracker.getInstance().trackEvent(null, "APP_ERROR", "RESPONSE_ERROR", sb.toString());
    }

    /**
     * Calendar months are zero-based, hence the +1. Hour and minute are not zero-padded, so five
     * past nine shows as "9:5".
     */
    private String formatGmt8Time(){
        Calendar time = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
        time.setTimeZone(timeZone);
        StringBuilder sb = new StringBuilder();
        sb.append(time.get(Calendar.YEAR)).append("年");
        sb.append(time.get(Calendar.MONTH) + 1).append("月");
        sb.append(time.get(Calendar.DAY_OF_MONTH)).append("日").append(" ");
        sb.append(time.get(Calendar.HOUR_OF_DAY)).append(":");
        sb.append(time.get(Calendar.MINUTE));
        com.c.log.Logger.verbose("HttpGACallback>>>>>>>>>>>>time="+sb.toString());
        return sb.toString();
    }

}
