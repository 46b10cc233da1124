/*
 * Robolectric tests of the Score Samurai request API. The request data classes must survive a
 * Parcel and normalize their arguments. ScoreSamurai must start an intent for the right action,
 * aimed at its own package, when the app is installed, and must offer a non-cancelable install
 * dialog when it is not. Started activities are read one per request from the shadow application's
 * queue, and each request's data is flattened into a pipe-joined string for comparison.
 */
package com.cydazo.scoresamurai.android.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.cydazo.scoresamurai.android.api.helper.ScoreSamuraiAndroidConstants;
import com.cydazo.scoresamurai.android.api.requests.IntentEnterScore;
import com.cydazo.scoresamurai.android.api.requests.IntentEnterScore.EnterScoreData;
import com.cydazo.scoresamurai.android.api.requests.IntentShowList;
import com.cydazo.scoresamurai.android.api.requests.IntentShowList.ShowListData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScoreSamuraiTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes data into a fresh Parcel and rebuilds it through creator, so the assertions compare
	 * the rebuilt copy.
	 */
	private static <T extends Parcelable> T roundTrip(T data, Parcelable.Creator<T> creator) {
		Parcel p = Parcel.obtain();
		data.writeToParcel(p, 0);
		// Rewinding to the start makes createFromParcel read what was just written rather than the
		// position after it.
		p.setDataPosition(0);
		T back = creator.createFromParcel(p);
		p.recycle();
		return back;
	}

	/**
	 * Joining every field with "|" lets one assertEquals check them all. A null field would print
	 * as "null", so the expected strings also show that missing values became empty.
	 */
	private static String fields(ShowListData d) {
		return d.getSender() + "|" + d.getListId() + "|" + d.getAdwhirlKey() + "|" + d.getBackgroundDrawable();
	}

	private static String fields(EnterScoreData d) {
		return d.getSender() + "|" + d.getListId() + "|" + d.getScore() + "|" + d.getEncryptionPassword()
				+ "|" + d.getAdwhirlKey() + "|" + d.getBackgroundDrawable();
	}

	/**
	 * Pops the next activity started through the application, checks its action and target
	 * package, and returns it for further checks.
	 */
	private Intent next(String action) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(action, i.getAction());
		// Requests go to the Score Samurai package alone; the market intent names none
		assertEquals(action.equals(Intent.ACTION_VIEW) ? null : ScoreSamuraiAndroidConstants.SCORE_SAMURAI_PACKAGE,
				i.getPackage());
		return i;
	}

	@Test
	public void requestDataSurvivesParcel() {
		String me = app.getPackageName();
		// The sender is this app's package. The drawable "Bg.9.PNG" comes back as "bg", lowercased
		// with ".9" and the extension removed, and "x.jpeg" comes back as "x".
		assertEquals(me + "|list|ad|bg",
				fields(roundTrip(new ShowListData("list", "ad", "Bg.9.PNG", app), ShowListData.CREATOR)));
		assertEquals(me + "|list|42|pw|ad|x",
				fields(roundTrip(new EnterScoreData("list", 42, "pw", "ad", "x.jpeg", app), EnterScoreData.CREATOR)));
	}

	@Test
	public void optionalArgumentsDefaultToEmptyAndPlainDrawableIsKept() {
		String me = app.getPackageName();
		// A null ad key becomes empty, a drawable name without a dot is kept as it is, and a null
		// drawable becomes empty.
		assertEquals(me + "|l||plain_bg", fields(new ShowListData("l", null, "plain_bg", app)));
		assertEquals(me + "|l|ad|", fields(new ShowListData("l", "ad", null, app)));
		assertEquals(me + "|l|1|pw||", fields(new EnterScoreData("l", 1, "pw", null, null, app)));
	}

	@Test
	public void missingRequiredArgumentsAreRejected() {
		// Both an empty and a null value are rejected, for the list ID and for the encryption
		// password alike.
		for (String id : new String[] { "", null }) {
			assertThrows(IllegalArgumentException.class, () -> new ShowListData(id, "", "", app));
			assertThrows(IllegalArgumentException.class, () -> new EnterScoreData(id, 1, "pw", "", "", app));
			assertThrows(IllegalArgumentException.class, () -> new EnterScoreData("l", 1, id, "", "", app));
		}
	}

	@Test
	public void everyRequestStartsItsIntentWhenInstalled() {
		// Another app that answers both actions is not Score Samurai
		ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
		IntentFilter both = new IntentFilter(ScoreSamuraiAndroidConstants.ACTION_SHOW_LIST);
		both.addAction(ScoreSamuraiAndroidConstants.ACTION_ENTER_SCORE);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, both);
		assertFalse(ScoreSamurai.isInstalled(app));
		// Registering this package with only the show-list filter is enough for isInstalled, and
		// below it is also enough for enterScore to start its intent.
		ComponentName main = new ComponentName("com.cydazo.scoresamurai", "com.cydazo.scoresamurai.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main,
				new IntentFilter(ScoreSamuraiAndroidConstants.ACTION_SHOW_LIST));
		// The API documents an Activity context; an Application context throws without FLAG_ACTIVITY_NEW_TASK
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(ScoreSamurai.isInstalled(act));
		String me = app.getPackageName();
		String show = ScoreSamuraiAndroidConstants.ACTION_SHOW_LIST;
		String enter = ScoreSamuraiAndroidConstants.ACTION_ENTER_SCORE;

		// Each shorter overload leaves the omitted ad key and drawable empty, and a drawable given
		// as "bg.png" arrives as "bg".
		assertTrue(ScoreSamurai.showList(act, "l1"));
		assertEquals(me + "|l1||", fields(IntentShowList.getData(next(show))));
		assertTrue(ScoreSamurai.showList(act, "l2", "ad"));
		assertEquals(me + "|l2|ad|", fields(IntentShowList.getData(next(show))));
		assertTrue(ScoreSamurai.showList(act, "l3", "ad", "bg.png"));
		assertEquals(me + "|l3|ad|bg", fields(IntentShowList.getData(next(show))));

		assertTrue(ScoreSamurai.enterScore(act, 1, "l4", "pw"));
		assertEquals(me + "|l4|1|pw||", fields(IntentEnterScore.getData(next(enter))));
		assertTrue(ScoreSamurai.enterScore(act, 2, "l5", "pw", "ad"));
		assertEquals(me + "|l5|2|pw|ad|", fields(IntentEnterScore.getData(next(enter))));
		assertTrue(ScoreSamurai.enterScore(act, 3, "l6", "pw", "ad", "bg.gif"));
		assertEquals(me + "|l6|3|pw|ad|bg", fields(IntentEnterScore.getData(next(enter))));
		// Six requests started exactly six activities, and nothing else is queued.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void missingAppOffersMarketInstall() {
		// With no matching activity registered, showList returns false, starts nothing and shows a
		// dialog instead.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(ScoreSamurai.isInstalled(act));
		assertFalse(ScoreSamurai.showList(act, "l"));
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Missing Score Samurai!", shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the started intent is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts a market view with FLAG_ACTIVITY_NEW_TASK and dismisses the
		// dialog.
		Intent market = next(Intent.ACTION_VIEW);
		assertEquals("market://details?id=com.cydazo.scoresamurai", market.getDataString());
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(dialog.isShowing());

		// A second failed call shows a new dialog, and its negative button starts nothing and also
		// dismisses it.
		assertFalse(ScoreSamurai.showList(act, "l"));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(dialog.isShowing());
	}
}
