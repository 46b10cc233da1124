package devsmart2.quantapet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.devsmart.quantapet.gameengine.AttentionManager;
import com.devsmart.quantapet.gameengine.WorldObject;

import devsmart2.quantapet.gameengine.ScanCache;
import devsmart2.quantapet.gameengine.Utils;
import devsmart2.quantapet.service.IWorldService;
import devsmart2.quantapet.service.QuantaPetWorldService;
import devsmart2.quantapet.utils.ImageCache;

import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The part Android plays for the app, under Robolectric: a fresh process (the app's singletons
 * cleared), QuantaPetWorldService created and its binder served for the app's bind intent, and
 * the length of each sound known to MediaPlayer. As a test rule, each test runs in such a process.
 */
public class Host extends ExternalResource {

	private static QuantaPetWorldService sService;
	private static ExecutorService sTasks;

	public static QuantaPetWorldService start() throws Exception {
		stop();
		for (Class<?> c : new Class<?>[] {Utils.class, ImageCache.class}) {
			java.lang.reflect.Field singleton = c.getDeclaredField("sSingleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
		}
		ScanCache.destroySingleton();
		AttentionManager.sSingleton = null;
		QuantaPetReceiver.mSingleton = null;
		QuantaPetReceiver.sDialogMessages.clear();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
		sTasks = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(sTasks);

		Application app = RuntimeEnvironment.getApplication();
		sService = Robolectric.setupService(QuantaPetWorldService.class);
		Intent bind = new Intent(IWorldService.class.getName()).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, QuantaPetWorldService.class), sService.onBind(bind));
		return sService;
	}

	@Override
	protected void before() throws Exception {
		start();
	}

	@Override
	protected void after() {
		try {
			stop();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static IWorldService world() {
		Intent bind = new Intent(IWorldService.class.getName()).setPackage(
				RuntimeEnvironment.getApplication().getPackageName());
		return IWorldService.Stub.asInterface(sService.onBind(bind));
	}

	/**
	 * Ends the process: background tasks finish, then the service is destroyed.
	 */
	public static void stop() throws Exception {
		if (sTasks != null) {
			sTasks.shutdown();
			idleUntil(sTasks::isTerminated);
			sTasks = null;
		}
		if (sService != null) {
			sService.onDestroy();
			sService = null;
		}
	}

	/**
	 * A world object's attributes, as the service holds them.
	 */
	public static Hashtable<String, String> attributes(String id) throws Exception {
		return new WorldObject(new JSONObject(world().getJSONObject(id))).Attributes;
	}

	public static String attribute(String id, String key) throws Exception {
		return attributes(id).get(key);
	}

	/**
	 * Runs the main looper, as Android would, until the condition holds.
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
