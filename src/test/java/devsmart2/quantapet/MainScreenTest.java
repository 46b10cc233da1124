package devsmart2.quantapet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydazo.scoresamurai.android.api.requests.IntentEnterScore;

import devsmart2.quantapet.commandline.CommandInterface;
import devsmart2.quantapet.extras.Race;
import devsmart2.quantapet.graphics.DrawableWorldObject;
import devsmart2.quantapet.graphics.GraphicsPanel;
import devsmart2.quantapet.service.IWorldService;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives MainScreenActivity and HighscoreActivity on a 320×480 mdpi screen with native graphics,
 * where the ScreenSurface shadow keeps the latest drawn frame in ScreenSurface.screen for pixel
 * checks. open() waits until the score text shows that the activity has reached the world. touch()
 * sends raw pointer events to the graphics panel, position() reads object placements from the
 * panel's saved state, and chooseAction() picks a labelled item from the action menu. The tests
 * cover drawing, selection and dragging, message delivery as notifications and dialogs, the
 * game-over path with score submission, and barcode scanning from the options menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi", shadows = ScreenSurface.class)
public class MainScreenTest {

	private static final String PET = "devsmart2.quantapet.PET";
	private IWorldService world;

	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		world = Host.world();
		world.createNewObject("devsmart2.quantapet.egg");
	}

	/**
	 * The score text starts with "Score" only once the activity has loaded the world from the
	 * service, so tests act only after that point.
	 */
	private MainScreenActivity open() throws Exception {
		MainScreenActivity activity = Robolectric.buildActivity(MainScreenActivity.class).setup().visible().get();
		TextView score = activity.findViewById(R.id.scoreText);
		Host.idleUntil(() -> score.getText().toString().startsWith("Score"));
		return activity;
	}

	/**
	 * Down and event time are both set to now, which is enough for single-touch handling.
	 */
	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Reads the "positions" JSON array that saveObjectLocation writes, with key, x and y for each
	 * object; gives null when the object is not on the panel.
	 */
	private static int[] position(GraphicsPanel panel, String id) throws Exception {
		Bundle state = new Bundle();
		panel.saveObjectLocation(state);
		JSONArray positions = new JSONArray(state.getString("positions"));
		for (int i = 0; i < positions.length(); i++) {
			JSONObject position = positions.getJSONObject(i);
			if (position.getString("key").equals(id)) {
				return new int[] {position.getInt("x"), position.getInt("y")};
			}
		}
		return null;
	}

	/**
	 * Clicks every item whose label matches; when none matches, nothing is clicked and the menu is
	 * still returned so the caller can count its items.
	 */
	private static AlertDialog chooseAction(Activity activity, String action) {
		activity.findViewById(R.id.btn_action).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(menu).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(action)) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		return menu;
	}

	@Test
	public void drawsSelectsDragsAndRunsActions() throws Exception {
		world.runCommandline("time 3");
		world.runCommandline("set " + PET + " VISIBLE/Hunger 50");
		MainScreenActivity activity = open();
		GraphicsPanel panel = activity.findViewById(R.id.graphics);

		// a new object reaches the screen through the update broadcast
		String apple = world.createNewObject("devsmart2.quantapet.food.apple");
		// Waits for the update broadcast to place the apple on the panel with a non-negative x.
		Host.idleUntil(() -> position(panel, apple) != null && position(panel, apple)[0] >= 0);

		// the home icon is drawn at its place over the background, which fills the rest
		int icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icohome).getPixel(24, 24);
		int room = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bckhome).getPixel(1, 1);
		Host.idleUntil(() -> ScreenSurface.screen != null && ScreenSurface.screen.getPixel(28, 28) == icon);
		assertEquals(room, ScreenSurface.screen.getPixel(2, 410));
		// the drawing thread keeps posting frames while the surface lives
		Bitmap frame = ScreenSurface.screen;
		// A new Bitmap instance after 300 ms shows that the drawing thread produced another frame.
		Thread.sleep(300);
		assertNotSame(frame, ScreenSurface.screen);

		// touching the park icon selects it and the menu slides in
		touch(panel, MotionEvent.ACTION_DOWN, 70, 20);
		View menu = activity.findViewById(R.id.menucontainer);
		Host.idleUntil(() -> menu.getVisibility() == View.VISIBLE);
		assertEquals("devsmart2.quantapet.action.bringpark", panel.getPrimaryObject().getWorldObject().ID);

		// the apple, placed clear of the pet that is drawn above it, dragged over the pet makes
		// the pet the target
		int[] to = position(panel, PET);
		Map<String, DrawableWorldObject> drawn = ReflectionHelpers.getField(panel, "_objectTable");
		// Offsets the apple by 120 px vertically, downward when the pet is above y=200 and upward
		// otherwise; for example, a pet at y=150 puts the apple at y=270.
		drawn.get(apple).setPos(to[0], to[1] < 200 ? to[1] + 120 : to[1] - 120);
		int[] from = position(panel, apple);
		// The down touch lands 20 px inside the apple, and the move lands 24 px inside the pet, so
		// the pet becomes the secondary object.
		touch(panel, MotionEvent.ACTION_DOWN, from[0] + 20, from[1] + 20);
		touch(panel, MotionEvent.ACTION_MOVE, to[0] + 24, to[1] + 24);
		assertEquals(apple, panel.getPrimaryObject().getWorldObject().ID);
		assertEquals(PET, panel.getSecondaryObject().getWorldObject().ID);

		activity.findViewById(R.id.btn_info).performClick();
		assertEquals("View Apple", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		AlertDialog actions = chooseAction(activity, "Feed");
		// With the apple on the pet, Feed is the only action offered; feeding lowers hunger from
		// 50 to 30 and removes the apple.
		assertEquals(1, shadowOf(actions).getItems().length);
		Host.idleUntil(() -> !world.getWorldObjectIds().contains(apple));
		assertEquals("30", Host.attribute(PET, "VISIBLE/Hunger"));
	}

	@Test
	public void messagesAreQueuedNotifiedShownAndStartActivities() throws Exception {
		// Hatching at time 3 queues a dialog message and posts one notification before any
		// activity is open.
		world.runCommandline("time 3");
		Host.idleUntil(() -> !QuantaPetReceiver.sDialogMessages.isEmpty());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		MainScreenActivity activity = open();
		// Opening the main screen drains the queue, shows the hatch dialog and cancels the
		// notification.
		Host.idleUntil(() -> QuantaPetReceiver.sDialogMessages.isEmpty());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("hatched"));
		assertEquals(0, shadowOf(notifications).size());

		// the race icon's action asks the app to start the race
		touch(activity.findViewById(R.id.graphics), MotionEvent.ACTION_DOWN, 230, 20);
		Host.idleUntil(() -> activity.findViewById(R.id.menucontainer).getVisibility() == View.VISIBLE);
		chooseAction(activity, "Race");
		Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(Race.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deathOpensGameOverAndSubmitsTheScore() throws Exception {
		world.runCommandline("time 3");
		// Full hunger with low health kills the pet at time 4, which empties the world and records
		// the cause.
		world.runCommandline("set " + PET + " VISIBLE/Hunger 100");
		world.runCommandline("set " + PET + " VISIBLE/Health 5");
		world.runCommandline("time 4");
		assertEquals("dead", world.getProperty("status"));
		assertEquals("hunger", world.getProperty("deathcause"));
		assertTrue(world.getWorldObjectIds().isEmpty());
		// Read before the game-over screen opens so the shown and submitted scores can be compared
		// with it.
		String score = world.getProperty("score");

		MainScreenActivity main = open();
		// On a dead game, opening the main screen starts the game-over activity.
		assertEquals(HighscoreActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		HighscoreActivity gameOver = Robolectric.buildActivity(HighscoreActivity.class).setup().get();
		TextView text = gameOver.findViewById(R.id.scoreText);
		Host.idleUntil(() -> text.getText().length() > 0);
		assertEquals("Game Over\nScore: " + score, text.getText().toString());
		assertEquals("QuantaPet has died of hunger",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ComponentName scoreSamurai = new ComponentName("com.cydazo.scoresamurai", "com.cydazo.scoresamurai.Main");
		// The score app is registered with its SHOW_LIST filter so the package manager resolves it
		// before the submit button is pressed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scoreSamurai);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scoreSamurai,
				new IntentFilter("com.cydazo.scoresamurai.intent.action.SHOW_LIST"));
		gameOver.findViewById(R.id.submitbtn).performClick();
		Intent submitted = shadowOf(gameOver).getNextStartedActivity();
		assertEquals("com.cydazo.scoresamurai.intent.action.ENTER_SCORE", submitted.getAction());
		// The submit intent carries the same score that the world reported.
		assertEquals(Integer.parseInt(score), IntentEnterScore.getData(submitted).getScore());
	}

	@Test
	public void menuScansABarcodeAndKeepsTheFoundItem() throws Exception {
		world.runCommandline("time 3");
		MainScreenActivity activity = open();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);

		activity.onOptionsItemSelected(menu.findItem(MainScreenActivity.MENU_CMDLINE));
		assertEquals(CommandInterface.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.onOptionsItemSelected(menu.findItem(MainScreenActivity.MENU_SCAN));
		// With no app answering the zxing SCAN action, the menu shows a toast instead of starting
		// a scan.
		assertEquals("No barcode scanner installed", ShadowToast.getTextOfLatestToast());

		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner,
				new IntentFilter("com.google.zxing.client.android.SCAN"));
		activity.onOptionsItemSelected(menu.findItem(MainScreenActivity.MENU_SCAN));
		// The scanner's reply is delivered straight back to the activity, as a real scan would
		// return it.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));

		// The dialog is ready only once its text view exists, so the wait checks for both the
		// dialog and the view.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text) != null);
		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		String text = ((TextView) found.findViewById(R.id.text)).getText().toString();
		assertTrue(text, text.startsWith("You found a new "));
		Callable<Boolean> kept = () -> {
			String ids = world.getWorldObjectIds().toString();
			return ids.contains(".food.") || ids.contains(".item.");
		};
		// Nothing from the scan is in the world until the positive button keeps it.
		assertFalse(kept.call());
		found.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(kept);
	}
}
