/*
 * Turns epoch timestamps into localized "N units ago" phrases and second counts into "hh:mm:ss"
 * strings. formatTimestamp and getTimeAgo convert seconds to milliseconds. getRelativeTime
 * subtracts that value from the current clock and uses the application context when none is given.
 * formatRelativeTime then picks one unit by fixed millisecond thresholds, and the to* helpers
 * convert by dividing step by step with truncation. Unit words come from string resources when a
 * context is available and from built-in English otherwise.
 */
package com.valvato.app.rosegal.util;

import android.content.Context;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.RosegalApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 与时间相关的Utils
 */

public class TimeUtils {

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**把秒级时间戳字符串格式化为多久以前
     * @param gmt 时间戳(秒)字符串
     * @return 多久以前的字符串，解析失败时返回空字符串
     */
    public static String formatTimestamp(String gmt) {
        String str = "";
        try {
            // Long.valueOf throws for null or non-numeric text, and the catch turns that into the
            // empty result.
            str = getTimeAgo(Long.valueOf(gmt));
        }catch (Exception e){
            e.printStackTrace();
        }
        return str;
    }


    /**
     * 格式化时间为多久以前
     * @param seconds 时间戳(秒)
     */
    public static String getTimeAgo(long seconds) {
        return getRelativeTime(null, seconds * 1000);
    }

    public static String getRelativeTime(Context context, long beginMilliseconds) {

        // A start time in the future gives a negative difference. It falls into the first branch
        // and prints as "1 second ago", because counts of zero or less are raised to 1.
        long difference = System.currentTimeMillis() - beginMilliseconds;
        if (context == null) {
            context = RosegalApplication.getInstance();
        }

        return formatRelativeTime(context, difference);
    }

    private static String formatRelativeTime(Context context, long difference) {

        StringBuffer buffer = new StringBuffer();

        // The thresholds are one minute, hour, day, week, 30 days and 360 days. For example,
        // 90,000 ms is 90 seconds, toMinutes gives 1, and the result is "1 minute ago".
        if (difference < 60000L) {
            long second = toSeconds(difference);
            buffer.append(second > 0 ? second : 1);
            buffer.append(" ");

            if (context == null) {
                buffer.append(second > 1 ? "seconds" : "second");
            } else {
                buffer.append(second > 1 ? context.getString(R.string.seconds) : context.getString(R.string.second));
            }

        } else if (difference < 3600000L) {
            long minute = toMinutes(difference);
            buffer.append(minute > 0 ? minute : 1);
            buffer.append(" ");

            if (context == null) {
                buffer.append(minute > 1 ? "minutes" : "minute");
            } else {
                buffer.append(minute > 1 ? context.getString(R.string.minutes) : context.getString(R.string.minute));
            }

        } else if (difference < 86400000L) {
            long hour = toHours(difference);
            buffer.append(hour > 0 ? hour : 1);
            buffer.append(" ");

            if (context == null) {
                buffer.append(hour > 1 ? "hours" : "hour");
            } else {
                buffer.append(hour > 1 ? context.getString(R.string.hours) : context.getString(R.string.hour));
            }
        } else if (difference == 86400000L) {
            // Only a difference of exactly 86,400,000 ms reaches this branch, and it returns
            // without the trailing "ago"; 86,400,001 ms goes to the day branch as "1 day ago".
            return context == null ? "yesterday" : context.getString(R.string.yesterday);
        } else if (difference < 604800000L) {
            long day = toDays(difference);
            buffer.append(day > 0 ? day : 1);
            buffer.append(" ");

            if (context == null) {
                buffer.append(day > 1 ? "days" : "day");
            } else {
                buffer.append(day > 1 ? context.getString(R.string.days) : context.getString(R.string.day));
            }

        } else if (difference < 2592000000L) {
            // Weeks are whole 7-day blocks of truncated days, so 13 days prints "1 week ago" and
            // 29 days prints "4 weeks ago".
            long week = toWeeks(difference);
            buffer.append(week > 0 ? week : 1);
            buffer.append(" ");

            if (context == null) {
                buffer.append(week > 1 ? "weeks" : "week");
            } else {
                buffer.append(week > 1 ? context.getString(R.string.weeks) : context.getString(R.string.week));
            }
        } else if (difference < 31104000000L) {
            long month = toMonths(difference);
            buffer.append(month > 0 ? month : 1);
            buffer.append(" ");

            if (context == null) {
                buffer.append(month > 1 ? "months" : "month");
            } else {
                buffer.append(month > 1 ? context.getString(R.string.months) : context.getString(R.string.month));
            }

        } else {
            // Years are 12 whole 30-day months, so 400 days is 13 months and prints "1 year ago".
            long year = toYears(difference);
            buffer.append(year > 0 ? year : 1);
            buffer.append(" ");

            if (context == null) {
                buffer.append(year > 1 ? "years" : "year");
            } else {
                buffer.append(year > 1 ? context.getString(R.string.years) : context.getString(R.string.year));
            }


        }

        // Every branch except "yesterday" ends with a space and the "ago" word.
        buffer.append(" ");

        buffer.append(context == null ? "ago" : context.getString(R.string.ago));

        return buffer.toString();
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toWeeks(long date) {
        return toDays(date) / 7;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12;
    }

    /**
     * Returns 0 for null or for text that NumberUtil.isNumeric rejects; otherwise the string form
     * of obj is parsed, so 42L becomes 42.
     */
    public static int toInt(Object obj) {
        String temp = "";
        int index = 0;

        if (obj != null) {
            temp = String.valueOf(obj);
            if (com.valvato.library.util.NumberUtil.isNumeric(temp)) {
                index = Integer.valueOf(temp);
            }
        }
        return index;
    }

    private static long parseDateTime(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(date).getTime();
    }
    /**
     * 将秒为单位的时长转换为"时：分：秒"的字符串格式
     */
    public static String formatDuration(long duration) {
        // Seconds are converted to milliseconds, and only a total above one day takes the branch
        // below.
        long temp = duration * 1000;
        long maxDuration = 1000 * 60 * 60 * 24;
        if (temp > maxDuration) {
            try {

                Calendar calendar = Calendar.getInstance();
                String date = calendar.get(Calendar.YEAR) + "-"
                        + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + "23:59:59";
                temp = parseDateTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Hours, minutes and seconds are taken from the millisecond total in turn. For example,
        // 3725 seconds is 3,725,000 ms, which gives 1 h, 2 min, 5 s and "01:02:05"; hours above 99
        // print with more digits.
        long h = temp / (1000 * 60 * 60);
        long m = (temp - (h * 1000 * 60 * 60)) / (1000 * 60);
        long s = (temp - (h * 1000 * 60 * 60) - (m * 1000 * 60)) / (1000);
        if (s >= 60) {
            s = s % 60;
            m += s / 60;
        }
        if (m >= 60) {
            m = m % 60;
            h += m / 60;
        }
        StringBuffer result = new StringBuffer();
        // Each field below 10 gets a leading zero, so every field is at least two digits wide.
        if (h < 10) {
            result.append("0");
        }
        result.append(h).append(":");
        if (m < 10) {
            result.append("0");
        }
        result.append(m).append(":");
        if (s < 10) {
            result.append("0");
        }
        result.append(s);
        return result.toString();
    }
}
