/*
 * Starts a scan through the scanner's SCAN intent and turns the returned activity result into a
 * Barcode. The activity passes its onActivityResult arguments to parseActivityResult, which
 * recognizes the scan by REQUEST_CODE.
 */
package devsmart2.quantapet.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * Asks the barcode scanner app for a scan and reads its answer.
 */
public class BarcodeActivityHelper {

	public static final int REQUEST_CODE = 195543262;
	public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

	public static void initiateScan(Activity activity) {
		Intent intent = new Intent(ACTION_SCAN);
		// This checks that some installed activity answers the intent, so a missing scanner gets a
		// toast instead of a failed start.
		if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			Toast.makeText(activity, "No barcode scanner installed", Toast.LENGTH_LONG).show();
		} else {
			activity.startActivityForResult(intent, REQUEST_CODE);
		}
	}

	/**
	 * Returns null for another request code.
	 */
	public static Barcode parseActivityResult(int requestCode, int resultCode, Intent intent) {
		Barcode retval = null;
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				retval = new Barcode(intent.getStringExtra("SCAN_RESULT"),
						intent.getStringExtra("SCAN_RESULT_FORMAT"));
			} else {
				// Any result other than RESULT_OK, such as a cancelled scan, still yields a
				// Barcode, with both fields null.
				retval = new Barcode(null, null);
			}
		}
		return retval;
	}
}
