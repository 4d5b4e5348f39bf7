package com.brivolix.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.utils.DataMigration;

import java.util.TimeZone;

/**
 * Global switches, the screen size and the saved game state. settingData is kept as JSON in the
 * "settingData" preferences.
 */
public class Configuration {
	private static final String PREFERENCES_NAME = "settingData";
	private static final String KEY = "data";
	private static final long DAY = 24L * 3600 * 1000;
	private static final long WEEK = 7 * DAY;

	public static int VERSION_CODE;
	/** Low-end device: small textures, no decorations. */
	public static boolean poor;
	/** Debug build: shows the debug group and the coin cheats. */
	public static boolean goldenFinger;
	/** Developer switches, all off unless set by the debug tools. */
	public static boolean root, objectDebug, noShoot, revive, invincible;
	/** World size of the viewport, set once the viewport exists. */
	public static float adjustScreenWidth, adjustScreenHeight;

	public static SettingData settingData;
	private static Preferences preferences;

	/**
	 * Reads the saved state, or starts a new one and saves it at once so the install time stays.
	 */
	public static void prepare(boolean debug, boolean lowEnd) {
		goldenFinger = debug;
		poor = lowEnd;
		preferences = Gdx.app.getPreferences(PREFERENCES_NAME);
		String json = preferences.getString(KEY, null);
		if (json == null) {
			settingData = new SettingData();
			saveData();
		} else {
			settingData = GalaxyAttackGame.getJson().fromJson(SettingData.class, json);
			DataMigration.migrate(settingData);
		}
	}

	public static void saveData() {
		preferences.putString(KEY, settingData.toString()).flush();
	}

	/**
	 * The SpaceshipUpgrade id of a plane's step: planeId * 1000 + type * 100 + level, type 1 being
	 * the level limit and 2 the power. E.g. plane 3, type 2, level 5 gives 3205.
	 */
	public static int changeToUpgradeId(int planeId, int type, int level) {
		return planeId * 1000 + type * 100 + level;
	}

	/**
	 * Counts the local weeks (Monday 00:00) passed since install; each new one resets the weekly
	 * collection through addWeekNum.
	 */
	public static void checkLocalNextWeek() {
		long now = System.currentTimeMillis();
		long weeks = localWeek(now) - localWeek(settingData.getInstallTime());
		if (weeks <= settingData.getWeekNum()) return;
		while (settingData.getWeekNum() < weeks) {
			settingData.addWeekNum();
		}
		saveData();
	}

	/**
	 * Milliseconds left until the next local Monday 00:00.
	 */
	public static long checkLocalWeekRemainTime() {
		long now = System.currentTimeMillis();
		return WEEK - Math.floorMod(localTime(now), WEEK);
	}

	private static long localWeek(long time) {
		return Math.floorDiv(localTime(time), WEEK);
	}

	/** Local time counted from Monday 1970-01-05 00:00, the first Monday after the epoch. */
	private static long localTime(long time) {
		return time + TimeZone.getDefault().getOffset(time) - 4 * DAY;
	}
}
