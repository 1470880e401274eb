/*
 * Menu entry owned by a screen; reset sets no label, -1 for text id and value, and position 0, 0.
 */
package unnamed;

public class MenuItem {

	final MenuScreen owner;
	public String label;
	public int textId;
	public int value;
	public int itemX;
	public int itemY;

	public MenuItem(MenuScreen owner) {
		this.owner = owner;
		reset();
	}

	public void reset() {
		label = null;
		textId = -1;
		value = -1;
		itemX = 0;
		itemY = 0;
	}
}
