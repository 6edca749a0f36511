package com.example.dunerealms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

/**
 * The network's shared PostgreSQL store. Each call opens its own connection, so a database
 * restart costs only the calls made while it is down; every failure is thrown to the caller.
 */
final class SharedDatabase {
    private final String url, user, password;

    private boolean tablesMade;

    SharedDatabase(String url, String user, String password) {
        this.url = url; this.user = user; this.password = password;
    }

    /** The tables are made on the first connection that succeeds. */
    private Connection connect() throws SQLException {
        // Registers the bundled driver, which DriverManager does not find through a plugin's class loader.
        try { Class.forName("org.postgresql.Driver"); } catch (ClassNotFoundException ex) { throw new SQLException("PostgreSQL driver missing", ex); }
        Connection c = DriverManager.getConnection(url, user, password);
        if (!tablesMade) try (Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS dune_bounties (id BIGSERIAL PRIMARY KEY, player UUID NOT NULL, world TEXT NOT NULL, reward INTEGER NOT NULL, issued_at TIMESTAMPTZ NOT NULL DEFAULT now())");
            s.execute("CREATE TABLE IF NOT EXISTS dune_water_careers (player UUID PRIMARY KEY, career TEXT NOT NULL)");
            tablesMade = true;
        } catch (SQLException ex) { c.close(); throw ex; }
        return c;
    }

    void issueBounty(UUID player, String world, int reward) throws SQLException {
        try (Connection c = connect(); PreparedStatement s = c.prepareStatement("INSERT INTO dune_bounties (player, world, reward) VALUES (?, ?, ?)")) {
            s.setObject(1, player); s.setString(2, world); s.setInt(3, reward); s.executeUpdate();
        }
    }

    void saveWaterCareer(UUID player, String career) throws SQLException {
        try (Connection c = connect(); PreparedStatement s = c.prepareStatement("INSERT INTO dune_water_careers (player, career) VALUES (?, ?) ON CONFLICT (player) DO UPDATE SET career = EXCLUDED.career")) {
            s.setObject(1, player); s.setString(2, career); s.executeUpdate();
        }
    }

    /** "none" when the player never chose a career. */
    String loadWaterCareer(UUID player) throws SQLException {
        try (Connection c = connect(); PreparedStatement s = c.prepareStatement("SELECT career FROM dune_water_careers WHERE player = ?")) {
            s.setObject(1, player);
            try (ResultSet r = s.executeQuery()) { return r.next() ? r.getString(1) : "none"; }
        }
    }
}
