// Stand-in for Bukkit's Player and its spigot() part: prints what reaches the player.
package org.bukkit.entity;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender {
	private final String name;
	private final UUID uuid = UUID.randomUUID();
	private final Set<String> permissions; // those that every player holds
	private final Set<PotionEffectType> effects = EnumSet.noneOf(PotionEffectType.class);
	private Location location;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean invulnerable, op;
	private double health = 20;

	public Player(String name, Location location, Set<String> permissions) {
		this.name = name;
		this.location = location;
		this.permissions = permissions;
	}

	public String getName() { return name; }

	public UUID getUniqueId() { return uuid; }

	public Player getPlayer() { return this; }

	public Player spigot() { return this; }

	public Location getLocation() { return location.clone(); }

	public World getWorld() { return location.getWorld(); }

	public void teleport(Location location) { this.location = location.clone(); }

	public void sendMessage(String message) { System.out.println("[" + name + "] " + ChatColor.stripColor(message)); }

	public void sendMessage(ChatMessageType type, BaseComponent... text) { System.out.println("[" + name + " action bar] " + BaseComponent.toPlainText(text)); }

	public void sendTitle(String title, String subtitle) { System.out.println("[" + name + " title] " + ChatColor.stripColor(title + subtitle)); }

	public GameMode getGameMode() { return gameMode; }

	public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

	public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

	/**
	 * Only the type is kept, so an effect stays until removed, while in Bukkit it also ends when
	 * its duration runs out.
	 */
	public void addPotionEffect(PotionEffect effect) { effects.add(effect.type()); }

	public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

	public void setOp(boolean op) { this.op = op; }

	public boolean hasPermission(String permission) { return op || permissions.contains(permission); }

	public boolean isDead() { return health <= 0; }

	public void damage(double amount) {
		if (!invulnerable) {
			setHealth(health - amount);
		}
	}

	// Health 0 kills: the death event fires, and the message that its handlers leave is printed.
	public void setHealth(double health) {
		// Negative health becomes 0 here; Bukkit's setHealth throws for a value below 0 or above
		// the maximum.
		boolean alive = !isDead();
		this.health = Math.max(0, health);
		if (alive && isDead()) {
			PlayerDeathEvent event = new PlayerDeathEvent(this, name + " died");
			Bukkit.getServer().callEvent(event);
			System.out.println("[death] " + ChatColor.stripColor(event.getDeathMessage()));
		}
	}

	public String toString() {
		return name + " at " + location + " pitch " + location.getPitch() + ", health " + health + ", " + gameMode
				+ (invulnerable ? ", invulnerable" : ", not invulnerable") + ", effects " + effects;
	}
}
