/*
 * Runs a tapping race between the player's pet and an opponent. Once the world service binds, the
 * opponent's step delay and the pet's adult or youth look are read from world objects. The view is
 * then built, the start music plays, and a 3.2-second StartTimer calls startRace. After that, each
 * Run tap moves the pet and each MyTimer firing moves the opponent, one 3-pixel step of left
 * padding at a time. A new MyTimer is scheduled after every opponent step until someone crosses
 * the line. A win adds 1 to the stored money, and onStop releases music, cancels timers and ends
 * the race.
 */
package devsmart2.quantapet.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import devsmart2.quantapet.Music;
import devsmart2.quantapet.R;
import devsmart2.quantapet.SoundEffects;
import devsmart2.quantapet.service.WorldObjectProxy;
import devsmart2.quantapet.service.WorldServiceBinder;

public class Race extends Activity {
	public int prizemoney = 1;
	public boolean isadult = true;
	/**
	 * Milliseconds between opponent steps; replaced by the badspeed attribute once the service
	 * binds.
	 */
	public int badspeed = 200;
	Handler mHandler;
	
	private Music mMusic;
	private Music mMusic2;
	private Music mMusic3;
	private StartTimer TimerStart;
	private MyTimer TimerBad;

	private SoundEffects mSoundEffects = new SoundEffects();
	
	public boolean racewon;
	/**
	 * These flags flip on every step to alternate between the two running frames.
	 */
	private boolean stepgood = false;
	private boolean stepbad = false;
	/**
	 * Once true, moves, win checks and opponent rescheduling all stop.
	 */
	private boolean raceover = false;
	private Button run;
	private ImageView good;
	private ImageView bad;	
	private ImageView finish;
	private TextView curtext;

	
	private WorldServiceBinder mWorldServiceBinder;
	
	private Runnable mOnBind = new Runnable() {
		
		@Override
		public void run() {
			WorldObjectProxy quantagameobject = new WorldObjectProxy(
					"devsmart2.quantapet.QUANTAPET",
					mWorldServiceBinder.getWorldService());
			String badspeedstr = quantagameobject.getAttributes()
					.get("badspeed");
			// parseInt throws if the attribute is missing or not a number.
			badspeed = Integer.parseInt(badspeedstr);
			
			WorldObjectProxy quantapet = new WorldObjectProxy(
					"devsmart2.quantapet.PET",
					mWorldServiceBinder.getWorldService());
			
			String picID = quantapet.getAttributes().get("DRAWABLE_IMAGE_URL");
			// Any image other than the youth drawable is treated as adult.
			if (picID.equals("devsmart2.quantapet:drawable/youth")) {
				isadult = false;
			}
			else
				isadult = true;

			// initView touches views and depends on isadult, so it runs on the UI thread after
			// both attributes are read.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					initView();
					
				}
			});
						
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.race);

		mSoundEffects.initSounds(this);

		mSoundEffects.addSound(0, R.raw.lose);
		
		mWorldServiceBinder = new WorldServiceBinder(this,mOnBind);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWorldServiceBinder.unbind();
	}
	
	private void initView() {
		mMusic = new Music(this);
		mMusic.load(R.raw.racesong);

		mMusic.setVolume((float) .1);
		mMusic.play();

		run = (Button) findViewById(R.id.run);
		// Disabled until startRace, so the pet cannot move before the countdown ends.
		run.setEnabled(false);
		good = (ImageView) findViewById(R.id.good);
		bad = (ImageView) findViewById(R.id.bad);
		finish = (ImageView) findViewById(R.id.finish);
		// Keeps the finish image drawn above both runners.
		finish.bringToFront();

		if (isadult) {
			good.setImageResource(R.drawable.radult);
			bad.setImageResource(R.drawable.rbadadult);
		} else {
			good.setImageResource(R.drawable.ryouth);
			bad.setImageResource(R.drawable.rbadyouth);
			
			// Shifts the youth sprites down 5 pixels.
			good.setPadding(good.getPaddingLeft(), good.getPaddingTop() + 5 , good.getPaddingRight(), good.getPaddingBottom());
			bad.setPadding(bad.getPaddingLeft(), bad.getPaddingTop() + 5 , bad.getPaddingRight(), bad.getPaddingBottom());
		}

		run.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveGood();
			}
		});
		
		
		mMusic2 = new Music(this);
		mMusic2.load(R.raw.start);
		mMusic2.mloop = false;
		mMusic2.setVolume((float) .1);
		mMusic2.play();

		// 3200 ms after the start music begins, StartTimer calls startRace on the UI thread.
		TimerStart = new StartTimer(3200, Race.this);
	}
	
	public void startRace() {
		
		run.setEnabled(true);
		// Schedules the first opponent step after badspeed ms; checkWinBad schedules each later
		// one.
		TimerBad = new MyTimer(badspeed, Race.this);
	}

	private void moveGood() {
		if (!raceover) {
			stepgood = !stepgood;
			if (stepgood) {
				if (isadult) {
					good.setImageResource(R.drawable.radult2);
				} else {
					good.setImageResource(R.drawable.ryouth2);
				}
			} else {
				if (isadult) {
					good.setImageResource(R.drawable.radult);
				} else {
					good.setImageResource(R.drawable.ryouth);
				}
			}

			// Progress is the left padding, and each step adds 3 pixels. Starting from 250, an
			// adult needs four taps (253, 256, 259, 262) to finish.
			good.setPadding(good.getPaddingLeft() + 3, good.getPaddingTop(),
					good.getPaddingRight(), good.getPaddingBottom());
			checkWinGood();
		}
	}

	public void moveBad() {
		if (!raceover) {
			stepbad = !stepbad;
			if (stepbad) {
				if (isadult) {
					bad.setImageResource(R.drawable.rbadadult2);
				} else {
					bad.setImageResource(R.drawable.rbadyouth2);
				}
			} else {
				if (isadult) {
					bad.setImageResource(R.drawable.rbadadult);
				} else {
					bad.setImageResource(R.drawable.rbadyouth);
				}
			}

			bad.setPadding(bad.getPaddingLeft() + 3, bad.getPaddingTop(),
					bad.getPaddingRight(), bad.getPaddingBottom());
			checkWinBad();
		}
	}

	private void checkWinGood() {
		if (!raceover) {
			// Finish thresholds differ by sprite: 262 for adult and 255 for youth.
			if ((isadult && good.getPaddingLeft() >= 262)
					|| (!isadult && good.getPaddingLeft() >= 255)) {
				run.setEnabled(false);

				mMusic3 = new Music(this);
				mMusic3.load(R.raw.win);
				mMusic3.mloop = false;
				mMusic3.setVolume((float) .4);
				mMusic3.play();
				
				// Set before the dialog appears, so an opponent step already posted cannot also
				// end the race.
				raceover = true;
				racewon = true;
				new AlertDialog.Builder(this)
						.setMessage("You have won the race... you win $1")
						.setTitle("Victory!")
						.setCancelable(true)
						.setNeutralButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										// Money is re-read from the service when OK is pressed,
										// incremented by one and written back with writeObject,
										// matching the $1 in the message.
										WorldObjectProxy quantagameobject = new WorldObjectProxy(
												"devsmart2.quantapet.QUANTAPET",
												mWorldServiceBinder.getWorldService());
										int money = Integer
												.valueOf(quantagameobject
														.getAttributes().get(
																"money"));
										money++;
										quantagameobject.getAttributes()
												.put("money",
														String.valueOf(money));
										quantagameobject.writeObject();
										Race.this.finish();
									}
								}).show();
			}
		}
	}

	private void checkWinBad() {
		if (raceover == false) {
			if ((isadult && bad.getPaddingLeft() >= 262)
					|| (!isadult && bad.getPaddingLeft() >= 255)) {
				raceover = true;
				run.setEnabled(false);
				mSoundEffects.playSound(0);
				new AlertDialog.Builder(this)
						.setMessage("You have lost the race... you win nothing")
						.setTitle("Defeat!")
						.setCancelable(true)
						.setNeutralButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										Race.this.finish();
									}
								}).show();
			} else {
				// Race not over: schedule the next opponent step, so the opponent keeps moving one
				// step per badspeed ms.
				TimerBad = null;
				if (raceover == false) {
					TimerBad = new MyTimer(badspeed, Race.this);
				}
			}
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (mMusic != null && mMusic.mMediaPlayer != null) {
			if (mMusic.mMediaPlayer.isPlaying())
				mMusic.mMediaPlayer.stop();
			mMusic.release();
			mMusic = null;
		}
		
		if (mMusic2 != null && mMusic2.mMediaPlayer != null) {
			if (mMusic2.mMediaPlayer.isPlaying())
				mMusic2.mMediaPlayer.stop();
			mMusic2.release();
			mMusic2 = null;
		}
			
		if (mMusic3 != null && mMusic3.mMediaPlayer != null) {
			if (mMusic3.mMediaPlayer.isPlaying())
				mMusic3.mMediaPlayer.stop();
			mMusic3.release();
			mMusic3 = null;
		}
		
		// Cancelling the timers stops further firings. Setting raceover below makes any step
		// already posted to the UI thread do nothing.
		if (TimerBad != null && TimerBad.timer != null){
			TimerBad.timer.cancel();
			TimerBad = null;
		}
		
		if (TimerStart != null && TimerStart.timer != null){
			TimerStart.timer.cancel();
			TimerStart = null;
		}
		
		raceover = true;
		
		
	}
	
	}
