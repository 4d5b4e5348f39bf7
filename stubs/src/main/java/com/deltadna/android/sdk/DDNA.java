// Stand-in for the deltaDNA Android SDK (not served by any registry): the SDK singleton; events go to the log, there is no Collect or Engage service.
package com.deltadna.android.sdk;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.deltadna.android.sdk.helpers.Settings;
import com.deltadna.android.sdk.listeners.EngageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class DDNA {
    private static final String TAG = "deltaDNA";
    private static DDNA instance;

    private final Configuration configuration;
    private final String userId;
    private boolean started;

    private DDNA(Configuration configuration) {
        this.configuration = configuration;
        // The user id is made once and kept in the application's preferences.
        SharedPreferences preferences = configuration.application.getSharedPreferences("com.deltadna.android.sdk", 0);
        String id = preferences.getString("userId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("userId", id).apply();
        }
        userId = id;
    }

    public static synchronized DDNA initialise(Configuration configuration) {
        instance = new DDNA(configuration);
        return instance;
    }

    public static synchronized DDNA instance() {
        if (instance == null) {
            throw new IllegalStateException("DDNA.initialise has not been called");
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void startSdk() {
        started = true;
        Log.i(TAG, "started for " + userId + " (client " + configuration.clientVersion + ", collect " + configuration.collectUrl + ")");
    }

    public void stopSdk() {
        started = false;
        Log.i(TAG, "stopped");
    }

    /** Writes the event, as the SDK would send it, to the log. */
    public void recordEvent(Event<?> event) {
        try {
            JSONObject json = new JSONObject()
                    .put("eventName", event.name)
                    .put("userID", userId)
                    .put("eventTimestamp", System.currentTimeMillis())
                    .put("eventParams", event.params);
            Log.i(TAG, (started ? "event " : "event before start ") + json);
        } catch (JSONException e) {
            Log.w(TAG, "event " + event.name + " not recorded", e);
        }
    }

    /**
     * With no Engage service the engagement completes unanswered (not successful, no JSON);
     * before startSdk it fails.
     */
    public <E extends Engagement> void requestEngagement(E engagement, EngageListener<E> listener) {
        if (!started) {
            listener.onError(new IllegalStateException("SDK not started"));
            return;
        }
        if (configuration.settings.isDebugMode()) {
            Log.d(TAG, "engagement " + engagement.name + " " + engagement.params + " to " + configuration.engageUrl);
        }
        engagement.statusCode = 0;
        engagement.json = null;
        listener.onCompleted(engagement);
    }

    public static class Configuration {
        final Application application;
        final String collectUrl;
        final String engageUrl;
        final Settings settings = new Settings();
        String clientVersion;

        public Configuration(Application application, String environmentKey, String collectUrl, String engageUrl) {
            this.application = application;
            this.collectUrl = collectUrl;
            // environmentKey is ignored in this stub; in the deltaDNA SDK it identifies the game
            // environment for the Collect and Engage services.
            this.engageUrl = engageUrl;
        }

        public Configuration clientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public Configuration withSettings(SettingsModifier modifier) {
            modifier.modify(settings);
            return this;
        }

        public interface SettingsModifier {
            void modify(Settings settings);
        }
    }
}
