package com.brivolix.utils;

import com.badlogic.gdx.Gdx;
import com.brivolix.assets.SettingData;

/**
 * Brings saved data of an older dataVersion up to the current one. Each step only rebuilds
 * values from other saved fields, so it is safe on a save of any older version.
 */
public class DataMigration {
    /** The version a new SettingData starts with. */
    public static final int CURRENT_VERSION = 21;

    public static void migrate(SettingData settingData) {
        int version = settingData.getDataVersion();
        if (version >= CURRENT_VERSION) {
            return;
        }
        // Older saves hold short daily mission arrays; they are resized to 100 slots.
        settingData.setMissionFieldPointer();
        // Stars (prop 24) are recounted from the passed levels.
        settingData.recalculateStars();
        // The highest passed chapter 1 level, which passLevel keeps up from now on.
        boolean[] chapterOnePass = settingData.getLevelPass()[0];
        int maxPassed = 0;
        for (int level = 1; level < chapterOnePass.length; level++) {
            if (chapterOnePass[level]) {
                maxPassed = level;
            }
        }
        settingData.setMaxPassedNormalLevel(Math.max(maxPassed, settingData.getMaxPassedNormalLevel()));
        settingData.setDataVersion(CURRENT_VERSION);
        Gdx.app.log("DataMigration", "data version " + version + " migrated to " + CURRENT_VERSION);
    }
}
