// Stand-in for Bukkit's PlayerInteractEvent (never fired).
package org.bukkit.event.player;

public class PlayerInteractEvent {
}
