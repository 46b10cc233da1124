/*
 * Binds to a World and, on construction, fetches the world object stored under the inventory key;
 * any exception from that lookup propagates out of the constructor.
 */
package devsmart2.quantapet.gameengine;

import com.devsmart.quantapet.gameengine.World;
import com.devsmart.quantapet.gameengine.WorldObject;

public class Inventory {


    public static final String INVENTORY_WORLDOBJECTKEY = "game.inventory";

    private World mWorld;
    private WorldObject mInventoryObject;

    public Inventory(World world) throws Exception {
        mWorld = world;

        //load inventory object from world.
        mInventoryObject = mWorld.getObject(INVENTORY_WORLDOBJECTKEY);

    }

    public void add(String objectId) {

    }
}
