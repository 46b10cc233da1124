package devsmart2.quantapet.extras;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot timer: after milisec milliseconds it calls race.moveBad() once on the UI thread. Race
 * schedules a new instance for every opponent step.
 */
public class MyTimer {
	
	public Race race;
	public Timer timer;
	
	public MyTimer(int milisec, Race quantarace) {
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
		// the one task has run, so the timer's thread may end
		timer.cancel();
		//since this is not on the ui thread of the activity, must run on ui thread to run moveBad()
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					race.moveBad();
				}
			});
		 }
   }
}
