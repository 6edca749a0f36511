/*
 * Parses the loosely typed "offers" list of a snapshot map into Listing records. It keeps only
 * contract offers with a canonical UUID id, a whole quantity from 1 to 100000, and a status of
 * open or claimed. Each owner keeps one listing, a later offer replacing an earlier one. Results
 * sort open first, then by name ignoring case, then by UUID. It also has the paging and slot maths
 * for a 7-wide card grid.
 */
package com.example.dunerealms;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class JobMenuData {
    private JobMenuData() {}

    record Listing(UUID owner, String name, int remaining, boolean available) {}

    static List<Listing> listings(Map<String, Object> snapshot) {
        Object raw = snapshot.get("offers");
        if (!(raw instanceof List<?> offers)) return List.of();
        Map<UUID, Listing> unique = new LinkedHashMap<>();
        for (Object value : offers) {
            if (!(value instanceof Map<?, ?> offer) || !"contract".equals(offer.get("type"))) continue;
            try {
                UUID owner = UUID.fromString(String.valueOf(offer.get("id")));
                // The round trip rejects ids that UUID.fromString accepts in a non-canonical form,
                // such as shortened groups; letter case is ignored.
                if (!owner.toString().equalsIgnoreCase(String.valueOf(offer.get("id")))) continue;
                Object quantity = offer.get("quantity");
                // Fractional quantities fail the equality check, for example 2.5 != 2.
                if (!(quantity instanceof Number number) || number.doubleValue() != number.intValue()
                        || number.intValue() < 1 || number.intValue() > 100_000) continue;
                String status = String.valueOf(offer.get("status"));
                if (!Set.of("open", "claimed").contains(status)) continue;
                // String.valueOf turns a missing owner into "null", which is treated like a blank
                // name and falls back to the UUID.
                String name = String.valueOf(offer.get("owner")); if (name.isBlank() || name.equals("null")) name = owner.toString();
                name = name.replaceAll("[\\p{Cntrl}]", "");
                unique.put(owner, new Listing(owner, name, number.intValue(), status.equals("open")));
            } catch (IllegalArgumentException ignored) {}
        }
        return unique.values().stream()
                .sorted(Comparator.comparing(Listing::available).reversed()
                        .thenComparing(Listing::name, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(Listing::owner)).toList();
    }

    static int page(int requested, int count) {
        // Pages hold 21 cards. For 22 listings the last page is 1, so a request for page 5 becomes
        // 1; negative requests and an empty list give 0.
        return Math.max(0, Math.min(requested, Math.max(0, (count - 1) / 21)));
    }

    /**
     * Maps card indices to a 9-wide chest grid, 7 per row starting at slot 10: index 0 goes to 10,
     * 6 to 16, 7 to 19, and 20 to 34.
     */
    static int cardSlot(int index) { return 10 + (index / 7) * 9 + index % 7; }
}
