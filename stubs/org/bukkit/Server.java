// Stand-in for Bukkit's Server with its managers and scheduler; main runs it as a server console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final World world = new World();
	// By lower-case name: everyone who has joined, and who is online.
	final Map<String, Player> players = new HashMap<>(), online = new LinkedHashMap<>();
	private final Map<String, Plugin> plugins = new HashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<String, Double> balances = new HashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private Economy economy;
	private long tick;

	private static class Task {
		Runnable run;
		long next, period;

		Task(Runnable run, long next, long period) {
			this.run = run;
			this.next = next;
			this.period = period;
		}
	}

	/**
	 * Only an exact name matches here, ignoring case, whereas Bukkit's getPlayer also accepts a
	 * unique prefix of an online player's name.
	 */
	public Player getPlayer(String name) { return online.get(name.toLowerCase()); }

	public int broadcastMessage(String message) {
		System.out.println("[broadcast] " + ChatColor.stripColor(message));
		return online.size();
	}

	public ConsoleCommandSender getConsoleSender() { return new ConsoleCommandSender(); }

	/**
	 * Prints the command and returns true without running it, unlike Bukkit, which executes the
	 * command line.
	 */
	public boolean dispatchCommand(CommandSender sender, String command) {
		System.out.println("[console command] /" + command);
		return true;
	}

	public Command getPluginCommand(String label) { return commands.get(label); }

	public Server getPluginManager() { return this; }

	public Server getServicesManager() { return this; }

	public Plugin getPlugin(String name) { return plugins.get(name); }

	/**
	 * Only drops the plugin from the map; Bukkit's disablePlugin also calls onDisable, cancels its
	 * tasks and unregisters its listeners, which here stay active.
	 */
	public void disablePlugin(Plugin plugin) { plugins.values().remove(plugin); }

	public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }

	public void callEvent(Object event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass()) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace(System.out);
					}
				}
			}
		}
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return service == Economy.class && economy != null ? new RegisteredServiceProvider<>(service.cast(economy)) : null;
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable run, long delay, long period) {
		tasks.add(new Task(run, tick + delay, period));
		return tasks.size() - 1;
	}

	/**
	 * An id the scheduler never returned throws here, while Bukkit ignores an unknown id.
	 */
	public void cancelTask(int id) { tasks.get(id).run = null; }

	// Runs each task that is due, in the order they were scheduled.
	void tick() {
		tick++;
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			if (task.run != null && task.next <= tick) {
				task.next = tick + task.period;
				try {
					task.run.run();
				} catch (Throwable e) {
					e.printStackTrace(System.out);
				}
			}
		}
	}

	// Vault's economy: a balance a player.
	private class Bank implements Economy {
		public EconomyResponse withdrawPlayer(Player player, double amount) {
			return balances.getOrDefault(player.getName(), 0.0) >= amount ? depositPlayer(player, -amount) : new EconomyResponse(false);
		}

		public EconomyResponse depositPlayer(Player player, double amount) {
			balances.merge(player.getName(), amount, Double::sum);
			return new EconomyResponse(true);
		}
	}

	// The argument "novault" starts the server without Vault.
	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		Server server = Bukkit.server = new Server();
		Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		String name = (String) yml.get("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(name);
		server.plugins.put(name, plugin);
		((Map<String, Map<String, String>>) yml.get("commands")).forEach((label, entry) -> server.commands.put(label, new Command(label, entry.get("usage"), plugin)));
		Map<String, Map<String, Object>> everyone = (Map<String, Map<String, Object>>) yml.get("permissions");
		everyone.values().removeIf(entry -> !Boolean.TRUE.equals(entry.get("default")));
		if (!Arrays.asList(args).contains("novault")) {
			server.plugins.put("Vault", new Plugin() {
			});
			server.economy = server.new Bank();
		}
		plugin.onEnable();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] word = (line.trim() + " 1").split(" +");
			String key = word[word[1].startsWith("/") ? 0 : 1].toLowerCase();
			Player player = word[0].equals("join") ? server.players.computeIfAbsent(key, k -> new Player(word[1], server.at(word), everyone.keySet())) : server.players.get(key);
			if (word[0].equals("tick")) {
				for (int i = Integer.parseInt(word[1]); i > 0; i--) {
					server.tick();
				}
			} else if (player == null) {
				System.out.println("[console] unknown line or player: " + line);
			} else if (word[0].equals("join")) {
				server.online.put(key, player);
				server.callEvent(new PlayerJoinEvent(player));
			} else if (word[1].startsWith("/")) {
				Command command = server.plugins.containsValue(plugin) ? server.getPluginCommand(word[1].substring(1).toLowerCase()) : null;
				try {
					if (command == null) {
						player.sendMessage("Unknown command. Type \"/help\" for help.");
					} else if (!command.getExecutor().onCommand(player, command, word[1].substring(1), Arrays.copyOfRange(word, 2, word.length - 1))) {
						player.sendMessage(command.getUsage());
					}
				} catch (Throwable e) {
					player.sendMessage("An internal error occurred while attempting to perform this command");
					e.printStackTrace(System.out);
				}
			} else if (word[0].equals("op")) {
				player.setOp(true);
			} else if (word[0].equals("money")) {
				if (word.length > 3) {
					server.balances.put(player.getName(), Double.parseDouble(word[2]));
				}
				System.out.println("[money] " + player.getName() + " " + server.balances.getOrDefault(player.getName(), 0.0));
			} else if (word[0].equals("move")) {
				PlayerMoveEvent event = new PlayerMoveEvent(player);
				server.callEvent(event);
				if (!event.isCancelled()) {
					player.teleport(server.at(word));
				}
				System.out.println("[move] " + player.getName() + (event.isCancelled() ? " cancelled" : " moved"));
			} else if (word[0].equals("quit")) {
				server.callEvent(new PlayerQuitEvent(player));
				server.online.remove(key);
			} else if (word[0].equals("kill")) {
				player.setHealth(0);
			} else if (word[0].equals("where")) {
				System.out.println("[where] " + player);
			}
		}
	}

	private Location at(String[] word) {
		return word.length < 6 ? new Location(world, 0, 64, 0) : new Location(world, Double.parseDouble(word[2]), Double.parseDouble(word[3]), Double.parseDouble(word[4]));
	}
}
