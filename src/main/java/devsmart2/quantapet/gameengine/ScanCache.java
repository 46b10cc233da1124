/*
 * Keeps a SQLite-backed map from scanned barcodes to world object ids, plus a pool of world object
 * ids to fall back on. initSingleton must run before getSingleton returns anything but null, and
 * destroySingleton closes the database. lookupBarcode checks the barcodes table first and
 * otherwise draws from the randoms pool. setRandoms, addRandom and addBarcode fill the two tables.
 */
package devsmart2.quantapet.gameengine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import devsmart2.quantapet.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScanCache {

    private static ScanCache sSingleton;

    private SQLiteDatabase mDatabase;
    private Random mRandom = new Random();

    public static synchronized ScanCache getSingleton() {
        return sSingleton;
    }

    /**
     * Not synchronized; only the first call creates the instance and opens the database, and later
     * calls with another context are ignored.
     */
    public static void initSingleton(Context context) {
        if(sSingleton == null) {
            sSingleton = new ScanCache(context);
        }
    }

    /**
     * Closes the database and clears the reference so a later initSingleton opens a fresh
     * connection.
     */
    public static void destroySingleton() {
        if (sSingleton != null) {
            sSingleton.destroy();
            sSingleton = null;
        }
    }

    private ScanCache(Context context) {
        // Opening the writable database runs ScanCacheDB.onCreate on first use, which creates both
        // tables.
        mDatabase = new ScanCacheDB(context).getWritableDatabase();
    }

    private void destroy() {
        mDatabase.close();
    }


    //WorldObject Factory stuff

    public String lookupBarcode(String barcode) {

        List<String> worldObjects = new ArrayList<String>();

        // code is the primary key of barcodes, so this yields at most one row; the list and random
        // pick still cope with any row count.
        Cursor c = mDatabase.query("barcodes", new String[] {"worldObject"}, "code=?", new String[] {barcode},
                null, null, null);
        try {
            while (c.moveToNext()) {
                worldObjects.add(c.getString(0));
            }
        }
        finally {
            c.close();
        }

        String retval = null;
        if(worldObjects.size() > 0) {
            retval = worldObjects.get(mRandom.nextInt(worldObjects.size()));
        }
        else {
            // An unknown barcode falls back to the randoms pool, so the result is null only when
            // that pool is empty too.
            retval = chooseRandom();
        }

        return retval;
    }

    public String chooseRandom() {

        String retval = null;
        List<String> worldObjects = new ArrayList<String>();


        Cursor c = mDatabase.query("randoms", new String[] {"worldObject"}, null, null,
                null, null, null);
        try {
            while (c.moveToNext()) {
                worldObjects.add(c.getString(0));
            }
        }
        finally {
            c.close();
        }

        if(worldObjects.size() > 0) {
            // Uniform pick: with 3 rows, nextInt(3) gives an index from 0 to 2.
            retval = worldObjects.get(mRandom.nextInt(worldObjects.size()));
        }

        return retval;
    }

    public void setRandoms(List<String> randomObjects) {
        // Clearing and refilling happen in one transaction, so an exception before
        // setTransactionSuccessful rolls back to the previous pool.
        mDatabase.beginTransaction();
        try {
            mDatabase.delete("randoms", null, null);
            for(String item : randomObjects) {
                ContentValues values = new ContentValues();
                values.put("worldObject", item);
                mDatabase.insert("randoms", null, values);
            }

            mDatabase.setTransactionSuccessful();
        }
        finally {
            mDatabase.endTransaction();
        }
    }

    public void addRandom(String worldobject) {
        ContentValues values = new ContentValues();
        values.put("worldObject", worldobject);
        // worldObject is the primary key, so re-adding an existing id replaces its row instead of
        // duplicating it.
        mDatabase.replace("randoms", null, values);
    }

    public void addBarcode(String barcode, String worldobject) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("code", barcode);
        initialValues.put("worldObject", worldobject);
        // replace overwrites any earlier mapping for the same barcode.
        mDatabase.replace("barcodes", null, initialValues);
    }


    private class ScanCacheDB extends SQLiteOpenHelper {

        public static final String SCANCACHE_DB = "ScanCache.db";

        public ScanCacheDB(Context context) {
            // Schema version 1; onUpgrade is empty, so raising this number changes no tables.
            super(context, SCANCACHE_DB, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A failure here is only logged, leaving the tables absent until a later open.
            try {
                Log.i("Creating ScanCache DB");
                db.execSQL("CREATE TABLE IF NOT EXISTS barcodes ( code TEXT PRIMARY KEY, worldObject TEXT);");
                db.execSQL("CREATE TABLE IF NOT EXISTS randoms ( worldObject TEXT PRIMARY KEY);");
            }
            catch(Exception e) {
                Log.e("Error creating ScanCache DB", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
