package devsmart2.quantapet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, under Robolectric: the host's part (Host), then the launcher
 * activity QuantaPet, until its Loading dialog has closed; the screen is saved to
 * target/quantapet.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.start();
		Activity activity = Robolectric.buildActivity(QuantaPet.class).setup().visible().get();
		Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		save(activity, new File("target/quantapet.png"));
		Host.stop();
	}

	static void save(Activity activity, File file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file.getAbsolutePath());
	}
}
