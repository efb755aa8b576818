/*
 * Checks each feature end to end: every test drives a fresh server through console lines (join,
 * run, click, chat, move, hurt, wait, stop) and asserts on the lines printed or on the YAML files
 * the plug-in saved. Play gives each test its own temporary folder and server, so tests share no
 * state, and restart() stops the plug-in, which saves its data, then loads it again from the same
 * folder. expect only checks that the listed lines appear, in any order, so extra output never
 * fails a test.
 */
package me.yg.tpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

/** One test a job of JOBS.md, played on the console. */
class JobsTest extends Play {
    @Test
    void startAndStop() throws Exception {
        // The default config is written on enable, before anyone joins.
        assertTrue(new File(dir, "plugins/YG-TPA/config.yml").exists());
        // tpa with no name opens the player menu, so stop has a menu to close.
        run("join Steve", "run Steve tpa", "move Steve 5 64 5");
        expect(run("stop"), "[Steve] menu closed");
        // stop saves each online player's position under last.<lower-case name>; 5.0 is the x from
        // the move.
        assertEquals(5.0, file("data.yml").getDouble("last.steve.x"));
    }

    @Test
    void tpa() throws Exception {
        run("join Steve", "join Alex");
        // Sender and target each hear their own sound.
        expect(run("run Steve tpa Alex"), "[Steve] [TPA] Request sent to Alex.", "[Alex] [TPA] Steve wants to teleport to you.",
                "[Alex] [Click to view] (click: /tpaview Steve)", "[Alex] [TPA] Or type /tpaccept Steve or /tpdeny Steve",
                "[Steve] sound entity.experience_orb.pickup", "[Alex] sound block.note_block.pling");
    }

    @Test
    void tpahere() throws Exception {
        run("join Steve", "join Alex");
        expect(run("run Steve tpahere Alex"), "[Steve] [TPA] Asked Alex to teleport to you.", "[Alex] [TPA] Steve wants you to teleport to them.");
        // config rewrites the file and reloads, so the switch takes effect without a restart.
        config("settings.tpahere-enabled", false);
        expect(run("run Alex tpahere Steve"), "[Alex] [TPA] /tpahere is disabled.");
    }

    @Test
    void playerMenu() throws Exception {
        // Without multiple-requests the second send below would be refused, since one request is
        // already pending.
        config("settings.multiple-requests", true);
        run("join Steve", "join bob", "join Alex");
        List<String> out = run("run Steve tpa");
        assertEquals("[Steve] menu \"Teleport Requests (1/1)\"", out.get(0));
        // The first two heads are Alex, then bob.
        assertTrue(out.get(1).startsWith("  0: Alex |") && out.get(2).startsWith("  1: bob |"), out.toString());
        // A left click on a head sends tpa; the right click below sends tpahere instead.
        expect(run("click Steve 0"), "[Steve] [TPA] Request sent to Alex.");
        expect(run("run Steve tpa", "click Steve 1 right"), "[Steve] [TPA] Asked bob to teleport to you.");
        // Slot 47 toggles incoming requests and is redrawn showing the new state.
        expect(run("run Steve tpa", "click Steve 47"), "[Steve] [TPA] You no longer accept teleport requests.", "  47: Incoming Requests: OFF | Click to toggle");
        // Slot 48 cancels an outgoing request; only bob's side is checked here.
        expect(run("click Steve 48"), "[Steve] [TPA] Your request was cancelled.", "[bob] [TPA] Steve cancelled their request.");
    }

    @Test
    void accept() throws Exception {
        // With warmup off, accepting teleports at once instead of starting a countdown.
        config("settings.warmup-enabled", false);
        run("join Steve", "join Alex", "move Alex 10 64 10", "run Steve tpa Alex");
        // Steve lands on Alex's position from the move, 10 64 10.
        expect(run("run Alex tpaccept"), "[Alex] [TPA] You accepted Steve's request.", "[Steve] [TPA] Alex accepted your request.",
                "[Steve] teleported to world 10.0 64.0 10.0", "[Steve] [TPA] Teleported to Alex.");
    }

    @Test
    void deny() throws Exception {
        run("join Steve", "join Alex", "run Steve tpa Alex");
        expect(run("run Alex tpdeny Steve"), "[Alex] [TPA] You denied Steve's request.", "[Steve] [TPA] Alex denied your request.");
        // Denying removes the request, so a later accept finds nothing.
        expect(run("run Alex tpaccept"), "[Alex] [TPA] You have no pending request.");
    }

    @Test
    void view() throws Exception {
        config("settings.warmup-enabled", false);
        run("join Steve", "join Alex", "run Steve tpa Alex");
        List<String> out = run("run Alex tpaview");
        // The view menu puts accept at 11, the request at 13 and deny at 15.
        expect(out, "[Alex] menu \"Teleport Request\"", "  11: ACCEPT | Click to accept", "  15: DENY | Click to deny");
        // 59 or 60, because a second boundary may pass between sending and viewing.
        assertTrue(out.stream().anyMatch(l -> l.matches("  13: Steve \\| Wants to teleport to you \\| Expires in (59|60)s")), out.toString());
        expect(run("click Alex 11"), "[Steve] [TPA] Teleported to Alex.");
    }

    @Test
    void cancel() throws Exception {
        run("join Steve", "join Alex", "run Steve tpa Alex");
        expect(run("run Steve tpacancel Alex"), "[Steve] [TPA] Your request was cancelled.", "[Alex] [TPA] Steve cancelled their request.");
        // The named cancel above left no outgoing request.
        expect(run("run Steve tpacancel"), "[Steve] [TPA] You have no outgoing request.");
    }

    @Test
    void toggleLastsAcrossRestarts() throws Exception {
        // The toggle is saved, so after restart Alex still refuses requests until toggling back.
        expect(run("join Alex", "run Alex tpatoggle"), "[Alex] [TPA] You no longer accept teleport requests.");
        restart();
        expect(run("join Steve", "join Alex", "run Steve tpa Alex"), "[Steve] [TPA] Alex is not accepting requests.");
        expect(run("run Alex tpatoggle"), "[Alex] [TPA] You now accept teleport requests.");
    }

    @Test
    void block() throws Exception {
        run("join Steve", "join Alex", "run Steve tpa Alex");
        // Blocking also denies the blocked player's pending request.
        expect(run("run Alex tpablock Steve"), "[Alex] [TPA] You blocked Steve.", "[Steve] [TPA] Alex denied your request.");
        restart();
        // The block outlives a restart and covers tpahere as well as tpa.
        expect(run("join Steve", "join Alex", "run Steve tpahere Alex"), "[Steve] [TPA] Alex is not accepting requests.");
        expect(run("run Alex tpablock Steve"), "[Alex] [TPA] You unblocked Steve.");
    }

    @Test
    void tphere() throws Exception {
        // op as the third word makes Steve an operator, which tphere needs; Alex below lacks it.
        run("join Steve op", "join Alex", "move Steve 3 70 3");
        expect(run("run Steve tphere Alex"), "[Alex] teleported to world 3.0 70.0 3.0", "[Steve] [TPA] Brought Alex to you.");
        expect(run("run Alex tphere Steve"), "[Alex] [TPA] You don't have permission.");
    }

    @Test
    void tpoAfterRestart() throws Exception {
        // Alex never quits; the stop inside restart saves the position with its world.
        run("join Alex", "move Alex 7 80 -2 world_nether");
        restart();
        run("join Steve op");
        // The name is looked up whatever its case, is echoed as typed, and the saved world
        // world_nether comes back.
        expect(run("run Steve tpo alex"), "[Steve] teleported to world_nether 7.0 80.0 -2.0", "[Steve] [TPA] Teleported to where alex left.");
        expect(run("run Steve tpo Nobody"), "[Steve] [TPA] No saved position for that player.");
        config("settings.tpo-enabled", false);
        expect(run("run Steve tpo alex"), "[Steve] [TPA] /tpo is disabled.");
    }

    @Test
    void help() throws Exception {
        expect(run("join Steve", "run Steve tpa help"), "[Steve] /tpa <player> - ask to teleport to a player", "[Steve] /ygtpa - settings");
    }

    @Test
    void requestsExpire() throws Exception {
        config("settings.request-timeout", 1);
        run("join Steve", "join Alex", "run Steve tpa Alex");
        // A timeout of 1 still lasts about 5 s: no expiry by 4.8 s, expiry by 5.2 s, matching the
        // 5-second floor the settings menu clamps to in RulesTest.
        assertFalse(run("wait 4.8").contains("[Steve] [TPA] Your request to Alex expired."));
        expect(run("wait 0.4"), "[Steve] [TPA] Your request to Alex expired.", "[Alex] [TPA] The request from Steve expired.",
                "[Steve] sound block.note_block.bass");
    }

    @Test
    void playerLeaves() throws Exception {
        run("join Steve op", "join Alex", "run Alex tpa Steve", "move Alex 4 64 4");
        // Quitting drops any request the quitter is part of and records where they left.
        expect(run("quit Alex"), "[Steve] [TPA] Alex left; the request was dropped.");
        expect(run("run Steve tpaccept"), "[Steve] [TPA] You have no pending request.");
        // tpo goes to Alex's quit position, 4 64 4.
        expect(run("run Steve tpo Alex"), "[Steve] teleported to world 4.0 64.0 4.0");
    }

    @Test
    void combat() throws Exception {
        config("settings.combat-seconds", 1);
        // Alex hitting Steve puts both in combat for 1 s (1000 ms), while Bob's request to Steve
        // stays pending.
        run("join Steve", "join Alex", "join Bob", "run Bob tpahere Steve", "hurt Steve Alex");
        expect(run("run Alex tpa Bob"), "[Alex] [TPA] You can't do that while in combat.");
        expect(run("run Steve tpaccept"), "[Steve] [TPA] Steve is in combat and can't teleport now.");
        // After 1.1 s the combat mark has run out and the same accept goes through.
        expect(run("wait 1.1", "run Steve tpaccept"), "[Steve] [TPA] You accepted Bob's request.");
    }

    @Test
    void adminMenu() throws Exception {
        expect(run("join Alex", "run Alex ygtpa"), "[Alex] [TPA] You don't have permission.");
        expect(run("join Steve op", "run Steve ygtpa", "click Steve 10"), "[Steve] menu \"Settings\"");
        // The chat line answers a prompt opened by the clicks; wait 0.1 lets it run, because
        // Events hands prompt answers to the scheduler.
        run("click Steve 0", "click Steve 31", "click Steve 11", "click Steve 0", "chat Steve &aOK {player}", "wait 0.1");
        run("click Steve 49", "click Steve 12", "click Steve 10 shift_left", "click Steve 22", "click Steve 13", "click Steve 1");
        // The clicks leave exactly these three changes in the saved file.
        assertFalse(file("config.yml").getBoolean("settings.tpahere-enabled"));
        assertEquals("none", file("config.yml").getString("sounds.sent"));
        assertEquals(List.of("world_nether"), file("config.yml").getStringList("disabled-worlds"));
        // The custom sent message is used with {player} filled in; &a is turned into a colour
        // code, which the log strips.
        expect(run("run Steve tpa Alex"), "[Steve] [TPA] OK Alex");
        run("run Steve ygtpa", "click Steve 16 shift_left");
        // Shift-left on slot 16 puts messages.sent back to the text asserted here.
        assertEquals("&aRequest sent to &f{player}&a.", file("config.yml").getString("messages.sent"));
    }

    @Test
    void consoleReload() throws Exception {
        config("prefix", "&7Teleports: ");
        // The reloaded prefix applies to console replies too, and tpa refuses non-players.
        expect(run("run console tpa Alex"), "[console] Teleports: Only players can use this command.");
    }

    @Test
    void tabCompletesNames() throws Exception {
        run("join Steve", "join Alex", "join andy", "join Bob");
        // Completion matches the typed start ignoring case, so A gives Alex and andy but not Steve
        // or Bob.
        expect(run("tab Steve tpa A"), "[Steve] tab: Alex, andy");
        expect(run("tab console ygtpa R"), "[console] tab: reload");
    }

    @Test
    void namesUseTheFormat() throws Exception {
        // %player% is filled by the plug-in itself, %player_name% by PlaceholderAPI; &e is only a
        // colour.
        config("settings.player-format", "&e<%player%> %player_name%");
        run("join Steve", "join Alex");
        expect(run("run Steve tpa Alex"), "[Steve] [TPA] Request sent to <Alex> Alex.");
        config("settings.placeholderapi", false);
        // With placeholderapi off, %player_name% stays literal while %player% is still replaced.
        expect(run("run Steve tpacancel", "run Steve tpahere Alex"), "[Steve] [TPA] Asked <Alex> %player_name% to teleport to you.");
    }
}
