/*
 * Runs a barcode lookup once, in the constructor, and keeps the LookupResult, so each getResult
 * call returns that same object.
 */
package devsmart2.quantapet;

import devsmart2.quantapet.utils.Barcode;

public class BarcodeLookup {

	private LookupResult _result;
	
	public BarcodeLookup(Barcode barcode) {
		_result = lookupBarcode(barcode);
	}
	
	public LookupResult getResult() {
		return _result;
	}
	
	private LookupResult lookupBarcode(Barcode barcode) {
		LookupResult retval = new LookupResult();
		retval.name = "Ice Cream";
		retval.imageURL = "http://www.iconarchive.com/icons/klukeart/playground/48/Ice-Cream-icon.png";
		retval.typeID = "devsmart2.quantapet.food.icecream";
		return retval;
	}
	
	/**
	 * A non-static inner class, so each instance is tied to a BarcodeLookup; its three fields are
	 * public and can be changed by any holder.
	 */
	public class LookupResult {
		public String name;
		public String imageURL;
		public String typeID;
	}
}
