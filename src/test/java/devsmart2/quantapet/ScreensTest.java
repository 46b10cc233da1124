/*
 * Drives the app's screens under Robolectric and checks their effects on the world service from
 * Host: the launcher's start, help and high-score buttons, the settings for the home background
 * and restarting, and the command line. Each test builds its activity through its lifecycle,
 * clicks views directly, and hands Host.idleUntil the condition a step must reach before its
 * asserts run.
 */
package devsmart2.quantapet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


import devsmart2.quantapet.commandline.CommandInterface;
import devsmart2.quantapet.service.IWorldService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Name under which Host.attribute reads the home background's attributes in the settings test.
	 */
	private static final String BACKGROUND = "devsmart2.quantapet.BACKGROUND";
	private IWorldService world;

	/**
	 * As a JUnit rule, Host wraps each test, including setUp, so the world fetched there belongs
	 * to the current test.
	 */
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		world = Host.world();
	}

	/**
	 * Returns only after the launcher's first dialog, which must be a ProgressDialog, has closed,
	 * so callers start from a ready welcome screen.
	 */
	private QuantaPet welcome() throws Exception {
		QuantaPet activity = Robolectric.buildActivity(QuantaPet.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		// The dialog was captured above, so the wait watches this dialog even if others open
		// later.
		Host.idleUntil(() -> !loading.isShowing());
		return activity;
	}

	@Test
	public void welcomeStartsANewGameThenContinuesIt() throws Exception {
		QuantaPet activity = welcome();
		assertEquals("0", world.getProperty("gametime"));

		activity.findViewById(R.id.startButton).performClick();
		assertEquals(MainScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The first click starts a game, which creates the egg; the object count is kept for the
		// second click.
		int objects = world.getWorldObjectIds().size();
		assertTrue(world.getWorldObjectIds().contains("devsmart2.quantapet.egg"));

		// A second click must only continue the game: the main screen opens again and no objects
		// are added.
		activity.findViewById(R.id.startButton).performClick();
		assertEquals(MainScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(objects, world.getWorldObjectIds().size());
	}

	@Test
	public void welcomeShowsHelpAndHighScores() throws Exception {
		QuantaPet activity = welcome();
		activity.findViewById(R.id.helpButton).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help", shadowOf(help).getTitle());
		WebView page = (WebView) shadowOf(help).getView();
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Start"));

		// without the Score Samurai app the high scores offer to install it
		activity.findViewById(R.id.highScoreButton).performClick();
		assertEquals("Missing Score Samurai!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void settingsSetAndResetTheHomeBackgroundAndRestartTheGame() throws Exception {
		// Settings are opened on a game whose egg has been brought to the park.
		world.createNewObject("devsmart2.quantapet.egg");
		world.performAction("devsmart2.quantapet.action.bringpark", "VISIBLE/Bring to park", null);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Host.idleUntil(() -> true);
		CheckBoxPreference custom = (CheckBoxPreference) settings.findPreference("custombackground");

		// Checking the box asks for an image with ACTION_PICK; returning RESULT_OK with a content
		// URI must store it as both background attributes.
		custom.performClick(settings.getPreferenceScreen());
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		String image = "content://media/internal/images/media/7";
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(image)));
		assertEquals(image, Host.attribute(BACKGROUND, "homebackground"));
		assertEquals(image, Host.attribute(BACKGROUND, "DRAWABLE_IMAGE_URL"));
		assertEquals("Home background set", ShadowToast.getTextOfLatestToast());

		// Clicking again unchecks the box, and DRAWABLE_IMAGE_URL falls back to the packaged
		// bckhome drawable.
		custom.performClick(settings.getPreferenceScreen());
		assertEquals("devsmart2.quantapet:drawable/bckhome", Host.attribute(BACKGROUND, "DRAWABLE_IMAGE_URL"));
		assertEquals("Home background reset", ShadowToast.getTextOfLatestToast());

		settings.findPreference("restart").performClick(settings.getPreferenceScreen());
		// The restart runs only once the confirmation's positive button is clicked; then every
		// world object is gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> true);
		assertTrue(world.getWorldObjectIds().isEmpty());
		assertEquals("Game Restarted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commandLineShowsOutputAndErrors() throws Exception {
		world.createNewObject("devsmart2.quantapet.egg");
		// The controller is kept so the activity can be paused, stopped and destroyed at the end.
		ActivityController<CommandInterface> controller = Robolectric.buildActivity(CommandInterface.class).setup();
		CommandInterface activity = controller.get();
		EditText command = activity.findViewById(R.id.commandText);
		TextView output = activity.findViewById(R.id.outputText);

		command.setText("list");
		activity.findViewById(R.id.enterButton).performClick();
		Host.idleUntil(() -> output.getText().toString().contains("devsmart2.quantapet.QUANTAPET"));
		// Sending a command clears the input box.
		assertEquals("", command.getText().toString());

		// A misspelled command must show its error text in the same output view.
		command.setText("lst");
		activity.findViewById(R.id.enterButton).performClick();
		Host.idleUntil(() -> output.getText().toString().contains("no viable alternative"));
		controller.pause().stop().destroy();
	}
}
