/*
 * Drives CommandLine with real command strings against a World backed by an in-memory store,
 * capturing every Log call as a "LEVEL tag: message" line. Each test starts with pet and petshop
 * already created through "add". Commands go through run, which returns only that command's
 * output, and the tests check both that text and the World's resulting state. The last test feeds
 * malformed commands and checks that each one logs a SEVERE line and leaves the World unchanged.
 */
package com.devsmart.quantapet.cmdline;

import static com.devsmart.quantapet.gameengine.EngineTest.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.devsmart.quantapet.gameengine.World;
import com.devsmart.quantapet.gameengine.WorldObject;
import com.devsmart.quantapet.gameengine.impl.InMemWorld;
import com.devsmart.quantapet.utils.Log;
import com.devsmart.quantapet.utils.LogCallback;

import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommandLineTest {
    private final StringBuilder mOut = new StringBuilder();
    private World mWorld;
    private CommandLine mCmd;

    /** Knows the types "pet" and "petshop"; a pet's time event sets ticks to 1. */
    private static class TestWorld extends InMemWorld {
        @Override
        public void shutdown() {}

        @Override
        public WorldObject loadWorldObject(String key) throws Exception {
            if (key.equals("pet")) {
                // pet carries three scripted actions. One is the game-time handler, and one has a
                // name with a space and a slash that must reach the parser as a single quoted
                // token.
                return obj(key, "hunger", "5",
                        "feed", "thisObject.setValue(\"hunger\", \"0\");",
                        "VISIBLE/Bring home", "thisObject.setValue(\"home\", \"yes\");",
                        "onGameTimeEvent", "thisObject.setValue(\"ticks\", \"1\");");
            }
            return key.equals("petshop") ? obj(key, "open", "1") : null;
        }
    }

    @Before
    public void setUp() {
        // All logging is routed into mOut. The throwable form appends the exception to the
        // message, so error lines still contain "SEVERE CommandLine: ".
        Log.mCallback = new LogCallback() {
            public void log(Level level, String tag, String msg) {
                mOut.append(level).append(' ').append(tag).append(": ").append(msg).append('\n');
            }

            public void log(Level level, String tag, String msg, Throwable ex) {
                log(level, tag, msg + " : " + ex);
            }
        };
        TestWorld impl = new TestWorld();
        mWorld = new World(impl);
        // The store is wired back to its World before the first command runs.
        impl.setWorld(mWorld);
        mCmd = new CommandLine(mWorld);
        run("add pet");
        run("add petshop");
    }

    @After
    public void tearDown() {
        // Clearing the static callback stops later tests from writing into this instance's buffer.
        Log.mCallback = null;
    }

    private String run(String cmd) {
        // The buffer is emptied first, so the returned text holds only this command's log lines.
        mOut.setLength(0);
        mCmd.parseCommand(cmd);
        return mOut.toString();
    }

    private String attr(String id, String key) throws Exception {
        return mWorld.getObject(id).Attributes.get(key);
    }

    @Test
    public void printsWorld() {
        String list = run("list");
        assertTrue(list.contains("CommandLine: pet\n") && list.contains("CommandLine: petshop\n"));
        assertTrue(run("view pet").contains("[hunger, 5]"));
        assertTrue(run("view nothing").contains("No such object: nothing"));
        assertTrue(run("help").contains("delete all TYPE"));
        // Each new object gets a pending event at its creation time, here 0, which shows as [0,
        // pet:onGameTimeEvent].
        assertTrue(run("events").contains("[0, pet:onGameTimeEvent]"));
    }

    @Test
    public void changesObjects() throws Exception {
        run("set pet mood happy");
        assertEquals("happy", attr("pet", "mood"));
        run("set pet hunger 7");
        assertEquals("7", attr("pet", "hunger"));
        assertTrue(run("action pet feed").contains("INFO CommandLine: true"));
        assertEquals("0", attr("pet", "hunger"));
        run("action pet \"VISIBLE/Bring home\"");
        assertEquals("yes", attr("pet", "home"));
        // A second pet gets the ID pet0 and its own copy of the loaded attributes.
        assertTrue(run("add pet").contains("Added pet0"));
        assertEquals("5", attr("pet0", "hunger"));
    }

    @Test
    public void runsTime() throws Exception {
        assertTrue(run("time").contains("Game time: 0"));
        // Advancing to 5 runs pet's event that was due at 0, which sets ticks, and leaves no
        // events pending.
        run("time 5");
        assertEquals(5, mWorld.getCurrentTime());
        assertEquals("1", attr("pet", "ticks"));
        assertTrue(mWorld.getTimeEvents().isEmpty());
        run("time set 100");
        assertEquals(100, mWorld.getCurrentTime());
    }

    @Test
    public void deletesObjects() throws Exception {
        // This creates pet0 and pet1. Deleting pet1 leaves the others, then "delete all pet"
        // removes pet and pet0 but keeps petshop.
        run("add pet");
        run("add pet");
        run("delete pet1");
        assertEquals(new HashSet<String>(Arrays.asList("pet", "pet0", "petshop")), mWorld.getIds());
        run("delete all pet");
        assertEquals(new HashSet<String>(Arrays.asList("petshop")), mWorld.getIds());
        run("delete *");
        assertTrue(mWorld.getIds().isEmpty());
    }

    @Test
    public void reportsMistypedCommands() throws Exception {
        // The commands cover an unknown keyword, missing and extra arguments, an unterminated
        // quote, an unknown action and a number too large for a long.
        for (String cmd : new String[] {"sett pet hunger 9", "set pet hunger", "view", "time set", "delete all",
                "action pet \"feed", "view pet extra", "action pet fed", "time 99999999999999999999"}) {
            assertTrue(cmd, run(cmd).contains("SEVERE CommandLine: "));
        }
        // None of the failed commands changed an attribute, ran an event, added or removed an
        // object, or moved the clock.
        assertEquals("5", attr("pet", "hunger"));
        assertNull(attr("pet", "ticks"));
        assertEquals(new HashSet<String>(Arrays.asList("pet", "petshop")), mWorld.getIds());
        assertEquals(0, mWorld.getCurrentTime());
    }
}
