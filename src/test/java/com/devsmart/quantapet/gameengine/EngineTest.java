/*
 * Exercises the game engine's World over an in-memory store. It covers time events and their
 * catch-up, nested transactions, scripted actions and their rollback, object creation and removal,
 * and JSON round trips of results, events and a whole world. Objects are built by obj from an
 * attribute and action-script pairs and written with put. Their scripts record what they see into
 * attributes, which the tests then compare.
 */
package com.devsmart.quantapet.gameengine;

import static org.junit.Assert.*;

import com.devsmart.quantapet.gameengine.impl.InMemWorld;

import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EngineTest {
	// Appends the game time the script sees to attribute "t"
	private static final String RECORD = "thisObject.setValue(\"t\", thisObject.Attributes.get(\"t\") + currentTime + \",\");";

	private World world;

	/** Knows only type "T", whose onCreate sets "created" to 1. */
	private static class Impl extends InMemWorld {
		@Override
		public void shutdown() {}

		@Override
		public WorldObject loadWorldObject(String type) throws Exception {
			// Any other type loads as null, and createNewObject then returns null.
			return type.equals("T") ? obj("T", "n", "0", "onCreate", "thisObject.setValue(\"created\", 1);") : null;
		}
	}

	/** An object with one attribute and the given action name and script pairs. */
	public static WorldObject obj(String id, String key, String value, String... actions) throws Exception {
		// Actions become a JSON array of {KEY, VALUE: {SCRIPT}} entries, and the single attribute
		// becomes an ATTRIB array of {KEY, VALUE}. Actions must come as name and script pairs, so
		// an odd count runs past the array's end.
		JSONArray acts = new JSONArray();
		for (int i = 0; i < actions.length; i += 2) {
			acts.put(new JSONObject().put("KEY", actions[i]).put("VALUE", new JSONObject().put("SCRIPT", actions[i + 1])));
		}
		return new WorldObject(new JSONObject().put("ID", id).put("ACTIONS", acts)
				.put("ATTRIB", new JSONArray().put(new JSONObject().put("KEY", key).put("VALUE", value))));
	}

	/**
	 * Returns what the World holds under the ID after the write, so the tests act on the stored
	 * instance.
	 */
	private WorldObject put(String id, String key, String value, String... actions) throws Exception {
		world.writeObject(obj(id, key, value, actions));
		return world.getObject(id);
	}

	@Before
	public void setUp() {
		Impl impl = new Impl();
		world = new World(impl);
		// The store and the World refer to each other, so the store is given its World right after
		// construction.
		impl.setWorld(world);
	}

	@After
	public void tearDown() {
		world.shutdown();
	}

	@Test
	public void runTimeEventsRunsDueEventsInTimeOrder() throws Exception {
		// The event at 11 registers a follow-up at 12, which must run in the same call
		WorldObject a = put("a", "t", "", "onGameTimeEvent",
				RECORD + "if (currentTime == 11) worldObject.registerTimeEvent(12L, \"a\");");
		world.setCurrentTime(10);
		world.registerTimeEvent(15, "a");
		world.registerTimeEvent(20, "a");
		world.registerTimeEvent(11, "a");
		world.registerTimeEvent(11, "gone");
		List<TimeEvent> external = new ArrayList<TimeEvent>(Arrays.asList(new TimeEvent(13, "a", "onGameTimeEvent", null)));
		// From time 10 up to 16, due events run in time order. The event at 11 records and
		// registers 12, "gone" at 11 has no object and records nothing, then 12, the external 13
		// and 15 record. The event at 20 stays queued, the external list is drained, and the clock
		// and "gametime" both end at 16.
		world.runTimeEvents(external, 16);
		assertEquals("11,12,13,15,", a.Attributes.get("t"));
		assertEquals("[[20, a:onGameTimeEvent]]", world.getTimeEvents().toString());
		assertTrue(external.isEmpty());
		assertEquals(16, world.getCurrentTime());
		assertEquals("16", world.getProperty("gametime"));
	}

	@Test
	public void startTimeCatchesUpElapsedMinutes() throws Exception {
		WorldObject a = put("a", "t", "", "onGameTimeEvent", RECORD);
		world.registerTimeEvent(7, "a");
		world.registerTimeEvent(9, "a");
		// A stored game time of 5 and a real time three minutes ago make startTime advance the
		// clock to 8, one unit per elapsed minute. The event at 7 runs and the one at 9 stays.
		world.setProperty("gametime", "5");
		long now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime().getTime();
		world.setProperty("realtime", World.sTimeFormat.format(new Date(now - 3 * 60 * 1000)));
		world.startTime();
		assertEquals(8, world.getCurrentTime());
		assertEquals("7,", a.Attributes.get("t"));
		assertEquals("[[9, a:onGameTimeEvent]]", world.getTimeEvents().toString());
	}

	@Test
	public void transactionsCommitOnlyLevelsMarkedSuccessful() throws Exception {
		// Two levels are opened and the inner one is marked and ended, so "p" is visible. The next
		// inner level ends unmarked, and its write of "o" is discarded at once.
		world.beginTransaction(null);
		world.beginTransaction(null);
		world.setProperty("p", "inner");
		world.setTransactionSuccesfull(null);
		world.endTransaction(null);
		assertEquals("inner", world.getProperty("p"));
		world.beginTransaction(null);
		put("o", "k", "v");
		world.endTransaction(null);
		assertNull(world.getObject("o"));
		// Outer level never marked: the committed inner write goes too
		world.endTransaction(null);
		assertNull(world.getProperty("p"));
	}

	@Test
	public void failingScriptReturnsErrorAndRollsBack() throws Exception {
		// The script sets a property and then throws, so the result reports failure and the
		// property write is rolled back. An action the object lacks still succeeds, with an empty
		// message.
		WorldObject a = put("a", "k", "v", "boom", "worldObject.setProperty(\"p\", \"x\"); throw new RuntimeException();");
		assertTrue(a.performAction("boom", null).toString().startsWith("false"));
		assertNull(world.getProperty("p"));
		assertEquals("true ", a.performAction("unknown", null).toString());
	}

	@Test
	public void createNewObjectRenamesRunsOnCreateAndSchedulesEvent() throws Exception {
		// Three creations of type T at time 4: the first keeps the ID T and the later ones get T0
		// and T1. Each one runs onCreate and gets an event scheduled at 4.
		world.setCurrentTime(4);
		String ids = "";
		for (int i = 0; i < 3; i++) {
			ids += world.createNewObject("T").ID + " ";
		}
		assertEquals("T T0 T1 ", ids);
		assertEquals(1, world.getObject("T1").getValue("created"));
		assertEquals("[[4, T:onGameTimeEvent], [4, T0:onGameTimeEvent], [4, T1:onGameTimeEvent]]",
				world.getTimeEvents().toString());
		assertNull(world.createNewObject("unknown"));
	}

	@Test
	public void removeObjectRunsOnDestroyWhileObjectStillStored() throws Exception {
		// onDestroy records whether the World can still find "a", and "true" shows that it runs
		// before the object is removed.
		put("a", "k", "v", "onDestroy", "worldObject.setProperty(\"seen\", String.valueOf(worldObject.getObject(\"a\") != null));");
		world.removeObject("a");
		assertEquals("true", world.getProperty("seen"));
		assertNull(world.getObject("a"));
	}

	@Test
	public void scriptSeesItsVariables() throws Exception {
		// The script reads thisObject, worldObject, currentTime and param and fills retval. With a
		// null parameter, param is an empty JSON object.
		WorldObject a = put("a", "k", "v", "go", "retval.setRetval(new JSONObject().put(\"this\", thisObject)"
				+ ".put(\"world\", worldObject).put(\"time\", currentTime).put(\"param\", param));");
		world.setCurrentTime(7);
		JSONObject r = a.performAction("go", null).getRetval();
		assertSame(a, r.get("this"));
		assertSame(world, r.get("world"));
		assertEquals(7L, r.getLong("time"));
		assertEquals(0, r.getJSONObject("param").length());
	}

	@Test
	public void actionResultAndTimeEventSurviveJson() throws Exception {
		// A result's text is its success flag followed by its message. A default result reads
		// "true " with no retval, and one with an error reads "false bad"; both survive JSON
		// together with the retval.
		ActionResult back = new ActionResult(new ActionResult().serializeToJson().toString());
		assertEquals("true ", back.toString());
		assertNull(back.getRetval());
		ActionResult err = new ActionResult();
		err.setErrorMessage("bad");
		err.setRetval(new JSONObject().put("k", 1));
		back = new ActionResult(err.serializeToJson().toString());
		assertEquals("false bad", back.toString());
		assertEquals(1, back.getRetval().getInt("k"));

		// A TimeEvent keeps its time, target, action and param through JSON, and a null param
		// stays null.
		TimeEvent e = new TimeEvent(new JSONObject(new TimeEvent(5, "a", "act", new JSONObject().put("x", 2)).serializeToJson().toString()));
		assertEquals("[5, a:act]", e.toString());
		assertEquals(2, e.getParam().getInt("x"));
		assertNull(new TimeEvent(new JSONObject(new TimeEvent(6, "b", "act", null).serializeToJson().toString())).getParam());
	}

	@Test
	public void worldSurvivesJson() throws Exception {
		put("a", "hp", "3", "act", "x");
		world.registerTimeEvent(9, "a", "act");
		world.setProperty("k", "v");
		world.setCurrentTime(7);
		// After loading into a second World, the clock, properties, attributes, action scripts and
		// pending events all come back.
		JSONObject json = new JSONObject(world.serializeToJson().toString());
		Impl impl = new Impl();
		World w2 = new World(impl);
		impl.setWorld(w2);
		impl.loadWorld(json);
		assertEquals(7, w2.getCurrentTime());
		assertEquals("v", w2.getProperty("k"));
		assertEquals(3, w2.getObject("a").getValue("hp"));
		assertEquals(new Script("x"), w2.getObject("a").Actions.get("act"));
		assertEquals("[[9, a:act]]", w2.getTimeEvents().toString());
	}

	@Test
	public void addValueAndMissingValue() throws Exception {
		// addValue adds numerically, so 5 plus 3 gives 8, and a missing attribute reads as 0.
		put("a", "hp", "5").addValue("hp", 3);
		assertEquals(8, world.getObject("a").getValue("hp"));
		assertEquals(0, world.getObject("a").getValue("missing"));
	}
}
