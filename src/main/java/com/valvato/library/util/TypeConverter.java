package com.valvato.library.util;

public class TypeConverter {

    /**
     * A Double is returned as is and other Numbers are widened. Strings are parsed, and anything
     * else, null included, gives defaultValue.
     */
    public static Double toDouble(Object source, double defaultValue) {
        Double value = defaultValue;

        if (source instanceof Double) {
            value = (Double) source;
        } else if (source instanceof Number) {
            value = ((Number) source).doubleValue();
        } else if (source instanceof String) {
            try {
                value = Double.valueOf((String) source);
            } catch (NumberFormatException e) {
                // ignored
            }
        }
        return value;
    }

    /**
     * Converts value to Integer with default value as 0.
     *
     * @param source an Integer, another Number or a numeric String.
     * @return integer if supported otherwise 0.
     */
    public static Integer toInteger(Object source) {
        return toInteger(source, 0);
    }

    /**
     * Converts value to Integer with allowing to provide default value.
     *
     * @param source       an Integer, another Number or a numeric String.
     * @param defaultValue default value to be returned when source value is not supported or cannot be converted.
     * @return integer if supported and converted otherwise default.
     */
    public static Integer toInteger(Object source, int defaultValue) {
        Integer value = defaultValue;

        if (source instanceof Integer) {
            value = (Integer) source;
        } else if (source instanceof Number) {
            // intValue truncates, so 3.9 gives 3 and a Long beyond int range wraps.
            value = ((Number) source).intValue();
        } else if (source instanceof String) {
            try {
                // Parsed as a double and then cast, so "3.9" gives 3 and "1e3" gives 1000. Values
                // beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
                value = (int) Double.parseDouble((String) source);
            } catch (NumberFormatException e) {
                // ignored
            }
        }
        return value;
    }
}
