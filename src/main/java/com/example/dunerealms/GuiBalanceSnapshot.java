/*
 * Caches one balance per player for a single tick: the first call with a new tick clears every
 * entry, and later calls in that tick reuse the loaded value. All access is synchronized on the
 * class.
 */
package com.example.dunerealms;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.DoubleSupplier;

final class GuiBalanceSnapshot {
    /**
     * Starting at Long.MIN_VALUE makes the first real tick differ and trigger a clear.
     */
    private static long tick = Long.MIN_VALUE;
    private static final Map<UUID, Double> values = new HashMap<>();

    static synchronized double get(UUID player, long currentTick, DoubleSupplier load) {
        if (tick != currentTick) {
            values.clear();
            tick = currentTick;
        }
        Double value = values.get(player);
        if (value == null) {
            value = load.getAsDouble();
            values.put(player, value);
        }
        return value;
    }
}
