/*
 * Activity giving a text console onto the world service. A typed line is echoed, then run on a
 * background thread through the bound service. Every message passed to this class's log callback
 * is appended to the same scrolling output. The activity adds itself to Log's listener list in
 * onCreate and removes itself in onDestroy. Output is capped at 80 lines, stored newest first but
 * shown oldest first, and the screen is updated only between onResume and onPause.
 */
package devsmart2.quantapet.commandline;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.devsmart.quantapet.utils.LogCallback;

import devsmart2.quantapet.Log;
import devsmart2.quantapet.R;
import devsmart2.quantapet.service.WorldServiceBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class CommandInterface extends Activity implements LogCallback {
	public static String newline = System.getProperty("line.separator");
	private static final int MAX_LINES = 80;
	private Button enterB;
	private EditText cmdText;
	private TextView viewText;
	private ScrollView scrollView;
	/**
	 * Holds at most MAX_LINES entries, with the newest at index 0.
	 */
	private List<String> lines = new ArrayList<String>(MAX_LINES);
	
    /**
     * True only while resumed; println still records lines while it is false but skips the screen
     * update.
     */
    private boolean mUpdateUi;
    
    private Thread mRunThread;
    
    private WorldServiceBinder _wsBinder;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_wsBinder = new WorldServiceBinder(this);
		
		setContentView(R.layout.cmdline_layout);

		initCmdInterface();
				
		Log.mLogCallbackListener.add(this);
		
	}
	
	@Override
	public void onDestroy() {
		_wsBinder.unbind();
		super.onDestroy();
		Log.mLogCallbackListener.remove(this);
	}
	
	public void runCommand(final String cmd) {
		
		//used to ensure that commands are not executed concurrently
		if (mRunThread == null) {
			// Only one command thread exists at a time. mRunThread is cleared in finally, so the
			// next command can start even if this one throws.
			mRunThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						_wsBinder.getWorldService().runCommandline(cmd);
					} catch(Exception e) {
						Log.e("", e);
					} finally {
						mRunThread = null;
					}
					
				}
			});
			mRunThread.start();
		} else {
			// A command entered while another is running has already been echoed but is not
			// executed; only this notice is added.
			println("Command in progress!");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUpdateUi = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUpdateUi = true;
	}

	private synchronized void println(String line) {

		// Drops the oldest line, at the last index, so the list never exceeds 80. With 80 lines,
		// index 79 is removed and the new line lands at 0.
		if (lines.size() >= MAX_LINES) {
			lines.remove(MAX_LINES - 1);
		}
		lines.add(0, line);

		final StringBuilder buf = new StringBuilder();
		// Walks backwards so the text reads oldest to newest, with separators only between lines.
		// For example, lines [c, b, a] become a, b, c.
		for (int i = lines.size() - 1; i >= 0; i--) {
			buf.append(lines.get(i));
			if (i != 0)
				buf.append(newline);
		}
		
		if(mUpdateUi) {
			// Lines can arrive from the command thread or from log callers, so the views are
			// touched only on the UI thread. The scroll is posted so it runs after the text
			// change.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					viewText.setText(buf.toString());
					scrollView.post(new Runnable() {
						public void run() {
							viewText.requestFocus();
							scrollView.smoothScrollTo(0, viewText.getHeight());
						}
					});

				}
			});
		}
	}
	
	private void enterCommand() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(cmdText.getWindowToken(), 0);
		String cmd=cmdText.getText().toString();
		cmdText.getText().clear();
		// Echoes the command before running it, so it appears above any output the command logs.
		println(cmd);
		runCommand(cmd);

	}

	private void initCmdInterface() {
		enterB = (Button)findViewById(R.id.enterButton);
    	cmdText = (EditText)findViewById(R.id.commandText);
    	viewText = (TextView)findViewById(R.id.outputText);
    	scrollView= (ScrollView)findViewById(R.id.scrollview);
    	enterB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterCommand();
			}
		});
    	cmdText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean retval = false;
				// Only the Enter key-down submits; returning true consumes that event.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					enterCommand();
					retval = true;
				}
				return retval;
			}
        });
    }

	@Override
	public void log(Level l, String tag, String msg) {
		println(tag + ": " + msg);
	}

	@Override
	public void log(Level l, String tag, String msg, Throwable ex) {
		// Only the throwable's message is shown, not its stack trace.
		println(tag + ": " + msg + " : " + ex.getMessage());
	}
}
