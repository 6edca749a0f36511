/*
 * Smoke test that boots the host on a temp folder, gives a player 1234.99 and checks that /dune
 * opens the Imperial Navigator with the balance cut down to 1234.
 */
package com.example.dunerealms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import host.Console;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DuneCoreTest {
    @TempDir File dir;

    @Test void theHostEnablesThePluginAndDuneOpensTheMainPage() {
        Console console = Console.boot(dir);
        console.run("join Paul");
        console.run("money Paul 1234.99");
        String screen = console.run("Paul /dune");
        assertTrue(screen.contains("[Paul] screen \"Imperial Navigator\""), screen);
        assertTrue(screen.contains("Balance: 1234 Dunemarks"), screen);
    }
}
