/*
 * Plugin entry point that wires Vault's economy, the /oc and /occonfig commands and the player
 * event handlers together. The name list, victim list and saved-location map live here and are
 * handed to each Cannon, so handlers and cannons act on the same collections. A /oc use checks the
 * cannon's rules, charges the configured cost, starts the cannon and then runs a once-a-second
 * countdown that calls preformStrike when it runs out. Config values reach Cannon through the
 * static getextConfig, which onEnable sets up.
 */
package me.Dalvebex.LookExplosion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {
	
	Plugin plugin = this;
	
	 Location current = null;
    Location befTPLoc = null;
    /**
     * Names of shooters in the middle of a use; canCannon refuses a new use while this list has
     * any entry.
     */
    ArrayList<String> playersOnOC = new ArrayList<String>();
    ArrayList<UUID> victims = new ArrayList<UUID>();

    HashMap<String, Location> oldlocations = new HashMap<String, Location>();

    HashMap<String, Long> cooldown = new HashMap<String, Long>();

    Cannon cannon = null;
    
    boolean timerDone = false;
    
    /**
     * ut and time both count down from 10 in the countdown task and are reset on each /oc use.
     */
    int ut = 10;
    
    static Economy econ = null;
    /**
     * Static so Cannon can read config without a Main reference; it is null until onEnable runs.
     */
    static FileConfiguration fc = null; 
    static Plugin extplugin = null;
    
    long exptime = 0;
    float expint = 15.0f; // Explosion strength
	int timer = 0;
	public int time;
	
	/**
	 * Without an economy the plugin disables itself and returns before any command or listener is
	 * registered.
	 */
	public void onEnable() {
		this.fc = getConfig();
		
		this.extplugin = this;
		
		// Vault Setup	
		if(!setupEconomy() ) {
	         getLogger().severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
	         getServer().getPluginManager().disablePlugin(this);
	         return;
	    }
		
		getCommand("occonfig").setExecutor(this);
		getCommand("oc").setExecutor(this);
		getServer().getPluginManager().registerEvents(this, this);
		
		getConfig().options().copyDefaults(true); // Config checks for new options on startup
        saveConfig(); // Saves the default config file and writes to file any changes made
	}
	
	
	/**
	 * Returns true only when Vault is loaded and a registered Economy provider exists, and stores
	 * that provider in econ.
	 */
	private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        
        return econ != null;
    }
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		
		
	}
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        Player p = (Player) sender;

        // Missing arguments, or a value that doesn't fit the key's type, throw here and the catch
        // reports it.
        if (cmd.getName().equalsIgnoreCase("occonfig") && sender.hasPermission("orbital.config")) {
            try {
            	changeConfigValue(args[0], args[1], p);
            } catch (Exception e) {
                p.sendMessage(ChatColor.RED + "Something went wrong, recommended to delete the config file and restart the server (to reset it).");
            }
        }

        if (cmd.getName().equalsIgnoreCase("oc") && sender.hasPermission("orbital.use")) {
        	// Usage must be "oc at <name>"; returning false lets Bukkit show the command's usage
        	// text.
        	if(args.length < 2 || !args[0].equalsIgnoreCase("at")) {
        		return false; // Incorrect usage
        	}
        	Location oloc = p.getLocation();
        	Player victim = Cannon.getTarget(args[1]);
        	if(victim == null) {
        		p.sendMessage(ChatColor.DARK_RED + "The player must exist/be online.");
        		return true;
        	}
        	
        	// Passes the online player's own name rather than the typed one, so canCannon's
        	// exact-name checks match.
        	Cannon cannon = new Cannon(p, oloc, args[0], victim.getName(), playersOnOC, econ, victims, befTPLoc, oldlocations, (float) getConfig().getDouble("explosion-strength"));
        
	        if(!cannon.canCannon()) {
	        	// Explains the reason internally. Return true because the command has already handled
	        	return true;
	        }
	        
	        // Economy and payment
			EconomyResponse r = econ.withdrawPlayer(p.getPlayer(), getConfig().getDouble("cost"));
			if(r.transactionSuccess()) {
				p.sendMessage(ChatColor.GREEN + "" + getConfig().getString("payment-success-message").replace("COST", getConfig().getString("cost")));
			} else {
				p.sendMessage(ChatColor.GREEN + "" + getConfig().getString("payment-fail-message").replace("COST", getConfig().getString("cost")));
				return true;
			}
			
			cannon.start();
	        time = 10;
	        ut = 10;
	        
	        // Timing: this runs at ticks 0, 20, and so on up to 200. The first ten runs show 10
	        // down to 1 and take time and ut to 0. The eleventh run, about ten seconds in, finds
	        // both at 0 and fires the strike.
	        new BukkitRunnable() {
				@Override
				public void run() {
					if(!cannon.canCannon) {
						cancel(); // The use has ended early: refunded, or its shooter left.
					} else if(time != 0 && !timerDone) {
						/* Countdown title shown once per second */
						
						p.sendTitle(ChatColor.DARK_RED + "" + time, "");
				
						/* Action Bar */
						
						p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.YELLOW + "Strength " + ChatColor.WHITE + "- " + ChatColor.RED + ChatColor.BOLD + Main.getextConfig().getString("explosion-strength") + ChatColor.WHITE + " - " + ChatColor.YELLOW + "Location "+ ChatColor.WHITE + "- " + ChatColor.RED + ChatColor.BOLD + "at" + " " + " " + victim.getName())); // act bar text

						time--;
						ut--;
			        	if(time < 1) {
			           	for(double i = 0; i <= 255; i= i + 0.1){
			        	}
			        	} else {
			        		return;
			        	}
					} else if(ut == 0) {
						cannon.preformStrike(victim);
						cancel();
					}
				}
	        	
	        }.runTaskTimer(getPlugin(), 0L, 20L); // every 20 ticks
	        
			return true;
	
        } // Cmd handler
        
        return true;
	}
	@EventHandler
	public void onPlayerMovement(PlayerMoveEvent e) {
		// Freezes a shooter in place while their name is on the list.
		if(playersOnOC.contains(e.getPlayer().getName())) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent e) {
		// Dropping the name makes the cannon's per-tick task end the use; the saved location stays
		// behind for onPlayerJoin.
		if(playersOnOC.contains(e.getPlayer().getName())) {
			playersOnOC.remove(playersOnOC.indexOf(e.getPlayer().getName()));
		}
	}
	
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e) {
		// Only the death of a target in the middle of a strike, with broadcast-death on, gets the
		// configured message with VICTIM replaced by the name.
		if(victims.contains(e.getEntity().getUniqueId()) && getConfig().getBoolean("broadcast-death")) {
			e.setDeathMessage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "" + getConfig().getString("death-message").replace("VICTIM", e.getEntity().getName()));
		}
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		// A shooter who quit during a strike is sent back to where they started, without the cannon's
		// invulnerability and effects, and the entry is dropped.
		if(oldlocations.containsKey(e.getPlayer().getName())) {
			e.getPlayer().teleport(oldlocations.get(e.getPlayer().getName()));
			e.getPlayer().setInvulnerable(false);
			e.getPlayer().removePotionEffect(PotionEffectType.BLINDNESS);
			e.getPlayer().removePotionEffect(PotionEffectType.SLOW);
			e.getPlayer().removePotionEffect(PotionEffectType.INVISIBILITY);
			oldlocations.remove(e.getPlayer().getName());
		}
	}
	
	
	public void changeConfigValue(String key, String value, Player p) {
		// The value keeps the key's type; one that doesn't fit throws, for onCommand's catch.
		Object old = getConfig().get(key);
		// Example: with cost stored as the integer 100, "150" is saved as 150, while "12.5" throws
		// NumberFormatException. A key with no value yet, or a string value, is saved as the raw
		// string. Booleans go through Scanner.nextBoolean, which accepts true or false in any
		// letter case.
		getConfig().set(key, old instanceof Boolean ? new Scanner(value).nextBoolean() : old instanceof Integer ? Integer.valueOf(value) : old instanceof Number ? Double.valueOf(value) : value);
		saveConfig();
		p.sendMessage(ChatColor.GREEN + "" + key + " (if valid) set to: " + value);
	}
	public static FileConfiguration getextConfig() {
		return fc;
	}
	public static Server getextServer() {
		return Bukkit.getServer();
	}
	/**
	 * Used to schedule the countdown and cannon tasks.
	 */
	public static Plugin getPlugin() {
		return extplugin;
	}
	
	
}
