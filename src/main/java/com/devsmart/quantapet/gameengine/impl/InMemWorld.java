/*
 * Keeps world properties, time events and objects in memory as a stack of snapshots, and every
 * getter and setter works on the top one. beginTransaction pushes a copy of the top.
 * endTransaction pops that copy and, if setTransactionSuccesfull was called on it, puts it in
 * place of its parent. loadWorld parses JSON into a new snapshot on top and then sets the world
 * clock from the "gametime" property, so setWorld must be called before it. Copies are shallow:
 * WorldObject and TimeEvent instances are shared between levels, so changing one in place is not
 * rolled back.
 */
package com.devsmart.quantapet.gameengine.impl;

import com.devsmart.quantapet.gameengine.TimeEvent;
import com.devsmart.quantapet.gameengine.Transaction;
import com.devsmart.quantapet.gameengine.World;
import com.devsmart.quantapet.gameengine.WorldImpl;
import com.devsmart.quantapet.gameengine.WorldObject;
import com.devsmart.quantapet.utils.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InMemWorld implements WorldImpl{

	private World mWorld;

	/**
	 * The constructor pushes an empty base level, so getCurrentData always has a top element to
	 * return.
	 */
	private Stack<WorldData> mTransactionStack = new Stack<WorldData>();

	public InMemWorld() {
		mTransactionStack.push(new WorldData());
	}
	
	public void setWorld(World world) {
		mWorld = world;
	}

	/**
	 * The JSON needs an "OBJECTS" array, an "EVENTS" array and a "PROPS" object, or JSONException
	 * is thrown. When two objects share an ID, the later one wins. The result is pushed on top of
	 * the stack rather than replacing it.
	 */
	public void loadWorld(JSONObject world) throws JSONException {

		WorldData worldData = new WorldData();

		JSONArray objArray = world.getJSONArray("OBJECTS");
		for(int i = 0; i < objArray.length();i++) {
			JSONObject jwo = objArray.getJSONObject(i);
			WorldObject wo = new WorldObject(jwo);
			worldData.mWorldObjects.put(wo.ID, wo);
		}

		JSONArray eventArray = world.getJSONArray("EVENTS");
		for(int i = 0;i < eventArray.length();i++) {
			JSONObject je = eventArray.getJSONObject(i);
			TimeEvent e = new TimeEvent(je);
			worldData.mTimeEvents.add(e);
		}

		JSONObject props = world.getJSONObject("PROPS");
		for(Iterator<String> keys = props.keys(); keys.hasNext();) {
			String key = keys.next();
			worldData.mProperties.put(key, props.getString(key));
		}

		mTransactionStack.push(worldData);

		// A missing or non-numeric "gametime" makes parseLong throw NumberFormatException, and a
		// null mWorld causes a NullPointerException here.
		long gametime = Long.parseLong(getProperty("gametime"));
		mWorld.setCurrentTime(gametime);
	}

	@Override
	public void registerTimeEvent(TimeEvent e) {
		getCurrentData().mTimeEvents.add(e);
		Log.i("World", "Registered TimeEvent: " + e.toString());
	}

	@Override
	public List<TimeEvent> getTimeEvents() {
		// Returns a copy, so callers can iterate over it while they register or remove events.
		return new ArrayList<TimeEvent>(getCurrentData().mTimeEvents);
	}

	@Override
	public void removeTimeEvent(TimeEvent e) {
		// List.remove(Object) drops only the first element equal to e.
		getCurrentData().mTimeEvents.remove(e);
		Log.d("World", "remove TimeEvent: " + e.toString());
	}


	@Override
	public Set<String> getIds() {
		// This is a live key view of the map held by the level that is on top at call time, not of
		// later levels.
		return getCurrentData().mWorldObjects.keySet();
	}

	@Override
	public WorldObject getObject(String key) throws Exception {
		// Returns null for an unknown key.
		return getCurrentData().mWorldObjects.get(key);
	}

	@Override
	public void removeObject(String key) {
		getCurrentData().mWorldObjects.remove(key);
		Log.i("World", "remove WorldObject: " + key);
	}

	@Override
	public void writeObject(WorldObject object) {
		// Any object already stored under the same ID is replaced.
		getCurrentData().mWorldObjects.put(object.ID, object);
	}

	@Override
	public void beginTransaction(Transaction t) {
		// The copy isolates the transaction's changes from its parent until endTransaction commits
		// them.
		WorldData worldCopy = new WorldData(mTransactionStack.peek());
		mTransactionStack.push(worldCopy);
	}

	@Override
	public void endTransaction(Transaction t) {
		// Popping the copy alone rolls the transaction back. On success the copy replaces its
		// parent, which commits one level down; the parent keeps its own success mark.
		WorldData worldData = mTransactionStack.pop();
		if(worldData.mTransactionSuccess) {
			// For example, [base, A] becomes [base, A, A'] after begin. If A' is marked
			// successful, end pops A' and A, gives A' the flag from A, and leaves [base, A'].
			worldData.mTransactionSuccess = mTransactionStack.pop().mTransactionSuccess;
			mTransactionStack.push(worldData);
		}

	}
	
	@Override
	public void setTransactionSuccesfull(Transaction t) {
		// Only the innermost open level is marked as successful.
		mTransactionStack.peek().mTransactionSuccess = true;
	}

	@Override
	public Set<String> getAllProperties() {
		return getCurrentData().mProperties.keySet();
	}

	@Override
	public String getProperty(String key) {
		return getCurrentData().mProperties.get(key);
	}

	@Override
	public void setProperty(String key, String value) {
		getCurrentData().mProperties.put(key, value);
	}

	WorldData getCurrentData() {
		return mTransactionStack.peek();
	}

	private class WorldData {
		public boolean mTransactionSuccess = false;
		public Hashtable<String, String> mProperties = new Hashtable<String, String>();
		public List<TimeEvent> mTimeEvents = new LinkedList<TimeEvent>();
		public Hashtable<String, WorldObject> mWorldObjects = new Hashtable<String, WorldObject>();

		public WorldData() {}

		/**
		 * A copy starts with mTransactionSuccess false and gets new collections that hold the same
		 * element references as the original.
		 */
		public WorldData(WorldData d) {
			super();
			mProperties = new Hashtable<String, String>(d.mProperties);
			mTimeEvents = new LinkedList<TimeEvent>(d.mTimeEvents);
			mWorldObjects = new Hashtable <String, WorldObject>(d.mWorldObjects);

		}
	}
}
