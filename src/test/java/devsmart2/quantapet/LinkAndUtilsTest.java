/*
 * Checks the pieces between the app and its world: WorldObjectProxy calls over the service binder,
 * the wait for the world to load, ObjectLibrary's cache ahead of bundled scripts, ImageCache
 * loading, the barcode scanner's result parsing and ScanCache lookups. Each test runs in a fresh
 * process from the Host rule, and most tests need only the binder that setUp fetches. The load
 * test holds the service's thread pool with a latch so that a call can be made before the world
 * has loaded.
 */
package devsmart2.quantapet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.devsmart.quantapet.gameengine.WorldObject;

import devsmart2.quantapet.gameengine.ScanCache;
import devsmart2.quantapet.service.IWorldService;
import devsmart2.quantapet.service.ObjectLibrary;
import devsmart2.quantapet.service.QuantaPetWorldService;
import devsmart2.quantapet.service.WorldObjectProxy;
import devsmart2.quantapet.utils.Barcode;
import devsmart2.quantapet.utils.BarcodeActivityHelper;
import devsmart2.quantapet.utils.ImageCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The world service link, the image cache, the barcode scanner's answer and the scan cache.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkAndUtilsTest {

	private IWorldService world;

	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		world = Host.world();
	}

	@Test
	public void proxyReportsFailedScriptsAndNeverWritesAMissingObject() throws Exception {
		world.createNewObject("devsmart2.quantapet.egg");
		// The egg is created first so that the background.action object exists to run the failing
		// script.
		WorldObjectProxy background = new WorldObjectProxy("devsmart2.quantapet.background.action", world);
		// setBackground without an image in its param fails inside the script
		assertTrue(background.performAction("setBackground", new JSONObject()).toString().startsWith("false"));
		// An ID with no object fails the same way, with a result that reads as false.
		assertTrue(new WorldObjectProxy("nothing", world).performAction("x", null).toString().startsWith("false"));

		// No pet exists before hatching, so this proxy's edits must not create one in the world.
		WorldObjectProxy missing = new WorldObjectProxy("devsmart2.quantapet.PET", world);
		missing.getAttributes().put("VISIBLE/Name", "Ghost");
		missing.writeObject();
		assertTrue(missing.getActions().isEmpty());
		assertNull(world.getJSONObject("devsmart2.quantapet.PET"));
	}

	@Test
	public void callsMadeWhileTheWorldLoadsWaitForIt() throws Exception {
		// Made on the current service before the pool is held, so this service's own load is not
		// stuck behind the latch.
		world.getWorldObjectIds();
		CountDownLatch loading = new CountDownLatch(1);
		// Holds the service's loader thread, so the next service's world loads only once released
		QuantaPetWorldService.sThreadPool.execute(() -> {
			try {
				loading.await();
			} catch (InterruptedException e) {
			}
		});
		// The new service's world load is queued behind the latch task and cannot run until the
		// latch is released.
		Host.start();
		// Releases the latch after 200 ms, while the calls below are already waiting.
		new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			loading.countDown();
		}).start();
		IWorldService early = Host.world();
		// Issued before the load has finished; the check that the time reads 3 shows that the
		// command waited for the world and then ran.
		early.runCommandline("time 3");
		assertEquals(3, early.getCurrentTime());
	}

	@Test
	public void objectsComeFromAFreshCacheBeforeTheBundledScripts() throws Exception {
		ContentValues cached = new ContentValues();
		cached.put("key", "devsmart2.quantapet.item.duck");
		// org.json accepts the single-quoted keys and values in this cached JSON.
		cached.put("jsonString", "{'ID': 'devsmart2.quantapet.item.duck', 'ATTRIB': [{'KEY': 'VISIBLE/Name', 'VALUE': 'Cached duck'}], 'ACTIONS': []}");
		// Stamped with the current time so the row counts as fresh, and the cached copy wins over
		// the bundled duck script.
		cached.put("dateInserted", ObjectLibrary.formatDateTime(new Date()));
		SQLiteDatabase db = ObjectLibrary.getDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.replace("objectCache", null, cached);
		db.close();
		WorldObject duck = new WorldObject(new JSONObject(world.loadWorldObject("devsmart2.quantapet.item.duck")));
		assertEquals("Cached duck", duck.Attributes.get("VISIBLE/Name"));
	}

	@Test
	public void imageCacheLoadsResourceNamesAndContentUris() throws Exception {
		ImageCache images = ImageCache.getSingleton();
		Bitmap home = images.load("devsmart2.quantapet:drawable/bckhome");
		// The second load returns the same Bitmap instance, so images are cached by name.
		assertEquals(Arrays.asList(320, 420), Arrays.asList(home.getWidth(), home.getHeight()));
		assertSame(home, images.load("devsmart2.quantapet:drawable/bckhome"));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/internal/images/media/7");
		// A 7×5 PNG is served for a content URI, so a loaded width of 7 shows the URI went through
		// the content resolver.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(png.toByteArray()));
		assertEquals(7, images.load(picked.toString()).getWidth());
	}

	@Test
	public void scannerAnswersAreReadOnlyForTheScanRequest() {
		Intent answer = new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13");
		// A result for any other request code is ignored and gives null.
		assertNull(BarcodeActivityHelper.parseActivityResult(1, Activity.RESULT_OK, answer));
		Barcode scanned = BarcodeActivityHelper.parseActivityResult(BarcodeActivityHelper.REQUEST_CODE, Activity.RESULT_OK, answer);
		assertEquals("4006381333931", scanned.contents);
		assertEquals("EAN_13", scanned.formatName);
		// A cancelled scan with no data still gives a Barcode object, but with null contents.
		assertNull(BarcodeActivityHelper.parseActivityResult(BarcodeActivityHelper.REQUEST_CODE, Activity.RESULT_CANCELED, null).contents);
	}

	@Test
	public void scanCacheFallsBackToRandoms() {
		ScanCache cache = ScanCache.getSingleton();
		// Each call replaces the list: "a" is gone, so an unknown barcode falls back to "b".
		cache.setRandoms(Arrays.asList("a"));
		cache.setRandoms(Arrays.asList("b", "b"));
		assertEquals("b", cache.lookupBarcode("123"));
		// A barcode added explicitly takes precedence over the randoms.
		cache.addBarcode("123", "c");
		assertEquals("c", cache.lookupBarcode("123"));
		// With no randoms left, an unknown barcode gives null.
		cache.setRandoms(Arrays.asList());
		assertNull(cache.lookupBarcode("456"));
	}
}
