/*
 * Runs the game against the HTTP server named by the galaxy.server system property and checks two
 * flows over it: the asset package 0 download and the save sync. The download test swaps the
 * property for the port of a local ServerSocket the test holds but never serves, so the download
 * fails. It restores the property in a finally block before retrying with the real address. The
 * sync test writes a record to the server's /sync endpoint as another install would, through post,
 * and then restarts the sync service to pull that record in.
 */
package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.brivolix.assets.AssetPackageData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.DownloadDialog;
import com.brivolix.download.PackageDownloadManager;
import com.brivolix.network.FbID;
import com.brivolix.network.SyncQueue;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.EnsurePackage;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/** Against the server stand-in: the save sync, the asset-package download and its failure. */
public class NetworkTest {
	private static GalaxyAttackGame game;

	@BeforeClass
	public static void startGame() throws Exception {
		game = GameHarness.start();
	}

	@Test
	public void aFailedPackageDownloadIsReportedAndARetryDownloadsAndLoadsThePackage() throws Exception {
		PackageDownloadManager downloads = PackageDownloadManager.getInstance();
		// The package's version.txt under the content folder holds its version number once a
		// download has completed.
		File version = new File(System.getProperty("galaxy.content"), AssetPackageData.PACKAGES_DATA[0].downloadInfo.dstPath + "/version.txt");
		// the start asked for the package, the stand-in built it from the assets
		waitFor("the start's package download", () -> downloads.isTaskCompleted(0), 60);
		assertEquals(String.valueOf(AssetPackageData.PACKAGES_DATA[0].version), new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8));
		assertEquals(100, downloads.getProgress(0));

		// Kept so the finally block can put the working address back even if a wait fails.
		String server = System.getProperty("galaxy.server");
		AtomicBoolean opened = new AtomicBoolean();
		// The socket stays bound but is never read, for the whole failing part. try-with-resources
		// closes it afterwards.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("galaxy.server", "http://127.0.0.1:" + closed.getLocalPort());
			// A new download of package 0 now goes to the unserved port.
			run(() -> downloads.download(0));
			waitFor("the download to fail", () -> downloads.isTaskFailed(0), 20);
			assertTrue("a failed download leaves the old package", version.isFile());
			// the page that needs the package shows the failure and offers to close
			run(() -> EnsurePackage.call(Assets.instance, (BaseScreen) game.getScreen(), 0, () -> opened.set(true)));
			// EnsurePackage was called with a callback that sets opened. The failure must show in
			// the download dialog without running that callback, which the check after the block
			// confirms.
			waitFor("the failure shown", () -> onGame(() -> group(topDialog()).findActor("failed").isVisible()), 20);
			Actor close = onGame(() -> group(topDialog()).findActor("btn_close"));
			assertTrue(onGame(close::isVisible));
			click(close);
			// The close button removes the DownloadDialog. Any dialog beneath it may remain on
			// top.
			waitFor("the dialog to close", () -> onGame(() -> !(topDialog() instanceof DownloadDialog)), 10);
		} finally {
			// Restored here so the retry below and other tests use the real server.
			System.setProperty("galaxy.server", server);
		}
		assertFalse(opened.get());
		// asked again with the server back, the download starts anew, loads and opens the page
		run(() -> EnsurePackage.call(Assets.instance, (BaseScreen) game.getScreen(), 0, () -> opened.set(true)));
		// The callback runs only after the retried download has finished and the package is
		// loaded, which can take up to 60 s.
		waitFor("the page to open", opened::get, 60);
		assertTrue(onGame(() -> Assets.instance.isPackageLoaded(0)));
	}

	private static BaseDialog topDialog() {
		// Returns null when the screen has no dialog open.
		return ((BaseScreen) game.getScreen()).getTopDialog();
	}

	private static Group group(BaseDialog dialog) throws Exception {
		// BaseDialog keeps its root actor group in a private field, so it is read by reflection.
		Field field = BaseDialog.class.getDeclaredField("group");
		field.setAccessible(true);
		return (Group) field.get(dialog);
	}

	@Test
	public void theSyncSendsTheSaveAndTakesTheCopyAnotherInstallSaved() throws Exception {
		// Waits for the server check before saving the id, so the sync goes over HTTP.
		waitFor("the server check", () -> onGame(() -> FbID.getInstance().isGalaxyServerHttp()), 20);
		// This id is also the key that getData and the setData request below use.
		run(() -> FbID.getInstance().saveID("t5-player"));
		// the server has no copy yet, so the local save is sent
		waitFor("the save on the server", () -> getData().has("data"), 30);
		JsonValue record = getData();
		// The stored record carries the uuid of the install that sent it.
		assertEquals(onGame(() -> FbID.getInstance().getUUID()), record.getString("uuid"));
		int crystals = onGame(() -> Configuration.settingData.getProp(2));
		// Prop 2 holds crystals in the save, and the record keeps the same props array.
		JsonValue props = record.get("data").get("props");
		assertEquals(crystals, props.getInt(2));

		// another install saves its copy; at the next service start this install takes it
		props.get(2).set(crystals + 1234, null);
		// Renaming the uuid and adding requestName and id turns the fetched record into a setData
		// request from a different install. The crystal count is raised by 1234 so its arrival can
		// be seen.
		record.get("uuid").set("another-install");
		record.addChild("requestName", new JsonValue("setData"));
		record.addChild("id", new JsonValue("t5-player"));
		post(record.toJson(JsonWriter.OutputType.json));
		run(() -> {
			// Restarting the sync service makes it compare with the server at start, which is when
			// the newer copy is taken.
			SyncQueue.stopService();
			SyncQueue.startService();
		});
		waitFor("the other install's save", () -> onGame(() -> Configuration.settingData.getProp(2)) == crystals + 1234, 30);
	}

	private static JsonValue getData() throws Exception {
		// Reads the record stored under the test's player id.
		return post("{\"requestName\":\"getData\",\"id\":\"t5-player\"}");
	}

	private static JsonValue post(String body) throws Exception {
		// Sends the body as UTF-8 to the /sync path of the current galaxy.server. Any status other
		// than 200 fails the test, and the reply is parsed as JSON.
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("galaxy.server") + "/sync").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new JsonReader().parse(in);
		}
	}
}
