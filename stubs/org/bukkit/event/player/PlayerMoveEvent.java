// Stand-in for Bukkit's PlayerMoveEvent.
package org.bukkit.event.player;

/**
 * Lacks Bukkit's getFrom and getTo.
 */
public class PlayerMoveEvent extends PlayerEvent {
	private boolean cancelled;

	public PlayerMoveEvent(org.bukkit.entity.Player player) { super(player); }

	public boolean isCancelled() { return cancelled; }

	public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
