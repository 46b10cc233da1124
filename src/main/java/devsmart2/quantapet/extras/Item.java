/*
 * Catalog of four store items, each a shared static Item with an id, type, display name, price and
 * the world-object name the store creates on purchase. ById maps ids 1 to 4 to those instances and
 * returns null for any other id.
 */
package devsmart2.quantapet.extras;

public class Item{
	public enum ItemType {
		/**
		 * Each type's number equals the id of its matching Item.
		 */
		APPLE(1),MEAT(2),STICK(3),REDBALL(4);
		
		private int itemtype;

		ItemType(int c) {
			itemtype = c;
		}
		
		public int getItemType() {
			return itemtype;
		}
	}
	
	public ItemType itemtype;
	public int id;
	public String name;
	public int price;
	public String worldObjectName;
	
	public static Item ById(int id) {
		Item item = null;
		switch (id) {
        case 1:  item = Apple;
                 break;
        case 2:  item = Meat;
                 break;
        case 3:  item = Stick;
                 break;
        case 4:  item = RedBall;
                 break;
		}
		return item;
	}
	
	public Item(int itemId, ItemType type, String itemName, int itemPrice, String woName) {
		id = itemId;
		itemtype = type;
		name = itemName;
		price = itemPrice;
		worldObjectName = woName;
	}
	
	public static Item Apple = new Item(1, ItemType.APPLE, "Apple", 4, "devsmart2.quantapet.food.apple");
	public static Item Meat = new Item(2, ItemType.MEAT, "Meat", 7, "devsmart2.quantapet.food.meat");
	public static Item Stick = new Item(3, ItemType.STICK, "Stick", 3, "devsmart2.quantapet.item.stick");
	public static Item RedBall = new Item(4, ItemType.REDBALL, "Red Ball", 5, "devsmart2.quantapet.item.redball");
}
