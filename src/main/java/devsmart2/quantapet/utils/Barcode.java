package devsmart2.quantapet.utils;

/**
 * A scanned barcode; contents is null when the scan was cancelled.
 */
public class Barcode {

	public final String contents;
	public final String formatName;

	public Barcode(String contents, String formatName) {
		this.contents = contents;
		this.formatName = formatName;
	}

	public String toString() {
		return formatName + ": " + contents;
	}
}
