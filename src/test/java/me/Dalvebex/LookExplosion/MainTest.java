/*
 * Checks the plugin end to end by running the stub Server's main once per test, with a script of
 * console lines as System.in and everything printed as the result. Lines such as join, money,
 * tick, move, quit and where drive players, balances and time, and a name followed by a slash
 * command runs that command as that player. Each run first deletes the saved config so the plugin
 * starts from its defaults, and scheduled strikes advance only on tick lines.
 */
package me.Dalvebex.LookExplosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

// Drives the stand-in server through its console's lines.
class MainTest {
	static final Path CONFIG = Path.of("plugins/LookExplosion/config.yml");
	/**
	 * Shooter at the origin and Target at 40 64 40 are about 56.6 blocks apart, Shooter has 500 to
	 * spend, and the last line fires the cannon before any tick.
	 */
	static final String STRIKE = "join Shooter 0 64 0\njoin Target 40 64 40\nmoney Shooter 500\nShooter /oc at Target\n";
	static final String ADMIN = "join Admin\nop Admin\njoin Target 40 64 40\nmoney Admin 1000\n";
	static final String BACK = "[where] Shooter at 0.0 64.0 0.0 pitch 0.0, health 20.0, SURVIVAL, not invulnerable, effects []";

	static String run(String lines, String... args) throws Exception {
		// Otherwise a config saved by an earlier test, such as cost 250, would carry into this
		// one.
		Files.deleteIfExists(CONFIG);
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Server.main reads this stream to its end, so the run stops after the script's last line.
		System.setIn(new ByteArrayInputStream(lines.getBytes()));
		System.setOut(new PrintStream(out));
		try {
			Server.main(args);
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	static void has(String out, String text) {
		assertTrue(out.contains(text), out);
	}

	@Test
	void enablingWritesEveryDefaultAndNeedsVault() throws Exception {
		run("");
		assertEquals(15, Files.readAllLines(CONFIG).size());
		// For a known label, the stub answers Unknown command only once the plugin has left its
		// plugin map, so enabling without Vault must take the plugin out.
		has(run("join A\nA /oc at A", "novault"), "[A] Unknown command");
	}

	@Test
	void strikeKillsItsTarget() throws Exception {
		// Other, at 50 64 40, is about 10.05 blocks from the blast at 40 65 40, well inside the 2
		// x 15 = 30 block reach of the stub World, so it dies too.
		String out = run(STRIKE + "join Other 50 64 40\ntick 60\nwhere Shooter\ntick 200\nwhere Shooter\nmoney Shooter");
		has(out, "Shooter at 40.0 84.0 40.0 pitch 90.0");
		has(out, "[blast] at 40.0 65.0 40.0 strength 15.0\n[death] Target was obliterated by the orbital cannon.\n[death] Other died");
		// 400 is 500 less the default cost of 100, with nothing returned for a kill.
		has(out, "PLAYER OBLITERATED\n" + BACK + "\n[money] Shooter 400.0");
	}

	@Test
	void targetBelowFiftyLives() throws Exception {
		// Only Target's line contains 64 40, since Shooter's reads 64 0, so Target alone joins at
		// Y 30.
		String out = run(STRIKE.replace("64 40", "30 40") + "tick 60\nwhere Shooter\ntick 200\nmoney Shooter");
		has(out, "Shooter at 40.0 220.0 40.0");
		has(out, "survived the orbital cannon.\n[Shooter title] PLAYER LIVED\n[Shooter] The target lived, you got half of the cost back.\n[money] Shooter 450.0");
	}

	@Test
	void ocRefusals() throws Exception {
		// Shooter holds 50 against the cost of 100, and endsWith also proves that tick 300 printed
		// nothing more, so no strike began.
		assertTrue(run("join Shooter\njoin Dead\nkill Dead\njoin Target\nmoney Shooter 50\nShooter /oc at Shooter\nShooter /oc at Nobody\nShooter /oc at Dead\nShooter /oc at Target\nShooter /oc foo\ntick 300")
				.endsWith("yourself.\n[Shooter] The player must exist/be online.\n[Shooter] The player is currently dead.\n[Shooter] You need 100 to use the orbital cannon.\n[Shooter] /oc at <player>\n"));
	}

	@Test
	void shooterIsLockedInPlace() throws Exception {
		assertTrue(run(STRIKE + "join Walker\ntick 20\nmove Shooter 1 64 1\nmove Walker 5 64 5").endsWith("[move] Shooter cancelled\n[move] Walker moved\n"));
	}

	@Test
	void refusedWhileInUseLeavesTheStrike() throws Exception {
		String out = run(STRIKE + "join Third 0 64 20\nmoney Third 500\ntick 40\nThird /oc at Target\nThird /oc foo\ntick 300\nwhere Third\nmoney Third");
		has(out, "[Third] You can't use the orbital cannon whilst it is in use.\n[Third] /oc at <player>");
		assertTrue(out.endsWith("[blast] at 40.0 65.0 40.0 strength 15.0\n[death] Target was obliterated by the orbital cannon.\n[console command] /minecraft:kill @e[type=minecraft:item]\n"
				+ "[Shooter title] PLAYER OBLITERATED\n[where] Third at 0.0 64.0 20.0 pitch 0.0, health 20.0, SURVIVAL, not invulnerable, effects []\n[money] Third 500.0\n"), out);
	}

	@Test
	void targetWhoQuitsIsRefundedAndTheNextUseCountsAlone() throws Exception {
		// The second join gives no coordinates, and the stub reuses the Player already made for
		// that name, so Shooter keeps the 5 64 5 it moved to.
		String out = run(STRIKE + "tick 60\nquit Target\ntick 20\nwhere Shooter\nmoney Shooter\nmove Shooter 5 64 5\nquit Shooter\njoin Shooter\nwhere Shooter\njoin Other 0 64 40\nShooter /oc at Other\ntick 190\nwhere Other\ntick 20");
		has(out, "[Shooter] The target left, you got a full refund.\n" + BACK + "\n[money] Shooter 500.0");
		has(out, "[where] Shooter at 5.0 64.0 5.0");
		has(out, "effects []\n[blast] at 0.0 65.0 40.0");
		// One blast only: the strike left behind when Target quit never fires.
		assertEquals(out.indexOf("[blast]"), out.lastIndexOf("[blast]"));
	}

	@Test
	void shooterWhoQuitsFreesTheCannon() throws Exception {
		String out = run(STRIKE + "tick 60\nquit Shooter\ntick 400\njoin Shooter\nwhere Shooter\njoin Third\nmoney Third 500\nThird /oc at Target");
		has(out, BACK);
		has(out, "[Third] You paid 100");
		assertFalse(out.contains("[blast]") || out.contains("Exception"), out);
	}

	@Test
	void secondUseAfterTheFirstTargetLeft() throws Exception {
		String out = run(STRIKE + "tick 220\nquit Target\njoin Other 0 64 40\nShooter /oc at Other\ntick 60\nwhere Shooter\ntick 200\nmoney Shooter");
		has(out, "[where] Shooter at 0.0 84.0 40.0");
		has(out, "[blast] at 0.0 65.0 40.0");
		// 300 is 500 less two uses at the default 100, with nothing returned when Target quits
		// after the first strike.
		has(out, "[money] Shooter 300.0");
		assertFalse(out.contains("refund"), out);
	}

	@Test
	void configValuesKeepTheirType() throws Exception {
		String out = run(ADMIN + "Admin /occonfig cost 250\nAdmin /occonfig broadcast-cannon false\nAdmin /oc at Target\ntick 220\nmoney Admin");
		has(Files.readString(CONFIG), "cost: 250\nexplosion-strength: 15\nbroadcast-cannon: false\n");
		has(out, "[money] Admin 750.0");
		assertFalse(out.contains("[broadcast]"), out);
	}

	@Test
	void strikeUsesExplosionStrength() throws Exception {
		has(run(ADMIN + "Admin /occonfig explosion-strength 4\nAdmin /oc at Target\ntick 220"), "[blast] at 40.0 65.0 40.0 strength 4.0");
	}

	@Test
	void occonfigRefusals() throws Exception {
		String out = run(ADMIN + "Admin /occonfig cost\nAdmin /occonfig cost abc\njoin Player\nPlayer /occonfig cost 1");
		// split leaves three pieces for exactly two occurrences, because the output ends with a
		// line break after the last one.
		assertEquals(3, out.split("Something went wrong").length);
		has(Files.readString(CONFIG), "cost: 100\n");
	}
}
