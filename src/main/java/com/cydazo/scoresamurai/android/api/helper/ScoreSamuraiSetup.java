/*
 * Detects the target app by asking the PackageManager which activities handle the show-list action
 * inside its package. When nothing matches, install shows a yes/no dialog that can open the app's
 * store listing. install runs the check again itself, so calling it while the app is present does
 * nothing. The dialog texts come from fixed English strings in the private getters at the end.
 */
package com.cydazo.scoresamurai.android.api.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public final class ScoreSamuraiSetup {

    /**
     * Checks whether Score Samurai is installed.
     *
     * @param hContext The caller context.
     * @return true if Score Samurai is installed.
     */
    public static boolean isInstalled(Context hContext) {
        PackageManager hPackageManager = hContext.getPackageManager();
        Intent hIntent = new Intent(ScoreSamuraiAndroidConstants.ACTION_SHOW_LIST);
        // Only an activity of the Score Samurai package counts, as requests are sent to it alone.
        hIntent.setPackage(ScoreSamuraiAndroidConstants.SCORE_SAMURAI_PACKAGE);
        // queryIntentActivities returns an empty list when nothing matches. GET_INTENT_FILTERS
        // only asks for filter details in each result and does not change which activities match.
        List<ResolveInfo> arrReceiver = hPackageManager.queryIntentActivities(hIntent, PackageManager.GET_INTENT_FILTERS);
        // One matching activity is enough to report the app as installed.
        return arrReceiver.size() > 0;
    }

    /**
     * Installs Score Samurai.
     *
     * @param hContext The context of the caller activity.
     */
    public static void install(final Context hContext) {
        // Checking again here keeps a direct call from opening the dialog when the app is already
        // present.
        if (!isInstalled(hContext)) {
            DialogInterface.OnClickListener hOnClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button opens the store page. The negative button falls
                    // through and just closes the dialog.
                    switch (which) {
                        case AlertDialog.BUTTON_POSITIVE:
                            Intent hMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + ScoreSamuraiAndroidConstants.SCORE_SAMURAI_PACKAGE));
                            // Starting an activity from a Context that is not an Activity requires
                            // NEW_TASK. With the flag set, the call works for either kind of
                            // context.
                            hMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            hContext.startActivity(hMarketIntent);
                            break;
                    }
                    // Both buttons end here, so the dialog closes whichever button was pressed.
                    dialog.dismiss();
                }
            };

            // Showing an AlertDialog needs an Activity context. An application context fails when
            // show() is called.
            AlertDialog.Builder hDialogBuilder = new AlertDialog.Builder(hContext);
            // A non-cancelable dialog ignores the back key and taps outside it, so the user must
            // press one of the two buttons.
            hDialogBuilder.setCancelable(false);
            hDialogBuilder.setTitle(getDialogTitle());
            hDialogBuilder.setMessage(getDialogMessage());
            hDialogBuilder.setPositiveButton(getButtonLabelYes(), hOnClick);
            hDialogBuilder.setNegativeButton(getButtonLabelNo(), hOnClick);
            hDialogBuilder.create().show();
        }
    }

    // /////////////////////////////////////////
	// ///// LOCALIZATION /////
    // /////////////////////////////////////////

	private static String getDialogTitle() {
		return "Missing Score Samurai!";
	}

	private static String getDialogMessage() {
		String sMsg;

		sMsg = "To submit your highscore you need to install Score Samurai on your phone.";
		sMsg += "\n\nDo you want to download Score Samurai from the Android Market?";

		return sMsg;
	}

	private static String getButtonLabelYes() {
		return "YES";
	}

	private static String getButtonLabelNo() {
		return "NO";
	}
	
}


// EOF
