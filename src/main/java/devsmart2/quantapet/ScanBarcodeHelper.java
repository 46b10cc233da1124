/*
 * Turns a barcode scan result into a found-item prompt. onActivityResult parses the activity
 * result and, for a scan with contents, runs a background task. That task asks the world service
 * for the object named by the "onscan" property, calls its onScan action with the barcode format
 * and value, and loads the world object whose type ID comes back to read its name and image URL.
 * Back on the UI thread the service connection is released and, if a type ID was obtained,
 * createDialog asks the user whether to keep the item. The handler proxy stays in mScanObject so
 * that the dialog's Yes button can send onKeep to the same object.
 */
package devsmart2.quantapet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.quantapet.gameengine.ActionResult;
import com.devsmart.quantapet.gameengine.WorldObject;

import devsmart2.quantapet.UIUtils.LoadingAsyncTask;
import devsmart2.quantapet.UIUtils.WorldObjectActionTask;
import devsmart2.quantapet.service.IWorldService;
import devsmart2.quantapet.service.WorldObjectProxy;
import devsmart2.quantapet.service.WorldServiceBinder;
import devsmart2.quantapet.utils.Barcode;
import devsmart2.quantapet.utils.BarcodeActivityHelper;
import devsmart2.quantapet.utils.ImageCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helps process barcode activity results and display found items to the user
 *
 */
public class ScanBarcodeHelper {
	
	/**
	 * Host activity, used as the context for the binder, the loading task, the inflater and the
	 * dialog.
	 */
	private MainScreenActivity _activity;
	/**
	 * Connection to the world service, created once per helper and unbound when the scan task
	 * finishes.
	 */
	private WorldServiceBinder _wsBinder;

    //the object that handles the onscan event
    private WorldObjectProxy mScanObject;

	public ScanBarcodeHelper(MainScreenActivity mainScreen) {
		_activity = mainScreen;
		_wsBinder = new WorldServiceBinder(mainScreen);
	}
	
	/**
	 * Processes a barcode that was scanned
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Barcode scanResult = BarcodeActivityHelper.parseActivityResult(requestCode, resultCode, intent);
		
		// Only a parsed result whose contents are non-null starts the lookup; otherwise the call
		// does nothing.
		if(scanResult != null) {

            if(scanResult.contents !=null) {
                Log.i("Scanned barcode " + scanResult);

                new LoadingAsyncTask(_activity) {

                    // Filled in doInBackground and read in onPostExecute; AsyncTask makes the
                    // background writes visible to the UI-thread callback.
                    String mTypeId;
                    String mName;
                    String mImageUrl;
                    @Override
                    protected Void doInBackground(Void... params) {

                        try {
                            IWorldService ws = _wsBinder.getWorldService();
                            String onScanObjectId = ws.getProperty("onscan");
                            if (onScanObjectId != null) {
                                mScanObject = new WorldObjectProxy(onScanObjectId, ws);

                                // The handler receives, for example, {"format": formatName,
                                // "value": contents} and must answer with a retval object holding
                                // "typeID".
                                JSONObject scanParam = new JSONObject();
                                scanParam.put("format", scanResult.formatName);
                                scanParam.put("value", scanResult.contents);

                                ActionResult result = mScanObject.performAction("onScan", scanParam);
                                mTypeId = result.getRetval().getString("typeID");

                                // The type ID names a stored world object; its JSON is parsed only
                                // to read the display name and image URL for the dialog.
                                WorldObject returnWO = new WorldObject(new JSONObject(ws.loadWorldObject(mTypeId)));
                                mName = returnWO.Attributes.get("VISIBLE/Name");
                                mImageUrl = returnWO.Attributes.get("DRAWABLE_IMAGE_URL");
                            }
                        } catch (RemoteException | JSONException e) {
                            Log.e("Error while processing onScan event", e);
                            mTypeId = null;
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // The service is no longer needed; onKeep goes through mScanObject.
                        _wsBinder.unbind();

                        // mTypeId stays null when there is no onscan handler, on a remote error,
                        // or on a JSON failure.
                        if(mTypeId != null) {
                            AlertDialog dialog = createDialog(mTypeId, mName, mImageUrl);
                            dialog.show();
                        }
                    }
                }.execute((Void[]) null);
            }
		}
		
	}

    /**
     * Builds a dialog with the found item's text and image; it cannot be dismissed with back or an
     * outside touch, so the user must answer Yes or No.
     */
    private AlertDialog createDialog(final String typeid, String name, String imageurl) {
        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.founditem_layout, (ViewGroup)_activity.findViewById(R.id.layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText("You found a new " + name + ". Do you want to keep it?");

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        Bitmap icon = ImageCache.getSingleton().load(imageurl);
        image.setImageBitmap(icon);

        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setView(layout);
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONObject param = new JSONObject();
                            param.put("typeID", typeid);
                            // Yes sends {"typeID": typeid} to the onKeep action of the same
                            // handler object that produced the item, on a separate task.
                            new WorldObjectActionTask(_activity, mScanObject, "onKeep", param).execute((Void[]) null);
                        } catch (JSONException e) {
                            Log.e("", e);
                        }
                    }
                }

        );

        // No has no listener and only closes the dialog, so nothing is kept.
        builder.setNegativeButton("No", null);

        return builder.create();
    }

}
