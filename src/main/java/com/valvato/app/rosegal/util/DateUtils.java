/*
 * Formats epoch-millisecond timestamps as date or date-time strings with two shared formatters in
 * the device's default time zone. currentDateTime reads the clock and passes the value through
 * formatDateTime to formatDate.
 */
package com.valvato.app.rosegal.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    public static String formatDate(long timeStamp, SimpleDateFormat dateFormat) {
        Date date = new Date(timeStamp);
        return dateFormat.format(date);
    }

    public static String formatDateTime(long timeStamp) {
        return formatDate(timeStamp, dateTimeFormat);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String currentDateTime() {
        return formatDateTime(currentTimeMillis());
    }

    public static String formatTimestamp(String gmt,String format){
        String str="";
        // 秒转毫秒后减去固定的8小时
        long nowLong = Long.parseLong(gmt) * 1000L - 28800000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowLong);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        str = dateFormat.format(calendar.getTime());

        return str;
    }


    public static String currentGmtSeconds() {
        Calendar gmtCalendar = Calendar.getInstance();
        // Epoch milliseconds do not depend on the calendar's zone, so setting GMT leaves the value
        // unchanged; the division truncates, so 1,500,000,000,999 ms gives "1500000000".
        gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return Long.toString(gmtCalendar.getTimeInMillis() / 1000);
    }

}
