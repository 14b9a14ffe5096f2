package de.daltatra.kingdombuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Players and seats survive a restart: two runs of the start command share the kept folder. */
public class RestartTest {

	/** One run of the console host; returns what it printed. */
	static String run(File data, String commands) throws IOException, InterruptedException {
		Process p = new ProcessBuilder("java", "-Drobolectric.usePreinstrumentedJars=false", "-Dphone.data=" + data,
				"-cp", System.getProperty("java.class.path"), "de.daltatra.kingdombuilder.Phone")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try (OutputStream in = p.getOutputStream()) {
			in.write(commands.getBytes(StandardCharsets.UTF_8));
		}
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		return out;
	}

	@Test
	public void playersAndSeatsAreKept() throws Exception {
		File data = Files.createTempDirectory("phone-data").toFile();
		// first run: a new player "Bert" on seat 1, then both seats KI
		run(data, "tap 720 345\nwait 1500\ntap 218 486\ntap 500 310\ntype Bert\ntap 560 382\nwait 500\n"
				+ "tap 79 575\nwait 500\nquit\n");
		assertTrue(Files.readAllLines(new File(data, "users2").toPath()).contains("Bert"));
		// second run: the kept seats have no human, so Play answers with dialog 101 and stays on
		// page 1; a human on seat 1 is the kept player Bert
		String out = run(data, "tap 720 345\nwait 1500\ntap 785 695\nwait 3000\ntap 255 271\ntap 149 575\nquit\n");
		assertTrue(out, out.trim().endsWith("page 1"));
		assertTrue(out, !out.contains("page 6"));
		List<String> game = Files.readAllLines(new File(data, "game2").toPath());
		assertEquals("Bert", game.get(7));
	}

	@Test
	public void aKiSeatKeepsItsLevel() throws Exception {
		File data = Files.createTempDirectory("phone-data").toFile();
		// seat 2's KI (medium) made hard by a swipe on its picture
		run(data, "tap 720 345\nwait 1500\ndrag 350 380 450 380\nwait 500\nquit\n");
		assertEquals("KI schwer", Files.readAllLines(new File(data, "game2").toPath()).get(8));
		run(data, "wait 500\nquit\n");
		assertEquals("KI schwer", Files.readAllLines(new File(data, "game2").toPath()).get(8));
	}
}
