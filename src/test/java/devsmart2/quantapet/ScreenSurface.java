package devsmart2.quantapet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's display surface behind a SurfaceView (Robolectric's own gives no
 * canvas): frames are drawn into the bitmap screen, and the surface is created and destroyed with
 * the view's window, as Android does.
 */
@Implements(SurfaceView.class)
public class ScreenSurface extends ShadowSurfaceView {

	/** The last frame posted. */
	public static volatile Bitmap screen;

	@RealObject
	private SurfaceView view;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private Bitmap frame;

		@Override
		public Canvas lockCanvas() {
			if (view.getWidth() == 0 || view.getHeight() == 0) {
				return null;
			}
			frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			screen = frame;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}
}
