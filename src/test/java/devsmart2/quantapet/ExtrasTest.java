/*
 * Runs the Store and Race activities against a game just started from an egg, in the fresh process
 * that the Host rule sets up for each test. setUp records every MediaPlayer the app creates, so
 * played() can find the one for a raw resource and check whether it plays or loops. soundPlayed()
 * reads short effects from the activity's sound pool. answer() clicks a button on the newest
 * dialog. Between steps, Host.idleUntil runs the main looper until the screen or the game's
 * attributes catch up with the world service.
 */
package devsmart2.quantapet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.widget.TextView;


import devsmart2.quantapet.extras.Race;
import devsmart2.quantapet.extras.Store;
import devsmart2.quantapet.service.IWorldService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store and the race, with their music and sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

	/**
	 * ID of the game object that holds the money and the badspeed attribute read by these tests.
	 */
	private static final String GAME = "devsmart2.quantapet.QUANTAPET";
	private IWorldService world;
	/**
	 * Filled in creation order by the listener set in setUp, so played() returns the earliest
	 * player for a resource.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		// Registered before the world is touched, so players created while the egg hatches are
		// also recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		world = Host.world();
		world.createNewObject("devsmart2.quantapet.egg");
	}

	/** The media player the app created for a raw sound or song. */
	private MediaPlayer played(int sound) {
		for (MediaPlayer player : players) {
			// A null return makes the callers' isPlaying() throw, so a sound that was never
			// created fails the test there.
			if (shadowOf(player).getSourceResId() == sound) {
				return player;
			}
		}
		return null;
	}

	private static boolean soundPlayed(Activity activity, int sound) {
		// Reaches the activity's mSoundEffects field and then its mSoundPool by reflection, so
		// both field names must stay as they are for this helper to work.
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mSoundEffects"), "mSoundPool");
		return shadowOf(pool).wasResourcePlayed(sound);
	}

	/**
	 * Returns the dialog it clicked, so the caller can still read that dialog's message or title.
	 */
	private static AlertDialog answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		return dialog;
	}

	@Test
	public void storeSellsWhatTheMoneyAffords() throws Exception {
		Store store = Robolectric.buildActivity(Store.class).setup().get();
		TextView money = store.findViewById(R.id.money);
		// The text reaches $10 only after the store has asked the world service for the money, so
		// this waits for that round trip.
		Host.idleUntil(() -> money.getText().toString().equals("Money: $10"));
		assertTrue(played(R.raw.song).isPlaying() && played(R.raw.song).isLooping());

		store.findViewById(R.id.meatbuy).performClick();
		assertEquals("Would you like to buy this Meat?", shadowOf(answer(AlertDialog.BUTTON_POSITIVE)).getMessage());
		Host.idleUntil(store::isFinishing);
		// Buying the meat takes the money from 10 to 3, so the meat costs 7.
		assertEquals("3", Host.attribute(GAME, "money"));
		assertTrue(world.getWorldObjectIds().contains("devsmart2.quantapet.food.meat"));
		assertTrue(soundPlayed(store, R.raw.register));

		Store again = Robolectric.buildActivity(Store.class).setup().get();
		// A second store reads the new balance, and at $3 the apple is out of reach, so an error
		// dialog opens instead of the purchase question.
		Host.idleUntil(() -> ((TextView) again.findViewById(R.id.money)).getText().toString().equals("Money: $3"));
		again.findViewById(R.id.applebuy).performClick();
		assertEquals("You can't afford that item", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private Race race(String badspeed) throws Exception {
		// Time 2 hatches the egg, so a pet exists to race; the hatch sound plays once and does not
		// loop.
		world.runCommandline("time 2");
		assertTrue(played(R.raw.hatch).isPlaying() && !played(R.raw.hatch).isLooping());
		// The two race tests pass very different values: with 600000 the 88 clicks below win the
		// race, and with 1 the race ends in defeat with no clicks at all.
		world.runCommandline("set " + GAME + " badspeed " + badspeed);
		Race race = Robolectric.buildActivity(Race.class).setup().get();
		// The run button is enabled only once the race is ready, so clicks made earlier would be
		// lost.
		Host.idleUntil(() -> race.findViewById(R.id.run).isEnabled());
		return race;
	}

	@Test
	public void winningTheRaceEarnsOneDollar() throws Exception {
		Race race = race("600000");
		for (int step = 0; step < 88; step++) {
			race.findViewById(R.id.run).performClick();
		}
		assertEquals("Victory!", shadowOf(answer(AlertDialog.BUTTON_NEUTRAL)).getTitle());
		Host.idleUntil(race::isFinishing);
		// A win raises the money from 10 to 11.
		assertEquals("11", Host.attribute(GAME, "money"));
		assertTrue(played(R.raw.win).isPlaying());
	}

	@Test
	public void losingTheRaceEarnsNothing() throws Exception {
		Race race = race("1");
		// No clicks are made here, so the test waits until the defeat dialog appears on its own.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Defeat!", shadowOf(answer(AlertDialog.BUTTON_NEUTRAL)).getTitle());
		Host.idleUntil(race::isFinishing);
		// A loss leaves the money at 10.
		assertEquals("10", Host.attribute(GAME, "money"));
		assertTrue(soundPlayed(race, R.raw.lose));
	}
}
