/*
 * Drives the game's scripts through the world service binder, starting from a fresh egg in each
 * test. perform() sends an action with an optional JSON parameter and parses the JSON reply, which
 * holds success and retval. Game time is advanced with the time command and attributes are set
 * with the set command, so each test moves the world to a known state before acting. The tests
 * check the hatching and growth numbers, which actions need a pet, which costs money, how a
 * barcode maps to an item, and whether a fresh game replayed at the same times ends in the same
 * state.
 */
package devsmart2.quantapet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.util.Log;

import com.devsmart.quantapet.cmdline.CommandLine;

import devsmart2.quantapet.service.IWorldService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The world objects' scripts in res/raw, run by the World over MyWorldImpl and ObjectLibrary as the
 * world service joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptsTest {

	/**
	 * Prefix shared by the IDs of every world object used here.
	 */
	private static final String P = "devsmart2.quantapet.";
	private IWorldService world;

	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		world = Host.world();
		world.createNewObject(P + "egg");
	}

	/**
	 * A null param is sent as null rather than as the string "null".
	 */
	private JSONObject perform(String id, String action, JSONObject param) throws Exception {
		return new JSONObject(world.performAction(id, action, param == null ? null : param.toString()));
	}

	@Test
	public void newGameHatchesAndThePetGrows() throws Exception {
		// The ten objects that starting a game from an egg is expected to create, and no others.
		List<String> fixed = Arrays.asList("egg", "QUANTAPET", "BACKGROUND", "background.action", "action.bringhome",
				"action.bringpark", "action.bringhospital", "action.store", "action.race", "onscan");
		HashSet<String> ids = new HashSet<String>();
		for (String id : fixed) {
			ids.add(P + id);
		}
		// Compared as sets, so the order of the IDs does not matter.
		assertEquals(ids, new HashSet<String>(world.getWorldObjectIds()));
		assertEquals(P + "QUANTAPET", world.getProperty("gameobject"));
		assertEquals(P + "onscan", world.getProperty("onscan"));

		// At time 1 the egg has not hatched; at time 2 it is replaced by the pet and its six
		// helper objects.
		world.runCommandline("time 1");
		assertFalse(world.getWorldObjectIds().contains(P + "PET"));
		world.runCommandline("time 2");
		assertFalse(world.getWorldObjectIds().contains(P + "egg"));
		assertTrue(world.getWorldObjectIds().containsAll(Arrays.asList(P + "PET", P + "pet.age", P + "pet.hunger",
				P + "pet.happyness", P + "pet.health", P + "pet.evolve", P + "pet.makepoop")));

		// At time 22 the pet's age and the score both read 21, and hunger, happiness and health
		// have drifted to 25, 80 and 95.
		world.runCommandline("time 22");
		assertEquals("21", Host.attribute(P + "PET", "VISIBLE/Age"));
		assertEquals("21", Host.attribute(P + "QUANTAPET", "score"));
		assertEquals("devsmart2.quantapet:drawable/youth", Host.attribute(P + "PET", "DRAWABLE_IMAGE_URL"));
		assertEquals("25", Host.attribute(P + "PET", "VISIBLE/Hunger"));
		assertEquals("80", Host.attribute(P + "PET", "VISIBLE/Happyness"));
		assertTrue(world.getWorldObjectIds().contains(P + "poop"));
		assertEquals("95", Host.attribute(P + "PET", "VISIBLE/Health"));

		// Cleaning removes the poop object from the world.
		assertTrue(perform(P + "poop", "VISIBLE/Clean", null).getBoolean("success"));
		assertFalse(world.getWorldObjectIds().contains(P + "poop"));
	}

	@Test
	public void foodToysAndActionsNeedAHatchedPet() throws Exception {
		// Before time 2 there is no pet, so feeding, playing, racing and the hospital all report
		// failure, and the apple is not used up.
		String apple = world.createNewObject(P + "food.apple");
		String duck = world.createNewObject(P + "item.duck");
		assertFalse(perform(apple, "VISIBLE/Feed", null).getBoolean("success"));
		assertFalse(perform(duck, "VISIBLE/Play", null).getBoolean("success"));
		assertFalse(perform(P + "action.race", "VISIBLE/Race", null).getBoolean("success"));
		assertFalse(perform(P + "action.bringhospital", "VISIBLE/Bring to hospital", null).getBoolean("success"));
		assertTrue(world.getWorldObjectIds().contains(apple));

		world.runCommandline("time 2");
		world.runCommandline("set " + P + "PET VISIBLE/Hunger 50");
		world.runCommandline("set " + P + "PET VISIBLE/Happyness 50");
		// Feeding the apple lowers hunger from 50 to 30 and consumes the apple; playing with the
		// duck raises happiness from 50 to 75 and keeps the duck.
		assertTrue(perform(apple, "VISIBLE/Feed", null).getBoolean("success"));
		assertEquals("30", Host.attribute(P + "PET", "VISIBLE/Hunger"));
		assertFalse(world.getWorldObjectIds().contains(apple));
		assertTrue(perform(duck, "VISIBLE/Play", null).getBoolean("success"));
		assertEquals("75", Host.attribute(P + "PET", "VISIBLE/Happyness"));
		assertTrue(world.getWorldObjectIds().contains(duck));

		// The park adds 20 to happiness, so 75 becomes 95, and it switches the background image.
		perform(P + "action.bringpark", "VISIBLE/Bring to park", null);
		assertEquals("95", Host.attribute(P + "PET", "VISIBLE/Happyness"));
		assertEquals("devsmart2.quantapet:drawable/bckpark", Host.attribute(P + "BACKGROUND", "DRAWABLE_IMAGE_URL"));

		// the hospital heals for $5 while the money lasts
		world.runCommandline("set " + P + "PET VISIBLE/Health 40");
		// Starting from 10, the visit restores health to 100 and leaves 5, so a visit costs $5.
		assertTrue(perform(P + "action.bringhospital", "VISIBLE/Bring to hospital", null).getBoolean("success"));
		assertEquals("100", Host.attribute(P + "PET", "VISIBLE/Health"));
		assertEquals("5", Host.attribute(P + "QUANTAPET", "money"));
		assertEquals("devsmart2.quantapet:drawable/bckvet", Host.attribute(P + "BACKGROUND", "DRAWABLE_IMAGE_URL"));
		world.runCommandline("set " + P + "QUANTAPET money 4");
		// With only $4 the visit fails and the money is left untouched.
		assertFalse(perform(P + "action.bringhospital", "VISIBLE/Bring to hospital", null).getBoolean("success"));
		assertEquals("4", Host.attribute(P + "QUANTAPET", "money"));
	}

	@Test
	public void aScannedBarcodeAlwaysFindsTheSameItemWhichCanBeKept() throws Exception {
		JSONObject barcode = new JSONObject().put("format", "EAN_13").put("value", "4006381333931");
		// The scan's retval names a type under food. or item.; repeating the same barcode five
		// times must give the same type.
		String type = perform(P + "onscan", "onScan", barcode).getJSONObject("retval").getString("typeID");
		assertTrue(type, type.startsWith(P + "food.") || type.startsWith(P + "item."));
		for (int i = 0; i < 5; i++) {
			assertEquals(type, perform(P + "onscan", "onScan", barcode).getJSONObject("retval").getString("typeID"));
		}
		// Scanning alone adds nothing to the world; only onKeep creates the object.
		assertNull(world.getJSONObject(type));
		perform(P + "onscan", "onKeep", new JSONObject().put("typeID", type));
		assertTrue(world.getWorldObjectIds().contains(type));
	}

	@Test
	public void aRestartedGameRunsNoneOfTheOldGamesEvents() throws Exception {
		world.runCommandline("time 13");
		// Deleting every object at time 13 must also drop the old game's pending events, which the
		// events command then reports as zero.
		world.runCommandline("delete *");
		ShadowLog.clear();
		world.runCommandline("events");
		// The log was cleared just before, so the first CommandLine entry is the answer to the
		// events command.
		assertEquals("0 events", ShadowLog.getLogsForTag(CommandLine.LOG_TAG).get(0).msg);
		world.createNewObject(P + "egg");
		world.runCommandline("time 37");
		// No log entry may reach ERROR level while the new game runs from time 13 to 37.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertTrue(item.msg, item.type < Log.ERROR);
		}
		Object pet = Host.attributes(P + "PET");
		List<String> ids = world.getWorldObjectIds();

		// a fresh game started at the same game time
		Host.stop();
		RuntimeEnvironment.getApplication().deleteDatabase("World.db");
		Host.start();
		world = Host.world();
		assertTrue(world.getWorldObjectIds().isEmpty());
		world.runCommandline("time 13");
		world.createNewObject(P + "egg");
		world.runCommandline("time 37");
		// Replaying the same times in a fresh game must give the same pet attributes and object
		// IDs, so nothing left over from the deleted game changed the result.
		assertEquals(Host.attributes(P + "PET"), pet);
		assertEquals(new HashSet<String>(world.getWorldObjectIds()), new HashSet<String>(ids));
	}
}
