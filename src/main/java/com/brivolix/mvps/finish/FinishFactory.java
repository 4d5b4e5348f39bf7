package com.brivolix.mvps.finish;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.SpaceshipUnlockLoader;
import com.brivolix.loader.beans.LevelBean;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.BattleSpinManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.GainEnergyManager;
import com.brivolix.managers.RateManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.ShowSaleManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.missionhints.MissionHintManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.WebTime;

/**
 * Builds the finish view and its presenter on the game's managers and data.
 */
public class FinishFactory {
    public FinishView create(Group group, boolean lowEnd, FinishView.Adapter adapter) {
        FinishView view = new FinishView(group, lowEnd, adapter);
        FinishPresenter presenter = new FinishPresenter(view, MissionHintManager.getInstance(),
                DDNAManager.getInstance(), RateManager.getInstance(), ShowSaleManager.getInstance(),
                new RewardVideoHelper(), Configuration.settingData, RewardVideoManager.getInstance(),
                EnergyManager.getInstance(), GainEnergyManager.getInstance(), BattleSpinManager.getInstance(),
                new AssetsStorage(), ABTestManager.getInstance(), DailyLevelManager.getInstance(),
                SupplyDepotManager.getInstance(), SpecialEventManager.getInstance(),
                PopupManager.getInstance(), VIPManager.getInstance());
        presenter.setupDependency();
        return view;
    }

    static class AssetsStorage implements FinishPresenter.Storage {
        @Override
        public long getCurrentWebTime() {
            return WebTime.getNowTime();
        }

        @Override
        public LevelBean getLevelBean(int stageId) {
            return Assets.instance.levelBeans.get(stageId);
        }

        @Override
        public SpaceshipUnlockLoader.SpaceshipUnlockBeans getSpaceshipUnlockBeans() {
            return Assets.instance.spaceshipUnlockBeans;
        }
    }

    /**
     * Which video the finish offers, by the rules of the first finish dialog: a video only when one
     * is ready, the player is level 4 or more and today's limit allows; then by chance (falling
     * with the player level) and only after a long enough battle. Coins above the video cap are
     * offered again as a reward video; otherwise a beg video offers the cap, not within 10
     * minutes of the last one and less often for each one ignored.
     */
    static class RewardVideoHelper implements FinishPresenter.FinishRewardVideoHelper {
        private static final int[] LEVEL_STEPS = {25, 50, 80, 120};
        private static final int[] PERCENTS = {70, 60, 50, 40, 30};
        private static final int[] MIN_GAME_TIMES = {180, 300, 420, 540, 660};

        @Override
        public RewardVideoResult getVideoAd(FinishContracts.FinishInfo finishInfo, int baseCoin) {
            RewardVideoResult result = new RewardVideoResult();
            result.state = VideoState.none;
            int playerLevel = Configuration.settingData.getPlayerLevel();
            if (!GalaxyAttackGame.launcherListener.isVideoAdReady() || playerLevel < 4
                    || !RewardVideoManager.getInstance().canShowRewardAd(5)) {
                return result;
            }
            boolean byLevel = MathUtils.random(1, 100) <= PERCENTS[bandOf(playerLevel, true)];
            if (!byLevel || BaseScreen.gameTime <= MIN_GAME_TIMES[bandOf(playerLevel, false)]) {
                return result;
            }
            int maxVideoCoin = findVideoGold(playerLevel);
            if (baseCoin > maxVideoCoin) {
                result.coin = baseCoin > 5000 ? maxVideoCoin : baseCoin;
                result.state = VideoState.rewardVideo;
                return result;
            }
            long now = WebTime.getNowTime();
            long last = Configuration.settingData.getLastWatchBegVideoTime();
            if (now <= last + 600000L && now >= last) {
                return result;
            }
            result.coin = Math.min(maxVideoCoin, 5000);
            int rate = Math.max(10, 100 - Configuration.settingData.getDontWatchVideoNum() * 5);
            if (MathUtils.random(0, 100) < rate) {
                result.state = VideoState.begVideo;
            }
            return result;
        }

        /** The chance bands end at 25, 50, 80, 120 inclusive; the game time bands below them. */
        private static int bandOf(int playerLevel, boolean inclusive) {
            int band = 0;
            while (band < LEVEL_STEPS.length && (inclusive ? playerLevel > LEVEL_STEPS[band] : playerLevel >= LEVEL_STEPS[band])) {
                band++;
            }
            return band;
        }

        /** 500 plus 50 a level, the first 20 levels at full rate, each later 40 at 1/n; whole hundreds. */
        private static int findVideoGold(int playerLevel) {
            int result = 500;
            for (int segment = 0; playerLevel >= 0; segment++) {
                int size = segment == 0 ? 20 : 40;
                result += Math.min(playerLevel, size) * 50 / (segment + 1);
                playerLevel -= size;
            }
            return result / 100 * 100;
        }
    }
}
