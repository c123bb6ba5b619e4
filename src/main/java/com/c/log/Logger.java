/*
 * Formats and routes log lines for the app. Every public method funnels into printLog, which
 * returns at once when logging is disabled. Otherwise it gets a tag, a body and a caller header
 * from buildLogParts and hands them to a printer chosen by the level. The static enabled flag and
 * tag are shared by all callers and set by init; before init is called, logging is on with no
 * fixed tag.
 */
package com.c.log;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.common.log.printer.JsonPrinter;
import com.common.log.printer.LogcatPrinter;
import com.common.log.printer.XmlPrinter;

public class Logger {
    public static final String lineSeparator = System.getProperty("line.separator");

    private static String tag;
    /**
     * Holds the result of the emptiness check in init so each call can reuse it; it starts true,
     * which means the per-call tag is used.
     */
    private static boolean hasNoTag = true;
    private static boolean enabled = true;

    public static void init(boolean enabled, @Nullable String tag) {
        Logger.enabled = enabled;
        Logger.tag = tag;
        Logger.hasNoTag = TextUtils.isEmpty(Logger.tag);
    }

    /**
     * The single text is wrapped in a one-element args array, so a null text logs as the word
     * null.
     */
    public static void verbose(Object text) {
        printLog(Log.VERBOSE, null, text);
    }

    /**
     * The first argument is never used as a format pattern: it only becomes the tag when init set
     * none, and args form the body.
     */
    public static void verbose(String format, Object... args) {
        printLog(Log.VERBOSE, format, args);
    }

    public static void debug(Object text) {
        printLog(Log.DEBUG, null, text);
    }

    public static void debug(String format, Object... args) {
        printLog(Log.DEBUG, format, args);
    }

    public static void print(String text) {
        printLog(Log.DEBUG, null, text);
    }

    public static void info(String format, Object... args) {
        printLog(Log.INFO, format, args);
    }

    public static void warn(String format, Object... args) {
        printLog(Log.WARN, format, args);
    }

    /**
     * Type 1 and the Android levels VERBOSE to ERROR go to Logcat, 7 goes to the JSON printer, 8
     * to the XML printer, and any other value drops the line.
     */
    private static void printLog(int type, String msg, Object... args) {
        if (!enabled) {
            return;
        }
        String[] contents = buildLogParts(msg, args);
        String tag = contents[0];
        String body = contents[1];
        String outerLogHead = contents[2];

        switch (type) {
            case 1:
            case Log.VERBOSE:
            case Log.DEBUG:
            case Log.INFO:
            case Log.WARN:
            case Log.ERROR:
                LogcatPrinter.print(type, tag, outerLogHead + body);
                break;
            case 7:
                JsonPrinter.print(tag, body, outerLogHead);
                break;
            case 8:
                XmlPrinter.print(tag, body, outerLogHead);
                break;
            default:
                break;
        }
    }

    private static String[] buildLogParts(String msg, Object... args) {
        //Get the right stack trace index
        StackTraceElement stackTrace = Thread.currentThread().getStackTrace()[5];
        // Index 5 depends on the exact chain caller, public method, printLog, this method; adding
        // or removing a layer makes the header name the wrong frame. Example: com.a.Foo$Bar gives
        // Foo$Bar.java, then Foo.java.
        String className = stackTrace.getClassName();
        String[] classSplit = className.split("\\.");
        if (classSplit.length > 0) {
            className = classSplit[classSplit.length - 1] + ".java";
        }
        if (className.contains("$")) {
            className = className.split("\\$")[0] + ".java";
        }

        String methodName = stackTrace.getMethodName();
        int lineNumber = stackTrace.getLineNumber();

        // A negative value means the line is unknown; clamping it to 0 keeps the header numeric.
        if (lineNumber < 0) {
            lineNumber = 0;
        }
        // For example, onCreate becomes OnCreate.
        methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);

        String logHead = styleLogHead(className, methodName, lineNumber);

        // A non-empty init tag always wins; otherwise the tag is the passed value, or the caller's
        // file name when none was passed, or a fixed fallback when the passed value is empty.
        if (msg == null) {
            msg = className;
        }

        if (hasNoTag && TextUtils.isEmpty(msg)) {
            msg = "KLog";
        } else if (!hasNoTag) {
            msg = tag;
        }
        // printLog reads {tag, body, header} by position; a null args array gives a fixed
        // placeholder body.
        return new String[]{msg, args == null ? "Log with null object" : formatArgs(args), logHead};
    }

    /**
    * 格式化log头部信息
    * @param className 类名
    * @param methodName 方法名
    * @param lineNumber 行号
    */
    private static String styleLogHead(String className, String
            methodName, int lineNumber) {
        return "[ (" + className + ":" + lineNumber + ")#" + methodName + " ] ";
    }

    /**
     * For example, ("a", null) gives "\nParam[0] = a\nParam[1] = null\n"; no args give an empty
     * string, and one arg gives its toString or null.
     */
    private static String formatArgs(Object... args) {
        String message;
        if (args.length > 1) {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("\n");
            for (int i = 0; i < args.length; ++i) {
                Object arg = args[i];
                if (arg == null) {
                    messageBuilder.append("Param").append("[").append(i).append("]").append(" = ").append("null").append("\n");
                } else {
                    messageBuilder.append("Param").append("[").append(i).append("]").append(" = ").append(arg.toString()).append("\n");
                }
            }
            message = messageBuilder.toString();
        } else if (args.length == 0) {
            message = "";
        } else {
            Object object = args[0];
            message = object == null ? "null" : object.toString();
        }
        return message;
    }
}
