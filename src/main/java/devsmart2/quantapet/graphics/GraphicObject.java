/*
 * A bitmap sprite with a mutable top-left position and a z order that sets the draw order. Touch
 * and move events recenter the bitmap under the pointer, and getZSortComparator orders sprites
 * from lowest to highest z.
 */
package devsmart2.quantapet.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Comparator;

public class GraphicObject {

    public static final int TOPZ = 100;
    public static final int BOTTOMZ = 1;

    private Bitmap _bitmap;

    /**
     * -1 in either coordinate means not yet placed; GraphicsPanel gives such objects a random
     * position when first drawn.
     */
    private int[] _pos = new int[]{-1, -1}; //x,y
    /**
     * The default 50 lies between BOTTOMZ and TOPZ; setZ does not enforce that range.
     */
    public int _z = 50;

    public GraphicObject(Bitmap bitmap) {
        _bitmap = bitmap;
    }

    public int[] getPos() {
        // Returns the live array, so writing into it moves the object.
        return _pos;
    }

    public int getZ() {
        return _z;
    }

    public void setPos(int x, int y) {
        _pos[0] = x;
        _pos[1] = y;
    }

    public void setZ(int z) {
        _z = z;
    }

    public Rect getRect() {
        // Bounds come from the bitmap size; a 64x64 bitmap at 10,20 gives 10,20 to 74,84.
        return new Rect(_pos[0], _pos[1], _pos[0] + _bitmap.getWidth(), _pos[1] + _bitmap.getHeight());
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    public boolean onTouchEvent(MotionEvent e) {
        boolean retval = false;
        if(e.getAction() == MotionEvent.ACTION_MOVE) {
            // Centres the bitmap on the pointer: a 40-pixel-wide bitmap touched at x=100 gets left
            // edge 80.
            _pos[0] = ((int)e.getX()) - _bitmap.getWidth() / 2;
            _pos[1] = ((int)e.getY()) - _bitmap.getHeight() / 2;
            retval = true;
        }

        return retval;
    }

    public void onMoveEvent(MotionEvent e) {
        if(e.getAction() == MotionEvent.ACTION_MOVE) {
            _pos[0] = ((int)e.getX()) - _bitmap.getWidth() / 2;
            _pos[1] = ((int)e.getY()) - _bitmap.getHeight() / 2;
        }
    }

    public static Comparator<GraphicObject> getZSortComparator() {
        return new Comparator<GraphicObject>() {
            @Override
            public int compare(GraphicObject object1, GraphicObject object2) {
                // Subtraction orders ascending by z; z values far enough apart to overflow int
                // would compare wrongly.
                return object1.getZ() - object2.getZ();
            }
        };
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(this.getBitmap(), this._pos[0], this._pos[1], null);
    }
}
