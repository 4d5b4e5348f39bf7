package com.brivolix.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.TimeUtils;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.ExDataManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.network.response.SyncDataResponse;

/**
 * Keeps the saved game in step with the game server (POST /sync) while a Facebook id is logged in
 * and the server has once answered checkServerHttp. Each start first fetches the server's copy: a
 * copy saved by another install replaces the local data. After that the local data is sent when it
 * has changed: crystal changes at the next tick, other changes at most once a minute, and any change
 * at syncData. Nothing is sent before the fetch, so a new install cannot overwrite the server's copy.
 */
public class SyncQueue {
	private static final float TICK_SECONDS = 5;
	private static final long OTHER_INTERVAL = 60000;

	private static Timer.Task task;
	private static boolean fetched, sending;
	private static boolean crystalChanged, otherChanged;
	private static long lastSentTime;

	public static void startService() {
		if (task != null || !FbID.getInstance().isFbLogin()) {
			return;
		}
		fetched = false;
		task = Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				tick();
			}
		}, 0, TICK_SECONDS);
	}

	public static void stopService() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public static void changeCrystal() {
		crystalChanged = true;
	}

	public static void changeOther() {
		otherChanged = true;
	}

	/** Sends the changes now, if the service runs and has fetched the server's copy. */
	public static void syncData() {
		if (task != null && fetched && !sending && (crystalChanged || otherChanged)) {
			send();
		}
	}

	private static void tick() {
		if (sending || !FbID.getInstance().isGalaxyServerHttp()) {
			return;
		}
		if (!fetched) {
			fetch();
		} else if (crystalChanged || otherChanged && TimeUtils.millis() - lastSentTime >= OTHER_INTERVAL) {
			send();
		}
	}

	private static String url() {
		return GalaxyServerUtils.getServerUrl(GalaxyAttackGame.launcherListener.useClearText()) + "/sync";
	}

	private static JsonValue newRequest(String requestName) {
		JsonValue body = new JsonValue(JsonValue.ValueType.object);
		body.addChild("requestName", new JsonValue(requestName));
		body.addChild("id", new JsonValue(FbID.getInstance().getID()));
		return body;
	}

	private static void fetch() {
		sending = true;
		GalaxyServerUtils.request(url(), newRequest("getData").toJson(JsonWriter.OutputType.json), response -> {
			JsonValue record = new JsonReader().parse(response.getResultAsString());
			Gdx.app.postRunnable(() -> onFetched(record));
		}, () -> Gdx.app.postRunnable(() -> sending = false));
	}

	private static void onFetched(JsonValue record) {
		sending = false;
		if (task == null) {
			return;
		}
		fetched = true;
		if (!record.has("data")) {
			// the server has no copy yet: send the local one
			changeOther();
		} else if (!FbID.getInstance().getUUID().equals(record.getString("uuid", null))) {
			Gdx.app.log("SyncQueue", "data of another install taken from the server");
			Configuration.settingData.overwriteSettingDataFromSyncDataResponse(SyncDataResponse.read(record));
			Configuration.saveData();
			// sent back, so the server's copy is this install's from now on
			changeOther();
		}
	}

	private static void send() {
		boolean crystal = crystalChanged, other = otherChanged;
		crystalChanged = otherChanged = false;
		sending = true;
		lastSentTime = TimeUtils.millis();
		JsonReader reader = new JsonReader();
		VIPManager.ExDataStorage.RemoteData vip = ExDataManager.getInstance().getStorage(VIPManager.ExDataStorage.class).getData();
		JsonValue body = newRequest("setData");
		body.addChild("uuid", new JsonValue(FbID.getInstance().getUUID()));
		// every field, defaults too: a field the copy lacks would read as null when it is taken
		GalaxyAttackGame.getJson().setUsePrototypes(false);
		body.addChild("data", reader.parse(Configuration.settingData.toString()));
		GalaxyAttackGame.getJson().setUsePrototypes(true);
		body.addChild("vip", reader.parse(GalaxyAttackGame.getJson().toJson(vip, VIPManager.ExDataStorage.RemoteData.class)));
		GalaxyServerUtils.request(url(), body.toJson(JsonWriter.OutputType.json),
				response -> Gdx.app.postRunnable(() -> sending = false),
				() -> Gdx.app.postRunnable(() -> {
					// kept for the next try
					sending = false;
					crystalChanged |= crystal;
					otherChanged |= other;
				}));
	}
}
