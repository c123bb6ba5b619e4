/*
 * Converts loosely typed values into boxed primitives or strings, and falls back to a default
 * instead of throwing. Each one-argument method delegates to its two-argument form with false,
 * zero or the empty string as the default. Null and unrecognised types always yield the default.
 */
package com.valvato.app.rosegal.util.convert;

public class TypeConverter {
    public static Boolean asBoolean(Object o) {
        return asBoolean(o, false);
    }

    public static Boolean asBoolean(Object o, boolean defaultValue) {
        Boolean value = defaultValue;
        if (o instanceof Boolean) {
            value = (Boolean) o;
        } else if (o instanceof String) {
            String s = (String) o;
            // Only "true" and "false", ignoring case, are recognised; "1", "yes" or " true" keep
            // the default.
            if ("true".equalsIgnoreCase(s)) {
                value = true;
            } else if ("false".equalsIgnoreCase(s)) {
                value = false;
            }
        }
        return value;
    }

    public static Double asDouble(Object o) {
        return asDouble(o, 0d);
    }

    public static Double asDouble(Object o, double defaultValue) {
        Double value = defaultValue;
        if (o instanceof Double) {
            value = (Double) o;
        } else if (o instanceof Number) {
            // Other Number types widen, so a Long or an Integer becomes its double value.
            value = ((Number) o).doubleValue();
        } else if (o instanceof String) {
            try {
                // Unparseable text keeps the default; Double.valueOf trims whitespace and accepts
                // forms such as "NaN" and "1e3".
                value = Double.valueOf((String) o);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return value;
    }

    public static Float asFloat(Object o) {
        return asFloat(o, 0f);
    }

    public static Float asFloat(Object o, float defaultValue) {
        Float value = defaultValue;
        if (o instanceof Float) {
            value = (Float) o;
        } else if (o instanceof Number) {
            // Narrowing to float can lose precision, for example with a large Long.
            value = ((Number) o).floatValue();
        } else if (o instanceof String) {
            try {
                value = Float.valueOf((String) o);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return value;
    }

    public static Integer asInteger(Object o) {
        return asInteger(o, 0);
    }

    public static Integer asInteger(Object o, int defaultValue) {
        Integer value = defaultValue;
        if (o instanceof Integer) {
            value = (Integer) o;
        } else if (o instanceof Number) {
            // Non-Integer numbers truncate toward zero, so 3.9 gives 3; values outside the int
            // range are narrowed by Number.intValue.
            value = ((Number) o).intValue();
        } else if (o instanceof String) {
            try {
                // The string is parsed as a double first, so "3.7" gives 3; the cast clamps, so
                // "1e20" gives Integer.MAX_VALUE and "NaN" gives 0.
                double d = Double.parseDouble((String) o);
                value = ((int) d);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return value;
    }

    public static Long asLong(Object o) {
        return asLong(o, 0l);
    }

    public static Long asLong(Object o, long defaultValue) {
        Long value = defaultValue;
        if (o instanceof Long) {
            value = (Long) o;
        } else if (o instanceof Number) {
            value = ((Number) o).longValue();
        } else if (o instanceof String) {
            try {
                // Going through double lets "42.9" give 42, but digits beyond double precision are
                // lost, so a long near Long.MAX_VALUE may not round-trip.
                double d = Double.parseDouble((String) o);
                value = ((long) d);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return value;
    }

    public static String asString(Object o) {
        return asString(o, "");
    }

    public static String asString(Object o, String defaultValue) {
        String value = defaultValue;
        if (o instanceof String) {
            value = (String) o;
        } else if (o != null) {
            value = String.valueOf(o);
        }
        return value;
    }

}
