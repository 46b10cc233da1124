/*
 * Shows the preference screen from R.xml.settings and wires two of its entries to the world
 * service. The custom background checkbox either opens the system image picker, whose chosen URI
 * is stored in onActivityResult, or restores the bundled home drawable. In both cases the
 * BACKGROUND object's homebackground attribute is written and the bring-home action is performed.
 * The restart entry asks for confirmation and then sends "delete *" to the service command line.
 * One WorldServiceBinder, created in onCreate and unbound in onDestroy, serves every one of these
 * calls.
 */
package devsmart2.quantapet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import devsmart2.quantapet.service.WorldObjectProxy;
import devsmart2.quantapet.service.WorldServiceBinder;

public class SettingsActivity extends PreferenceActivity {

    /**
     * Request code that links the picker launched by mOnCustomizeRoom to the branch in
     * onActivityResult.
     */
    public static final int SELECT_IMAGE = 1;

    /**
     * Default shared preferences, read on click to learn the checkbox state.
     */
    SharedPreferences pref;

    WorldServiceBinder mWorldServiceBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        CheckBoxPreference customizeRoom = (CheckBoxPreference) findPreference("custombackground");
        customizeRoom.setOnPreferenceClickListener(mOnCustomizeRoom);

        Preference restartGame = findPreference("restart");
        restartGame.setOnPreferenceClickListener(mOnRestart);

        // Shared by both click listeners and onActivityResult; released in onDestroy.
        mWorldServiceBinder = new WorldServiceBinder(this);
    }

    @Override
    protected void onDestroy() {
        mWorldServiceBinder.unbind();
        super.onDestroy();
    }

    private Preference.OnPreferenceClickListener mOnCustomizeRoom = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            try {
                // A checked box starts the picker and leaves the attribute unchanged until a
                // picture is chosen; an unchecked box resets the background at once.
                boolean isChecked = pref.getBoolean("custombackground", false);
                if(isChecked) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI), SELECT_IMAGE);
                }
                else {
                    WorldObjectProxy background = new WorldObjectProxy("devsmart2.quantapet.BACKGROUND", mWorldServiceBinder.getWorldService());
                    // The value uses the package:type/name resource form, pointing at the bundled
                    // bckhome drawable, whereas a picked image stores a URI string.
                    background.getAttributes().put("homebackground", "devsmart2.quantapet:drawable/bckhome");
                    background.writeObject();
                    WorldObjectProxy brhome = new WorldObjectProxy("devsmart2.quantapet.action.bringhome", mWorldServiceBinder.getWorldService());
                    brhome.performAction("VISIBLE/Bring home", null);
                    Toast.makeText(SettingsActivity.this,"Home background reset", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e) {
                Log.e("Error resetting the home background", e);
            }


            // Returning true tells the preference framework the click was handled.
            return true;
        }
    };

    private Preference.OnPreferenceClickListener mOnRestart = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            AlertDialog.Builder db = new AlertDialog.Builder(SettingsActivity.this);
            db.setMessage("Are you sure you want to restart the game? This cannot be undone!");
            db.setPositiveButton("Yes", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Sends the command "delete *" to the service's command line; a
                        // RemoteException is logged and no toast appears.
                        mWorldServiceBinder.getWorldService().runCommandline("delete *");
                        Toast.makeText(SettingsActivity.this,"Game Restarted", Toast.LENGTH_LONG).show();
                    } catch (RemoteException e) {
                        Log.e("Error reseting game", e);
                    }
                }
            });
            db.setNegativeButton("No", null);
            db.show();

            return true;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with the SELECT_IMAGE code is handled; a cancelled picker leaves
        // the background as it was.
        if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            try {
                WorldObjectProxy background = new WorldObjectProxy("devsmart2.quantapet.BACKGROUND", mWorldServiceBinder.getWorldService());
                // Stores the picked image as its URI string in the same attribute the reset path
                // uses, then performs the same bring-home action.
                background.getAttributes().put("homebackground", selectedImage.toString());
                background.writeObject();
                WorldObjectProxy brhome = new WorldObjectProxy("devsmart2.quantapet.action.bringhome", mWorldServiceBinder.getWorldService());
                brhome.performAction("VISIBLE/Bring home", null);
                Toast.makeText(SettingsActivity.this,"Home background set", Toast.LENGTH_LONG).show();
            }
            catch (Exception e) {
                Log.e("Error setting the home background", e);
            }
        }
    }

}
