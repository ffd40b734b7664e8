/*
 * Fixed-size image and size set, filled by add and read by get through a shifting index.
 */
package fenveRa;

import java.awt.Dimension;
import java.awt.Image;

class MouseTagSet {
	Image[] images;
	Dimension[] sizes;
	int count, offset;

	public MouseTagSet(int num) {
		images = new Image[num];
		sizes = new Dimension[num];
		count = 0;
		offset = 0;
	}

	public MouseTagSet() {
		count = 0;
		offset = 0;
	}

	public final void add(Image img, int width, int height) {
		images[count] = img;
		sizes[count] = new Dimension(width, height);
		// offset counts the empty slots: with 3 slots after one add it is 2, so get(2) reads
		// images[0].
		offset = images.length - (++count);
	}

	public final Image get(int i) {
		return images[i - offset];
	}
}
