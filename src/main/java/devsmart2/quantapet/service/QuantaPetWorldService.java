/*
 * Android service that owns the single game World and exposes it to clients through the
 * IWorldService binder. onCreate schedules a repeating wake-up alarm, initializes shared caches
 * and builds the world on a one-thread pool; binder calls go through getWorld, which blocks until
 * that background setup has published the world. Engine attention, dialog and new-object events
 * are turned into broadcasts for other components. onDestroy shuts the world down and clears it.
 */
package devsmart2.quantapet.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.devsmart.quantapet.cmdline.CommandLine;
import com.devsmart.quantapet.gameengine.ActionResult;
import com.devsmart.quantapet.gameengine.AttentionManager;
import com.devsmart.quantapet.gameengine.World;
import com.devsmart.quantapet.gameengine.WorldObject;

import devsmart2.quantapet.Log;
import devsmart2.quantapet.gameengine.ScanCache;
import devsmart2.quantapet.gameengine.Utils;
import devsmart2.quantapet.utils.ImageCache;
import devsmart2.quantapet.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuantaPetWorldService extends Service {

    /**
     * Broadcast actions sent by MyAttentionManager; dialog and attention messages travel in the
     * "msg" extra, while BROADCAST_ACTION carries no extras.
     */
    public static final String BROADCAST_ACTION = "devsmart2.quantapet.service.QuantaPetWorldService.UpdateWorldObjectsEvent";
    public static final String BROADCAST_DIALOG = "devsmart2.quantapet.service.QuantaPetWorldService.DisplayDialogEvent";
    public static final String BROADCAST_NOTIFICATION = "devsmart2.quantapet.service.QuantaPetWorldService.DisplayAttentionEvent";

    public static final String SERVER_URL = "http://game-server.example/rpc";

    private World _world;
    private CommandLine mCommandLine;
    /**
     * mWorldImpl and mCommandLine are assigned in setWorld before _world, so any code that has
     * obtained the world through getWorld can use them.
     */
    private MyWorldImpl mWorldImpl;

    public final Handler mHandler = new Handler();

    /**
     * One Intent instance is reused for every new-object broadcast.
     */
    private Intent updateWorldObjectIntent = new Intent(BROADCAST_ACTION);

    public static final Object singleton = new Object();

    /**
     * A single worker thread, so tasks submitted here, including the world setup from onCreate,
     * run off the main thread one at a time.
     */
    public static final ThreadPool sThreadPool = ThreadPool.createThreadPool(1);


    private IWorldService.Stub _worldService = new IWorldService.Stub() {

        @Override
        public void setUserCreds(String username, String secretKey) throws RemoteException {
            // getWorld first waits for startup, which guarantees mWorldImpl is assigned; locking
            // on the World serializes this two-field credential update with other binder calls
            // that lock it.
            synchronized (getWorld()){
                mWorldImpl.setCreds(username, secretKey);
            }
        }

        @Override
        public String getJSONObject(String id) throws RemoteException {
            synchronized (getWorld()) {
                String retval = mWorldImpl.getJSONObject(id);
                return retval;
            }
        }

        @Override
        public List<String> getWorldObjectIds() throws RemoteException {
            // Copied into an ArrayList because the binder interface returns a List.
            return new ArrayList<String>(getWorld().getIds());
        }

        @Override
        public String performAction(String id, String action, String param) throws RemoteException {
            // Returns an empty string when the object cannot be loaded or is absent, the action
            // throws, or the result cannot be serialized; callers cannot tell these cases apart
            // from the string alone.
            String retval = "";
            ActionResult result = null;
            WorldObject obj = null;
            try {
                obj = getWorld().getObject(id);
            } catch (Exception e) {
                Log.e("Error loading WorldObject: " + id, e);
            }

            if (obj != null) {
                try {
                    result = obj.performAction(action, (param != null ? new JSONObject(param) : null));
                } catch (Exception e) {
                    Log.e("Error what performing action " + action + " on " + id, e);
                }
            }

            if (result != null) {
                try {
                    retval = result.serializeToJson().toString();
                } catch (JSONException e) {
                    Log.e("Could not serialize result", e);
                }
            }

            return retval;
        }

        @Override
        public String createNewObject(String typeID) throws RemoteException {
            String retval;
            try {
                // Returns the new object's id, or null when creation throws.
                WorldObject newObject = getWorld().createNewObject(typeID);
                retval = newObject.ID;
            } catch (Exception e) {
                Log.e("Error creating new WorldObject: " + typeID, e);
                retval = null;
            }
            return retval;
        }

        @Override
        public void removeObject(String id) throws RemoteException {
            try {
                getWorld().removeObject(id);
            } catch (Exception e) {
                Log.e("Error removing object: " + id, e);
            }
        }

        @Override
        public String getUsername() throws RemoteException {
            synchronized (getWorld()) {
                return mWorldImpl.getUsername();
            }
        }

        @Override
        public String getProperty(String key) throws RemoteException {
            return getWorld().getProperty(key);
        }

        @Override
        public void setProperty(String key, String value) throws RemoteException {
            getWorld().setProperty(key, value);
        }

        @Override
        public void writeJSONObject(String json) throws RemoteException {
            try {
                WorldObject wo = new WorldObject(new JSONObject(json));
                getWorld().writeObject(wo);
            } catch (JSONException e) {
                // Malformed JSON reaches the caller as IllegalArgumentException instead of being
                // logged.
                throw new IllegalArgumentException("Malformed WorldObject JSON", e);
            }
        }

        @Override
        public String loadWorldObject(String key) throws RemoteException {
            String retval;
            try {
                WorldObject wo;
                synchronized (getWorld()) {
                    // Only the load is held under the world lock; serialization happens after the
                    // lock is released, and any exception returns null.
                    wo = mWorldImpl.loadWorldObject(key);
                }
                retval = wo.serializeToJson().toString();
            } catch (Exception e) {
                Log.e("Error loading WorldObject: " + key, e);
                retval = null;
            }
            return retval;
        }

        @Override
        public long getCurrentTime() throws RemoteException {
           return getWorld().getCurrentTime();
        }

        @Override
        public void runCommandline(String cmd) throws RemoteException {
            // Commands run under the world lock so they do not interleave with other binder calls
            // that lock it.
            synchronized (getWorld()) {
                mCommandLine.parseCommand(cmd);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.v("In QuantaPetWorldService::onBind()");
        // Only an Intent whose action is the IWorldService class name gets the binder; any other
        // action returns null, so that bind yields no interface.
        return IWorldService.class.getName().equals(intent.getAction()) ? _worldService : null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.v("QuantaPetWorldService::onStart()  Received start id " + startId + ": " + intent);
    }

    @Override
    public void onCreate() {
        Log.v("In QuantaPetWorldService::onCreate()");

        // Runs before the asynchronous world setup, so the periodic alarm is registered whether or
        // not setup later fails.
        initWorldStartup();

        ImageCache.initSingleton(getApplicationContext());
        ScanCache.initSingleton(getApplicationContext());
        Utils.initSingleton(getApplicationContext());

        // World construction opens databases, so it runs on the pool thread; until it finishes,
        // binder calls block inside getWorld.
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //this should be the only thing ever the set the world pointer
                    QuantaPetWorldService.this.setWorld(new MyWorldImpl(QuantaPetWorldService.this));
                } catch (Exception e) {
                    Log.e("Error starting World", e);
                }
            }
        });
    }

    /**
     * Order matters: the attention manager is installed before the World is built,
     * MyWorldImpl.setWorld then opens the database and starts the clock, and notifyAll comes last
     * so waiting getWorld callers only see a fully started world.
     */
    private synchronized void setWorld(MyWorldImpl worldImpl) throws Exception{
        mWorldImpl = worldImpl;
        AttentionManager.sSingleton = new MyAttentionManager();
        _world = new World(worldImpl);
        mCommandLine = new CommandLine(_world);
        worldImpl.setWorld(_world);
        notifyAll();
    }

    /**
     * Waits on this service's monitor until setWorld publishes the world; an interrupt is printed
     * and the wait resumes, so callers never receive null.
     */
    private synchronized World getWorld(){
        while(_world == null){
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return _world;
    }

    private void initWorldStartup() {
        Intent startWorldService = new Intent(this, QuantaPetWorldService.class);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // FLAG_NO_CREATE returns the existing matching PendingIntent or null, so the alarm is
        // registered only when none is already pending.
        PendingIntent sender = PendingIntent.getService(this, 0, startWorldService, PendingIntent.FLAG_NO_CREATE);
        if (sender == null) {
            sender = PendingIntent.getService(this, 0, startWorldService, PendingIntent.FLAG_UPDATE_CURRENT);
            // First firing half an hour from now, then roughly every 30 minutes; RTC_WAKEUP wakes
            // the device to start this service again.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, sender);
        }
    }

    @Override
    public void onDestroy() {
        Log.v("In QuantaPetWorldService::onDestroy()");
        super.onDestroy();
        ScanCache.destroySingleton();
        // Once _world is cleared, later getWorld calls block until setWorld runs again.
        if (_world != null)
            _world.shutdown();
        _world = null;
    }

    @Override
    public void onLowMemory() {
        Log.v("In QuantaPetWorldService::onLowMemory()");
    }

    /**
     * Bridges engine notifications to broadcasts; setWorld installs it as the global
     * AttentionManager singleton.
     */
    private class MyAttentionManager implements AttentionManager.AttentionManagerInterface {

        @Override
        public void displayAttentionMessage(String msg) {
            Intent attentionIntent = new Intent(BROADCAST_NOTIFICATION);
            attentionIntent.putExtra("msg", msg);
            sendBroadcast(attentionIntent);
        }

        @Override
        public void displayDialogMessage(String msg) {
            Intent dialogWorldObjectIntent = new Intent(BROADCAST_DIALOG);
            dialogWorldObjectIntent.putExtra("msg", msg);
            sendBroadcast(dialogWorldObjectIntent);
        }

        @Override
        public void newWorldObject(String objectID) {
            // Sends the shared intent without the objectID, so receivers learn only that objects
            // changed.
            sendBroadcast(updateWorldObjectIntent);
        }
    }
}
