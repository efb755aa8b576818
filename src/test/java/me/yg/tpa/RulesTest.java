/*
 * Pins down the refusal order, warmup cancelling, clamping of settings and paging that the feature
 * tests rely on. Each test starts from a fresh folder and server via Play and sets the config it
 * needs before players join, so a case depends only on its own lines. Timing cases use short
 * settings with wait margins of a few tenths of a second either side of a boundary.
 */
package me.yg.tpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules and error paths that the jobs rest on. */
class RulesTest extends Play {
    @Test
    void sendRefusalsInOrder() throws Exception {
        config("disabled-worlds", List.of("world_nether"));
        // Steve in the disabled nether and Alex refusing requests set up later checks; each
        // refusal shows only once the earlier ones pass.
        run("join Steve", "join Alex", "join Bob", "move Steve 0 64 0 world_nether", "run Alex tpatoggle");
        expect(run("run Steve tpa Nobody"), "[Steve] [TPA] That player is not online.");
        expect(run("run Steve tpa Steve"), "[Steve] [TPA] You can't do that to yourself.");
        // Alex's toggle is reported before Steve's disabled world is.
        expect(run("run Steve tpa Alex"), "[Steve] [TPA] Alex is not accepting requests.");
        expect(run("run Alex tpatoggle", "run Steve tpa Alex"), "[Steve] [TPA] Teleport requests are disabled in this world.");
        run("move Steve 0 64 0 world", "run Steve tpa Alex");
        // A pending request blocks a second one, even to a different player.
        expect(run("run Steve tpa Alex"), "[Steve] [TPA] You already have a pending request.");
        expect(run("run Steve tpa Bob"), "[Steve] [TPA] You already have a pending request.");
        // Cancelling does not reset the cooldown the first send started.
        expect(run("run Steve tpacancel", "wait 0.1", "run Steve tpa Alex"), "[Steve] [TPA] Wait 10s before sending another request.");
        // tpahere is not held back by that tpa cooldown.
        expect(run("run Steve tpahere Alex"), "[Steve] [TPA] Asked Alex to teleport to you.");
    }

    @Test
    void acceptKeepsTheRequestInADisabledWorld() throws Exception {
        config("settings.warmup-enabled", false);
        config("disabled-worlds", List.of("world_nether"));
        run("join Steve", "join Alex", "join Bob", "run Steve tpa Alex", "run Bob tpa Alex", "move Alex 1 64 1 world_nether");
        // A disabled world stops accepting without dropping the requests.
        expect(run("run Alex tpaccept Steve"), "[Alex] [TPA] Teleport requests are disabled in this world.");
        run("move Alex 1 64 1 world");
        expect(run("run Alex tpaccept Steve"), "[Steve] teleported to world 1.0 64.0 1.0");
        // With Steve's request accepted by name, the unnamed accept takes the one left, Bob's.
        expect(run("run Alex tpaccept"), "[Bob] teleported to world 1.0 64.0 1.0");
    }

    @Test
    void warmupCancelledByMovingOrDamageElseCompleted() throws Exception {
        config("settings.warmup-seconds", 1);
        // Cooldown 0 lets the same request be sent three times in a row.
        config("settings.tpa-cooldown", 0);
        run("join Steve", "join Alex", "move Alex 9 64 9");
        expect(run("run Steve tpa Alex", "run Alex tpaccept"), "[Steve] [TPA] Teleporting in 1s. Don't move.");
        // 0.6 blocks from the start cancels (distance squared 0.36), while 0.4 below does not
        // (0.16).
        expect(run("move Steve 0.6 64 0", "wait 0.3"), "[Steve] [TPA] Teleport cancelled: you moved.");
        expect(run("run Steve tpa Alex", "run Alex tpaccept", "hurt Steve"), "[Steve] [TPA] Teleport cancelled: you took damage.");
        run("run Steve tpa Alex", "run Alex tpaccept");
        // 1.3 s is past the 1 s warmup, so the teleport completes.
        expect(run("move Steve 0.4 64 0", "wait 1.3"), "[Steve] teleported to world 9.0 64.0 9.0");
    }

    @Test
    void settingsNumbersAreClampedAndCancelSavesNothing() throws Exception {
        config("settings.request-timeout", 8);
        config("settings.tpa-cooldown", 3595);
        run("join Steve op", "run Steve ygtpa", "click Steve 10", "click Steve 20 shift_right", "click Steve 18 shift_left");
        // 8 pushed down comes to 5, the lower limit.
        assertEquals(5, file("config.yml").getInt("settings.request-timeout"));
        // 3595 pushed up comes to 3600, the upper limit.
        assertEquals(3600, file("config.yml").getInt("settings.tpa-cooldown"));
        List<String> out = run("click Steve 24", "chat Steve cancel", "wait 0.1");
        // The typed cancel is swallowed, not broadcast, and the Settings menu reopens.
        assertFalse(out.contains("[Steve] <Steve> cancel"));
        expect(out, "[Steve] menu \"Settings\"");
        // player-format keeps its old value, so cancelling saved nothing.
        assertEquals("%player%", file("config.yml").getString("settings.player-format"));
    }

    @Test
    void playerMenuPages() throws Exception {
        // 47 players make 46 others for P0, more than one page holds.
        for (int i = 0; i <= 46; i++) run("join P" + i);
        List<String> out = run("run P0 tpa");
        expect(out, "[P0] menu \"Teleport Requests (1/2)\"", "  53: Next Page");
        expect(run("click P0 53"), "[P0] menu \"Teleport Requests (2/2)\"", "  45: Previous Page");
    }
}
