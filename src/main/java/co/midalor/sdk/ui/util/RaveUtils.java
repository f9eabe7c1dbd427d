/*
 * Null-tolerant helpers for equality and emptiness checks on strings and collections. RaveUsers
 * uses equals to compare raveIds.
 */
package co.midalor.sdk.ui.util;

import java.util.Collection;

public class RaveUtils {
    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Treats null and an empty collection alike.
     */
    public static boolean isNullOrEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }
}
