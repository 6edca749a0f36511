/*
 * Pads an array of exactly 41 elements to 43, adding trailing nulls, when 43 is requested; in
 * every other case it returns the same array reference.
 */
package com.example.dunerealms;

import java.util.Arrays;

public final class InventoryLayout {
    private InventoryLayout() {}

    public static <T> T[] forCurrent(T[] items, int newLength) {
        return items != null && items.length == 41 && newLength == 43
                ? Arrays.copyOf(items, newLength) : items;
    }
}
