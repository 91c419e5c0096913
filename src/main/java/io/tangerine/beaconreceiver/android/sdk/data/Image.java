/*
 * Mutable bean describing one image by ID, file name and order value, with a multi-line toString
 * for logging.
 */
package io.tangerine.beaconreceiver.android.sdk.data;

public class Image {
	private String filename;
	private int imageID;
	private int order;

	public String getFilename() {
		return this.filename;
	}

	public int getImageID() {
		return this.imageID;
	}

	public int getOrder() {
		return this.order;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public String toString() {
		// Writes one key=value line per field, each ending in a newline. For example, ID 5,
		// filename a.png and order 2 give "imageID=5\nfilename=a.png\norder=2\n", and a null
		// filename prints as null.
		StringBuilder res = new StringBuilder();
		res.append("imageID=").append(this.imageID).append("\n");
		res.append("filename=").append(this.filename).append("\n");
		res.append("order=").append(this.order).append("\n");
		return res.toString();
	}
}
