package com.example.dunerealms;

import org.bukkit.entity.Player;

/** Who reaches the Staff Desk. */
final class AdminGui {
    private AdminGui() {}

    /** Staff who may ban, unban or read the staff tickets. */
    static boolean canUse(Player p) { return ModerationGui.canBan(p) || ModerationGui.canUnban(p) || ModerationGui.canStaffTickets(p); }
}
