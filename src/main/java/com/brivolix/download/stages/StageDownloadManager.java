package com.brivolix.download.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.JsonReader;
import com.brivolix.download.PackageDownloadManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.network.GalaxyServerUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Fetches newer versions (minors) of stages. The server tells the newest minor of a stage for this
 * user (GET /stage); a newer one than the kept minor is downloaded (GET /stage/file, a zip) and
 * unpacked into stages_MAJOR_minor/ under the local content folder, as stageID_minor.bin with its
 * waves waveID_minor.bin, where GameInfo.tryLoadRemoteStage reads it. The minor of each stage is
 * kept in the "stage_download" preferences.
 */
public class StageDownloadManager {
	/** The stage data version the game reads; GameInfo.tryLoadRemoteStage names it too. */
	private static final int MAJOR = 53;
	private static StageDownloadManager instance;

	private final FileHandle basePath;
	private final boolean useClearText;
	private final DDNAManager ddnaManager;
	private final Preferences preferences;
	private final IntSet running = new IntSet();

	private StageDownloadManager(File basePath, boolean useClearText, DDNAManager ddnaManager) {
		this.basePath = Gdx.files.absolute(basePath.getAbsolutePath());
		this.useClearText = useClearText;
		this.ddnaManager = ddnaManager;
		preferences = Gdx.app.getPreferences("stage_download");
	}

	public static void create(File basePath, boolean useClearText, DDNAManager ddnaManager) {
		instance = new StageDownloadManager(basePath, useClearText, ddnaManager);
	}

	public static StageDownloadManager getInstance() {
		return instance;
	}

	/** The minor of the downloaded stage, 0 when none was downloaded. */
	public int getStageMinor(int levelId) {
		return preferences.getInteger("minor" + levelId, 0);
	}

	/** Asks the server for the newest minor of the stage and downloads it when it is newer than the kept one. */
	public void checkStageDownload(int levelId) {
		if (!running.add(levelId)) {
			return;
		}
		int keptMinor = getStageMinor(levelId);
		String url = GalaxyServerUtils.getServerUrl(useClearText) + "/stage?major=" + MAJOR + "&level=" + levelId;
		try {
			url += "&user=" + URLEncoder.encode(ddnaManager.getUserId(), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Runnable done = () -> Gdx.app.postRunnable(() -> running.remove(levelId));
		GalaxyServerUtils.request(url, null, response -> {
			int minor = new JsonReader().parse(response.getResultAsString()).getInt("minor");
			if (minor <= keptMinor) {
				done.run();
				return;
			}
			String fileUrl = GalaxyServerUtils.getServerUrl(useClearText) + "/stage/file?major=" + MAJOR + "&level=" + levelId + "&minor=" + minor;
			GalaxyServerUtils.request(fileUrl, null, file -> {
				PackageDownloadManager.unzip(file.getResultAsStream(), basePath.child(String.format(Locale.US, "stages_%d_%d", MAJOR, minor)));
				Gdx.app.postRunnable(() -> {
					preferences.putInteger("minor" + levelId, minor).flush();
					running.remove(levelId);
					Gdx.app.log("StageDownloadManager", "stage " + levelId + " minor " + minor + " downloaded");
				});
			}, done);
		}, done);
	}
}
