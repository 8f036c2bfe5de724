/*
 * Holds case-insensitive patterns that read a string as true only when it is exactly 1, true, t,
 * yes, y or on.
 */
package com.huawei.agconnect.remoteconfig.internal.throttle;

import java.util.regex.Pattern;

public interface BooleanParser {
    /**
     * Patterns matching string values that are read as true.
     */
    interface TruePatterns {
        static final Pattern TRUE_VALUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$",
                Pattern.CASE_INSENSITIVE);
        static final Pattern TRUE_VALUE_PATTERN_ALT = Pattern.compile("^(1|true|t|yes|y|on)$",
                Pattern.CASE_INSENSITIVE);
    }
}
