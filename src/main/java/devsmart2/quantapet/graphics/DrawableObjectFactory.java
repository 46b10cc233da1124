/*
 * Turns a world object proxy into its bitmap by reading its image URL attribute and loading it
 * through the shared ImageCache; returns null when the attribute is absent.
 */
package devsmart2.quantapet.graphics;

import android.graphics.Bitmap;

import devsmart2.quantapet.service.WorldObjectProxy;
import devsmart2.quantapet.utils.ImageCache;

public class DrawableObjectFactory {

    public static Bitmap getObjectImage(WorldObjectProxy object) {
        Bitmap retval = null;

        String image_url = object.getAttributes().get(DrawableWorldObject.DRAW_IMAGE_ATTRIBUTE);
        if(image_url != null) {
            retval = ImageCache.getSingleton().load(image_url);
        }

        return retval;
    }
}
