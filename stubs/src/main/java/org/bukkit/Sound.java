// Stand-in for the Paper server API: sound kinds (plays are only recorded).
package org.bukkit;

public enum Sound { ENTITY_WARDEN_ROAR }
