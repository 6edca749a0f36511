/*
 * Picks the sun wear interval in seconds for a spice quality.
 */
package com.example.dunerealms;

import java.util.Locale;
import java.util.function.ToIntFunction;

final class SunWearPolicy {
    private SunWearPolicy() {}
    /**
     * Configured values are forced strictly increasing from common to legendary, capped so
     * legendary stays at most 86,400; common=20, uncommon=10 makes uncommon 21. Unknown qualities
     * get common's value.
     */
    static int interval(String quality, ToIntFunction<String> configured) { String selected = quality == null ? "common" : quality.toLowerCase(Locale.ROOT); String[] qualities = {"common","uncommon","rare","epic","legendary"}; int previous = 0, result = 0; for(int i=0;i<qualities.length;i++) { int seconds = Math.max(previous + 1, Math.min(86_400 - (qualities.length - 1 - i), configured.applyAsInt(qualities[i]))); if (i == 0 || qualities[i].equals(selected)) result = seconds; previous = seconds; } return result; }
    /**
     * Fixed defaults; null or unknown gives 15.
     */
    static int interval(String quality) { return switch (quality == null ? "common" : quality.toLowerCase(Locale.ROOT)) { case "uncommon" -> 30; case "rare" -> 45; case "epic" -> 60; case "legendary" -> 90; default -> 15; }; }
}
