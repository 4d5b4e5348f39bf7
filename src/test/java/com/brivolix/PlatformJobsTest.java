/*
 * Checks behaviour that goes through the platform launcher by reading two things: a copy of every
 * game log line, and the saved preferences file. The class setup runs a first start of
 * DesktopLauncher in a child JVM on a fresh temporary folder until its downloads appear, then
 * kills it. It marks the guide finished in that save and starts the game in this JVM on the same
 * folder. Tests run in name order and share this one game, so screens and settings carry over from
 * a_ to g_. Most checks note log.size() before an action and search only the lines after that
 * mark.
 */
package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.JsonReader;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.ExitDialog;
import com.brivolix.dialogs.FinishDialogV2;
import com.brivolix.dialogs.MenuDialog;
import com.brivolix.dialogs.RateDialog;
import com.brivolix.download.stages.StageDownloadManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.RateManager;
import com.brivolix.network.FbID;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.screen.MenuScreen;
import com.brivolix.utils.WebTime;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Settings, save and restart, the exit dialog, notifications, video ads and analytics,
 * server check, update and time, stage downloads and the rate dialog. A first start runs in its own
 * process; the game here is the restart on its content folder, with the guide finished.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlatformJobsTest {
	/**
	 * The in-process restart on the first start's content folder.
	 */
	private static GalaxyAttackGame game;
	/**
	 * Read from the first start's save before it is edited, so a_ can show the restart loaded that
	 * save.
	 */
	private static long firstInstallTime;
	/** The game's log lines ("tag message"), where the launcher's stand-ins write. */
	private static final List<String> log = Collections.synchronizedList(new ArrayList<>());

	@BeforeClass
	public static void firstStartThenRestart() throws Exception {
		// The content folder shared by both starts.
		File content = Files.createTempDirectory("galaxy-test").toFile();
		// Binding port 0 yields a free port number. The socket closes at once, and the first start
		// is given that port in its galaxy.server address.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Same Java home and class path as the tests. inheritIO sends the child's output to this
		// console.
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dgalaxy.content=" + content, "-Dgalaxy.server=http://127.0.0.1:" + port,
				"com.brivolix.desktop.DesktopLauncher").inheritIO().start();
		// The stage download record that the first start writes once a stage is fetched.
		File stages = new File(content, "prefs/stage_download");
		try {
			// the package, and stage 1001 which the tutorial asks for
			waitFor("the first start's downloads", () -> new File(content, "ex_assets").isDirectory()
					&& stages.isFile() && new String(Files.readAllBytes(stages.toPath())).contains("minor1001"), 60);
		} finally {
			// In finally so the child never outlives setup, even when the wait fails.
			// destroyForcibly ends it without a normal shutdown.
			first.destroyForcibly().waitFor();
		}
		// the player finished the guide in the first start
		String data = saved(content);
		firstInstallTime = new JsonReader().parse(data).getLong("installTime");
		Properties saved = new Properties();
		// Inserts guideFinished:true right after the save's first "{". The save text uses unquoted
		// keys, as the sound:false checks below also rely on.
		saved.setProperty("data", data.replaceFirst("\\{", "{guideFinished:true,"));
		// Written back as an XML properties file with the data property, the form that saved(File)
		// reads.
		try (OutputStream out = new FileOutputStream(new File(content, "prefs/settingData"))) {
			saved.storeToXML(out, null);
		}
		System.setProperty("galaxy.content", content.getPath());
		// Checked in f_: the update check should then record a version code above
		// Configuration.VERSION_CODE.
		System.setProperty("galaxy.latestVersion", "2");
		game = GameHarness.start();
		// Installed on the game thread. Each line is kept as "tag message" and is still printed by
		// the default logger.
		run(() -> Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
			@Override
			public void log(String tag, String message) {
				PlatformJobsTest.log.add(tag + " " + message);
				super.log(tag, message);
			}
		}));
		waitScreen(MenuScreen.class);
	}

	@Test
	public void a_theFirstStartsSaveAndDownloadedStageAreReadBackOnTheRestart() throws Exception {
		assertTrue(firstInstallTime > 0);
		// An equal install time shows the restart read the first start's save rather than making a
		// new one.
		assertEquals(firstInstallTime, (long) onGame(() -> Configuration.settingData.getInstallTime()));
		assertTrue(onGame(() -> Configuration.settingData.isGuideFinished()));
		// The stage the first start downloaded is known as minor 1 after the restart.
		assertEquals(1, (int) onGame(() -> StageDownloadManager.getInstance().getStageMinor(1001)));
	}

	@Test
	public void b_settingSwitchesAreSavedOnTheNextScreenChange() throws Exception {
		click(find("btn_setting"));
		waitTop(MenuDialog.class);
		click(find("sound_switch"));
		click(find("music_switch"));
		assertFalse(onGame(() -> Configuration.settingData.isSound() || Configuration.settingData.isMusic()));
		// The sound switch's on image hides while vibrate's stays shown, so the clicks changed
		// only sound and music.
		assertFalse(onGame(((Group) find("sound_switch")).findActor("switch_on")::isVisible));
		assertTrue(onGame(((Group) find("vibrate_switch")).findActor("switch_on")::isVisible));
		int mark = log.size();
		click(find("btn_rate"));
		// The rate button logs the current settings. The save on disk still lacks sound:false
		// until the screen changes to LevelScreenV2 below.
		assertNotNull(logged(mark, "DesktopLauncher ddna setting ", "sound=false", "music=false", "vibrate=true"));
		assertFalse(saved().contains("sound:false"));
		click(find("btn_start"));
		waitScreen(LevelScreenV2.class);
		assertTrue(saved().contains("sound:false") && saved().contains("music:false"));
	}

	@Test
	public void c_pauseSavesAndRegistersTheAlarmsAndResumeClearsThem() throws Exception {
		// Flipped without saving, so the save differs until pause writes it.
		boolean vibrate = flipVibrate();
		assertNotEquals(vibrate, savedVibrate());
		// energy spent: the alarm is set for when it is full again; the free jackpot spin is there
		long full = onGame(() -> EnergyManager.getInstance().decreaseEnergy(1) ? System.currentTimeMillis() + EnergyManager.getInstance().getNextFullRemainingTime() : 0);
		// The energy spent just above makes pause set an energy alarm, whose time is compared with
		// the expected full time.
		int mark = log.size();
		run(game::pause);
		assertEquals(vibrate, savedVibrate());
		assertNotNull(logged(mark, "DesktopLauncher addRecallNotification"));
		assertNotNull(logged(mark, "DesktopLauncher startJackpotAlarm"));
		// Removing every non-digit from the alarm line leaves its timestamp, which must be within
		// 1000 ms of the expected full time.
		assertEquals(full, Long.parseLong(logged(mark, "DesktopLauncher startEnergyAlarm ").replaceAll("\\D", "")), 1000);
		mark = log.size();
		run(game::resume);
		assertNotNull(logged(mark, "DesktopLauncher deleteOldAlarms"));
		assertNotNull(logged(mark, "DesktopLauncher cancelAllNotifications"));
	}

	@Test
	public void d_backOnTheMenuSavesSetsAlarmsAndTheExitDialogsNoRemovesThem() throws Exception {
		// b_ left the game on the level screen, so it goes back to the menu first.
		run(() -> cur().end(MenuScreen.class));
		waitScreen(MenuScreen.class);
		boolean vibrate = flipVibrate();
		int mark = log.size();
		// Back on the menu writes the save and registers the recall notification before the exit
		// dialog shows.
		GameHarness.pressBack();
		waitTop(ExitDialog.class);
		assertEquals(vibrate, savedVibrate());
		assertNotNull(logged(mark, "DesktopLauncher addRecallNotification"));
		mark = log.size();
		// Saying no closes the dialog and removes the alarms back registered.
		click(find("btn_no"));
		assertTrue(onGame(() -> cur().getTopDialog() == null));
		assertNotNull(logged(mark, "DesktopLauncher deleteOldAlarms"));
	}

	@Test
	public void e_aVideoAdIsRefusedWithin500msOfTheLastShowOrFinishAndWhenNoneIsReady() throws Exception {
		// Waits past the 500 ms window after any earlier ad.
		Thread.sleep(600);
		int mark = log.size();
		int watched = onGame(() -> Configuration.settingData.getVideoWatchTimes());
		assertTrue(onGame(() -> GalaxyAttackGame.showVideoAds(PendingAction.none)));
		// A second show at once is refused, which is logged as failedType=1.
		assertFalse(onGame(() -> GalaxyAttackGame.showVideoAds(PendingAction.none)));
		assertNotNull(logged(mark, "DesktopLauncher ddna adShow {adPoint=none}"));
		assertNotNull(logged(mark, "DesktopLauncher ddna showAdFailed {failedType=1}"));
		// the desktop ad is watched on the next frame, which stamps its finish
		waitFor("the ad watched", () -> onGame(() -> Configuration.settingData.getVideoWatchTimes()) == watched + 1, 5);
		// 520 ms is just past the 500 ms window after the watched ad's finish.
		Thread.sleep(520);
		// the launcher reports a skipped ad
		run(() -> cur().handleVideoSkippedAction(PendingAction.none));
		// The show right after a reported skip is expected to fail and log failedType=2.
		assertFalse(onGame(() -> GalaxyAttackGame.showVideoAds(PendingAction.none)));
		assertNotNull(logged(mark, "DesktopLauncher ddna showAdFailed {failedType=2}"));
		Thread.sleep(520);
		LauncherListener launcher = GalaxyAttackGame.launcherListener;
		// A proxy answers isVideoAdReady with false and forwards every other call to the real
		// listener. The finally block puts the real one back.
		GalaxyAttackGame.launcherListener = (LauncherListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{LauncherListener.class},
				(proxy, method, args) -> method.getName().equals("isVideoAdReady") ? Boolean.FALSE : method.invoke(launcher, args));
		try {
			assertFalse(onGame(() -> GalaxyAttackGame.showVideoAds(PendingAction.none)));
		} finally {
			GalaxyAttackGame.launcherListener = launcher;
		}
		assertNotNull(logged(mark, "DesktopLauncher ddna showAdFailed {failedType=3}"));
	}

	@Test
	public void f_theStartChecksTheServerAndTheUpdateAndTakesTheServerTime() throws Exception {
		// Both checks run on their own after the start, so each is waited for rather than asserted
		// at once.
		waitFor("the server check", () -> onGame(() -> FbID.getInstance().isGalaxyServerHttp()), 10);
		waitFor("the update check", () -> onGame(() -> Gdx.app.getPreferences("galaxy_attack_new_version").getInteger("latestVersionCode", 0) > Configuration.VERSION_CODE), 10);
		assertTrue(WebTime.isOnline());
	}

	@Test
	public void g_everyThirdVictoryFromStage1005AsksForARatingAndRateOpensTheReview() throws Exception {
		run(() -> {
			// Stage 1005 passed and one victory already counted. The next win makes two and shows
			// no rating, and the one after makes three and asks.
			Configuration.settingData.passLevel(1005, false, false);
			Configuration.settingData.getRateManagerData().victories = 1;
		});
		battle(1002);
		// Ends the running battle as a win, which opens the finish dialog and, on a counted third
		// victory, the rate dialog.
		run(() -> GameScreen.getGamePanel().end(true));
		waitFor("the finish dialog", () -> opened(FinishDialogV2.class), 10);
		// opened looks at every open dialog, not only the top one.
		assertFalse(opened(RateDialog.class));
		battle(1002);
		run(() -> GameScreen.getGamePanel().end(true));
		waitFor("the rate dialog", () -> opened(RateDialog.class), 10);
		// the player closes the pop-ups shown over it
		run(() -> {
			// Other pop-ups may sit above the rate dialog. Each is backed out until it is on top.
			while (!(cur().getTopDialog() instanceof RateDialog)) {
				cur().getTopDialog().onBack();
			}
		});
		// Waits out the opening animation before clicking, as waitTop does.
		Thread.sleep(400);
		int mark = log.size();
		click(find("btn_rate"));
		assertNotNull(logged(mark, "DesktopLauncher rate"));
		RateManager.SettingDataStorage.Data data = onGame(() -> Configuration.settingData.getRateManagerData());
		// Rating counts one request and starts the victory count again from 0.
		assertEquals(1, data.askedTimes);
		assertEquals(0, data.victories);
	}

	private static BaseScreen cur() {
		return (BaseScreen) game.getScreen();
	}

	private static void waitScreen(Class<?> type) throws Exception {
		// Waits up to 20 s for the screen to reach its start state, then closes every open dialog
		// from the top down.
		waitFor(type.getSimpleName(), () -> onGame(() -> type.isInstance(cur()) && cur().getState() == BaseScreen.ScreenState.start), 20);
		run(() -> {
			while (cur().getTopDialog() != null) {
				cur().getTopDialog().close();
			}
		});
	}

	private static boolean opened(Class<? extends BaseDialog> type) throws Exception {
		// True when a dialog of that type is open anywhere in the stack.
		return onGame(() -> cur().getDialogs().stream().anyMatch(type::isInstance));
	}

	/** Starts the battle as a prepare dialog does and waits until it runs. */
	private static void battle(int id) throws Exception {
		// battleInfo must be set before ending the screen. The old screen is returned so the wait
		// can tell a new GameScreen from the one already running.
		Object old = onGame(() -> {
			GameScreen.battleInfo = new GameInfo.BattlePrepareInfo(id);
			cur().end(GameScreen.class);
			return cur();
		});
		// The battle counts as running once the new screen has left the end state and the player's
		// plane exists.
		waitFor("battle " + id, () -> onGame(() -> cur() != old && cur() instanceof GameScreen
				&& cur().getState() != BaseScreen.ScreenState.end && GameScreen.getGamePanel().getPlayerPlane() != null), 20);
	}

	/** Waits until the dialog is on top and its opening animation has ended. */
	private static void waitTop(Class<? extends BaseDialog> type) throws Exception {
		waitFor(type.getSimpleName(), () -> onGame(() -> type.isInstance(cur().getTopDialog())), 10);
		// 400 ms gives the opening animation time to end, so clicks reach the dialog's buttons.
		Thread.sleep(400);
	}

	/** The named actor in the top dialog, or in the screen when no dialog is open. */
	private static Actor find(String name) throws Exception {
		// Runs on the game thread. Dialog actors sit in BaseDialog's private group, read by
		// reflection.
		return onGame(() -> {
			BaseDialog dialog = cur().getTopDialog();
			if (dialog == null) {
				return cur().getStage().getRoot().findActor(name);
			}
			Field group = BaseDialog.class.getDeclaredField("group");
			group.setAccessible(true);
			return ((Group) group.get(dialog)).findActor(name);
		});
	}

	/** Whether a line logged since from holds all the parts (the first one at its start). */
	private static String logged(int from, String... parts) {
		// Returns the first matching line, or null when none matches. parts[0] must start the line
		// and every part must appear in it. For example, "DesktopLauncher ddna setting
		// {sound=false,...}" matches the b_ query. The list's lock is held while scanning because
		// the logger adds lines from the game thread.
		synchronized (log) {
			return log.subList(from, log.size()).stream().filter(line -> line.startsWith(parts[0])
					&& java.util.Arrays.stream(parts).allMatch(line::contains)).findFirst().orElse(null);
		}
	}

	/** Flips the vibrate setting, which nothing saves at once, and returns it. */
	private static boolean flipVibrate() throws Exception {
		// Runs on the game thread and returns the new value.
		return onGame(() -> {
			Configuration.settingData.setVibrate(!Configuration.settingData.isVibrate());
			return Configuration.settingData.isVibrate();
		});
	}

	private static boolean savedVibrate() throws Exception {
		// Counts as on unless the saved text holds vibrate:false.
		return !saved().contains("vibrate:false");
	}

	private static String saved() throws Exception {
		// Uses the content folder that setup put in galaxy.content.
		return saved(new File(System.getProperty("galaxy.content")));
	}

	/** The saved state as the desktop preferences file holds it. */
	private static String saved(File content) throws Exception {
		// Loads the preferences XML and returns its data property, the whole saved state as one
		// text.
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(content, "prefs/settingData"))) {
			properties.loadFromXML(in);
		}
		return properties.getProperty("data");
	}
}
