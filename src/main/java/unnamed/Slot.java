/*
 * State of one menu slot tied to a MenuScreen; reset puts the id and key fields at -1 and the rest
 * at zero or null, and the constructor calls it so new and reused slots start alike.
 */
package unnamed;

public class Slot {

	final MenuScreen owner;
	public String label;
	public byte selected;
	public byte count;
	public byte nextMenu;
	public int backMenu;
	public int titleId;
	public int amount;
	public int targetId;
	public int extra;
	public int rightKey;
	public int leftKey;
	public int firstVisible;

	

	public Slot(MenuScreen owner) {
		this.owner = owner;
		reset();
	}

	public void reset() {
		label = null;
		selected = 0;
		count = 0;
		nextMenu = -1;
		backMenu = -1;
		titleId = -1;
		amount = 0;
		targetId = -1;
		extra = 0;
		rightKey = -1;
		leftKey = -1;
		firstVisible = 0;
	}
}
