package devsmart2.quantapet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import devsmart2.quantapet.Log;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Bitmaps by url, each decoded once. A url is a resource name such as
 * "devsmart2.quantapet:drawable/bckhome" or a content URI such as one from the image picker.
 */
public class ImageCache {

	private static ImageCache sSingleton;

	private Context mContext;
	private final Hashtable<String, Bitmap> mCache = new Hashtable<String, Bitmap>();

	private ImageCache(Context context) {
		mContext = context;
	}

	public static synchronized void initSingleton(Context context) {
		if (sSingleton == null) {
			sSingleton = new ImageCache(context);
		}
	}

	public static synchronized ImageCache getSingleton() {
		return sSingleton;
	}

	/**
	 * Returns null when the image cannot be found or decoded.
	 */
	public Bitmap load(String url) {
		Bitmap retval = mCache.get(url);
		if (retval == null) {
			try {
				int resourceId = mContext.getResources().getIdentifier(url, null, null);
				if (resourceId != 0) {
					retval = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
				} else {
					InputStream in = mContext.getContentResolver().openInputStream(Uri.parse(url));
					try {
						retval = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
				if (retval != null) {
					mCache.put(url, retval);
				}
			} catch (Exception e) {
				Log.e("Error loading image " + url, e);
			}
		}
		return retval;
	}
}
