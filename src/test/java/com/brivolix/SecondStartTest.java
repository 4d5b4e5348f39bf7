package com.brivolix;

import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.brivolix.screen.AniMenuScreen;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Job 2 on a later start: a first start in its own process downloads the asset package; then, with
 * the guide finished in the save, loading leads to the menu with its buttons.
 */
public class SecondStartTest {
	@Test
	public void savedStateWithTheGuideFinishedStartsOnTheMenu() throws Exception {
		File content = Files.createTempDirectory("galaxy-test").toFile();
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dgalaxy.content=" + content,
				"-Dgalaxy.server=http://127.0.0.1:" + freePort(), "com.brivolix.desktop.DesktopLauncher")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			waitFor("the first start to download the package", () -> new File(content, "ex_assets").isDirectory(), 60);
		} finally {
			first.destroyForcibly().waitFor();
		}

		Properties saved = new Properties();
		saved.setProperty("data", "{guideFinished:true}");
		try (OutputStream out = new FileOutputStream(new File(content, "prefs/settingData"))) {
			saved.storeToXML(out, null);
		}
		System.setProperty("galaxy.content", content.getPath());
		GalaxyAttackGame game = GameHarness.start();
		assertTrue(onGame(() -> game.getScreen() instanceof AniMenuScreen));
		for (String button : new String[]{"btn_start", "btn_upgrade", "btn_mission", "btn_spin", "btn_setting"}) {
			Actor actor = onGame(() -> ((AniMenuScreen) game.getScreen()).findActor(button));
			assertNotNull(button, actor);
			assertTrue(button, onGame(actor::isVisible));
		}
	}

	private static int freePort() throws Exception {
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
