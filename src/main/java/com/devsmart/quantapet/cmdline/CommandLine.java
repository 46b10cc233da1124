/*
 * Runs one text command against a World. parseCommand lexes and parses the string and registers
 * this object with the parser, which then calls back into the CmdLineWorld methods below. Those
 * methods read or change mWorld and report through Log. Object lookups go through getObject, which
 * logs an unknown ID and returns null, so each caller simply stops. Listings are copied and sorted
 * before printing, and bulk deletion holds the World's monitor for its whole sweep.
 */
package com.devsmart.quantapet.cmdline;

import com.devsmart.quantapet.gameengine.ActionResult;
import com.devsmart.quantapet.gameengine.TimeEvent;
import com.devsmart.quantapet.gameengine.World;
import com.devsmart.quantapet.gameengine.WorldObject;
import com.devsmart.quantapet.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;

/**
 * Runs command lines against a World. All output and every error, including syntax errors, goes
 * through Log; nothing is thrown to the caller.
 */
public class CommandLine implements CmdLineWorld {
    public static final String LOG_TAG = "CommandLine";

    private static final String HELP = "Commands:"
            + "\n  list                      list all object IDs"
            + "\n  view ID                   show an object's actions and attributes"
            + "\n  set ID ATTR VALUE         set an attribute"
            + "\n  action ID ACTION          perform an action"
            + "\n  add TYPE                  create a new object of TYPE"
            + "\n  time                      show the game time"
            + "\n  time N                    run events up to game time N"
            + "\n  time set N                set the game time to N"
            + "\n  events                    list pending time events"
            + "\n  delete ID                 remove an object"
            + "\n  delete all TYPE           remove every object of TYPE"
            + "\n  delete *                  remove every object"
            + "\n  help                      show this help"
            + "\nUse double quotes for IDs or names with spaces or keywords, e.g. \"VISIBLE/Bring home\".";

    private final World mWorld;

    public CommandLine(World world) {
        mWorld = world;
    }

    public void parseCommand(String cmd) {
        try {
            // Both recognizers override emitErrorMessage, so recognition errors are logged under
            // this tag instead of going to ANTLR's default output on standard error.
            WorldLexer lexer = new WorldLexer(new ANTLRStringStream(cmd)) {
                @Override
                public void emitErrorMessage(String msg) {
                    Log.e(LOG_TAG, msg);
                }
            };
            WorldParser parser = new WorldParser(new CommonTokenStream(lexer)) {
                @Override
                public void emitErrorMessage(String msg) {
                    Log.e(LOG_TAG, msg);
                }
            };
            // This has to be set before command() runs, because the parser's actions call back
            // into this object.
            parser.setWorld(this);
            parser.command();
        } catch (Exception e) {
            // An exception from any stage ends the command here with the input text logged, so one
            // bad line never propagates to the caller.
            Log.e(LOG_TAG, "Error running command: " + cmd, e);
        }
    }

    /**
     * A missing ID gives a "No such object" line and a null result, and each caller below checks
     * for null before touching the object.
     */
    private WorldObject getObject(String id) throws Exception {
        WorldObject o = mWorld.getObject(id);
        if (o == null) {
            Log.e(LOG_TAG, "No such object: " + id);
        }
        return o;
    }

    @Override
    public void printAllObjects() {
        // getIds is copied before sorting, so the World's own collection is left alone; the sorted
        // list then reads pet, pet0, petshop.
        List<String> ids = new ArrayList<String>(mWorld.getIds());
        Collections.sort(ids);
        Log.i(LOG_TAG, ids.size() + " objects");
        for (String id : ids) {
            Log.i(LOG_TAG, id);
        }
    }

    @Override
    public void printHelp() {
        Log.i(LOG_TAG, HELP);
    }

    @Override
    public void printEvents() {
        // The events are copied and sorted by TimeEvent's own ordering, so the listing does not
        // depend on how the World stores them.
        List<TimeEvent> events = new ArrayList<TimeEvent>(mWorld.getTimeEvents());
        Collections.sort(events);
        Log.i(LOG_TAG, events.size() + " events");
        for (TimeEvent event : events) {
            Log.i(LOG_TAG, event.toString());
        }
    }

    @Override
    public void printWorldObject(String id) {
        try {
            WorldObject o = getObject(id);
            if (o != null) {
                Log.i(LOG_TAG, o.printWorldObject());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error viewing " + id, e);
        }
    }

    @Override
    public void setAttribute(String id, String attribute, String value) {
        try {
            WorldObject o = getObject(id);
            if (o != null) {
                o.setValue(attribute, value);
                Log.i(LOG_TAG, id + ": " + attribute + " = " + value);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error setting " + attribute + " on " + id, e);
        }
    }

    @Override
    public void performAction(String id, String action) {
        try {
            WorldObject o = getObject(id);
            if (o == null) {
                return;
            }
            // This is checked first because performing an action the object lacks reports success
            // with an empty message, so a mistyped name such as "fed" would otherwise pass
            // silently.
            if (!o.getActions().contains(action)) {
                Log.e(LOG_TAG, "No action " + action + " on " + id);
                return;
            }
            // No parameter is passed, so the script sees param as an empty JSON object. The
            // result's text starts with its success flag, e.g. "true".
            ActionResult result = o.performAction(action, null);
            Log.i(LOG_TAG, result.toString());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error performing " + action + " on " + id, e);
        }
    }

    @Override
    public void addWorldObject(String type) {
        try {
            WorldObject o = mWorld.createNewObject(type);
            if (o == null) {
                Log.e(LOG_TAG, "Unknown object type: " + type);
            } else {
                Log.i(LOG_TAG, "Added " + o.ID);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error adding " + type, e);
        }
    }

    @Override
    public void printTime() {
        Log.i(LOG_TAG, "Game time: " + mWorld.getCurrentTime());
    }

    @Override
    public void runUntil(long time) {
        try {
            // With an empty external list, only events already registered with the World run, in
            // time order, and the clock ends at time, which printTime then reports.
            mWorld.runTimeEvents(new ArrayList<TimeEvent>(), time);
            printTime();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error running events until " + time, e);
        }
    }

    @Override
    public void setTime(long time) {
        // This moves the clock through setCurrentTime rather than runTimeEvents, then echoes the
        // new time.
        mWorld.setCurrentTime(time);
        printTime();
    }

    @Override
    public void deleteWorldObject(String id) {
        try {
            if (getObject(id) != null) {
                mWorld.removeObject(id);
                Log.i(LOG_TAG, "Deleted " + id);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error deleting " + id, e);
        }
    }

    @Override
    public void deleteAllObjectTypes(String type) {
        deleteAll(type);
    }

    @Override
    public void deleteAllObjects() {
        deleteAll(null);
    }

    /**
     * Deletes every object of the given type, or every object if type is null. An object is of a
     * type when its ID is the type, optionally followed by the digits World appends to copies.
     */
    private void deleteAll(String type) {
        // The World's monitor is held across the whole sweep, so other code synchronizing on the
        // same World cannot run between the removals or before the count is logged.
        synchronized (mWorld) {
            int count = 0;
            // The loop iterates a copy because removeObject changes the ID collection. A failed
            // removal is logged and skipped, the remaining IDs are still tried, and count includes
            // only successful removals.
            for (String id : new ArrayList<String>(mWorld.getIds())) {
                // A null type short-circuits this test, so every ID matches and type is never
                // dereferenced. For type "pet": "pet" matches by equality, "pet0" and "pet12"
                // match because the rest is all digits, and "petshop" is kept because "shop" is
                // not.
                if (type == null || id.equals(type)
                        || (id.startsWith(type) && id.substring(type.length()).matches("[0-9]+"))) {
                    try {
                        mWorld.removeObject(id);
                        count++;
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Error deleting " + id, e);
                    }
                }
            }
            Log.i(LOG_TAG, "Deleted " + count + " objects");
        }
    }
}
