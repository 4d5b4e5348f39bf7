package com.brivolix;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.brivolix.desktop.DesktopLauncher;
import com.brivolix.screen.LoadScreen;
import com.brivolix.utils.zlibgdx.ZGame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game once per test JVM through DesktopLauncher.main, with a fresh content folder (so a
 * first start) unless the test set galaxy.content, and the server stand-in on a free port, and runs
 * test code on the game thread.
 */
public final class GameHarness {
	private static GalaxyAttackGame game;

	private GameHarness() {
	}

	public static synchronized GalaxyAttackGame start() throws Exception {
		if (game != null) {
			return game;
		}
		// A test may lay out a content folder (a saved state) before the start.
		if (System.getProperty("galaxy.content") == null) {
			System.setProperty("galaxy.content", Files.createTempDirectory("galaxy-test").toString());
		}
		int port = freePort();
		System.setProperty("galaxy.server", "http://127.0.0.1:" + port);
		System.setProperty("galaxy.timeServer", "http://127.0.0.1:" + port + "/time");
		Thread thread = new Thread(() -> {
			try {
				DesktopLauncher.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "game");
		thread.setDaemon(true);
		thread.start();
		waitFor("the game to start", () -> ZGame.instance != null && Gdx.app != null, 60);
		game = (GalaxyAttackGame) ZGame.instance;
		waitFor("loading to finish", () -> onGame(() -> {
			Screen screen = game.getScreen();
			return screen != null && !(screen instanceof LoadScreen);
		}), 60);
		return game;
	}

	/**
	 * A later start: a first start in its own process downloads the asset package, the save then
	 * marks the guide finished, and the game starts on that content folder.
	 */
	public static GalaxyAttackGame startAfterFirstStart() throws Exception {
		File content = Files.createTempDirectory("galaxy-test").toFile();
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dgalaxy.content=" + content,
				"-Dgalaxy.server=http://127.0.0.1:" + freePort(), "com.brivolix.desktop.DesktopLauncher")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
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
		return start();
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Runs the call on the game thread after the current frame and returns its result. */
	public static <T> T onGame(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	public static void run(Runnable runnable) throws Exception {
		onGame(() -> {
			runnable.run();
			return null;
		});
	}

	public interface Check {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Check check, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (check.holds()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** Presses the back key once input is attached (a dialog that is opening detaches it for a moment). */
	public static void pressBack() throws Exception {
		waitFor("input", () -> onGame(() -> {
			com.badlogic.gdx.InputProcessor input = Gdx.input.getInputProcessor();
			return input != null && (input.keyUp(com.badlogic.gdx.Input.Keys.BACK) || true);
		}), 5);
	}

	/** Presses and releases the actor as a finger would, on the game thread. */
	public static void click(Actor actor) throws Exception {
		run(() -> {
			InputEvent down = new InputEvent();
			down.setType(InputEvent.Type.touchDown);
			down.setStage(actor.getStage());
			down.setStageX(actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(actor.getWidth() / 2, actor.getHeight() / 2)).x);
			down.setStageY(actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(actor.getWidth() / 2, actor.getHeight() / 2)).y);
			actor.fire(down);
			InputEvent up = new InputEvent();
			up.setType(InputEvent.Type.touchUp);
			up.setStage(actor.getStage());
			up.setStageX(down.getStageX());
			up.setStageY(down.getStageY());
			actor.fire(up);
		});
	}
}
