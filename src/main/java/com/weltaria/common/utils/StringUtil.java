/*
 * Coerces loosely typed values to numbers or booleans: Number and Boolean instances convert
 * directly, anything else goes through toString and a parse, and null or unparsable text yields
 * zero or false.
 */
package com.weltaria.common.utils;

/**
 * Converts loosely typed values, giving a default where a value is missing or unreadable.
 */
public class StringUtil {

    public static int getInt(Object value) {
        // A null non-number reaches toInt(null), whose trim throws NullPointerException; it is
        // caught as a RuntimeException and gives 0.
        return value instanceof Number ? ((Number) value).intValue() : toInt(getString(value, null), 0);
    }

    public static long getLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Null becomes "0", so it parses to 0; text such as "12.5" throws
            // NumberFormatException and also gives 0.
            return Long.parseLong(getString(value, "0").trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static double getDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : toDouble(getString(value, null), 0d);
    }

    public static float getFloat(Object value) {
        return (float) getDouble(value);
    }

    public static boolean getBoolean(Object value) {
        // parseBoolean ignores case but needs the exact word, so "TRUE" gives true while "yes" or
        // "1" give false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(getString(value, "false").trim());
    }

    public static String getString(Object value, String defValue) {
        return value == null ? defValue : value.toString();
    }

    public static int toInt(String value, int defValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public static double toDouble(String value, double defValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }
}
