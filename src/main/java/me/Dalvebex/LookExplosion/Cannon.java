/*
 * Runs one use of the orbital cannon for one shooter and one target. It works on the name list,
 * victim list and saved-location map that Main hands in, so Main's event handlers see the same
 * state. canCannon() is checked before start(). start() records the shooter's place and game mode
 * through openOC, then a per-tick task holds the shooter in the air above the target.
 * preformStrike() explodes at the spot the shooter looks at, restores the shooter through closeOC
 * and settles refunds. The canCannon field going false, or the shooter's name leaving playersOnOC,
 * ends the per-tick task, and Main's countdown stops when it sees the field false.
 */
package me.Dalvebex.LookExplosion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BlockIterator;

public class Cannon {

	Player p;
	Location oloc;
	String at;
	String victim;
	ArrayList<String> playersOnOC = null;
	/**
	 * Shared with Main; a target's UUID sits here only while its strike runs, so onPlayerDeath can
	 * tell a cannon death from any other.
	 */
	ArrayList<UUID> victims = null;
	boolean canCannon = true;
	Economy econ = null;
	long ut = 10;
	
	Location befTPLoc = null;
	/**
	 * The shooter's game mode as saved by openOC; it is null until then, and closeOC sets it back.
	 */
	GameMode gameMode = null;
	/**
	 * Maps a shooter's name to where they stood before the cannon; an entry outlives a quit so
	 * onPlayerJoin can send the shooter back.
	 */
	HashMap<String, Location> oldlocations = null;
	
	float expint = 0; // Explosion strength
	
	long currentTime = System.currentTimeMillis();
	int time = 10;
			
	public Cannon(Player p, Location oloc, String at, String victim, ArrayList<String> playersOnOC, Economy econ, ArrayList<UUID> victims, Location befTPLoc, HashMap<String, Location> oldlocations, float expint) {
		this.p = p;
		this.oloc = oloc;
		this.at = at;
		this.victim = victim;
		this.playersOnOC = playersOnOC;
		this.victims = victims;
		this.econ = econ;
		this.befTPLoc = befTPLoc;
		this.oldlocations = oldlocations;
		this.expint = expint;
	}
	
	public void start() {
		openOC(p, oloc);
		if(Main.getextConfig().getBoolean("broadcast-cannon")) {
			Main.getextServer().broadcastMessage(ChatColor.DARK_RED  + "" + ChatColor.BOLD + "" + Main.getextConfig().getString("broadcast-message"));
		}
		
		// Runs every tick: keeps the player positioned above the target
		new BukkitRunnable() {
			@Override
			public void run() {
				// The use ends with its strike, its refund or its shooter leaving the cannon (closeOC
				// and onPlayerLeave remove the name), and this task ends with it.
				if(!playersOnOC.contains(p.getName())) {
					canCannon = false;
				}
				if(!canCannon) {
					cancel();
				} else {
					// Teleport Player
						if(at.equalsIgnoreCase("at") && victim.length() > 3) {
							// A target who went offline makes getTarget return null and
							// target.getLocation() throw, which lands in the catch below.
							try {
								Player target = getTarget(victim);

								double yLoc = target.getLocation().getY();
								// Height example: a target at Y 64 puts the shooter at Y 84, while
								// a target below Y 50, say Y 30, puts the shooter at Y 220. Pitch
								// 90 faces straight down, so the sight line used by preformStrike
								// falls near the target.
								if(target.getLocation().getY() < 50) {
									yLoc = 200;
								}
								Location tloc = new Location(target.getWorld(),target.getLocation().getX(), yLoc + 20, target.getLocation().getZ());
								tloc.setPitch(90);
								tloc.setYaw(90);
								p.teleport(tloc);
							} catch(Exception e) { 
								// Refund path: the full cost goes back when configured, the
								// shooter is restored, and canCannon set to false stops this task
								// and Main's countdown on their next runs.
								if(Main.getextConfig().getBoolean("full-refund-if-player-disconnects")) {
									econ.depositPlayer(p.getPlayer(), Main.getextConfig().getDouble("cost"));
									p.sendMessage(ChatColor.RED + "" + Main.getextConfig().getString("full-refund-message"));
								}
								closeOC(p);
								oldlocations.remove(p.getName());
								canCannon = false;
							}
						}
					// Start counter because we got here
					startCountDown(p, getTarget(victim));
				}
			}
		}.runTaskTimer(Main.getPlugin(), 0, 1);
	}
	
	/**
	 * Gives the spot two blocks above the block that getTargetBlock finds along the player's view,
	 * searching up to range blocks.
	 */
	public Location getPlayerLineOfSightLocation(Player p, int range) {
		Location loc = getTargetBlock(p, range).getLocation();
		loc.setY(loc.getY() + 2);
		return loc;
	}
	
	public void startCountDown(Player p, Player target) {
		
	}
	
	
	/**
	 * Undoes openOC. It reads the saved location, so it must run before oldlocations.remove for
	 * this name. The name must still be in playersOnOC, since indexOf gives -1 otherwise and
	 * remove(-1) throws.
	 */
	public void closeOC(Player p) {
		p.setGameMode(gameMode);
		p.teleport(oldlocations.get(p.getName()));
		p.setInvulnerable(false);
		playersOnOC.remove(playersOnOC.indexOf(p.getName()));
		p.removePotionEffect(PotionEffectType.BLINDNESS);
		p.removePotionEffect(PotionEffectType.SLOW);
		p.removePotionEffect(PotionEffectType.INVISIBILITY);
	}
	public static Player getTarget(String name) {
		return Main.getextServer().getPlayer(name);
	}
	
	/**
	 * Adding the name to playersOnOC makes canCannon refuse other uses and onPlayerMovement freeze
	 * this shooter. Slowness and invisibility last 200 ticks, ten seconds at 20 ticks a second,
	 * the length of Main's countdown; blindness lasts 40 ticks.
	 */
	public void openOC(Player p, Location oloc) {
		oldlocations.put(p.getName(), oloc);
		gameMode = p.getGameMode();
		p.setInvulnerable(true);
		playersOnOC.add(p.getName());
		p.sendMessage(ChatColor.DARK_RED + "INITILISING ORBITAL CANNON!");
		/* Effects */
		p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 2, true));
		p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 200, 255, true));
		p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 200, 255, true));
		
	}
	/**
	 * Steps from the player's eye along their view. Returns the first non-air block after the
	 * starting one, or the last block reached if everything up to range is air.
	 */
	public final Block getTargetBlock(final Player player, final int range) {
	      BlockIterator iter = new BlockIterator(player, range);
	        Block lastBlock = iter.next();
	        while (iter.hasNext()) {
	            lastBlock = iter.next();
	            if (lastBlock.getType() == Material.AIR) {
	                continue;
	            }
	            break;
	        }
	        return lastBlock;
	   }
	
	public void createExplosion(Location l, Player p) {
		p.getWorld().createExplosion(l, expint);
	}
	
	/**
	 * The checks run in order, and the first failure sends its reason and returns false. Any name
	 * on playersOnOC refuses the use, even another shooter's, and the target is looked up by exact
	 * name.
	 */
	public boolean canCannon() {
		if(playersOnOC.contains(p.getName())|| playersOnOC.size() != 0) { // Checks if two players are on OC at once.
			p.sendMessage(ChatColor.DARK_RED + "You can't use the orbital cannon whilst it is in use.");
			return false;
		} else if(victim.equals(p.getName())) {
			p.sendMessage(ChatColor.DARK_RED + "You can't use the orbital to target yourself.");
			return false;
		} else if(Main.getextServer().getPlayer(victim) == null) {
			p.sendMessage(ChatColor.DARK_RED + "The player must exist/be online.");
			return false;
		} else if(Main.getextServer().getPlayer(victim).isDead()) {
			p.sendMessage(ChatColor.DARK_RED + "The player is currently dead.");
			return false;
		} else {
			return true;
		}
	}
	
	
	/**
	 * Runs once, when Main's countdown reaches zero, and does nothing if the use has already
	 * ended.
	 */
	public void preformStrike(Player target) {
		if(canCannon) {
			victims.add(target.getUniqueId());
			
			// Get the block you are looking at and add y+2;
			befTPLoc = getPlayerLineOfSightLocation(p, 2000);
			p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 2, true));
			
			try {
				createExplosion(befTPLoc,p);
			} catch(Exception e) { /* There was an error */ }
			
			// Removes every dropped item entity through the console, including items the explosion
			// spilled.
			Bukkit.dispatchCommand(Main.getextServer().getConsoleSender(), "minecraft:kill @e[type=minecraft:item]");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			closeOC(p);
			if(Main.getextConfig().getBoolean("auto-kill-player")) {
				target.setHealth(0);
			}
			// The UUID is removed only after the optional kill, so a death caused here still gets
			// the configured death message.
			victims.remove(victims.indexOf(target.getUniqueId()));
			
			oldlocations.remove(p.getName());
			if(!target.isDead()) {
				if(Main.getextConfig().getBoolean("broadcast-survival")) {
					Bukkit.broadcastMessage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "" + Main.getextConfig().getString("alive-message").replace("VICTIM", target.getName()));
				}
				p.sendTitle(ChatColor.DARK_RED + "PLAYER LIVED", "");
				// Half refund example: a cost of 100 gives back 50.
				if(Main.getextConfig().getBoolean("payback-half-if-target-lived")) {
					// Pay back
					econ.depositPlayer(p.getPlayer(), Main.getextConfig().getDouble("cost") / 2);
					p.sendMessage(ChatColor.RED + Main.getextConfig().getString("half-refund-message"));
				}
			} else {
				p.sendTitle(ChatColor.DARK_RED + "PLAYER OBLITERATED", "");
			}
			// Stops the per-tick task in start() on its next run.
			canCannon = false;
		} // end of cannon check
	}
	
}
