/*
 * Shows the final score screen. onCreate hands a Runnable to WorldServiceBinder; that Runnable
 * reads the score and the cause of death from service properties, shows them, and keeps the parsed
 * score for the submit button, which sends it to Score Samurai. On destroy the activity clears
 * those properties and unbinds.
 */
package devsmart2.quantapet;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydazo.scoresamurai.android.api.ScoreSamurai;

import devsmart2.quantapet.service.WorldServiceBinder;

public class HighscoreActivity extends Activity {
	
	public static final String LISTID = "YOUR_SCORESAMURAI_LIST_ID";
	public static final String PASSWORD = "YOUR_SCORESAMURAI_PASSWORD";

	private TextView mText;
	
	private Button mSubmitButton;
	
	/**
	 * Stays 0 until mOnBind parses the service value, so a submit before then sends 0.
	 */
	private int mScore;
	
    private WorldServiceBinder mWorldServiceBinder;

    private Runnable mOnBind = new Runnable(){
		public void run() {
	 		try	{
				String scorestr = mWorldServiceBinder.getWorldService().getProperty("score");
				String cause = mWorldServiceBinder.getWorldService().getProperty("deathcause");
		       
				mScore = Integer.parseInt(scorestr);
		       
				mText.setText("Game Over\nScore: " + mScore);
		       
				//TODO: i18n strings of the following
				showDialogMessage("QuantaPet has died of " + cause);
	 		}
	 		catch(Exception e) {
	 			// Any failure, such as a missing property or a non-numeric score that makes
	 			// parseInt throw NumberFormatException, closes the activity instead of showing a
	 			// partial result.
	 			finish();
	 		}
		}
    };
    
    
	private View.OnClickListener mOnSubmit = new View.OnClickListener() {
		public void onClick(View v) {
			ScoreSamurai.enterScore(HighscoreActivity.this, mScore, LISTID, PASSWORD);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.score);
		
		mText = (TextView) findViewById(R.id.scoreText);
		mSubmitButton = (Button) findViewById(R.id.submitbtn);

		mSubmitButton.setOnClickListener(mOnSubmit);
		
        // mOnBind uses mText, so the views must be looked up before the Runnable is handed to the
        // binder here.
        mWorldServiceBinder = new WorldServiceBinder(this, mOnBind);
	}

	
	@Override
	protected void onDestroy() {
		// A RemoteException from any call skips the calls after it, but not unbind.
		try {
	         mWorldServiceBinder.getWorldService().setProperty("deathcause", "");
	         mWorldServiceBinder.getWorldService().setProperty("score", "");
	         mWorldServiceBinder.getWorldService().setProperty("status", "");
	      } 
	      catch(RemoteException e) {
	         //Ignore
	      }
	      // Both run whether or not the service calls succeeded.
	      mWorldServiceBinder.unbind();
	      super.onDestroy();
	}
	
	private void showDialogMessage(String msg) {
		AlertDialog.Builder dbuilder = new AlertDialog.Builder(this);
		dbuilder.setMessage(msg);
		dbuilder.setPositiveButton("OK", null);
		dbuilder.show();
	}
}
