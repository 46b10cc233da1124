/*
 * Renders the world's drawable objects on a SurfaceView and lets the user select and drag them.
 * updateObjects rebuilds the key-to-object table from the world service, drops objects without an
 * image and reapplies any saved positions. A DrawingThread started when the surface is created
 * repaints continuously, and every touch repaints at once. Touch-down picks the topmost selectable
 * object as primary, dragging it marks the topmost overlapping selectable object as secondary, and
 * both choices go to the listener through the handler. The table is locked on its own monitor
 * because the drawing thread and other threads read it.
 */
package devsmart2.quantapet.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import devsmart2.quantapet.Log;
import devsmart2.quantapet.service.IWorldService;
import devsmart2.quantapet.service.WorldObjectProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphicsPanel extends SurfaceView implements SurfaceHolder.Callback {

    public interface ItemSelectedEvent {
        void onPrimaryObjectSelected(DrawableWorldObject selected);
        void onSecondaryObjectSelected(DrawableWorldObject selected);
    }

    private DrawingThread _drawThread;

    private IWorldService _worldService;
    /**
     * Keyed by world object id; updateObjects replaces its contents wholesale, and every reader
     * locks on it.
     */
    private final Hashtable<String, DrawableWorldObject> _objectTable = new Hashtable<String, DrawableWorldObject>();
    /**
     * Created on the thread that builds the view, so listener callbacks run on that thread's
     * looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Used only to choose start positions for unplaced objects.
     */
    private Random mRandom = new Random(System.currentTimeMillis());

    public GraphicsPanel(Context context) {
        super(context);
        // Registers this view so surfaceCreated and surfaceDestroyed start and stop the drawing
        // thread.
        this.getHolder().addCallback(this);
    }

    public GraphicsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getHolder().addCallback(this);
    }


    //------------------------------------------------------------
    //Update from world
    //------------------------------------------------------------
    public void setWorldService(IWorldService worldService) {
        _worldService = worldService;
    }

    public void updateObjects() {

        final IWorldService service = _worldService;
        // With no service set the call does nothing.
        if(service != null) {
            try {
                // Built outside the lock so slow service calls and image loads do not stall
                // drawing; only the swap below holds it.
                final Hashtable<String, DrawableWorldObject> tempTable = new Hashtable<String, DrawableWorldObject>();
                for (String objectKey : _worldService.getWorldObjectIds()) {

                    WorldObjectProxy proxy = new WorldObjectProxy(objectKey, _worldService);


                    Bitmap bitmap = DrawableObjectFactory.getObjectImage(proxy);

                    // Objects whose image is missing never enter the table, so they are neither
                    // drawn nor touchable.
                    if(bitmap != null) {
                        DrawableWorldObject drawObject = new DrawableWorldObject(proxy, bitmap, this);
                        tempTable.put(objectKey, drawObject);
                    }
                }

                synchronized (_objectTable) {
                    _objectTable.clear();
                    _objectTable.putAll(tempTable);

                    // The old objects are gone, so the selection is cleared and the listener is
                    // told null.
                    setPrimaryObject(null);


                    //restore state if restoreState was called before updateObjects completes.
                    if(_serializedPositions != null) {
                        try {
                            JSONArray array = new JSONArray(_serializedPositions);
                            for(int i=0; i<array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                DrawableWorldObject dwo = _objectTable.get(obj.get("key"));
                                if(dwo != null) {
                                    dwo.setPos(obj.getInt("x"), obj.getInt("y"));
                                }
                            }

                            _serializedPositions = null;
                        }
                        catch (JSONException e) {
                            Log.e("Error while deserializing positions", e);
                        }
                    }
                }

                // Repaints immediately instead of waiting for the drawing thread.
                this.drawFrame();

            }
            catch (Exception e) {
                // Any failure from the service or image loading is logged; a failure before the
                // swap leaves the old table in place.
                Log.e("Error updateObjects", e);
            }
        }
    }

    //------------------------------------------------------------
    //Surface view stuff
    //------------------------------------------------------------
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startDrawing();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopDrawing();
    }


    //------------------------------------------------------------
    //Drawing stuff
    //------------------------------------------------------------
    public synchronized void drawFrame() {

        Canvas canvas = null;
        SurfaceHolder holder = getHolder();
        try {
            // lockCanvas returns null while the surface is unavailable, and then nothing is drawn
            // or posted.
            canvas = holder.lockCanvas();
            if (canvas != null) {

                canvas.drawColor(0xFF000000);  //black

                //paint each object in correct Z order
                ArrayList<GraphicObject> graphics;
                synchronized (_objectTable) {
                    graphics = new ArrayList<GraphicObject>(_objectTable.values()); //must copy the collection into an arraylist so we can sort it.
                }
                // Ascending z puts higher objects later, so they paint over lower ones.
                Collections.sort(graphics, GraphicObject.getZSortComparator());
                for (GraphicObject o : graphics) {

                    // The red box is drawn before its object, so the object paints over the box's
                    // inner part.
                    if(mSecondaryObject != null && mSecondaryObject.equals(o)) {
                        drawSelectionBox(mSecondaryObject, 0xFFFF0000, canvas);
                    }

                    // The primary object is skipped here and drawn after the loop.
                    if(mPrimaryObject == null || !mPrimaryObject.equals(o)) {
                        drawGraphicObject(o, canvas);
                    }
                }

                if(mPrimaryObject != null) {
                    //primary object is drawn last so it stays on top
                    drawGraphicObject(mPrimaryObject, canvas);
                    drawSelectionBox(mPrimaryObject, 0xFF00FF00, canvas);

                }
            }
        }
        finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void startDrawing() {
        // Guard so repeated surfaceCreated calls never start a second thread.
        if(_drawThread == null) {
            _drawThread = new DrawingThread(this);
            _drawThread.setRunning(true);
            _drawThread.start();
        }
    }

    private void stopDrawing() {
        if(_drawThread != null) {
            // Clearing the flag and joining waits for the current frame and sleep; if the join is
            // interrupted, _drawThread stays set and startDrawing then does nothing.
            _drawThread.setRunning(false);

            try {
                _drawThread.join();
                _drawThread = null;
            }
            catch(InterruptedException e) { }
        }
    }


    //------------------------------------------------------------
    //input stuff
    //------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        //select the selectable object with the highest z order

        if(e.getAction() == MotionEvent.ACTION_DOWN) {
            List<GraphicObject> objects = getObjectsAt((int) e.getX(), (int) e.getY());
            // Sorting ascending and walking back from the end visits the highest z first: with z
            // values 10, 50 and 80 where 80 is unselectable, 50 is chosen.
            Collections.sort(objects, GraphicObject.getZSortComparator());
            boolean newSelected = false;
            ListIterator<GraphicObject> iter = objects.listIterator(objects.size());
            while(iter.hasPrevious()) {
                GraphicObject topMost = iter.previous();
                if(topMost instanceof DrawableWorldObject
                        && ((DrawableWorldObject)topMost).isSelectable()) {
                    setPrimaryObject((DrawableWorldObject)topMost);
                    newSelected = true;
                    break;
                }
            }

            // Touching empty space or only unselectable objects clears the primary selection.
            if(!newSelected) {  //Touched no selectable objects
                setPrimaryObject(null);
            }

            // Every new touch-down clears the secondary selection.
            setSecondaryObject(null);

        }
        else if(e.getAction() == MotionEvent.ACTION_MOVE) {
            // Only a movable primary follows the finger; onMoveEvent centres its bitmap on the
            // pointer.
            if(mPrimaryObject != null && mPrimaryObject.isMovable()) {
                mPrimaryObject.onMoveEvent(e);

                DrawableWorldObject nextSecondary = null;
                //calculate overlapping and set secondary
                List<GraphicObject> objects = getObjectsIn(mPrimaryObject.getRect());
                if(objects.size() > 1) {
                    Collections.sort(objects, GraphicObject.getZSortComparator());
                    ListIterator<GraphicObject> iter = objects.listIterator(objects.size());
                    while(iter.hasPrevious()) {
                        GraphicObject topMost = iter.previous();
                        if(topMost instanceof DrawableWorldObject
                                && !topMost.equals(mPrimaryObject)
                                && (((DrawableWorldObject)topMost).isSelectable())) {

                            nextSecondary = (DrawableWorldObject)topMost;
                            break;
                        }
                    }
                }

                // Null when nothing selectable overlaps, which clears the secondary.
                setSecondaryObject(nextSecondary);
            }
        }

        // Every touch action repaints, and returning true keeps the rest of the gesture coming
        // here.
        drawFrame();

        return true;
    }

    private List<GraphicObject> getObjectsAt(int x, int y) {
        ArrayList<GraphicObject> retval = new ArrayList<GraphicObject>(3);
        synchronized (_objectTable) {
            for(GraphicObject obj : _objectTable.values()) {
                // Rect.contains counts the left and top edges but not the right and bottom ones.
                if(obj.getRect().contains(x, y)) {
                    retval.add(obj);
                }
            }
        }

        return retval;
    }

    private List<GraphicObject> getObjectsIn(Rect rec) {
        ArrayList<GraphicObject> retval = new ArrayList<GraphicObject>(3);
        synchronized (_objectTable) {
            for(GraphicObject obj : _objectTable.values()) {
                // Rect.intersects needs a real overlap; rectangles that only touch at an edge do
                // not count.
                if(Rect.intersects(rec, obj.getRect())) {
                    retval.add(obj);
                }
            }
        }

        return retval;
    }


    //------------------------------------------------------------
    //Graphics model logic
    //------------------------------------------------------------
    @Override
    public void onDraw(Canvas canvas) {
        // Delegates to the shared frame routine so any onDraw call paints the same scene.
        drawFrame();
    }

    private void drawGraphicObject(GraphicObject o, Canvas canvas) {
        int[] pos = o.getPos();
        // An object whose left edge is past the canvas is pulled back flush with the right side:
        // canvas 480 wide, bitmap 64, x 500 becomes 416. pos is the object's live array, so the y
        // check below sees the new x.
        if(pos[0] > canvas.getWidth()) {
            int x = canvas.getWidth() - o.getBitmap().getWidth();
            o.setPos(x, pos[1]);
        }

        if(pos[1] > canvas.getHeight()) {
            int y = canvas.getHeight() - o.getBitmap().getHeight();
            o.setPos(pos[0], y);
        }

        // The -1 test comes after the clamps, which never fire for -1. x falls in 50 to width-51
        // and y in 50 to height-151; Math.max keeps nextInt's bound positive on small canvases,
        // which then yields 50.
        if(pos[0] == -1 || pos[1] == -1) { //Starting position not set. Give it a random start pos.
            pos[0] = mRandom.nextInt(Math.max(1, canvas.getWidth() - 100)) + 50;
            pos[1] = mRandom.nextInt(Math.max(1, canvas.getHeight() - 200)) + 50;
            o.setPos(pos[0], pos[1]);
        }

        o.draw(canvas);
    }

    /**
     * Draws a 3-pixel rounded outline with corner radius 5 around the object's bitmap bounds.
     */
    private void drawSelectionBox(DrawableWorldObject selected, int color, Canvas canvas) {
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(3);

        int[] pos = selected.getPos();
        canvas.drawRoundRect(new RectF(pos[0], pos[1],
                pos[0] + selected.getBitmap().getWidth(), pos[1] + selected.getBitmap().getHeight()), 5, 5, p);
    }


    //------------
    //Events
    //------------
    private DrawableWorldObject mPrimaryObject;
    private DrawableWorldObject mSecondaryObject;
    public ItemSelectedEvent onItemSelection;

    /**
     * The posted runnable reads mPrimaryObject when it runs, so the listener sees the value
     * current at that moment.
     */
    public void setPrimaryObject(DrawableWorldObject selectedObject) {
        mPrimaryObject = selectedObject;

        if(onItemSelection != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onItemSelection.onPrimaryObjectSelected(mPrimaryObject);
                }
            });
        }
    }

    /**
     * Same as setPrimaryObject: the callback reads the field when it runs.
     */
    public void setSecondaryObject(DrawableWorldObject secondary) {
        mSecondaryObject = secondary;

        if(onItemSelection != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onItemSelection.onSecondaryObjectSelected(mSecondaryObject);
                }
            });
        }
    }

    public DrawableWorldObject getPrimaryObject() {
        return mPrimaryObject;
    }

    public DrawableWorldObject getSecondaryObject() {
        return mSecondaryObject;
    }

    //----------------------------------------------
    //Methods for saving and restoring instance state.
    //----------------------------------------------
    public void saveObjectLocation(Bundle savedInstanceState) {
        // Writes one {key, x, y} entry per object; a JSONException is swallowed and leaves the
        // array as far as it got.
        JSONArray json = new JSONArray();
        try {
            synchronized (_objectTable) {
                for(Map.Entry<String, DrawableWorldObject> e : _objectTable.entrySet()) {
                    JSONObject obj = new JSONObject();
                    int[] pos = e.getValue().getPos();
                    obj.put("key", e.getValue().getWorldObject().ID);
                    obj.put("x", pos[0]);
                    obj.put("y", pos[1]);
                    json.put(obj);
                }
            }
        }
        catch(JSONException e) { }

        // Saved under "positions", the key restoreObjectLocation reads.
        savedInstanceState.putString("positions", json.toString());
    }

    /**
     * Holds saved positions until updateObjects applies them, so restoring works even when it runs
     * before the objects are loaded.
     */
    private String _serializedPositions;
    public void restoreObjectLocation(Bundle savedInstanceState) {

        if(savedInstanceState != null) {
            // A null bundle keeps any earlier value; a bundle without the key sets null, so no
            // positions are restored.
            _serializedPositions = savedInstanceState.getString("positions");
        }

    }
}
