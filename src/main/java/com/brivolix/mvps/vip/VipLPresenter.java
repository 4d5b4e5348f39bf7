/*
 * Drives the VIP view from VIPManager and SettingData. start counts the configured levels and
 * picks the level to show, and every later change (onScreenUpdated, an arrow, a claim) goes
 * through refresh, which rebuilds every panel for the selected level and ends with the countdown.
 * A claim is marked in VIPManager before its props are added to SettingData, then the view
 * animates the items and redraws.
 */
package com.brivolix.mvps.vip;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.brivolix.assets.SettingData;
import com.brivolix.config.vip.VIPBenefitInfoItem;
import com.brivolix.config.vip.VIPLevelItem;
import com.brivolix.managers.VIPManager;
import com.brivolix.utils.WebTime;

import java.util.Locale;

/**
 * The VIP page: the player's level and points, and for a chosen level (arrows) its benefits and
 * its daily reward, claimed once a day for each level reached. A level's daily reward is its
 * daily coin, diamond and energy gains (VIPManager benefits 2, 8 and 6).
 */
class VipLPresenter implements VipLContracts.Presenter {
    /**
     * DAILY_ITEMS[i] is the prop id granted for DAILY_BENEFITS[i], so the two arrays must keep the
     * same length and order.
     */
    private static final int[] DAILY_BENEFITS = {VIPManager.BENEFIT_DAILY_COIN_GAIN, VIPManager.BENEFIT_FREE_DIAMOND_GAIN,
            VIPManager.BENEFIT_DAILY_ENERGY_GAIN};
    private static final int[] DAILY_ITEMS = {1, 2, 22};

    private final VipLContracts.View view;
    private final VIPManager vipManager;
    private final SettingData settingData;
    private final VipLContracts.BaseVipInfo baseInfo = new VipLContracts.BaseVipInfo();
    /**
     * Levels 1 to levelCount all have an item; the first missing level ends the count.
     */
    private int levelCount;
    /**
     * The level shown; the arrows keep it within 1 to levelCount.
     */
    private int selected;

    VipLPresenter(VipLContracts.View view, VIPManager vipManager, SettingData settingData) {
        this.view = view;
        this.vipManager = vipManager;
        this.settingData = settingData;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        levelCount = 0;
        // With items for levels 1 to 10 and none for 11, the loop stops with levelCount 10.
        while (vipManager.getItemAtVipLevel(levelCount + 1) != null) {
            levelCount++;
        }
        // At least 1, so a player at level 0 sees level 1 and its benefits.
        selected = Math.max(1, vipManager.getVIPLevel());
        refresh();
    }

    @Override
    public void onScreenUpdated() {
        refresh();
    }

    @Override
    public void act() {
        // Milliseconds to whole seconds by integer division: 90500 gives 90.
        view.setCountDown(WebTime.getTimeUntilNextDailyReward() / 1000);
    }

    @Override
    public void onBtnArrowClicked(boolean left) {
        int next = selected + (left ? -1 : 1);
        // Steps out of range are ignored: left at level 1 or right at levelCount leaves selected
        // and the view unchanged.
        if (next >= 1 && next <= levelCount) {
            selected = next;
            refresh();
        }
    }

    /** The chosen level's daily reward, granted once a day while the level is reached. */
    @Override
    public void onBtnClaimClicked() {
        // VIPManager decides claimability, so a second click the same day grants nothing.
        if (!vipManager.isRewardClaimable(selected)) {
            return;
        }
        vipManager.claimReward(selected);
        int[][] reward = dailyReward(selected);
        for (int i = 0; i < reward[0].length; i++) {
            settingData.addProp(reward[0][i], reward[1][i]);
        }
        view.showItemFlyAnimation(reward[0], reward[1]);
        refresh();
        view.updateScreen();
    }

    private void refresh() {
        int level = vipManager.getVIPLevel();
        baseInfo.level = level;
        baseInfo.curPoint = vipManager.getVIPPoint();
        VIPLevelItem next = vipManager.getItemAtVipLevel(level + 1);
        // With no next level the goal equals the current points.
        baseInfo.nextPoint = next != null ? next.getPoint() : baseInfo.curPoint;
        view.setTopInfo(baseInfo);
        view.setArrowState(selected > 1, selected < levelCount,
                vipManager.getRewardClaimCount(selected, true) > 0, vipManager.getRewardClaimCount(selected, false) > 0);
        view.setSelectInfo(benefits(selected), selected);

        // The reward and the sale are offered for the selected level only once the player's level
        // has reached it.
        boolean reached = level >= selected;
        boolean bought = vipManager.getPurchaseState(selected) == VIPManager.PURCHASE_STATE_PURCHASED;
        view.setVipBoxInfos(new int[0], new int[0], "VIP " + selected, reached && vipManager.isVIPSalePurchasable(selected), bought, selected);

        int[][] reward = dailyReward(selected);
        int state = vipManager.getRewardClaimState(selected);
        view.setRewardInfos(reward[0], reward[1], state, reached);
        // Sets the countdown at once rather than waiting for the view's next act.
        act();
    }

    private int[][] dailyReward(int level) {
        float[] data = vipManager.getItemAtVipLevel(level).getBenefitsData();
        IntArray ids = new IntArray();
        IntArray counts = new IntArray();
        for (int i = 0; i < DAILY_BENEFITS.length; i++) {
            // An id beyond the benefits array counts as 0, and the cast truncates: 2.7 becomes 2.
            // Counts of zero or less are left out.
            int count = DAILY_BENEFITS[i] < data.length ? (int) data[DAILY_BENEFITS[i]] : 0;
            if (count > 0) {
                ids.add(DAILY_ITEMS[i]);
                counts.add(count);
            }
        }
        // Row 0 holds prop ids and row 1 their counts, index-matched. Both rows are empty when the
        // level has no daily gains.
        return new int[][]{ids.toArray(), counts.toArray()};
    }

    /** The benefits the level has; arrowed when better than the level below, "new" when that had none. */
    private Array<VipLContracts.BenefitVipInfo> benefits(int level) {
        // The level must have an item. For level 1 the item below is level 0, which may be absent.
        float[] data = vipManager.getItemAtVipLevel(level).getBenefitsData();
        VIPLevelItem below = vipManager.getItemAtVipLevel(level - 1);
        // Zeros for a missing level below, so every benefit then shows both the arrow and the new
        // flag.
        float[] previous = below != null ? below.getBenefitsData() : new float[data.length];
        Array<VipLContracts.BenefitVipInfo> result = new Array<>();
        for (VIPBenefitInfoItem benefit : vipManager.getBenefitItems()) {
            int id = benefit.getId();
            // Only benefits with a positive value at this level are listed, in the order
            // getBenefitItems returns them.
            if (id >= data.length || data[id] <= 0) continue;
            float before = id < previous.length ? previous[id] : 0;
            VipLContracts.BenefitVipInfo info = new VipLContracts.BenefitVipInfo();
            info.iconName = "vip_benefit_" + id;
            info.showArrow = data[id] > before;
            info.showNewFlag = before <= 0;
            info.mark = benefit.getDescription() + " {0}";
            // Whole values print without decimals and others with one: 3.0 gives "3", 2.5 gives
            // "2.5".
            info.changeValue = data[id] == (int) data[id] ? Integer.toString((int) data[id]) : String.format(Locale.US, "%.1f", data[id]);
            result.add(info);
        }
        return result;
    }
}
