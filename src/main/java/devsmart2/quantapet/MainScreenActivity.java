/*
 * Runs the main game screen: it draws the pet world in a graphics panel, keeps score and money
 * text current, and lets the player view or act on the selected object. On create it binds to the
 * world service, and a background loading task fetches the service and loads objects. Its
 * completion clears the status-bar notification, shows queued dialog messages and checks whether
 * the pet has died. While the screen is resumed, it listens for world update broadcasts and takes
 * over the receiver's notification handling. All object refreshes go through WorldUpdateHelper,
 * whose busy flag keeps updates from overlapping.
 */
package devsmart2.quantapet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import devsmart2.quantapet.UIUtils.LoadingAsyncTask;
import devsmart2.quantapet.UIUtils.WorldObjectActionTask;
import devsmart2.quantapet.commandline.CommandInterface;
import devsmart2.quantapet.gameengine.Utils;
import devsmart2.quantapet.graphics.DrawableWorldObject;
import devsmart2.quantapet.graphics.GraphicsPanel;
import devsmart2.quantapet.service.IWorldService;
import devsmart2.quantapet.service.QuantaPetWorldService;
import devsmart2.quantapet.service.WorldObjectProxy;
import devsmart2.quantapet.service.WorldServiceBinder;
import devsmart2.quantapet.utils.BarcodeActivityHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the world view; _worldService is null until the loading task started in
 * onCreate has fetched it, so service calls belong after that point.
 */
public class MainScreenActivity extends Activity {

	/**
	 * Menu ids are consecutive offsets from Menu.FIRST; onOptionsItemSelected switches on these
	 * values.
	 */
	public static final int MENU_VIEW_ITEM = Menu.FIRST;
	public static final int MENU_ACTION_ITEM = Menu.FIRST + 1;
	public static final int MENU_SCAN = Menu.FIRST + 2;
	public static final int MENU_CMDLINE = Menu.FIRST + 3;
	public static final int MENU_BACK = Menu.FIRST + 4;

	private IWorldService _worldService;
	private WorldServiceBinder _wsBinder;
	GraphicsPanel _gp;
	String mScore, mMoney;
	boolean mHaveScore;
	private View mMenuContainer;

	/**
	 * Slides the action/info bar in when an object becomes the primary selection and out when the
	 * selection is cleared; the visibility checks stop the animation replaying when the state has
	 * not changed.
	 */
	private GraphicsPanel.ItemSelectedEvent onItemSelected = new GraphicsPanel.ItemSelectedEvent() {
		@Override
		public void onPrimaryObjectSelected(final DrawableWorldObject selected) {
			if (selected != null) {
				if (mMenuContainer.getVisibility() == View.GONE) {
					mMenuContainer.startAnimation(inFromTopAnimation());
					mMenuContainer.setVisibility(View.VISIBLE);
				}
			} else {
				if (mMenuContainer.getVisibility() == View.VISIBLE) {
					mMenuContainer.startAnimation(outFromTopAnimation());
					mMenuContainer.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onSecondaryObjectSelected(DrawableWorldObject object) {
		}
	};

	/**
	 * Shared guard for every object refresh started from this activity (loading task, resume and
	 * update broadcasts).
	 */
	public final WorldUpdateHelper mWorldUpdateHelper = new WorldUpdateHelper();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("Mainscreen::onCreate()");
		// The binder is created before super.onCreate so that the loading task started below has a
		// connection to ask for the service.
		_wsBinder = new WorldServiceBinder(this);

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mainscreen);

		mMenuContainer = this.findViewById(R.id.menucontainer);

		Button actionButton = (Button) findViewById(R.id.btn_action);
		actionButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateActionMenu(_gp.getPrimaryObject());
			}
		});

		ImageButton infoButton = (ImageButton) findViewById(R.id.btn_info);
		infoButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewItem(_gp.getPrimaryObject());
			}
		});

		_gp = (GraphicsPanel) this.findViewById(R.id.graphics);
		_gp.onItemSelection = this.onItemSelected;
		// Restores the panel's saved object location on recreation; a null bundle is passed
		// through on first launch.
		_gp.restoreObjectLocation(savedInstanceState);

		new LoadingAsyncTask(this) {

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread, so getting the world service may wait for the binding
				// without freezing the screen.
				_worldService = _wsBinder.getWorldService();
				_gp.setWorldService(_worldService);

				// The first load goes through the helper's busy flag, so an updateWorld call from
				// onResume during loading is skipped rather than run in parallel.
				mWorldUpdateHelper.runIfNotAlreadyUpdating(new Runnable() {
					@Override
					public void run() {
						updateObjects();
					}
				});
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Once the screen is loaded and in front, the pending status-bar notification is
				// removed.
				QuantaPetReceiver.clearAttentionMessages(getApplicationContext());

				// show dialog messages queued while the activity was not in front
				synchronized (QuantaPetReceiver.sDialogMessages) {
					// The iterator's remove empties the shared queue as each message is shown;
					// holding the list's lock keeps the receiver's default handler from adding to
					// it mid-iteration.
					Iterator<String> messages = QuantaPetReceiver.sDialogMessages.iterator();
					while(messages.hasNext()) {
						String msg = messages.next();
						showDialogMessage(msg);
						messages.remove();
					}
				}
				
				// Runs after loading so _worldService is set; a dead pet sends the player straight
				// to the high-score screen.
				MainScreenActivity.this.checkForDeath();
			}

		}.execute((Void[])null);
	}

	/**
	 * Reads the world's "status" property; only the exact value "dead" starts HighscoreActivity,
	 * and a null status or a remote failure leaves the screen as is.
	 */
	private void checkForDeath() {
		try {
			String status = _worldService.getProperty("status");
			if (status != null) {
				if (status.equals("dead")) {
					Intent highscoreIntent = new Intent(MainScreenActivity.this,
							HighscoreActivity.class);
					startActivity(highscoreIntent);
				}
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Translates the view from one parent height above its place (-1.0) down to its place (0.0)
	 * over 350 ms, speeding up as it goes.
	 */
	private Animation inFromTopAnimation() {
		Animation inFromTop = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromTop.setDuration(350);
		inFromTop.setInterpolator(new AccelerateInterpolator());
		return inFromTop;
	}

	/**
	 * Reverse of inFromTopAnimation: from its place (0.0) up to one parent height above (-1.0)
	 * over 350 ms.
	 */
	private Animation outFromTopAnimation() {
		Animation outFromTop = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		outFromTop.setDuration(350);
		outFromTop.setInterpolator(new AccelerateInterpolator());
		return outFromTop;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.v("Mainscreen::onSaveInstanceState()");
		// Stores the panel's object location so onCreate/onRestoreInstanceState can put it back
		// after recreation.
		_gp.saveObjectLocation(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.v("Mainscreen::onRestoreInstanceState()");
		_gp.restoreObjectLocation(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		Log.v("Mainscreen::onDestroy()");
		// Releases the service binding made in onCreate.
		_wsBinder.unbind();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clearing the handler makes QuantaPetReceiver fall back to its default handler, which
		// posts notifications and queues dialog messages while this screen is not in front.
		QuantaPetReceiver.mSingleton = null;

		// Must pair with the registerReceiver in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		this.unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.registerReceiver(this.updateReceiver, new IntentFilter(
				QuantaPetWorldService.BROADCAST_ACTION));

		// While resumed, notification broadcasts come here and dialogs show at once instead of
		// being queued.
		QuantaPetReceiver.mSingleton = this.mNotificationReceiver;

		// Refreshes on every resume; skipped if an update is already running.
		mWorldUpdateHelper.updateWorld();
	}

	private void showDialogMessage(String msg) {
		AlertDialog.Builder dbuilder = new AlertDialog.Builder(this);
		dbuilder.setMessage(msg);
		dbuilder.setPositiveButton("OK", null);
		dbuilder.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v("Mainscreen::onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);

		// Posting the redraw defers it until the panel has run its layout for the new
		// configuration.
		_gp.post(new Runnable() {
			@Override
			public void run() {
				_gp.invalidate();
				_gp.drawFrame();

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SCAN, Menu.NONE, "Scan");
		menu.add(Menu.NONE, MENU_CMDLINE, Menu.NONE, "Command line");
		menu.add(Menu.NONE, MENU_BACK, Menu.NONE, "Settings/Help");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Only Scan, Command line and Settings/Help are added in onCreateOptionsMenu, so the first
		// two cases are reached only if those ids are added elsewhere.
		case MENU_VIEW_ITEM:
			this.ViewItem(_gp.getPrimaryObject());
			break;
		case MENU_ACTION_ITEM:
			this.CreateActionMenu(_gp.getPrimaryObject());
			break;
		case MENU_BACK:
			// Finishing returns to whatever activity started this screen.
			this.finish();
			break;
		case MENU_SCAN:
			this.Scan();
			break;
		case MENU_CMDLINE:
			this.StartCmdLine();
			break;
		}
		return false;
	}

	private void Scan() {
		BarcodeActivityHelper.initiateScan(this);
	}

	private void StartCmdLine() {
		Intent intent = new Intent(this, CommandInterface.class);
		this.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only barcode-scan results are handled; the scan result goes to a fresh
		// ScanBarcodeHelper.
		if (requestCode == BarcodeActivityHelper.REQUEST_CODE) {
			ScanBarcodeHelper scanhelper = new ScanBarcodeHelper(this);
			scanhelper.onActivityResult(requestCode, resultCode, intent);

		}
	}

	/**
	 * Opens a dialog describing the selected object's world object; a null selection does nothing.
	 */
	private void ViewItem(DrawableWorldObject selectedObject) {
		if (selectedObject != null) {
			final ViewObjectDialog dlg = new ViewObjectDialog(this,
					selectedObject.getWorldObject());
			dlg.show();
		}
	}

	/**
	 * Lists the actions of the selected object whose names start with "VISIBLE/" and runs the one
	 * chosen; with no selection or no such actions no dialog appears.
	 */
	private void CreateActionMenu(DrawableWorldObject selectedObject) {
		if (selectedObject != null) {

			final WorldObjectProxy worldObject = selectedObject
					.getWorldObject();
			ArrayList<String> visibleActions = new ArrayList<String>();

			for (String action : selectedObject.getWorldObject().getActions()) {
				if (action.startsWith("VISIBLE/")) {
					// The prefix is stripped for display and added back when the action runs, e.g.
					// "VISIBLE/Feed" shows as "Feed" and is sent as "VISIBLE/Feed".
					visibleActions.add(action.substring("VISIBLE/".length()));
				}
			}
			final String[] items = visibleActions.toArray(new String[visibleActions.size()]);

			if (items != null && items.length > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Choose Action");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						try {
							JSONObject param = new JSONObject();
							DrawableWorldObject secondaryObject = _gp
									.getSecondaryObject();
							if (secondaryObject != null) {
								// When a secondary object is also selected, its world object ID
								// goes in the "target" parameter of the action.
								param.put("target", secondaryObject.getWorldObject().ID);
							}
							new WorldObjectActionTask(MainScreenActivity.this,
									worldObject, "VISIBLE/" + items[item],
									param).execute();
						} catch (JSONException e) {
							Log.e("", e);
						}

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Called from background tasks: refreshes the panel's objects and score fields off the UI
	 * thread, then posts the text update and redraw to the UI thread.
	 */
	public void updateObjects() {
		if (_gp != null) {
			// Saves the panel's object location into a scratch Bundle and reads it straight back
			// before the objects are refreshed.
			Bundle savedInstanceState = new Bundle();
			_gp.saveObjectLocation(savedInstanceState);
			_gp.restoreObjectLocation(savedInstanceState);
			_gp.updateObjects();
			updateDisplayText();
			if (mHaveScore) {
				// For example score "12" and money "5" give "Score: 12\nMoney: $5".
				final String scoreText = "Score: " + mScore + "\nMoney: $"
						+ mMoney;
				this.runOnUiThread(new Runnable() {
					public void run() {
						_gp.invalidate();
						TextView scoreView = (TextView) findViewById(R.id.scoreText);
						scoreView.setText(scoreText);
					}
				});
			}
		}
	}

	/**
	 * Looks up the game object through the world's "gameobject" property and copies its "score"
	 * and "money" attributes. Any exception clears mHaveScore, but a null id leaves the previous
	 * values and flag in place.
	 */
	private void updateDisplayText() {
		try {
			String gameObjectId = _worldService.getProperty("gameobject");
			if (gameObjectId != null) {
				WorldObjectProxy gameObject = new WorldObjectProxy(
						gameObjectId, _worldService);
				mScore = gameObject.getAttributes().get("score");
				mMoney = gameObject.getAttributes().get("money");
				mHaveScore = true;
			}
		} catch (Exception e) {
			mHaveScore = false;
		}
	}

	/**
	 * Registered only between onResume and onPause; each world broadcast asks for a refresh.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mWorldUpdateHelper.updateWorld();
		}
	};

	/**
	 * Handler installed in QuantaPetReceiver while this screen is resumed: dialog broadcasts show
	 * at once, and special-activity broadcasts start the activity whose class name is in the
	 * "specialActivityAction" extra.
	 */
	private QuantaPetReceiver.NotificationSystem mNotificationReceiver = new QuantaPetReceiver.NotificationSystem() {
		@Override
		public void onReceiveQuantaNotification(Context context, Intent intent) {

			if (intent.getAction().equals(
					QuantaPetWorldService.BROADCAST_DIALOG)) {
				String msg = intent.getStringExtra("msg");
				showDialogMessage(msg);
				
			}
			if (intent.getAction().equals(
					Utils.BROADCAST_START_SPECIAL_ACTIVITY)) {
				String specialActivityAction = intent.getStringExtra("specialActivityAction");
				Intent specialActivity = new Intent();
				specialActivity.setClassName(MainScreenActivity.this, specialActivityAction);
				startActivity(specialActivity);
			}
		}
	};

	/**
	 * Keeps object refreshes from overlapping with a single busy flag guarded by this helper's
	 * monitor; a request made while the flag is set is dropped, not queued.
	 */
	public class WorldUpdateHelper {

		private boolean mIsUpdatingObjects = false;

		/**
		 * Reads and sets the flag in one locked step, so of two concurrent callers only the first
		 * runs its task.
		 */
		public void runIfNotAlreadyUpdating(Runnable updateTask) {
			boolean isUpdating;
			synchronized (this) {
				isUpdating = mIsUpdatingObjects;
				mIsUpdatingObjects = true;
			}

			if (!isUpdating) {
				runUpdateTask(updateTask);
			}
		}

		/**
		 * Runs the task with the flag set and clears it in finally, so a task that throws does not
		 * leave later updates blocked.
		 */
		public void runUpdateTask(Runnable updateTask) {
			synchronized (this) {
				mIsUpdatingObjects = true;
			}

			try {
				updateTask.run();
			} finally {
				synchronized (this) {
					mIsUpdatingObjects = false;
				}
			}
		}

		/**
		 * Checks and sets the flag under the lock before starting the background task, so a second
		 * call made before that task runs is already skipped.
		 */
		public void updateWorld() {
			synchronized (this) {
				if (!mIsUpdatingObjects) {
					mIsUpdatingObjects = true;

					new LoadingAsyncTask(
							MainScreenActivity.this) {

						@Override
						protected Void doInBackground(Void... params) {

							try {
								runUpdateTask(new Runnable() {
									public void run() {
										updateObjects();
									}
								});

							} catch (Exception ex) {
								Log.e("", ex);
							} finally {
								// The flag is cleared again here so it is reset even if the task
								// never reached runUpdateTask.
								synchronized (WorldUpdateHelper.this) {
									mIsUpdatingObjects = false;
								}
							}
							return null;
						}

					}.execute((Void[])null);
				}
			}
		}
	}
}
