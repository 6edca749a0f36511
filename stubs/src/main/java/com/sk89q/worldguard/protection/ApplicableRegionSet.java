// Stand-in for WorldGuard: the regions a query touches.
package com.sk89q.worldguard.protection;

import java.util.List;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public final class ApplicableRegionSet {
    private final List<ProtectedRegion> regions;
    public ApplicableRegionSet(List<ProtectedRegion> regions) { this.regions = regions; }
    public List<ProtectedRegion> getRegions() { return regions; }
}
