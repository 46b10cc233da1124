package devsmart2.quantapet.extras;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot timer that calls race.startRace() on the UI thread after milisec milliseconds. Race
 * passes 3200 ms so the start jingle plays first.
 */
public class StartTimer {
	
	public Race race;
	public Timer timer;
	
	public StartTimer(int milisec, Race quantarace) {
		race = quantarace;
		timer = new Timer();
		timer.schedule(new RemindTask(race), milisec);
	}
   class RemindTask extends TimerTask {
	   private Race race;
	   private Activity activity;
		
	   public RemindTask(Race quantarace) {
		   race = quantarace;
		   activity = quantarace;
	   }
	   
	   public void run() {
		//since this is not on the ui thread of the activity, must run on ui thread to run startRace()
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					race.startRace();
				}
			});
		 }
   }
}
