/*
 * Models one world object as string attributes plus named BeanShell scripts that serve as its
 * actions. It converts to and from JSON as an ID with ATTRIB and ACTIONS arrays of KEY/VALUE
 * pairs. performAction runs a script in a fresh interpreter, holding the World's lock and inside a
 * World transaction, and reports failures in an ActionResult rather than throwing them. Attribute
 * setters write the whole object back through World.writeObject at once. The object therefore
 * needs a World, set by the constructor or by setWorld, before it acts or saves.
 */
package com.devsmart.quantapet.gameengine;

import bsh.EvalError;
import bsh.Interpreter;

import com.devsmart.quantapet.utils.Log;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object in the world
 * 
 */
public class WorldObject implements Actionable, JsonSerialize {
	/**
	 * Values are kept as strings; the int accessors parse them on every read.
	 */
	public Hashtable<String, String> Attributes;
	public Hashtable<String, Script> Actions;
	/**
	 * World.registerObject may rewrite this, appending a counter when the ID is already taken.
	 */
	public String ID;
	private World _world;

	public static String newline = System.getProperty("line.separator");
	public static final String LOG_TAG = "WorldObject";

	public WorldObject(World world) {
		Attributes = new Hashtable<String, String>();
		Actions = new Hashtable<String, Script>();
		_world = world;
	}

	/**
	 * Requires the ATTRIB and ACTIONS arrays and an ID. _world stays null here until setWorld is
	 * called; World.getObject does this for objects it returns.
	 */
	public WorldObject(JSONObject obj) throws JSONException {
		Attributes = new Hashtable<String, String>();
		Actions = new Hashtable<String, Script>();

		JSONArray attributes = obj.getJSONArray("ATTRIB");
		int i = 0;
		for (i = 0; i < attributes.length(); i++) {
			JSONObject attribPair = attributes.getJSONObject(i);
			Attributes.put(attribPair.getString("KEY"),
					attribPair.getString("VALUE"));
		}

		JSONArray actionArray = obj.getJSONArray("ACTIONS");
		for (i = 0; i < actionArray.length(); i++) {
			JSONObject actPair = actionArray.getJSONObject(i);
			String action = actPair.getString("KEY");
			Script s = new Script(actPair.getJSONObject("VALUE"));
			Actions.put(action, s);
		}

		ID = obj.getString("ID");
	}

	protected void setWorld(World w) {
		_world = w;
	}

	@Override
	public JSONObject serializeToJson() {
		return WorldObject.serializeToJson(ID, Attributes, Actions);
	}

	/**
	 * Static, so callers can serialize an ID, attributes and actions without building an object.
	 * On a JSONException the stack trace is printed and the partly filled object is still
	 * returned.
	 */
	public static JSONObject serializeToJson(
			final String ID, final Hashtable<String, String> attrib, final Hashtable<String, Script> actions) {
		JSONObject wobject = new JSONObject();
		try {
			wobject.put("ID", ID);
			JSONArray attributes = new JSONArray();
			for (Iterator<String> iterator = attrib.keySet().iterator(); iterator
					.hasNext();) {
				String attribKey = iterator.next();
				JSONObject attribPair = new JSONObject();
				attribPair.put("KEY", attribKey);
				attribPair.put("VALUE", attrib.get(attribKey));
				attributes.put(attribPair);
			}
			wobject.put("ATTRIB", attributes);

			JSONArray actionArray = new JSONArray();
			for (Iterator<String> iterator = actions.keySet().iterator(); iterator
					.hasNext();) {
				String action = iterator.next();
				JSONObject actPair = new JSONObject();
				actPair.put("KEY", action);
				actPair.put("VALUE", actions.get(action).serializeToJson());
				actionArray.put(actPair);
			}
			wobject.put("ACTIONS", actionArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wobject;
	}

	/**
	 * Returns the Hashtable's live key view, so removing a key from it also removes that action.
	 */
	public Set<String> getActions() {
		return Actions.keySet();
	}

	/**
	 * A null param becomes an empty object, so scripts can always read it. An action with no
	 * script returns a successful result and does nothing.
	 */
	public ActionResult performAction(String action, JSONObject param) throws Exception {
		if(param == null) {
			param = new JSONObject();
		}

		ActionResult retval = new ActionResult();
		Script script = Actions.get(action);
		if (script != null) {

			// A new interpreter per call means script variables never carry over between actions;
			// lasting state belongs in Attributes.
			Interpreter i = new Interpreter();
			initInterpreter(i);
			i.set("param", param);
			i.set("retval", retval);

			// Locks the same monitor as World's synchronized methods, so a timer tick cannot
			// interleave with this script.
			synchronized(_world) {

				_world.beginTransaction(null);
				try {
					Log.d(LOG_TAG, "Starting " + action +
							" on " + ID +
							" at gametime: " + _world.getCurrentTime());

					script.execute(i);

					_world.setTransactionSuccesfull(null);
					Log.i(LOG_TAG, "Performed " + action +
							" on " + ID +
							" at gametime: " + _world.getCurrentTime());

				} catch(Exception ex) {

					// The failure is logged and recorded in retval, not rethrown.
					// setTransactionSuccesfull is skipped, so the transaction ends unmarked.
					if (ex instanceof EvalError) {
						EvalError eve = (EvalError) ex;
						Log.e(LOG_TAG, "Error executing " + action + " on "
								+ ID + "\n Error: " + eve.getErrorText()
								+ " line: " + eve.getErrorLineNumber());
					}

					Log.e(LOG_TAG, "Error performing " + action +
                            " on " + ID +
							" at gametime: " + _world.getCurrentTime(), ex);
					retval.setErrorMessage("Error performing " + action);

				} finally {
					_world.endTransaction(null);
				}
			}
		}

		return retval;
	}

    /**
     * Scripts see this object as thisObject, the World as worldObject, and the game time as
     * currentTime.
     */
    protected void initInterpreter(Interpreter i) throws EvalError{
        i.set("thisObject", this);
        i.set("worldObject", _world);
        i.set("currentTime", _world.getCurrentTime());
    }

	/**
	 * The attribute must already hold an int; a missing or non-numeric value throws
	 * NumberFormatException. For example, "5" with value 3 is stored as "8".
	 */
	public void addValue(String key, int value) {
		int v = Integer.parseInt(Attributes.get(key));
		v += value;

		Attributes.put(key, String.valueOf(v));
		save();
	}

	/**
	 * A missing key yields 0, but a stored non-numeric value still throws.
	 */
	public int getValue(String key) {
		int retval = 0;
		String value = Attributes.get(key);
		if (value != null) {
			retval = Integer.parseInt(value);
		}
		return retval;
	}

	public void setValue(String key, int value) {
		String v = String.valueOf(value);

		Attributes.put(key, v);
		save();
	}

	public void setValue(String key, String value) {
		Attributes.put(key, value);
		save();
	}

	/**
	 * Every setter calls this, so each change is written at once instead of in a batch.
	 */
	public void save() {
		_world.writeObject(this);
	}

	public String toString() {
		return ID;
	}

	/**
	 * For example, an object with one action feed and one attribute hunger=2 prints its ID, then
	 * "Actions: feed ", then "Attributes: " and a tab-indented "[hunger, 2]".
	 */
	public String printWorldObject() {
		StringBuilder buf = new StringBuilder();
		buf.append(toString());
		if (Actions.keySet().size() == 0) {
			buf.append(newline + "No actions");
		} else {
			buf.append(newline + "Actions: ");
			for (Iterator<String> iterator = Actions.keySet().iterator(); iterator
					.hasNext();) {
				String action = iterator.next();
				buf.append(action);
				buf.append(" ");
			}
		}

		if (Attributes.size() == 0) {
			buf.append(newline + "No attributes");
		} else {
			buf.append(newline + "Attributes: ");
			for (Iterator<String> iterator = Attributes.keySet().iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				buf.append(newline + "\t");
				buf.append("[");
				buf.append(key);
				buf.append(", ");
				buf.append(Attributes.get(key));
				buf.append("]");
			}
		}

		return buf.toString();
	}
}
