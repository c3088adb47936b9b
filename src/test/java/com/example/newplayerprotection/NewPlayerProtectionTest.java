package com.example.newplayerprotection;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.newplayerprotection.managers.ImmortalityManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the stand-in server's console, as a user does, on a temporary plugins folder. */
class NewPlayerProtectionTest {

    @TempDir
    Path plugins;

    private static InputStream lines(String... lines) {
        return new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes());
    }

    /**
     * Server.main reads System.in and prints to System.out directly, so both are swapped; out is
     * put back in finally even when the server throws.
     */
    private String run(InputStream console) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(console);
        System.setOut(new PrintStream(printed, true, UTF_8));
        try {
            Server.main(new String[] {plugins.toString()});
        } finally {
            System.setOut(out);
        }
        return printed.toString(UTF_8);
    }

    /** Writes config.yml; keys left out take the defaults that the code passes. */
    private void config(String settings) throws IOException {
        Files.createDirectories(plugins.resolve("NewPlayerProtection"));
        // Replaces the whole file, so keys from an earlier call are dropped: in the last test the
        // second call brings back the default new-player shield.
        Files.writeString(plugins.resolve("NewPlayerProtection/config.yml"), settings);
    }

    @Test
    void firstStartWritesConfigAndNppinfoShowsShieldsToPlayersOnly() throws Exception {
        // wait 15 moves the clock 15 seconds, so the 1h new-player shield shows 59m 45s and the
        // 15s join shield none; the last /nppinfo comes from the console.
        String out = run(lines("join Al", "Al /nppinfo", "wait 15", "Al /nppinfo", "/nppinfo"));
        assertTrue(Files.readString(plugins.resolve("NewPlayerProtection/config.yml")).contains("show-messages: true"));
        assertTrue(out.contains("shield: §f1h 0m\n[Al] §6[NPP] §eJoin shield: §f15s"));
        assertTrue(out.contains("shield: §f59m 45s\n[Al] §6[NPP] §eJoin shield: §f§7none"));
        assertTrue(out.endsWith("\n§cOnly players can run this command.\n"));
    }

    @Test
    void reloadNeedsPermissionAndAppliesOnNextJoin() throws Exception {
        // Edits config.yml once the lines before are read.
        InputStream edited = new InputStream() {
            private InputStream rest;

            @Override
            public int read() throws IOException {
                if (rest == null) {
                    config("join-immortality-seconds: 30");
                    rest = lines("Bo /nppreload", "join Cy");
                }
                return rest.read();
            }
        };
        // Bo is not yet an operator at the first /nppreload, so it is refused; the second one
        // comes after op Bo.
        String out = run(new SequenceInputStream(lines("join Bo", "Bo /nppreload", "op Bo"), edited));
        assertTrue(out.contains("[Bo] §6[NPP] §aJoin shield active for §f15s"));
        assertTrue(out.contains("[Bo] §cYou don't have permission to do this.\n[Bo] §aNewPlayerProtection config reloaded."));
        assertTrue(out.contains("[Cy] §6[NPP] §aJoin shield active for §f30s"));
    }

    @Test
    void formatTimeShowsTwoUnits() {
        // 3661 is 1h 1m 1s, of which the seconds are dropped; 125 shows as 2m 5s.
        assertEquals("1h 1m", ImmortalityManager.formatTime(3661));
        assertEquals("2m 5s", ImmortalityManager.formatTime(125));
        assertEquals("59s", ImmortalityManager.formatTime(59));
    }

    @Test
    void newPlayerShieldIsGrantedOnceAndResumedAfterQuitAndRestart() throws Exception {
        // Only online time counts: 3600 − 600 = 3000 s shows as 50m 0s despite the 100 s away, and
        // 60 more online seconds leave 2940.
        String first = run(lines("join Al", "wait 600", "quit Al", "wait 100", "join Al", "wait 60"));
        assertTrue(first.contains("Welcome! New-player shield active for §f1h 0m"));
        assertTrue(first.contains("shield resumed – §f50m 0s"));
        // A restart: 2940 s is read back from data.yml as 49m 0s, and waiting all of it ends the
        // shield, so the last join gets only the join shield.
        String second = run(lines("join Al", "wait 2940", "quit Al", "join Al"));
        assertTrue(second.contains("shield resumed – §f49m 0s"));
        assertTrue(second.endsWith("Your new-player shield has expired.\n[Al] §6[NPP] §aJoin shield active for §f15s§a.\n"));
    }

    @Test
    void eitherShieldAloneStopsDamage() throws Exception {
        // With no new-player shield, the join shield alone stops the first damage, and the second
        // lands once its 15 s are up.
        config("first-join-immortality-seconds: 0");
        String out = run(lines("join Al", "damage Al", "wait 15", "damage Al"));
        assertTrue(out.contains("Al took no damage\n") && out.endsWith("Al took damage\n") && !out.contains("expired"));
        config("show-messages: false");
        // A new player whose join shield has ended; no shield message is shown.
        assertEquals("Bo took no damage\n", run(lines("join Bo", "wait 15", "damage Bo", "quit Bo", "join Bo", "wait 3600")));
    }
}
