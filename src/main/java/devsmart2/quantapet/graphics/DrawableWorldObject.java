/*
 * Wraps a world object proxy as a sprite whose z order, start position and movable and selectable
 * flags are read once, at construction, from the proxy's attribute map. Releasing a touch makes it
 * the panel's primary object; other touch actions fall back to GraphicObject's drag handling.
 */
package devsmart2.quantapet.graphics;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import devsmart2.quantapet.service.WorldObjectProxy;

public class DrawableWorldObject extends GraphicObject {

    /**
     * Attribute keys read from the proxy; values are strings parsed here or by
     * DrawableObjectFactory.
     */
    public static final String DRAW_IMAGE_ATTRIBUTE = "DRAWABLE_IMAGE_URL";
    public static final String DRAW_Z_ORDER = "DRAW_Z_ORDER";
    public static final String DRAW_X = "DRAW_X";
    public static final String DRAW_Y = "DRAW_Y";
    public static final String DRAW_NOT_MOVEABLE = "DRAW_NOT_MOVEABLE";
    public static final String DRAW_NOT_SELECTABLE = "DRAW_NOT_SELECTABLE";

    private WorldObjectProxy _proxy;
    private GraphicsPanel _panel;

    private boolean mMovable;
    private boolean mSelectable;

    public DrawableWorldObject(WorldObjectProxy proxy, Bitmap bitmap, GraphicsPanel graphicsPanel) {
        super(bitmap);
        _proxy = proxy;
        _panel = graphicsPanel;

        String zorder = _proxy.getAttributes().get(DRAW_Z_ORDER);
        String drawx = _proxy.getAttributes().get(DRAW_X);
        String drawy = _proxy.getAttributes().get(DRAW_Y);
        // A missing or non-integer z value leaves the default z of 50.
        if(zorder != null) {
            try {
                this.setZ(Integer.valueOf(zorder));
            }
            catch(NumberFormatException e) { }
        }

        // The position applies only when both coordinates are present and parse; otherwise it
        // stays at -1,-1, which the panel treats as unplaced.
        if(drawx != null && drawy != null) {
            try {
                int x = Integer.valueOf(drawx);
                int y = Integer.valueOf(drawy);
                this.setPos(x, y);
            }
            catch(NumberFormatException e) { }
        }

        // Only the presence of these keys matters; any value, even an empty one, disables moving
        // or selecting.
        mMovable = !_proxy.getAttributes().containsKey(DRAW_NOT_MOVEABLE);
        mSelectable = !_proxy.getAttributes().containsKey(DRAW_NOT_SELECTABLE);
    }

    public WorldObjectProxy getWorldObject() {
        return _proxy;
    }

    public boolean isMovable() {
        return mMovable;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        //releasing the touch selects this object as primary
        boolean retval = false;

        // ACTION_UP selects this object and consumes the event.
        if(e.getAction() == MotionEvent.ACTION_UP) {
            _panel.setPrimaryObject(this);
            retval = true;
        }
        else {
            retval = super.onTouchEvent(e);
        }

        return retval;
    }
}
