/*
 * Resolves a world object's JSON text by id from three sources: a local SQLite cache in
 * ObjectCache.db, the game server, and a raw resource bundled with the app. getObject reads the
 * cache, checks whether the stored insertion time is at least a day old, and then either fetches a
 * fresh copy from the server, which also rewrites the cache row, or falls back to the cached text
 * and finally to the bundled resource. When Settings reports testing, the server is never
 * contacted. Every call opens and closes its own database handle.
 */
package devsmart2.quantapet.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import devsmart2.quantapet.QuantaPet;
import devsmart2.quantapet.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectLibrary {

    public static final String OBJECT_CACHE_DB = "ObjectCache.db";
    /**
     * 24*60*60*1000 = 86,400,000 ms, one day; a cache entry at least this old is refetched.
     */
    public static final long CACHE_EXPIRE_MILLISEC = 24*60*60*1000;

    /**
     * Each call builds a new helper; callers close the database they open from it.
     */
    public static SQLiteOpenHelper getDatabase(Context context) {
        ObjectDBCache helper =
                new ObjectDBCache(context, OBJECT_CACHE_DB, null, 1);
        return helper;
    }

    /**
     * Cache timestamps are written by formatDateTime and read back by parseDateTime, both using
     * SimpleDateFormat's default pattern and locale, so the two must keep matching patterns or
     * cached dates stop parsing.
     */
    public static Date parseDateTime(String datetime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat();
        return format.parse(datetime);
    }

    public static String formatDateTime(Date d) {
        SimpleDateFormat format = new SimpleDateFormat();
        return format.format(d);
    }

    public static class ObjectDBCache extends SQLiteOpenHelper {

        public ObjectDBCache(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // key is the primary key, so replace keeps one row per object id; dateInserted holds
            // the formatted fetch time.
            db.execSQL("CREATE TABLE IF NOT EXISTS objectCache ( key TEXT PRIMARY KEY, jsonString TEXT, dateInserted Text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static String getObject(String ID, Context context, final String username, final String secretKey) throws Exception {
        boolean existsInCache = false;

        //try to find it in the local database cache
        String dateInserted = null;
        String cachedJson = null;

        SQLiteOpenHelper helper = getDatabase(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // A missing row leaves existsInCache false and both values null.
            Cursor cursor = db.query("objectCache", new String[]{"key", "jsonString", "dateInserted"}, "key = ?", new String[]{ID}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    cachedJson = cursor.getString(1);
                    dateInserted = cursor.getString(2);

                    existsInCache = true;
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }

        //compute if its time to get the newer version from the server
        boolean getObjectFromServer = false;
        if (existsInCache) {
            Date now = new Date();
            // A stored date that no longer parses throws ParseException out of getObject.
            Date inserted = parseDateTime(dateInserted);
            long timeDiff = (now.getTime() - inserted.getTime());
            // Example: an entry inserted 25 hours ago gives timeDiff 90,000,000, which is at least
            // 86,400,000, so it is refetched; one inserted 2 hours ago is used as is.
            if (timeDiff >= CACHE_EXPIRE_MILLISEC) {
                getObjectFromServer = true;
            }
        } else {
            getObjectFromServer = true;
        }

        // In testing the server is skipped even for missing or expired entries, so an expired
        // cached copy is still returned when one exists.
        if (Settings.isTesting()) {
            getObjectFromServer = false;
        }

        //use the cached object, else load the local default bundled as a raw resource
        String rawResource = ID.toLowerCase();
        // Example: id "Food.Apple" becomes "devsmart2.quantapet:raw/food_apple"; dots become
        // underscores because Android resource names cannot contain dots.
        String resourcePath = "devsmart2.quantapet:raw/" + rawResource.replace(".", "_");
        String jsonWorldObject = cachedJson;

        //if we actually need to query for the object from server
        if (getObjectFromServer) {
            // A server fetch replaces any cached text, and its failures propagate as exceptions
            // instead of falling back to the cache or the resource.
            jsonWorldObject = getObjectFromServer(ID, context, username, secretKey);
        } else if (jsonWorldObject == null) {
            jsonWorldObject = getObjectFromResource(context, resourcePath);
        }

        return jsonWorldObject;
    }

    public static String getObjectFromResource(Context context, String resource) throws Exception {
        // The fully qualified "package:raw/name" form lets getIdentifier resolve without separate
        // type and package arguments; it returns 0 when no such resource exists.
        int resourceId = context.getResources().getIdentifier(resource, null, null);
        if(resourceId == 0){
            throw new Exception("unable to load object: " + resource);
        }
        String retval = QuantaPet.loadRawResourceString(context.getResources(), resourceId);
        return retval;
    }

    private static String getObjectFromServer(String ID, Context context, final String username, final String secretKey) throws Exception {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("worldObject", ID);

        final ServerRequest request = new ServerRequest(QuantaPetWorldService.SERVER_URL, "devsmart2.quantapet.getobject", params);
        request.call(secretKey);

        String retval = null;

            final String jsonResponseStr = request.getResponse();
            final JSONObject object = new JSONObject(jsonResponseStr);
            try {
                // A response without a "worldObject" field is reported together with the full
                // response text.
                retval = object.getString("worldObject");
            }catch(JSONException e){
                throw new Exception("could not get object from server " + QuantaPetWorldService.SERVER_URL + " " + jsonResponseStr);
            }

        if (retval != null) {
            SQLiteOpenHelper helper = getDatabase(context);
            SQLiteDatabase worldDB = helper.getWritableDatabase();

            //cache the fetched object together with the time it was fetched
            try {
                ContentValues values = new ContentValues();
                values.put("key", ID);
                values.put("jsonString", retval);
                // Records the fetch time, so the next getObject treats this entry as fresh for
                // another day.
                values.put("dateInserted", formatDateTime(new Date()));
                worldDB.replace("objectCache", null, values);
            } finally {
                worldDB.close();
            }
        }

        return retval;
    }
}
