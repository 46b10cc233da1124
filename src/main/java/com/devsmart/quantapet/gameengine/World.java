package com.devsmart.quantapet.gameengine;

import com.devsmart.quantapet.cmdline.CommandLine;
import com.devsmart.quantapet.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simulates a series of objects.
 * 
 * 
 * This class delegates everything to the worldimpl class and adds the logic
 * necessary to only have one writer accessing the worldimpl.
 * 
 * 
 * 
 */
public final class World implements JsonSerialize {

	private WorldImpl mWorldImpl;
	/**
	 * Once stopTime cancels this Timer it rejects new tasks, so this World cannot start ticking
	 * again.
	 */
	private Timer _worldTimer = new Timer();
	private boolean _isRunning = false;
	/**
	 * Format and parse share the JVM default zone, so stored realtime round-trips despite the GMT
	 * Calendar.
	 */
	public static final SimpleDateFormat sTimeFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	private long _currentTime;
	/**
	 * One game-time unit per real minute.
	 */
	protected static final int TIME_INTERVAL = (60 * 1000);
	private boolean mRunningEvents = false;
	private int mTransactionRecurse = 0;
	public static final String LOG_TAG = "World";

	/**
	 * Constructor sets the backing implementation of this World
	 * 
	 * @param worldImpl
	 */
	public World(WorldImpl worldImpl) {
		mWorldImpl = worldImpl;
	}

	/**
	 * Stops the timer, waits until running events have finished and then
	 * shuts down the world implementation
	 * 
	 */
	public synchronized void shutdown() {
		stopTime();

		// wait() releases the World lock; the timer task clears the flag and calls notifyAll.
		while (mRunningEvents) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		mWorldImpl.shutdown();
	}

	/**
	 * Set the gametime for this world
	 * 
	 * @param time
	 */
	public synchronized void setCurrentTime(long time) {
		_currentTime = time;
	}

	/**
	 * Returns the current GameTime
	 * 
	 * @return
	 */
	public synchronized long getCurrentTime() {
		return _currentTime;
	}

	/**
	 * Register a TimeEvent with this World
	 * 
	 * @param time
	 *            , the GameTime when this worldObject should get called
	 *            "onGameTimeEvent"
	 * @param id
	 */
	public synchronized void registerTimeEvent(long time, String id) {
		mWorldImpl.registerTimeEvent(new TimeEvent(time, id, "onGameTimeEvent", null));
	}

	public synchronized void registerTimeEvent(long time, String objid, String action) {
		mWorldImpl.registerTimeEvent(new TimeEvent(time, objid, action, null));
	}

	/**
	 * The event is removed first, even when its object is gone, so an action that removes its own
	 * object, and with it its events, leaves nothing to remove after it; if the action throws, the
	 * rollback keeps the event stored.
	 */
	private synchronized void performEvent(TimeEvent event) throws Exception {
		this.beginTransaction(null);
		try {
			mWorldImpl.removeTimeEvent(event);
			WorldObject wo = this.getObject(event.getObjKey());
			if (wo != null) {
				wo.performAction(event.getAction(), event.getParam());
			}
			this.setTransactionSuccesfull(null);
		} finally {
			this.endTransaction(null);
		}
	}

	/**
	 * Performs all stored and external events up to gametime in order of
	 * their time, then sets the current time to gametime
	 * 
	 * @param externalEvents
	 * @param gametime
	 * @throws Exception
	 */
	public synchronized void runTimeEvents(List<TimeEvent> externalEvents,
			long gametime) throws Exception {

		// Example: time 10, gametime 12, events at 11 and 15: the 11 event runs at time 11, the
		// loop stops at 15, time ends at 12.
		this.beginTransaction(null);
		try {
			long finalGametime = this.getCurrentTime();
			List<TimeEvent> events = createEventList(externalEvents,
					finalGametime);
			if (events.size() > 0) {
				long lastgameTime = events.get(0).getTime();
				do {
					if (lastgameTime > gametime) {
						break;
					}

					TimeEvent earliestEvent = events.get(0);
					lastgameTime = earliestEvent.getTime();
					if (lastgameTime <= gametime) {
						// Overdue events run with current time moved back to their own time.
						setCurrentTime(lastgameTime);
						performEvent(earliestEvent);
						// Must be a mutable list; removal is by identity.
						externalEvents.remove(earliestEvent);
					}

					// Rebuilt after each event since an action may add events due in this same
					// run.
					events = createEventList(externalEvents, finalGametime);
				} while (events.size() != 0);
			}

			finalGametime = gametime;
			setCurrentTime(finalGametime);
			writeTime();
			this.setTransactionSuccesfull(null);
		} finally {
			this.endTransaction(null);
		}

	}

	/**
	 * Helper function that collects all time events stored in the world
	 * implementation along with the external events and sorts them in order
	 * of time
	 * 
	 * @param externalEvents
	 * @param startGametime
	 * @return
	 */
	private List<TimeEvent> createEventList(List<TimeEvent> externalEvents,
			long startGametime) {
		List<TimeEvent> events = mWorldImpl.getTimeEvents();
		events.addAll(externalEvents);
		// Stable sort: at equal times stored events precede external ones.
		Collections.sort(events);
		return events;
	}

	/**
	 * On startup, ticks the world from the last gametime to the update time.
	 * then creates a timertask with a millisecond interval of a minute from now
	 * and then "ticking" the world when each event fires.
	 * 
	 * @throws Exception
	 * 
	 */
	public synchronized void startTime() throws Exception {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		Date nowTime = c.getTime();
		// Missing or malformed "gametime" or "realtime" throws here, before any timer is
		// scheduled.
		long lastgameTime = Long.parseLong(mWorldImpl.getProperty("gametime"));
		String realtime = mWorldImpl.getProperty("realtime");
		Date lastTime = sTimeFormat.parse(realtime);
		// Integer division: 179,000 ms elapsed gives 2 ticks; the leftover 59 s is lost because
		// writeTime stamps the present.
		long numTicks = (nowTime.getTime() - lastTime.getTime()) / TIME_INTERVAL;
		long targetgametime = lastgameTime + numTicks;
		runTimeEvents(new ArrayList<TimeEvent>(0), targetgametime);

		TimerTask timeTask = new TimerTask() {

			@Override
			public void run() {
				synchronized (World.this) {
					mRunningEvents = true;
					
					List<TimeEvent> events = new ArrayList<TimeEvent>();	
					beginTransaction(null);
					try {
						_currentTime++;
						runTimeEvents(events, getCurrentTime());
						writeTime();
						setTransactionSuccesfull(null);
					} catch (Exception e) {
						Log.e("World", "Error while processing event", e);
					} finally {
						endTransaction(null);
						mRunningEvents = false;
						World.this.notifyAll();	
					}			
				}
			}
		};

		// A repeat call still runs the catch-up but schedules no second task; the first tick comes
		// one minute later.
		if (!_isRunning) {
			_worldTimer.scheduleAtFixedRate(timeTask, TIME_INTERVAL,
					TIME_INTERVAL);
			_isRunning = true;
		}
	}

	/**
	 * writes the current time and the real time to the database
	 * 
	 */
	protected synchronized void writeTime() {
		this.beginTransaction(null);
		try {
			mWorldImpl.setProperty("gametime", String.valueOf(getCurrentTime()));

			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			String realtime = sTimeFormat.format(c.getTime());
			mWorldImpl.setProperty("realtime", realtime);
			this.setTransactionSuccesfull(null);
		} finally {
			this.endTransaction(null);
		}
	}

	/**
	 * Cancels the worldTimer and sets _isRunning to false
	 * 
	 */
	public synchronized void stopTime() {
		if (_isRunning) {
			_worldTimer.cancel();
			_isRunning = false;
		}
	}

	/**
	 * Creates a new object from the script with key
	 * 
	 * @param key
	 * @throws Exception
	 */
	public final synchronized WorldObject createNewObject(String key)
			throws Exception {
		WorldObject newObject = null;
		this.beginTransaction(null);
		try {
			newObject = mWorldImpl.loadWorldObject(key);
			if (newObject != null) {
				registerObject(newObject);
				// Uses the ID after registerObject may have renamed it; the event is due at once.
				registerTimeEvent(getCurrentTime(), newObject.ID);
				newObject.performAction("onCreate", null);
			}
			this.setTransactionSuccesfull(null);
		} finally {
			this.endTransaction(null);
		}
		return newObject;
	}

	private final synchronized void registerObject(WorldObject o) {
		String newId = o.ID;
		int i = 0;
		this.beginTransaction(null);
		try {
			boolean exists = true;
			while (exists) {
				if (mWorldImpl.getIds().contains(newId)) {
					// If "cat" and "cat0" are taken, the object becomes "cat1".
					newId = o.ID + i;
					i++;
				} else {
					exists = false;
				}
			}

			o.ID = newId;
			o.setWorld(this);
			mWorldImpl.writeObject(o);
			AttentionManager.newWorldObject(o.ID);
			Log.i(LOG_TAG, "register WorldObject: " + o.ID);
			this.setTransactionSuccesfull(null);
		} finally {
			this.endTransaction(null);
		}
	}

	/**
	 * Removes a WorldObject from the world
	 * 
	 * @param id
	 * @throws Exception
	 */
	public synchronized void removeObject(String id) throws Exception {
		this.beginTransaction(null);
		try {
			// Throws if the id is unknown; onDestroy runs while the object is still stored, and
			// its pending events go with it.
			getObject(id).performAction("onDestroy", null);
			mWorldImpl.removeObject(id);
			for (TimeEvent event : mWorldImpl.getTimeEvents()) {
				if (id.equals(event.getObjKey())) {
					mWorldImpl.removeTimeEvent(event);
				}
			}
			this.setTransactionSuccesfull(null);
		} finally {
			this.endTransaction(null);
		}
	}

	/**
	 * Returns the object from this world that has key
	 * 
	 * @param key
	 * @throws Exception
	 */
	public synchronized WorldObject getObject(String key) throws Exception {
		WorldObject retval = mWorldImpl.getObject(key);
		if (retval != null) {
			// JSON-built objects have no World, and performAction synchronizes on it.
			retval.setWorld(this);
		}
		return retval;
	}

	@Override
	public synchronized JSONObject serializeToJson() throws Exception {
		JSONObject worldObj = new JSONObject();

		this.beginTransaction(null);
		try {
			// Written first so PROPS hold current "gametime" and "realtime".
			this.writeTime();

			JSONArray objArray = new JSONArray();
			for (Iterator<String> iterator = mWorldImpl.getIds().iterator(); iterator
					.hasNext();) {
				String objKey = iterator.next();
				objArray.put(mWorldImpl.getObject(objKey).serializeToJson());
			}

			worldObj.put("OBJECTS", objArray);

			JSONArray eventArray = new JSONArray();
			for (Iterator<TimeEvent> iterator = mWorldImpl.getTimeEvents()
					.iterator(); iterator.hasNext();) {
				TimeEvent obj = iterator.next();
				eventArray.put(obj.serializeToJson());
			}
			worldObj.put("EVENTS", eventArray);

			JSONObject props = new JSONObject();
			for (String key : mWorldImpl.getAllProperties()) {
				props.put(key, mWorldImpl.getProperty(key));
			}
			worldObj.put("PROPS", props);

			this.setTransactionSuccesfull(null);

		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error serializing the world", e);
			throw e;
		} finally {
			this.endTransaction(null);
		}

		return worldObj;
	}

	public synchronized void beginTransaction(Transaction object) {
		// Begin and end are always paired in finally blocks; this counts nesting depth.
		mTransactionRecurse++;
		mWorldImpl.beginTransaction(object);
	}

	public synchronized void setTransactionSuccesfull(Transaction object) {
		mWorldImpl.setTransactionSuccesfull(object);
	}

	public synchronized void endTransaction(Transaction object) {
		mWorldImpl.endTransaction(object);
		mTransactionRecurse--;
	}

	public synchronized void writeObject(WorldObject worldObject) {
		mWorldImpl.writeObject(worldObject);
	}

	public synchronized String getProperty(String key) {
		return mWorldImpl.getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		mWorldImpl.setProperty(key, value);
	}

	public synchronized Set<String> getIds() {
		return mWorldImpl.getIds();
	}

	public synchronized List<TimeEvent> getTimeEvents() {
		return mWorldImpl.getTimeEvents();
	}

	public synchronized void removeTimeEvent(TimeEvent event) {
		mWorldImpl.removeTimeEvent(event);
	}

	public synchronized void parseCommand(String cmd) {
		CommandLine cmdline = new CommandLine(this);
		cmdline.parseCommand(cmd);		
	}
}
