/*
 * Shows the end-of-battle dialog for boss fights, specialising the shared finish dialog's hooks.
 * It shows the boss name and duration, and awards coins and at most one diamond. It also rewires
 * the next, menu, restart and back buttons. Every button action is first passed through
 * checkUnlimitedEnergyDialog. They then lead to the level screen, a restart or the next
 * difficulty, depending on unlock state, boss cooldown and energy, sometimes via a spin dialog.
 * bossNext() is reached through BossNextListener, which carries the unlock state computed when the
 * view is built.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.LevelBossBean;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.missionhints.MissionHintManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

public class BossFinishDialog extends FinishDialog {

    public BossFinishDialog(Group parent, BaseScreen screen) {
        super(parent, screen);
    }

    @Override
    protected void initView() {
        // The base view is built first, so the actors looked up below already exist.
        super.initView();
        final Label levelFontLabel = ((Label)group.findActor("level_font"));
        final String bossName = GameInfo.bossBean.getName();
        levelFontLabel.setText(bossName);
        groupShorten(60);
        updateTypeBtn();
    }

    @Override
    protected void updateNextBtn() {
        // On failure, both the normal and the gray next button are hidden; on success, only the
        // normal one shows.
        if (!success) {
            group.findActor("btn_next").setVisible(false);
            group.findActor("btn_next_gray").setVisible(false);
        } else {
            group.findActor("btn_next").setVisible(true);
            group.findActor("btn_next_gray").setVisible(false);
        }
    }


    private void updateTypeBtn() {
        // The candidate next level is the id 100 above the current one, e.g. 3005 → 3105.
        final int nextLevelId = GameInfo.startId + 100;
        final LevelBossBean nextBean = Assets.instance.levelBossBeans.get(nextLevelId);
        final boolean nextDifficultyUnlocked = nextBean != null && Configuration.settingData.checkUnlock(nextLevelId);
        // A next bean that exists but is still locked leaves both flags false, which sends
        // bossNext() to the level screen.
        final boolean noNextLevel = nextBean == null;

        final Group nextGroup = (Group) CocosUtil.findActor(group, "btn_next", Touchable.enabled);
        if (!nextDifficultyUnlocked) {
            final Label label = (Label) nextGroup.findActor("btn_font");
            label.setText("NEXT");
        }
        // The flags are captured now, so the listener does not see later unlock changes.
        nextGroup.addListener(new BossNextListener(this, nextDifficultyUnlocked, nextLevelId, noNextLevel));
        if (success) group.findActor("btn_restart").setVisible(false);
        // After a win, restart is hidden; if the next level is also locked, the menu button is
        // hidden too.
        if (success && !nextDifficultyUnlocked) group.findActor("btn_menu").setVisible(false);
    }

    protected void bossNext(boolean nextDifficultyUnlocked, int nextLevelId, boolean noNextLevel) {
        if (nextDifficultyUnlocked) {
            // While the next boss is cooling down, the level screen opens on that boss instead of
            // starting a battle.
            if(isBossLevelCoolingDown(nextLevelId)){
                LevelScreenV2.param = new LevelScreenV2.Param(nextLevelId, true);
                screen.end(LevelScreenV2.class);
            } else {
                final GameInfo.BattlePrepareInfo info = new GameInfo.BattlePrepareInfo(nextLevelId);
                // With energy disabled, the check short-circuits and no energy is spent; a failed
                // deduction opens the buy-energy dialog instead.
                if(!isEnergyEnabled() || EnergyManager.getInstance().decreaseEnergy(info.bossBean.getEnergyCost()))
                {
                    MissionHintManager.getInstance().onGameStarted();
                    Configuration.settingData.addTodayGameObtain(32, info.bossBean.getEnergyCost());
                    GameScreen.battleInfo = info;
                    screen.end(GameScreen.class);
                }
                else
                {
                    showBuyEnergyDialog();
                }
            }
        } else {
            // Only when no next level exists and the all-clear reward is unclaimed does the level
            // screen open on the current boss.
            final boolean needGoBoss = noNextLevel && !Configuration.settingData.isBossAllClearRewardClaimed(Configuration.settingData.LevelIdToLevel(GameInfo.startId));
            if(needGoBoss)
            {
                LevelScreenV2.param = new LevelScreenV2.Param(GameInfo.startId, true);
            }
            else
                LevelScreenV2.param = LevelScreenV2.Param.current();
            screen.end(LevelScreenV2.class);
        }
        // This is set in every branch, including the one that only opens the buy-energy dialog.
        canSetDontWatchNum = true;
    }

    /**
     * @return 本boss战冷却时间是否正在工作中（距上次通关的分钟数小于冷却时间）
     */
    private boolean isBossLevelCoolingDown(int levelId) {
        final long lastBossPassTime = Configuration.settingData.checkBossLastPassTime(levelId);
        final long nowTime = System.currentTimeMillis();
        // Integer division floors to whole minutes. Example: a pass 150 s ago counts as 2 min, so
        // it is cooling if bossLevelCD > 2.
        return (nowTime - lastBossPassTime) / 1000 / 60 < Constant.bossLevelCD;
    }

    @Override
    protected void initItemGroup() {
        final GameScreen gameScreen = (GameScreen) screen;
        // Only the battle duration is listed as a reward row, formatted from the panel's game
        // time.
        final String durationStr = WebTime.secondToString(GameScreen.getGamePanel().getGameTime());
        addRewardItem("DURATION", durationStr);
    }

    @Override
    protected void initFailCoinItem() {
        // don't give coin
        hideReward();
    }

    @Override
    protected void initVideo() {
        hideAds();
    }

    @Override
    protected String getLevelName() {
        return Assets.instance.levelBossBeans.get(GameInfo.startId).getNum();
    }

    @Override
    protected void checkShowBuyHint() {

    }

    protected void setRewardNum(boolean pay, float score) {
        // When pay is true, the first-clear coin amount is used; otherwise a score of at least 1
        // gives the common amount.
        if (pay) {
            coin = GameInfo.bossBean.getCoinBoss_first();
        } else {
            if (score >= 1) {
                coin = GameInfo.bossBean.getCoinBoss_common();
            } else {
                // Partial runs scale the common reward. Example: common 200 and score 0.37 give
                // round(74.0) = 74.
                coin = MathUtils.round(((float) GameInfo.bossBean.getCoinBoss_common()) * score);
                diamond = 0;
            }
        }

        if (pay || score >= 1) {
            // Awards exactly one diamond, and records the drop, only if the battle picked any up.
            if (GameScreen.getGamePanel().getDiamondObtained() > 0) {
                diamond = 1;
                Configuration.settingData.addBossDiamondDrop(GameInfo.startId);
            } else {
                diamond = 0;
            }
        }
        else{
            diamond = 0;
        }
    }

    protected void setRewardUI() {
        super.setRewardUI();

        if (diamond > 0) {
            final Group rewardItem2 = (Group) group.findActor("reward_diamond");
            ((Label) rewardItem2.findActor("reward_font")).setText(Configuration.settingData.getBossDiamondDrop(GameInfo.startId) + "/" + GameInfo.bossBean.getCrystal_limit());
        }
    }

    protected void initTypeBtn() {
        ZGame.instance.changeDrawable(((Image)((Group) group.findActor("btn_menu")).findActor("btn_icon")), Assets.instance.ui.findRegion("success_btn_level"));
        // Difficulty 0, or any unlisted value, keeps the layout's label; 2 and 3 both show CRAZY.
        switch (GameInfo.difficult) {
            case 0:
                break;
            case 1:
                ((Label) ((Group) group.findActor("btn_next")).findActor("btn_font")).setText("HARD");
                break;
            case 2:
                ((Label) ((Group) group.findActor("btn_next")).findActor("btn_font")).setText("CRAZY");
                break;
            case 3:
                ((Label) ((Group) group.findActor("btn_next")).findActor("btn_font")).setText("CRAZY");
                break;
        }

        Actor menuButton = CocosUtil.findActor(group, "btn_menu", Touchable.enabled);
        menuButton.addListener(new SoundButtonListener() {
            public void touchUpEffect() {
                super.touchUpEffect();
                checkUnlimitedEnergyDialog(() -> gotoLevelScreen());
            }
        });

        Actor restartButton = CocosUtil.findActor(group, "btn_restart", Touchable.enabled);
        restartButton.addListener(new SoundButtonListener() {
            public void touchUpEffect() {
                super.touchUpEffect();
                checkUnlimitedEnergyDialog(() -> bossRestart());
            }
        });

        Actor backButton = CocosUtil.findActor(group, "btn_back", Touchable.enabled);
        // Back goes straight to the level screen with no spin check, unlike the menu button.
        backButton.addListener(new SoundButtonListener() {
            public void touchUpEffect() {
                super.touchUpEffect();
                checkUnlimitedEnergyDialog(() -> {
                    LevelScreenV2.param = LevelScreenV2.Param.current();
                    screen.end(LevelScreenV2.class);
                    canSetDontWatchNum = true;
                });
            }
        });
    }

    private void bossRestart() {
        logDDNARestartEvent();
        // Unlike the other exits, this clears the flag.
        canSetDontWatchNum = false;
        final GameInfo.BattlePrepareInfo info = new GameInfo.BattlePrepareInfo(GameInfo.startId);
        // The cost is read from the current boss bean, and the restarted battle uses the same
        // start id.
        if(!isEnergyEnabled() || EnergyManager.getInstance().decreaseEnergy(GameInfo.bossBean.getEnergyCost()))
        {
            final int itemId = 32;
            MissionHintManager.getInstance().onGameStarted();
            Configuration.settingData.addTodayGameObtain(itemId, GameInfo.bossBean.getEnergyCost());
            if(shouldShowSpecialSpin()) {
                // The prepared battle info is handed to the spin dialog instead of being stored in
                // GameScreen here.
                showSpinDialog(4, 8, info);
            }
            else {
                GameScreen.battleInfo = info;
                screen.end(GameScreen.class);
            }
        }
        else
        {
            showBuyEnergyDialog();
        }
    }

    private void showBuyEnergyDialog() {
        screen.showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
    }

    private boolean isEnergyEnabled() {
        return ABTestManager.getInstance().isEnergyEnabled();
    }

    private void gotoLevelScreen() {
        // The level screen param is set before the spin check, so it is ready on either path.
        LevelScreenV2.param = LevelScreenV2.Param.current();
        canSetDontWatchNum = true;
        if(shouldShowSpecialSpin()) {
            showSpinDialog(3, success ? 7 : 6, null);
        }
        else {
            screen.end(LevelScreenV2.class);
        }
    }

    @Override
    protected int getFinishRewardReason(boolean success) {
        // The reason code is 8 for a win and 9 for a loss.
        return success?8:9;
    }
}
