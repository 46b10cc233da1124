package devsmart2.quantapet.service;

import com.devsmart.quantapet.gameengine.ActionResult;
import com.devsmart.quantapet.gameengine.WorldObject;

import devsmart2.quantapet.Log;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONObject;

/**
 * A world object as seen through the world service. Its attributes are read once, on first use,
 * and changes to them are sent back with writeObject. An object the service does not have reads
 * as empty and is never written.
 */
public class WorldObjectProxy {

	public final String ID;
	private IWorldService mWorldService;
	private WorldObject mObject;

	public WorldObjectProxy(String id, IWorldService worldService) {
		ID = id;
		mWorldService = worldService;
	}

	private synchronized WorldObject getObject() {
		if (mObject == null) {
			try {
				mObject = new WorldObject(new JSONObject(mWorldService.getJSONObject(ID)));
			} catch (Exception e) {
				Log.e("Error loading WorldObject: " + ID, e);
			}
		}
		return mObject;
	}

	public Hashtable<String, String> getAttributes() {
		WorldObject object = getObject();
		return object != null ? object.Attributes : new Hashtable<String, String>();
	}

	public Set<String> getActions() {
		WorldObject object = getObject();
		return object != null ? object.getActions() : new HashSet<String>();
	}

	public ActionResult performAction(String action, JSONObject param) {
		ActionResult retval;
		try {
			retval = new ActionResult(mWorldService.performAction(ID, action,
					param != null ? param.toString() : null));
		} catch (Exception e) {
			Log.e("Error performing " + action + " on " + ID, e);
			retval = new ActionResult();
			retval.setErrorMessage("Error performing " + action);
		}
		return retval;
	}

	public void writeObject() {
		WorldObject object = getObject();
		if (object == null) {
			return;
		}
		try {
			mWorldService.writeJSONObject(object.serializeToJson().toString());
		} catch (Exception e) {
			Log.e("Error writing WorldObject: " + ID, e);
		}
	}
}
