/*
 * Holds one image loaded through ResourceLoader by id and key and passes on its size.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageHolder {

	public Image image;

	public void load(int id, byte[] key) {
		image = ResourceLoader.getImage(id, key);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
