/*
 * Holds an application Context in a singleton so game code can broadcast requests to open special
 * activities and play one-shot sounds by resource name. initSingleton must run before playSound,
 * and stopSound stops only the most recently started sound. JSONArrayContainsString is a
 * standalone helper for membership tests on JSON string arrays.
 */
package devsmart2.quantapet.gameengine;

import android.content.Context;
import android.content.Intent;

import devsmart2.quantapet.Log;
import devsmart2.quantapet.Music;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {

    public static final String BROADCAST_START_SPECIAL_ACTIVITY = "devsmart2.quantapet.service.QuantaPetWorldService.StartActivity";

    private Context mContext;

    public Utils(Context context) {
        mContext = context;
    }

    /**
     * Linear scan that stops at the first equal element; it returns false for an empty array.
     */
    public static boolean JSONArrayContainsString(JSONArray array, String value) throws JSONException {
        boolean retval = false;
        for(int i=0; i<array.length(); i++) {
            if(array.getString(i).equals(value)) {
                retval = true;
                break;
            }
        }

        return retval;
    }

    public void startActivity(String intentAction) {

        // The requested action travels as the specialActivityAction extra of a broadcast with the
        // fixed action string.
        Intent activityIntent = new Intent(BROADCAST_START_SPECIAL_ACTIVITY);
        activityIntent.putExtra("specialActivityAction", intentAction);
        mContext.sendBroadcast(activityIntent);

    }

    private static Utils sSingleton;

    public static synchronized Utils getSingleton() {
        return sSingleton;
    }

    /**
     * Not synchronized; only the first context is kept.
     */
    public static void initSingleton(Context context) {
        if (sSingleton == null) {
            sSingleton = new Utils(context);
        }
    }

    static Music mMusic;
    public static void playSound(String sound) {
        try {
            Context context = getSingleton().mContext;
            // With null type and package, getIdentifier needs a fully qualified name such as
            // "package:type/name"; an unknown name yields 0.
            int resourceid = context.getResources().getIdentifier(sound,  null, null);
            // Each call creates a new Music and overwrites mMusic, so stopSound stops only the
            // latest sound.
            mMusic = new Music(context);
            mMusic.mloop = false;
            mMusic.load(resourceid);
            mMusic.play();
        }
        catch(Exception e) {
            // Covers failures such as an uninitialized singleton or an unloadable resource.
            Log.e("Error playing sound", e);
        }
    }

    public static void stopSound() {
        if(mMusic != null) {
            mMusic.stop();
        }
    }
}
