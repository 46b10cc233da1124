/*
 * Store screen where the player spends the money stored on the world's QUANTAPET object. The
 * balance is read into the money field once the world service binds and shown in the money text.
 * Each of the four buy buttons passes an item id to buyItem. A confirmed purchase subtracts the
 * price locally, writes the new total back through setMoney, asks the service to create the item's
 * world object, and closes the store.
 */
package devsmart2.quantapet.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import devsmart2.quantapet.Music;
import devsmart2.quantapet.R;
import devsmart2.quantapet.SoundEffects;
import devsmart2.quantapet.service.WorldObjectProxy;
import devsmart2.quantapet.service.WorldServiceBinder;

public class Store extends Activity {

	/**
	 * Local copy of the stored balance. It stays 0 until the bind callback reads it, so any
	 * purchase tried before then is refused as unaffordable.
	 */
	public int money = 0;
	public Item.ItemType selItem = null;
	Handler mHandler;

	private TextView curtext;
	private ImageView store;
	private Music mMusic;

	private WorldServiceBinder mWorldServiceBinder;
	private SoundEffects mSoundEffects = new SoundEffects();

	private Runnable mOnBind = new Runnable() {

		@Override
		public void run() {
			WorldObjectProxy quantagameobject = new WorldObjectProxy(
					"devsmart2.quantapet.QUANTAPET",
					mWorldServiceBinder.getWorldService());
			String moneystr = quantagameobject.getAttributes().get(
					"money");
			money = Integer.parseInt(moneystr);
			curtext.setText("Money: $" + money);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();
		mSoundEffects.initSounds(this);
		mSoundEffects.addSound(0, R.raw.register);
		// initView runs before binding, so curtext exists when mOnBind sets its text.
		initView();
		mWorldServiceBinder = new WorldServiceBinder(this, mOnBind);

	}

	/**
	 * Stores the local money field as the new balance on the QUANTAPET object.
	 */
	private void setMoney() {
		WorldObjectProxy quantagameobject = new WorldObjectProxy(
				"devsmart2.quantapet.QUANTAPET",
				mWorldServiceBinder.getWorldService());
		quantagameobject.getAttributes().put("money",
				String.valueOf(money));
		quantagameobject.writeObject();
	}

	private void initView() {
		setContentView(R.layout.store);
		mMusic = new Music(this);
		mMusic.load(R.raw.song);
		mMusic.setVolume((float) .1);
		mMusic.play();

		curtext = (TextView) findViewById(R.id.money);

		store = (ImageView) findViewById(R.id.store);

		Button exit = (Button) findViewById(R.id.exit);

		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		prepareImageButtons(R.id.applebuy, Item.Apple.id);
		prepareImageButtons(R.id.meatbuy, Item.Meat.id);
		prepareImageButtons(R.id.stickbuy, Item.Stick.id);
		prepareImageButtons(R.id.redballbuy, Item.RedBall.id);

	}

	private void prepareImageButtons(int imagebuttonId, final int itemId) {
		ImageButton buyButton = (ImageButton) findViewById(imagebuttonId);
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyItem(itemId);
			}
		});

	}

	Boolean isbuying = false;

	private void buyItem(int itemId) {
		final Item item = Item.ById(itemId);
		// For example, with $5, Meat at 7 is refused here, while Apple at 4 opens the confirm
		// dialog and leaves $1 if accepted.
		if (item.price > money) {
			new AlertDialog.Builder(this)
					.setMessage("You can't afford that item").setTitle("Sorry")
					.setCancelable(true)
					.setNeutralButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
		} else {

			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage("Would you like to buy this " + item.name + "?");
			alertbox.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Re-checked at confirm time, because the balance may differ from when
							// the dialog opened.
							if (item.price <= money) {
								// If any step throws, the exception is ignored and the remaining
								// steps are skipped. The store then stays open, and the money may
								// already have been deducted.
								try {
									money -= item.price;
									curtext.setText("Money: $" + money);
									mSoundEffects.playSound(0);
									selItem = item.itemtype;
									setMoney();

									mWorldServiceBinder
											.getWorldService()
											.createNewObject(
													item.worldObjectName);

									// Closes the store after a successful purchase.
									finish();
								} catch (Exception e) {
									
								}
							}
						}

					});

			alertbox.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Don't buy
						}
					});

			alertbox.show();
		}
		isbuying = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stops and releases the background music when the store leaves the screen.
		if (mMusic != null && mMusic.mMediaPlayer != null) {
			if (mMusic.mMediaPlayer.isPlaying())
				mMusic.mMediaPlayer.stop();
			mMusic.release();
			mMusic = null;
		}

	}

}
