package com.brivolix.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.brivolix.assets.Configuration;
import com.brivolix.utils.ItemObtainer;

/**
 * One-time conversions of a save made before CONVERT_VERSION: chips (prop 21) become random plane
 * pieces, crystals (prop 2) are multiplied by ten, and passed chapter 1 levels get the first pass
 * bonus in coins. Each result is kept for the dialog that tells the player, or is null when
 * nothing changed.
 */
public class PropConvertManager {
    private static final int CONVERT_VERSION = 100;
    private static final int CHIP_ID = 21;
    private static final int DIAMOND_ID = 2;
    private static final int COIN_ID = 1;
    private static final int DIAMOND_RATIO = 10;
    private static final int FIRST_PASS_BONUS = 100;
    private static PropConvertManager instance;

    private ConvertResult chipResult;
    private ConvertResult diamondResult;
    private ConvertResult packResult;

    public static PropConvertManager getInstance() {
        if (instance == null) {
            instance = new PropConvertManager();
        }
        return instance;
    }

    public void convert() {
        Preferences preferences = Gdx.app.getPreferences("galaxy_attack_prop_convert");
        if (preferences.getBoolean("converted", false)
                || Configuration.settingData.getInstallVersionCode() >= CONVERT_VERSION) return;
        preferences.putBoolean("converted", true).flush();

        int chips = Configuration.settingData.getProp(CHIP_ID);
        if (chips > 0) {
            Configuration.settingData.subProp(CHIP_ID, chips);
            ItemObtainer.Result got = ItemObtainer.obtainItem(ItemObtainer.RANDOM_PLANE_PIECES, chips, Configuration.settingData);
            chipResult = new ConvertResult(CHIP_ID, chips, got.id, got.count);
        }
        int diamonds = Configuration.settingData.getProp(DIAMOND_ID);
        if (diamonds > 0) {
            Configuration.settingData.addProp(DIAMOND_ID, diamonds * (DIAMOND_RATIO - 1));
            diamondResult = new ConvertResult(DIAMOND_ID, diamonds, DIAMOND_ID, diamonds * DIAMOND_RATIO);
        }
        int passed = Configuration.settingData.getMaxPassedNormalLevel();
        if (passed > 0) {
            Configuration.settingData.addProp(COIN_ID, passed * FIRST_PASS_BONUS);
            packResult = new ConvertResult(COIN_ID, 0, COIN_ID, passed * FIRST_PASS_BONUS);
        }
        Configuration.saveData();
    }

    /** Each result is handed out once. */
    public ConvertResult getChipResult() {
        ConvertResult r = chipResult;
        chipResult = null;
        return r;
    }

    public ConvertResult getDiamondResult() {
        ConvertResult r = diamondResult;
        diamondResult = null;
        return r;
    }

    public ConvertResult getPackResult() {
        ConvertResult r = packResult;
        packResult = null;
        return r;
    }

    /** What the player had (from) and what it became (to). */
    public static class ConvertResult {
        public final int fromItemId;
        public final int fromCount;
        public final int toItemId;
        public final int toCount;

        ConvertResult(int fromItemId, int fromCount, int toItemId, int toCount) {
            this.fromItemId = fromItemId;
            this.fromCount = fromCount;
            this.toItemId = toItemId;
            this.toCount = toCount;
        }
    }
}
