/*
 * Runs the GeoFurnace plug-in end to end inside StandInServer and checks what it prints. Each test
 * starts a server in a temporary folder, sometimes writing config.yml first. It then types console
 * lines and compares the printed output. All output goes into one shared buffer, which run()
 * empties, so each assertion sees only the lines printed since the previous run() call. The tests
 * cover config writing and reload, the command, fuelling on click and smelt, keeping the lava
 * bucket, permissions and particle effects per server version.
 */
package me.milalix.geofurnace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.md_5.bungee.api.ChatColor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Loads the plug-in into the stand-in server, as a server would, and types console lines.
 */
public class GeoFurnaceTest {
	/**
	 * The line World.spawnParticle prints for one lava particle at the centre of block 0 64 0,
	 * which is the block corner plus 0.5 on each axis.
	 */
	private static final String POP = "particle LAVA 0.5 64.5 0.5 1";
	private static final String SMOKE = "particle CAMPFIRE_COSY_SMOKE 0.5 64.5 0.5 0";
	/**
	 * StandInFurnace.update prints this line when the plug-in writes a burn time of 400 to the
	 * furnace at 0 64 0.
	 */
	private static final String FUELLED = "furnace 0 64 0 burn time 400";
	private static final String[] LAVA_BELOW = { "setblock 0 64 0 FURNACE", "setblock 0 63 0 LAVA", "op alice" };

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Receives both world output and plug-in log lines, since the server's log handler prints to
	 * the same stream.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private StandInServer server;

	/**
	 * Writes these lines to the config file, then starts a server on this version.
	 */
	private void start(final String version, final String... config) throws Exception {
		// With no lines given, no file is written, so the plug-in's default config is copied on
		// enable.
		if (config.length > 0) {
			configFile().getParentFile().mkdirs();
			Files.write(configFile().toPath(), String.join("\n", config).getBytes(StandardCharsets.UTF_8));
		}
		// The temporary root acts as the plugins folder, so the plug-in's data folder is
		// GeoFurnace under it, matching configFile().
		server = new StandInServer(version, folder.getRoot(), new PrintStream(printed, true, "UTF-8"));
		// The test class loader plays the plug-in jar, so plugin.yml and the bundled config.yml
		// come from the test classpath.
		server.load(getClass().getClassLoader());
	}

	private File configFile() {
		return new File(folder.getRoot(), "GeoFurnace/config.yml");
	}

	/**
	 * Runs the lines and returns what the server printed since the last call, a line each.
	 */
	private String run(final String... lines) throws Exception {
		for (final String line : lines) {
			server.run(line);
		}
		final String text = printed.toString("UTF-8");
		// Emptying the buffer here is what limits each result to the lines printed since the
		// previous call.
		printed.reset();
		return text;
	}

	private static int count(final String printed, final String line) {
		int count = 0;
		// Counts whole lines that match exactly; partial matches are not counted.
		for (final String each : printed.split("\n")) {
			count += each.equals(line) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void enableWritesTheDefaultConfigOnce() throws Exception {
		start("1.15.2");
		// run() with no lines only drains the enable message.
		assertEquals("[GeoFurnace] GeoFurnace has been enabled\n", run());
		assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/config.yml").toURI()).toPath()),
				Files.readAllBytes(configFile().toPath()));
		// The second server uses the same folder, and the file already exists, so the default is
		// not copied over the single line written here.
		start("1.15.2", "enableLavaForFurnaces: false");
		assertEquals("[enableLavaForFurnaces: false]", Files.readAllLines(configFile().toPath()).toString());
	}

	@Test
	public void reloadPutsAnEditedFlagInForce() throws Exception {
		start("1.15.2");
		run(LAVA_BELOW);
		Files.write(configFile().toPath(), "enableSmokeParticle: false".getBytes(StandardCharsets.UTF_8));
		assertEquals(ChatColor.GREEN + "GeoFurance has been reloaded\n", run("geofurnace reload"));
		// With smoke turned off by the edited file, the click prints three lava pops and no smoke
		// lines before the fuel write.
		assertEquals(POP + "\n" + POP + "\n" + POP + "\n" + FUELLED + "\n", run("click alice 0 64 0"));
	}

	@Test
	public void commandAnswersByArgumentsAndSender() throws Exception {
		start("1.15.2");
		run();
		assertEquals(ChatColor.GOLD + "/geofurnace reload\n", run("geofurnace foo"));
		assertEquals("/geofurnace reload\n", run("geofurnace"));
		// bob is not op, so the reload message is not printed; the reply goes to bob, prefixed
		// with his name.
		assertEquals("[bob] /geofurnace reload\n", run("as bob geofurnace reload"));
		// Any word missing from plugin.yml's commands is answered by the server, not the plug-in.
		assertEquals("Unknown command\n", run("nosuch"));
	}

	@Test
	public void stopDisablesThePlugin() throws Exception {
		start("1.15.2");
		run();
		// stop returns false and calls onDisable, which logs the disabled line.
		assertFalse(server.run("stop"));
		assertEquals("[GeoFurnace] GeoFurnace has been disabled\n", run());
	}

	@Test
	public void clickFuelsAFurnaceWithLavaBelowAndAnimates() throws Exception {
		start("1.15.2");
		run(LAVA_BELOW);
		final String click = run("click alice 0 64 0");
		assertEquals(1, count(click, FUELLED));
		assertEquals(3, count(click, POP));
		assertEquals(3, count(click, SMOKE));
		assertEquals(11, count(run("tick 145"), POP));
	}

	@Test
	public void sourcesAreTriedInOrderAndWriteOnce() throws Exception {
		start("1.15.2");
		// Furnace 0 has lava below, fire on the north side and lava on the east side, yet the burn
		// time is written only once. Fire below furnace 5 gives nothing with the default config.
		// Fire on the south side of furnace 9 fuels it.
		run("setblock 0 64 0 FURNACE", "setblock 0 63 0 LAVA", "setblock 0 64 -1 FIRE", "setblock 1 64 0 LAVA",
				"setblock 5 64 0 FURNACE", "setblock 5 63 0 FIRE", "setblock 9 64 0 FURNACE", "setblock 9 64 1 FIRE",
				"op alice");
		final String click = run("click alice 0 64 0");
		assertEquals(1, count(click, FUELLED));
		assertEquals(3, count(click, POP));
		assertEquals("", run("click alice 5 64 0"));
		assertEquals(1, count(run("click alice 9 64 0"), "furnace 9 64 0 burn time 400"));
	}

	@Test
	public void playerWithoutPermissionIsRefused() throws Exception {
		start("1.15.2");
		run(LAVA_BELOW);
		assertEquals("[bob] " + ChatColor.RED + "You do not have permission to use this type of furnace\n",
				run("click bob 0 64 0"));
		// bob became a viewer through his click but lacks permission, so the lava bucket is used
		// up.
		assertEquals("fuel LAVA_BUCKET used\n", run("burn 0 64 0 LAVA_BUCKET"));
	}

	@Test
	public void blastFurnacesReadTheirOwnFlags() throws Exception {
		start("1.15.2", "enableSideFireForBlastFurnaces: false", "enableInfiniteLavaBucketBlastFurnace: false");
		run("setblock 0 64 0 BLAST_FURNACE", "setblock 0 63 0 LAVA", "setblock 9 64 0 BLAST_FURNACE",
				"setblock 10 64 0 FIRE", "setblock 11 64 0 FURNACE", "op alice");
		assertEquals(1, count(run("click alice 0 64 0"), FUELLED));
		assertEquals("", run("click alice 9 64 0"));
		assertEquals(1, count(run("click alice 11 64 0"), "furnace 11 64 0 burn time 400"));
		assertEquals("fuel LAVA_BUCKET used\n", run("burn 9 64 0 LAVA_BUCKET"));
		// alice is watching furnace 11 through her click, so its lava bucket is kept and the burn
		// time becomes 20000.
		assertEquals("furnace 11 64 0 burn time 20000\nfuel LAVA_BUCKET kept\n", run("burn 11 64 0 LAVA_BUCKET"));
	}

	@Test
	public void lavaBucketIsKeptWhileAPermittedPlayerWatches() throws Exception {
		start("1.15.2");
		run("setblock 0 64 0 FURNACE", "setblock 5 64 0 FURNACE", "op alice");
		// With no lava or fire nearby, the click prints nothing, but alice is now a viewer of 0 64
		// 0.
		assertEquals("", run("click alice 0 64 0"));
		assertEquals("furnace 0 64 0 burn time 20000\nfuel LAVA_BUCKET kept\n", run("burn 0 64 0 LAVA_BUCKET"));
		assertEquals("fuel COAL used\n", run("burn 0 64 0 COAL"));
		// Nobody has clicked furnace 5, so it has no permitted viewer and the bucket is used.
		assertEquals("fuel LAVA_BUCKET used\n", run("burn 5 64 0 LAVA_BUCKET"));
	}

	@Test
	public void smeltRefreshesTheBurnTimeATickLater() throws Exception {
		start("1.15.2");
		run(LAVA_BELOW);
		final String smelt = run("smelt 0 64 0");
		assertEquals(3, count(smelt, POP));
		assertEquals(0, count(smelt, FUELLED));
		// The burn time is written by a task with a delay of one tick, not during the smelt event.
		assertEquals(FUELLED + "\n", run("tick 1"));
	}

	@Test
	public void smeltWaitsFiveTicksForFireBelow() throws Exception {
		start("1.15.2", "enableFireForFurnaces: true");
		run("setblock 0 64 0 FURNACE", "setblock 0 63 0 FIRE", "smelt 0 64 0");
		// Fire below waits five ticks: after four ticks nothing has been written, and the fifth
		// tick writes it.
		assertEquals(0, count(run("tick 4"), FUELLED));
		assertEquals(1, count(run("tick 1"), FUELLED));
	}

	@Test
	public void version18PlaysTheLavaPopEffect() throws Exception {
		start("1.8.8");
		run(LAVA_BELOW);
		final String click = run("click alice 0 64 0");
		assertEquals(3, count(click, "effect LAVA_POP 0.5 64.5 0.5"));
		assertFalse(click.contains("particle"));
	}

	@Test
	public void newerVersionsSpawnLavaWithoutSmoke() throws Exception {
		start("1.21.8");
		run(LAVA_BELOW);
		assertEquals(POP + "\n" + POP + "\n" + POP + "\n" + FUELLED + "\n", run("click alice 0 64 0"));
	}
}
