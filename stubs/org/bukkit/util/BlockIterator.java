// Stand-in for Bukkit's BlockIterator: the blocks along a player's look, from the eye on.
package org.bukkit.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockIterator implements Iterator<Block> {
	private final Iterator<Block> blocks;

	public BlockIterator(Player player, int range) {
		Location at = player.getLocation();
		double yaw = Math.toRadians(at.getYaw()), pitch = Math.toRadians(at.getPitch());
		double flat = Math.abs(at.getPitch()) == 90 ? 0 : Math.cos(pitch); // straight up or down: no sideways part
		List<Block> list = new ArrayList<>();
		for (int d = 0; d <= range; d++) {
			list.add(new Block(new Location(at.getWorld(), Math.floor(at.getX() - Math.sin(yaw) * flat * d),
					Math.floor(at.getY() + 1.62 - Math.sin(pitch) * d), Math.floor(at.getZ() + Math.cos(yaw) * flat * d))));
		}
		blocks = list.iterator();
	}

	public boolean hasNext() { return blocks.hasNext(); }

	public Block next() { return blocks.next(); }
}
