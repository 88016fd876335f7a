// Stand-in for Vault's Economy.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
	EconomyResponse withdrawPlayer(Player player, double amount);

	EconomyResponse depositPlayer(Player player, double amount);
}
