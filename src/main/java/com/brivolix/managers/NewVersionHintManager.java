package com.brivolix.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.brivolix.assets.Configuration;

/**
 * Remembers the newest version the update check has reported, so the player can be told that an
 * update is out; the hint ends once the game runs that version.
 */
public class NewVersionHintManager {
    private static final String KEY = "latestVersionCode";
    private static NewVersionHintManager instance;
    private final DDNAManager ddnaManager;
    private Preferences preferences;

    private NewVersionHintManager(DDNAManager ddnaManager) {
        this.ddnaManager = ddnaManager;
    }

    public static void create(DDNAManager ddnaManager) {
        instance = new NewVersionHintManager(ddnaManager);
    }

    public static NewVersionHintManager getInstance() {
        return instance;
    }

    /** Drops a hint the installed version has caught up with. */
    public void onCreate() {
        preferences = Gdx.app.getPreferences("galaxy_attack_new_version");
        if (preferences.getInteger(KEY, 0) <= Configuration.VERSION_CODE) {
            preferences.remove(KEY);
            preferences.flush();
        }
    }

    /** Called with the version code the update check found. */
    public void setLatestVersionCode(int versionCode) {
        if (versionCode > preferences.getInteger(KEY, 0)) {
            preferences.putInteger(KEY, versionCode);
            preferences.flush();
        }
    }
}
