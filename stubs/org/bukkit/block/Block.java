// Stand-in for Bukkit's Block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {
	private final Location location;

	public Block(Location location) { this.location = location; }

	public Location getLocation() { return location.clone(); }

	/**
	 * Decided by Y alone, not by any stored block as in Bukkit.
	 */
	public Material getType() { return location.getY() < 64 ? Material.STONE : Material.AIR; }
}
