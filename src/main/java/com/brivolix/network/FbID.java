/*
 * Keeps per-device values in the "fbid" preferences file: a login user id, a random UUID made on
 * first construction, a cached update-check response, a first player level per version code, and
 * an HTTP flag. One shared instance comes from create() or, lazily, from getInstance(). Each
 * accessor returns a default when the preferences handle is null. Saving or clearing the user id
 * also starts or stops the sync queue, and every write is flushed at once.
 */
package com.brivolix.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.DDNAManager;

import java.util.UUID;

public class FbID {

	private static final String KEY_USERID = "userid";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_CHECK_UPDATE_STATUS = "cus";
	private static final String KEY_CHECK_UPDATE_DATA = "cud";
	private static final String KEY_CHECK_UPDATE_NEW_VERSION = "cunv";
	private static final String KEY_CHECK_UPDATE_FIRST_PLAYER_LEVEL = "cufpl";
	
	private static final String KEY_GALAXY_SERVER_HTTP = "gaseht";

	/**
	 * create() always replaces this instance, while getInstance() builds one only when none
	 * exists.
	 */
	private static FbID instance;

	private Preferences mPref;

	private FbID() {
		mPref = Gdx.app.getPreferences("fbid");
		// Running the UUID check in the constructor means getUUID() returns a value once an
		// instance exists.
		checkUUID();
	}

	public static void create() {
		instance = new FbID();
	}

	public static FbID getInstance() {
		if (instance == null) {
			instance = new FbID();
		}
		return instance;
	}

	public boolean isFbLogin() {
		if (mPref == null) {
			return false;
		}
		// Logged-in state is only the presence of the id key, so even an empty id counts;
		// clearID() is the only way back.
		return mPref.contains(KEY_USERID);
	}

	public void saveID(String id) {
		if (mPref != null) {
			mPref.putString(KEY_USERID, id).flush();
			// The id is flushed before the sync service starts.
			SyncQueue.startService();
			DDNAManager.getInstance().onFacebookLoginResult(true);
		}
	}

	public String getID() {
		if (mPref != null) {
			return mPref.getString(KEY_USERID, null);
		}
		return null;
	}

	private void checkUUID() {
		if (mPref != null) {
			String uuid = mPref.getString(KEY_UUID, null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				mPref.putString(KEY_UUID, uuid).flush();
			}
		}
	}

	public String getUUID() {
		if (mPref != null) {
			return mPref.getString(KEY_UUID, null);
		}
		return null;
	}

	public void clearID() {
		if (mPref != null) {
			mPref.remove(KEY_USERID);
			mPref.flush();
			SyncQueue.stopService();
		}
	}

	/**
	 * The stored first-player-level keys are left untouched here.
	 */
	public void clearCheckUpdateResponse() {
		if (mPref != null) {
			mPref.remove(KEY_CHECK_UPDATE_NEW_VERSION);
			mPref.remove(KEY_CHECK_UPDATE_STATUS);
			mPref.remove(KEY_CHECK_UPDATE_DATA);
			mPref.flush();
		}
	}

	public void saveCheckUpdateResponse(int newVersion, int status, String data) {
		if (mPref != null) {
			mPref.putInteger(KEY_CHECK_UPDATE_NEW_VERSION, newVersion).putInteger(KEY_CHECK_UPDATE_STATUS, status)
					.putString(KEY_CHECK_UPDATE_DATA, data).flush();
		}
	}

	public int getCheckUpdateNewVersion() {
		if (mPref != null) {
			return mPref.getInteger(KEY_CHECK_UPDATE_NEW_VERSION, 0);
		}
		return 0;
	}

	public int getCheckUpdateStatus() {
		if (mPref != null) {
			return mPref.getInteger(KEY_CHECK_UPDATE_STATUS, 0);
		}
		return 0;
	}

	public String getCheckUpdateData() {
		if (mPref != null) {
			return mPref.getString(KEY_CHECK_UPDATE_DATA, null);
		}
		return null;
	}

	public int getCheckUpdateFirstPlayerLevel() {
		if (mPref != null) {
			// The player level is stored once per version code, the first time it is asked for
			String key = KEY_CHECK_UPDATE_FIRST_PLAYER_LEVEL + GalaxyAttackGame.launcherListener.getVersionCode();
			// -10 marks "not stored yet": with version code 42 the key is "cufpl42", the first
			// call stores the current level, and later calls return it even if the level grows.
			int level = mPref.getInteger(key, -10);
			if (level == -10) {
				level = Configuration.settingData.getPlayerLevel();
				mPref.putInteger(key, level).flush();
			}
			return level;
		}
		return -10;
	}
	
	public boolean isGalaxyServerHttp() {
		if (mPref!= null) {
			return mPref.getBoolean(KEY_GALAXY_SERVER_HTTP, false);
		}
		return false;
	}
	
	/**
	 * Nothing here sets the flag back to false.
	 */
	public void setGalaxyServerHttp() {
		if (mPref!= null) {
			mPref.putBoolean(KEY_GALAXY_SERVER_HTTP, true).flush();
		}
	}
	
}
