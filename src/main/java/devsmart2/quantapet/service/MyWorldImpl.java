/*
 * Persists the game engine's world in a local SQLite database: world objects as JSON keyed by id,
 * scheduled time events, and string key/value properties such as the stored credentials and the
 * game time. setWorld must run first, because it assigns the World, opens the database and loads
 * the credentials; until then _database is null and every query method fails. Object templates are
 * fetched through ObjectLibrary with the loaded credentials. The engine's transactions map onto
 * SQLite transactions, and most methods are synchronized on this instance so reads and writes from
 * different threads are serialized.
 */
package devsmart2.quantapet.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.devsmart.quantapet.gameengine.TimeEvent;
import com.devsmart.quantapet.gameengine.Transaction;
import com.devsmart.quantapet.gameengine.World;
import com.devsmart.quantapet.gameengine.WorldImpl;
import com.devsmart.quantapet.gameengine.WorldObject;

import devsmart2.quantapet.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWorldImpl implements WorldImpl{

    /**
     * Null until setWorld opens World.db; shutdown closes it.
     */
    private SQLiteDatabase _database;
    /**
     * In-memory copies of the "username" and "secretkey" properties, loaded by setWorld and
     * changed together by setCreds.
     */
    private String _username;
    private String _secretKey;
    private World mWorld;
    private Context _context;

    public MyWorldImpl(Context context){
        _context = context;
    }

    /**
     * Delegates to the engine clock, so setWorld must have run first.
     */
    public long getCurrentTime() {
        return mWorld.getCurrentTime();
    }

    /**
     * Opens the world database, loads the stored credentials and starts the world clock.
     *
     * @param world
     * @throws Exception when error creating database
     */
    public void setWorld(World world) throws Exception{
        // mWorld must be assigned before the database is opened: on first creation
        // WorldDB.onCreate calls mWorld.setCurrentTime and reads the time back.
        mWorld = world;

        WorldDB worldDB = new WorldDB(_context);
        _database = worldDB.getWritableDatabase();

        // On a freshly created database no credential rows exist, so both fields start as null
        // until setCreds is called.
        _username = getProperty("username");
        _secretKey = getProperty("secretkey");

        mWorld.startTime();
    }


    @Override
    public Set<String> getAllProperties() {
        // Returns only the property keys; values are read one at a time through getProperty.
        final Set<String> retval = new HashSet<String>();
        final String[] selectColumns = {"key"};
        final Cursor c = _database.query("properties", selectColumns, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                final String key = c.getString(0);
                retval.add(key);
            }
        } finally {
            c.close();
        }
        return retval;
    }

    @Override
    public synchronized String getProperty(String key) {
        // Stays null when no row matches; key is the primary key, so at most one row can match.
        String retval = null;
        final String[] selectColumns = {"key", "value"};
        final String where = "key=?";
        final String[] whereArgs = {key};
        final Cursor c = _database.query("properties", selectColumns, where, whereArgs, null, null, null);
        try {
            if (c.moveToFirst()) {
                retval = c.getString(1);
            }
        } finally {
            c.close();
        }

        return retval;
    }


    /**
     * Writes through the open database; the overload taking a database is used by
     * WorldDB.onCreate, which runs inside getWritableDatabase before _database is assigned.
     */
    @Override
    public synchronized void setProperty(String key, String value) {
        setProperty(key, value, _database);
    }

    public synchronized void setProperty(String key, String value, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // replace inserts a new row or overwrites the row with the same primary key, so setting an
        // existing key replaces its value instead of failing.
        db.replace("properties", null, values);
    }

    public String getUsername() {
        return _username;
    }

    /**
     * Updates the cached fields and persists them as properties, so the next setWorld call reloads
     * the same credentials.
     */
    public synchronized void setCreds(String username, String secretKey) {
        _username = username;
        _secretKey = secretKey;
        setProperty("username", _username);
        setProperty("secretkey", _secretKey);
    }

    @Override
    public synchronized WorldObject loadWorldObject(String key) throws Exception {
        // Resolves the object through ObjectLibrary (cache, server or bundled resource), not
        // through the worldObjects table; the credentials are null if setCreds was never called on
        // this database.
        String jsonString = ObjectLibrary.getObject(key, _context, _username, _secretKey);
        return new WorldObject(new JSONObject(jsonString));
    }

    @Override
    public synchronized Set<String> getIds() {

        Set<String> retval = new HashSet<String>();
        final String columns[] = {"objectID"};
        final Cursor c = _database.query("worldObjects", columns, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String objectid = c.getString(0);
                retval.add(objectid);
            }
        } finally {
            c.close();
        }



        return retval;
    }

    @Override
    public synchronized WorldObject getObject(String key) throws Exception {
        // Returns null when no row exists for the key; malformed stored JSON surfaces as a
        // JSONException from the JSONObject constructor.
        WorldObject retval = null;
        String json = getJSONObject(key);
        if (json != null) {
            retval = new WorldObject(new JSONObject(json));
        }
        return retval;
    }

    /**
     * Returns the raw stored JSON text, or null when the id is unknown.
     */
    public synchronized String getJSONObject(String key) {
        String retval = null;
        final String columns[] = {"json"};
        final String where = "objectID=?";
        final String[] whereArgs = {key};
        final Cursor c = _database.query("worldObjects", columns, where, whereArgs, null, null, null);
        try {
            if (c.moveToFirst()) {
                retval = c.getString(0);
            }
        } finally {
            c.close();
        }
        return retval;
    }

    @Override
    public synchronized List<TimeEvent> getTimeEvents() {

        ArrayList<TimeEvent> retval = new ArrayList<TimeEvent>();

        // No ORDER BY is given, so events come back in whatever order SQLite returns and callers
        // cannot rely on time order.
        final String[] columns = {"_id", "time", "objKey", "action", "param"};
        final Cursor c = _database.query("timeEvents", columns, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                long time = c.getLong(1);
                String key = c.getString(2);
                String action = c.getString(3);
                String paramstr = c.getString(4);

                // Each event is wrapped as a DBTimeEvent carrying its row _id, which
                // removeTimeEvent needs; a NULL param column becomes a null JSONObject.
                TimeEvent event = new DBTimeEvent(id, time, key, action, (paramstr!=null?new JSONObject(paramstr):null));
                retval.add(event);
            }
        } catch (JSONException e) {
            Log.e("error reading timeevent json param", e);
        } finally {
            c.close();
        }

        return retval;
    }

    @Override
    public synchronized void registerTimeEvent(TimeEvent t) {
        ContentValues values = new ContentValues();
        values.put("time", t.getTime());
        values.put("objKey", t.getObjKey());
        values.put("action", t.getAction());
        JSONObject param = t.getParam();
        // A null param leaves the column NULL, which getTimeEvents maps back to a null param.
        if (param != null) {
            values.put("param", param.toString());
        }

        // insert returns the new row id, or -1 on failure; the id is not stored on t, so removing
        // this event requires reading it back through getTimeEvents first.
        long newKey = _database.insert("timeEvents", null, values);
        if (newKey == -1) {
            Log.e("Error while creating new TimeEvent " + t.getObjKey());
        } else {
            Log.i("Created new TimeEvent: " + t.getObjKey());
        }
    }

    @Override
    public synchronized void removeObject(String key) {
        // Deleting an unknown id removes zero rows and is only logged; no exception reaches the
        // caller.
        int numRows = _database.delete("worldObjects", "objectID=?", new String[]{key});
        if (numRows != 1) {
            Log.e("Error while deleting WorldObject from database: " + key);
        } else {
            Log.i("Deleted WorldObject: " + key);
        }
    }

    @Override
    public synchronized void writeObject(WorldObject object) {
        ContentValues values = new ContentValues();
        values.put("objectID", object.ID);
        values.put("json", object.serializeToJson().toString());
        // replace acts as an upsert on objectID, so writing an existing object overwrites its
        // JSON; it returns -1 on failure.
        long r = _database.replace("worldObjects", null, values);
        if (r == -1) {
            Log.e("Error writing WorldObject: " + object.ID);
        }
    }

    @Override
    public synchronized void removeTimeEvent(TimeEvent e) {
        // Precondition: e must come from getTimeEvents, since only DBTimeEvent carries the row
        // _id; any other TimeEvent throws ClassCastException here.
        final DBTimeEvent dbe = (DBTimeEvent) e;
        int numRows = _database.delete("timeEvents", "_id=?", new String[]{String.valueOf(dbe._id)});
        if (numRows != 1) {
            Log.e("Error while deleting TimeEvent from database");
        } else {
            Log.i("Deleted TimeEvent: " + dbe._id);
        }
    }

    @Override
    public synchronized void shutdown() {
        // Guards against shutdown being called before setWorld opened the database.
        if (_database != null) {
            _database.close();
        }
    }


    @Override
    public synchronized void beginTransaction(Transaction t) {
        // Calls must come in the order begin, optionally setTransactionSuccesfull, then end;
        // SQLite commits at endTransaction only when the transaction was marked successful and
        // otherwise rolls back.
        _database.beginTransaction();
    }

    @Override
    public synchronized void endTransaction(Transaction t) {
        _database.endTransaction();
    }

    @Override
    public synchronized void setTransactionSuccesfull(Transaction t) {
        _database.setTransactionSuccessful();
    }


    /**
     * Creates and opens World.db at schema version 1; onUpgrade does nothing, so raising the
     * version would leave existing tables unchanged.
     */
    private class WorldDB extends SQLiteOpenHelper {

        public static final String WORLD_DB = "World.db";

        public WorldDB(Context context) {
            super(context, WORLD_DB, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when World.db does not exist yet: it creates the three tables, seeds the
            // game time to 0 and stores the current GMT wall-clock time as "realtime" in the
            // engine's shared format.
            try {
                Log.i("Creating WorldObject database");
                db.execSQL("CREATE TABLE IF NOT EXISTS worldObjects (objectID TEXT PRIMARY KEY, json TEXT);");
                db.execSQL("CREATE TABLE IF NOT EXISTS timeEvents (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, objKey TEXT, action TEXT, param TEXT);");
                db.execSQL("CREATE TABLE IF NOT EXISTS properties (key TEXT PRIMARY KEY, value TEXT);");

                mWorld.setCurrentTime(0);
                // Reads the time back from the engine after resetting it, so the stored "gametime"
                // matches the engine clock.
                setProperty("gametime", String.valueOf(mWorld.getCurrentTime()), db);

                //setup the realtime
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                String realtime = World.sTimeFormat.format(c.getTime());
                setProperty("realtime", realtime, db);

            } catch (Exception e) {
                Log.e("Error Creating WorldObject database", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * A TimeEvent that remembers its timeEvents row id so it can be deleted by primary key.
     */
    private class DBTimeEvent extends TimeEvent {
        final Long _id;

        public DBTimeEvent(long id, long time, String objKey, String action, JSONObject param) {
            super(time, objKey, action, param);
            _id = id;
        }
    }
}
