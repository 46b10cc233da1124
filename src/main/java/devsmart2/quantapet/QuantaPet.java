/*
 * Runs the welcome screen. It binds to the world service under a loading dialog and offers start,
 * help, high-score and settings buttons. Start resumes the main screen if the world already holds
 * objects; otherwise it first creates a new egg object. Help shows an HTML raw resource in a web
 * view dialog.
 */
package devsmart2.quantapet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.cydazo.scoresamurai.android.api.ScoreSamurai;

import devsmart2.quantapet.service.WorldServiceBinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class QuantaPet extends Activity {

	private Button startButton;
	private Button helpButton;
	private Button mHighScoreButton;
	private Button mSettingsButton;
	Intent mainScreenIntent;
	private WorldServiceBinder _wsBinder;
	private ProgressDialog mProgress;

	/**
	 * Binding callback: closes the loading dialog opened in initLayout, so initLayout must run
	 * before the binder is created.
	 */
	private Runnable mOnBind = new Runnable() {
		@Override
		public void run() {
			mProgress.dismiss();
		}
	};

	private View.OnClickListener mOnClickHighScore = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows the high-score list with the list id given here.
			ScoreSamurai.showList(QuantaPet.this, "YOUR_SCORESAMURAI_LIST_ID");
		}
	};

	private View.OnClickListener onStartButton = new Button.OnClickListener() {
		public void onClick(View v) {
			try {
				// An existing world is any world with at least one object id; a remote failure is
				// logged and nothing starts.
				if (_wsBinder.getWorldService().getWorldObjectIds().size() > 0) {
					startActivity(mainScreenIntent);
				} else {
					startNewGame();
				}
			} catch (RemoteException e) {
				Log.e("Error starting the game", e);
			}
		}
	};

	private View.OnClickListener onSettingsButton = new Button.OnClickListener() {
		public void onClick(View v) {
			Intent settingsIntent = new Intent(QuantaPet.this,
					SettingsActivity.class);
			startActivity(settingsIntent);
		}
	};

	private View.OnClickListener onHelpButton = new Button.OnClickListener() {
		public void onClick(View v) {
			createHTMLDialog("Help", R.raw.helphtml);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainScreenIntent = new Intent(this, MainScreenActivity.class);

		initLayout();

		// Binding starts after the layout, so mOnBind always finds mProgress in place.
		_wsBinder = new WorldServiceBinder(this, mOnBind);

	}

	@Override
	protected void onDestroy() {
		_wsBinder.unbind();
		super.onDestroy();
	}

	private void initLayout() {
		setContentView(R.layout.welcome_layout);

		mHighScoreButton = (Button) findViewById(R.id.highScoreButton);
		mHighScoreButton.setOnClickListener(mOnClickHighScore);
		helpButton = (Button) findViewById(R.id.helpButton);
		helpButton.setOnClickListener(onHelpButton);
		startButton = (Button) findViewById(R.id.startButton);
		startButton.setOnClickListener(onStartButton);
		mSettingsButton = (Button) findViewById(R.id.settingsButton);
		mSettingsButton.setOnClickListener(onSettingsButton);

		// setup loading dialog
		mProgress = new ProgressDialog(this);
		mProgress.setMessage("Loading...");
		mProgress.setIndeterminate(true);
		// Stays up until mOnBind dismisses it once the service is bound.
		mProgress.show();
	}

	/**
	 * Seeds the world with one object of type "devsmart2.quantapet.egg" and only opens the main
	 * screen if that call did not throw.
	 */
	private void startNewGame() {
		try {
			_wsBinder.getWorldService().createNewObject(
					"devsmart2.quantapet.egg");
			startActivity(mainScreenIntent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void createHTMLDialog(String title, int resourceId) {
		AlertDialog.Builder dbuilder = new AlertDialog.Builder(this);
		WebView wv = new WebView(this);
		String htmlString = getStringRes(resourceId);
		wv.loadData(htmlString, "text/html", "utf-8");
		dbuilder.setView(wv);
		dbuilder.setTitle(title);
		dbuilder.setPositiveButton("OK", null);
		dbuilder.show();
	}

	/**
	 * Returns the resource text, or an empty string if reading fails, so the help dialog still
	 * opens.
	 */
	private String getStringRes(int resourceId) {
		String s;
		try {
			s = loadRawResourceString(this.getResources(), resourceId);
		} catch (IOException e) {
			android.util.Log.e(getClass().getName(), "Error while reading raw resource", e);
			s = "";
		}
		return s;
	}

	/**
	 * Reads the whole raw resource as text in 1024-char chunks using the platform default charset;
	 * read returns -1 at the end of the stream. The reader is closed even on error, and the
	 * IOException goes to the caller.
	 */
	public static String loadRawResourceString(Resources res, int resourceId)
			throws IOException {
		StringBuilder builder = new StringBuilder();
		InputStream is = res.openRawResource(resourceId);
		InputStreamReader reader = new InputStreamReader(is);
		char[] buf = new char[1024];
		try {
			while (true) {
				int numRead = reader.read(buf);
				if (numRead == -1) {
					break;
				}
				builder.append(buf, 0, numRead);
			}
		} finally {
			reader.close();
		}
		return builder.toString();
	}
}
