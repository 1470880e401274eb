package unnamed;

public class Slot {

	final MenuScreen owner;
	public String label;
	public byte category;
	public byte quality;
	public byte rarity;
	public int slotIndex;
	public int itemId;
	public int amount;
	public int targetId;
	public int extra;
	public int posX;
	public int posY;
	public int timer;

	

	public Slot(MenuScreen owner) {
		this.owner = owner;
		reset();
	}

	public void reset() {
		label = null;
		category = 0;
		quality = 0;
		rarity = -1;
		slotIndex = -1;
		itemId = -1;
		amount = 0;
		targetId = -1;
		extra = 0;
		posX = -1;
		posY = -1;
		timer = 0;
	}
}
