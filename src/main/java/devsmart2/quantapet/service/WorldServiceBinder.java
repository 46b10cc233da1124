package devsmart2.quantapet.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds QuantaPetWorldService for one screen. onBind runs on the main thread once the binding is
 * made; getWorldService blocks until then, so it must not be called on the main thread before.
 */
public class WorldServiceBinder {

	private Context mContext;
	private Runnable mOnBind;
	private IWorldService mWorldService;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (WorldServiceBinder.this) {
				mWorldService = IWorldService.Stub.asInterface(service);
				WorldServiceBinder.this.notifyAll();
			}
			if (mOnBind != null) {
				mOnBind.run();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (WorldServiceBinder.this) {
				mWorldService = null;
			}
		}
	};

	public WorldServiceBinder(Context context) {
		this(context, null);
	}

	public WorldServiceBinder(Context context, Runnable onBind) {
		mContext = context;
		mOnBind = onBind;
		Intent intent = new Intent(IWorldService.class.getName());
		intent.setPackage(context.getPackageName());
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public synchronized IWorldService getWorldService() {
		while (mWorldService == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				break;
			}
		}
		return mWorldService;
	}

	public void unbind() {
		mContext.unbindService(mConnection);
	}
}
