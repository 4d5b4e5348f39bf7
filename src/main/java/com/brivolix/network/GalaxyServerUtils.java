package com.brivolix.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.NewVersionHintManager;

/**
 * Talks to the game server: whether it answers, and whether a newer version is out. The server is
 * set by the system property galaxy.server (default http://127.0.0.1:8080); the sync and the
 * downloads use the same address.
 */
public class GalaxyServerUtils {
	private static final String TAG = "GalaxyServerUtils";

	/** What a request does with a 200 answer, on the network thread; a throw counts as a failure. */
	public interface Handler {
		void handle(Net.HttpResponse response) throws Exception;
	}

	/** The server address; without clear text, plain http is turned into https. */
	public static String getServerUrl(boolean useClearText) {
		String url = System.getProperty("galaxy.server", "http://127.0.0.1:8080");
		return useClearText ? url : url.replaceFirst("^http:", "https:");
	}

	/**
	 * Sends a GET, or a POST of JSON when body is not null. A 200 answer goes to the handler; any
	 * other answer, a network error or a handler error is logged and runs onFailed (may be null).
	 */
	public static void request(String url, String body, Handler handler, Runnable onFailed) {
		HttpRequestBuilder builder = new HttpRequestBuilder().newRequest().url(url).timeout(10000);
		if (body != null) {
			builder.method(Net.HttpMethods.POST).header("Content-Type", "application/json").content(body);
		} else {
			builder.method(Net.HttpMethods.GET);
		}
		Gdx.net.sendHttpRequest(builder.build(), new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse response) {
				try {
					int status = response.getStatus().getStatusCode();
					if (status != 200) {
						throw new Exception("status " + status);
					}
					handler.handle(response);
				} catch (Exception e) {
					failed(e);
				}
			}

			@Override
			public void failed(Throwable t) {
				Gdx.app.log(TAG, url + " failed: " + t);
				if (onFailed != null) {
					onFailed.run();
				}
			}

			@Override
			public void cancelled() {
				failed(new Exception("cancelled"));
			}
		});
	}

	/**
	 * Asks the server whether it answers. The first answer is kept by FbID for good, and lets
	 * SyncQueue sync from then on.
	 */
	public static void checkServerHttp() {
		if (FbID.getInstance().isGalaxyServerHttp()) {
			return;
		}
		request(getServerUrl(GalaxyAttackGame.launcherListener.useClearText()) + "/check", null,
				response -> Gdx.app.postRunnable(() -> FbID.getInstance().setGalaxyServerHttp()), null);
	}

	/**
	 * Asks the server for the newest version. Its answer is saved in FbID and the version handed to
	 * NewVersionHintManager; with clearSaved the saved answer is dropped before asking.
	 */
	public static void checkUpdate(boolean clearSaved) {
		FbID fbID = FbID.getInstance();
		if (clearSaved) {
			fbID.clearCheckUpdateResponse();
		}
		JsonValue body = new JsonValue(JsonValue.ValueType.object);
		body.addChild("versionCode", new JsonValue(Configuration.VERSION_CODE));
		body.addChild("uuid", new JsonValue(fbID.getUUID()));
		body.addChild("playerLevel", new JsonValue(Configuration.settingData.getPlayerLevel()));
		body.addChild("firstPlayerLevel", new JsonValue(fbID.getCheckUpdateFirstPlayerLevel()));
		request(getServerUrl(GalaxyAttackGame.launcherListener.useClearText()) + "/update", body.toJson(JsonWriter.OutputType.json),
				response -> {
					JsonValue answer = new JsonReader().parse(response.getResultAsString());
					int newVersion = answer.getInt("newVersion");
					int status = answer.getInt("status");
					String data = answer.getString("data", "");
					Gdx.app.postRunnable(() -> {
						fbID.saveCheckUpdateResponse(newVersion, status, data);
						NewVersionHintManager.getInstance().setLatestVersionCode(newVersion);
					});
				}, null);
	}
}
