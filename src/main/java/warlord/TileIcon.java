package warlord;

import java.util.Hashtable;

/** A map tile (scenes.txt) or an item (items.txt). */
public class TileIcon
{
	public int tileId;
	public int srcX;
	public int srcY;
	public int srcW;
	public int srcH;

	/** 0 = empty slot. */
	public int itemId;
	public String name;
	public String[] parts = new String[2];
	/** Stat key -> bonus. */
	public Hashtable attributes = new Hashtable();
	/** [0] sell, [1] buy. */
	public int[] values = new int[2];
	/** Set id. */
	public int setId;
	/** Icon frame. */
	public int iconFrame;
	/** Drop chance in %. */
	public int chance;

	public boolean isEquipment() {
		return (this.itemId >= 3 && this.itemId <= 102)
				|| (this.itemId >= 105 && this.itemId <= 204)
				|| (this.itemId >= 207 && this.itemId <= 306)
				|| (this.itemId >= 309 && this.itemId <= 408);
	}

	public boolean isConsumable() {
		return this.itemId >= 500 && this.itemId < 600;
	}
}
