/*
 * Builds and runs the end-of-battle result dialog for both a cleared and a failed stage. When
 * shown, it pays out level and collection rewards, marks the stage passed, and decides whether to
 * offer a rewarded video or a chest. Follow-up dialogs (plane unlock hint, sale, rate) are queued
 * from here. The layout helpers shrink the dialog background and accumulate totalHeight and
 * yOffset, which recalculateYOffset consumes last to place total_group. The exit buttons may first
 * show an unlimited-energy dialog, then a battle spin dialog, and then leave for another screen.
 * Most data passes through static fields on GameInfo, Configuration.settingData and the target
 * dialogs.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.gameGroup.ProgressBar;
import com.brivolix.loader.beans.CollectRewardBean;
import com.brivolix.loader.beans.LevelBean;
import com.brivolix.loader.beans.SpaceshipUnlockBean;
import com.brivolix.managers.BattleSpinManager;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.GainEnergyManager;
import com.brivolix.managers.RateManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.ShowSaleManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.missionhints.MissionHintManager;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.screen.MenuScreen;
import com.brivolix.screen.SpinChestScreen;
import com.brivolix.screen.UpgradeScreen;
import com.brivolix.utils.Log;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

public class FinishDialog extends BaseDialog {

    /**
     * Gap kept above the dialog, in screen units. recalculateYOffset divides it by the scale when
     * the content is shrunk, so the gap looks the same on screen.
     */
    private static final float TOP_PADDING = 63.5f;

    /**
     * Created lazily by addRewardItem. It stays null until the first stat row is added.
     */
    protected Table table;
    private Group collectGroup;
    protected ProgressBar collectProgress;

    /**
     * Set by setRewardNum during initView and paid out by reward(). Because of that order,
     * initVideo compares against the final level coin amount.
     */
    protected int coin = 0;
    protected int diamond = 0;
    /**
     * True only when the stage was won and had not been passed before init ran. It must be read
     * before initSuccessCoinItem calls passLevel, because that call makes checkPass true.
     */
    private boolean firstPass;
    boolean success;
    /**
     * Coins paid by the video button. It is fixed in initVideo, shown on the button label, and
     * added when the finishGold pending action arrives.
     */
    private int videoCoin = 0;
    private VideoState videoState = VideoState.none;
    /**
     * Height of the dialog content in layout units. Each shrink helper subtracts exactly what it
     * adds to yOffset, so totalHeight + yOffset always stays 1204.
     */
    private float totalHeight = 1174;
    /**
     * Total upward shift applied by the shrink helpers. recalculateYOffset subtracts it from the
     * computed Y of total_group.
     */
    private float yOffset = 30f;
    /**
     * Set by showSpinDialog. calculateShouldShowSpecialSpin checks it first.
     */
    private boolean spinDialogShown = false;
    /**
     * Keeps the unlimited-energy dialog to at most one appearance per finish dialog.
     */
    private boolean unlimitedEnergyDialogShown = false;
    protected boolean chestEnabled;
    /**
     * Controls whether dispose counts an ignored beg video. Opening a chest and restarting set it
     * to false, so those exits are not counted. Next, menu, back and upgrade set it to true.
     */
    boolean canSetDontWatchNum = true;
    boolean begVideoWatched;

    /**
     * Caches the special spin decision. It is null until the first exit button asks, so the random
     * draws happen once per dialog.
     */
    private Boolean shouldShowSpecialSpin;

    public FinishDialog(Group parent, BaseScreen screen) {
        super(parent, screen);
        TAG = "finishDialog";

        // The outcome is read from the game panel state, so success is only true when the owning
        // screen is a GameScreen and the panel reports success. Any other screen leaves it false.
        if (screen instanceof GameScreen) {
            GameScreen gameScreen = (GameScreen) screen;
            GamePanel gamePanel = GameScreen.getGamePanel();
            success = gamePanel.getGamePanelState() == GamePanel.GamePanelState.success;
        }
    }

    @Override
    public void show(Group parent) {
        // The superclass shows the group first, so the actors looked up by name in init already
        // exist.
        super.show(parent);
        init();
    }

    private void init() {
        if (success) {
            // Read before initView, which calls passLevel for a won stage. Reading it afterwards
            // would always give false.
            firstPass = !Configuration.settingData.checkPass(GameInfo.startId);
        } else {
            firstPass = false;
        }

        // These three run before initView, while the stage is still unpassed. That lets
        // checkUnlockPlane see the unpassed level and lets the managers judge the result before
        // the save changes.
        checkShowBuyHint();
        checkShowSaleDialog();
        checkRateDialog();

        // The order is significant. initView sets coin and diamond and may call hideReward.
        // initVideo reads coin and may call hideAds. initChest shortens relative to the
        // accumulated yOffset. recalculateYOffset must come after all shrinking so it uses the
        // final totalHeight and yOffset.
        initView();
        initItemGroup();
        initCollectGroup();

        initVideo();

        // Pays the amounts computed by initView. The video bonus is not included here; it is paid
        // separately in handleVideoPendingAction.
        reward(coin, diamond);
        initChest();
        recalculateYOffset();
        // Runs after initVideo so the logged ad flag reflects the final videoState.
        logLevelExitEvent();
        MissionHintManager.getInstance().onGameFinished(true);
    }

    private void initChest() {
        // -1 means no chest. A failed stage never asks ChestManager, so it always takes the
        // no-chest branch.
        int chestType = -1;
        if (success) {
            ChestManager chestManager = ChestManager.getInstance();
            chestType = chestManager.onLevelPassed(GameInfo.startId);
        }

        if (chestType != -1) {
            chestEnabled = true;
            // A chest replaces the normal result view. Difficulty, title, collect bar, reward,
            // video button and the navigation buttons are all hidden, and only chest_group with
            // its open button stays.
            group.findActor("difficulty").setVisible(false);
            group.findActor("level_font").setVisible(false);
            group.findActor("collect").setVisible(false);
            group.findActor("reward").setVisible(false);
            group.findActor("btn_ad").setVisible(false);
            group.findActor("btn_group").setVisible(false);
            group.findActor("chest_group").setVisible(true);
            Image icon = (Image) group.findActor("chest_icon");
            String drawableName = null;
            switch (chestType) {
                case 1:
                    drawableName = "chest_group_rare_chest";
                    break;
                case 2:
                    drawableName = "chest_group_epic_chest";
                    break;
                case 3:
                    drawableName = "chest_group_legend_chest";
                    break;
                default:
                    // Only chest types 1 to 3 have artwork. Any other value other than -1 stops
                    // here with an AssertionError.
                    throw new AssertionError();
            }
            ZGame.instance.changeDrawable(icon, Assets.instance.bigUI.findRegion(drawableName));
            // Subtracting the current yOffset makes the total shift always end at 380. Example: if
            // hideAds already raised yOffset from 30 to 180, this shortens by 200. If nothing ran,
            // it shortens by 350. Either way yOffset ends at 380 and totalHeight at 824.
            groupShorten(380 - yOffset);
            // The stat table is hidden too. It was built earlier in initItemGroup.
            if (table != null) {
                table.setVisible(false);
            }
            group.findActor("btn_open").addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Going to the chest screen must not count as ignoring a beg video when
                    // dispose runs.
                    canSetDontWatchNum = false;
                    SpinChestScreen.page = 1;
                    screen.end(SpinChestScreen.class);

                }
            });
        } else {
            group.findActor("chest_group").setVisible(false);
            chestEnabled = false;
        }
    }

    @Override
    protected void layout() {
        super.layout();

        Actor dialogContent = group.findActor("dialog_content");
        // On screens shorter than the base height, the content is laid out at full base size and
        // scaled down around its center. Example: an adjusted height of 90% of BASE_HEIGHT gives a
        // scale of 0.9.
        if (Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
            dialogContent.setSize(Constant.BASE_WIDTH, Constant.BASE_HEIGHT);
            dialogContent.setOrigin(Align.center);
            dialogContent.setScale(Configuration.adjustScreenHeight / Constant.BASE_HEIGHT);
        }
    }

    private void logLevelExitEvent() {
        GamePanel gamePanel = GameScreen.getGamePanel();
        int gameTime = (int) gamePanel.getGameTime();

        PlayerPlane playerPlane = gamePanel.getPlayerPlane();
        int playerLevel = playerPlane.getLevel();
        int planeForce = playerPlane.getCurrentMaxLevel();
        boolean adGold = videoState != VideoState.none;
        int playerPlaneType = playerPlane.getType();
        int currentModelNumber = playerPlane.getSkinId();

        // The last two arguments are passed as -1.
        DDNAManager.getInstance().onLevelExit(GameInfo.startId, GameInfo.isFirstPlay, success, GameInfo.wave, gameTime,
                GameInfo.reviveTimes, playerLevel, planeForce, adGold, playerPlaneType, currentModelNumber, -1, -1);
    }

    @Override
    public void showAnimation() {
        Actor dialogContent = group.findActor("dialog_content");
        // The content starts one full screen height above its place and slides down over 0.3 s
        // with a swing-out ease. Input is resumed only after the slide ends, so taps during the
        // animation are not processed.
        dialogContent.setY(Configuration.adjustScreenHeight);
        dialogContent.addAction(
                Actions.sequence(Actions.moveBy(0, -Configuration.adjustScreenHeight, 0.3f, Interpolation.swingOut),
                        Actions.run(GalaxyAttackGame::resumeInputProcessor)));
    }

    private void checkRateDialog() {
        if (success) {
            RateManager rateManager = RateManager.getInstance();
            // Only a win is reported to RateManager. The dialog opens only when onVictory returns
            // true.
            if (rateManager.onVictory()) {
                screen.showDialog("cocos/dialogs/rateDialog.json", RateDialog.class);
            }
        }
    }

    /**
     * Chance of passing the level-based step in calculateShouldShowSpecialSpin. It falls with
     * player level: 1.0 up to level 25, 0.75 up to 50, 0.55 up to 80, 0.35 up to 120, and 0.25
     * above that.
     */
    private float getSpecialSpinPossibility() {
        int playerLevel = Configuration.settingData.getPlayerLevel();

        if (playerLevel <= 25) {
            return 1.f;
        }

        if (playerLevel <= 50) {
            return .75f;
        }

        if (playerLevel <= 80) {
            return .55f;
        }

        if (playerLevel <= 120) {
            return .35f;
        }

        return .25f;
    }

    protected boolean shouldShowSpecialSpin() {
        if (shouldShowSpecialSpin != null) {
            return shouldShowSpecialSpin;
        }

        shouldShowSpecialSpin = calculateShouldShowSpecialSpin();
        return shouldShowSpecialSpin;
    }

    /**
     * Minimum gap, in milliseconds, since the last type 5 (level finish) ad: 5 minutes.
     * SPECIAL_SPIN_CD is the 6-minute gap for type 7 ads.
     */
    public static final long SPECIAL_SPIN_LEVEL_FINISH_AD_CD = 5 * 60 * 1000L;
    public static final long SPECIAL_SPIN_CD = 6 * 60 * 1000L;

    /**
     * The checks run in order and the first decisive one returns. First pass of stage 1001 always
     * gets a spin. Otherwise it needs a ready and allowed type 7 ad, no video offer on this
     * dialog, and a passed skip-based draw. Then either no type 5 or type 7 ad shown today, or a
     * passed level-based draw plus both cooldowns elapsed.
     */
    private boolean calculateShouldShowSpecialSpin() {
        if (spinDialogShown) {
            Gdx.app.log("FinishDialog", "spin dialog already shown.");
            return false;
        }

        // This first-clear case is checked before any ad readiness, so it returns true even with
        // no video loaded.
        if (firstPass && GameInfo.startId == 1001) {
            Gdx.app.log("FinishDialog", "first level free spin.");
            return true;
        }

        RewardVideoManager rewardVideoManager = RewardVideoManager.getInstance();
        if (!rewardVideoManager.isVideoAdReady()) {
            Gdx.app.log("FinishDialog", "video ad is not ready");
            return false;
        }

        if (!rewardVideoManager.canShowRewardAd(7)) {
            Gdx.app.log("FinishDialog", "canShowRewardAd False");
            return false;
        }

        // The special spin is not offered on top of the end-of-level video button.
        if (videoState != VideoState.none) {
            Gdx.app.log("FinishDialog", "video state is not none");
            return false;
        }

        BattleSpinManager battleSpinManager = BattleSpinManager.getInstance();
        // Each battle spin skipped today lowers the chance by 0.3. Example: 2 skips give 0.4, so a
        // draw of 0.55 fails. From 4 skips the value is below 0 and every draw fails.
        float possibility = 1 - 0.3F * battleSpinManager.getTodaySkippedBattleSpinTimes();
        float challenge = MathUtils.random();
        Gdx.app.log("FinishDialog", "skipped times based probability challenge: " + challenge + "/" + possibility);
        if (challenge > possibility) {
            Gdx.app.log("FinishDialog", "skipped times based probability challenge not passed " + possibility);
            return false;
        }

        // ad type 5: level finish ad, ad type 7: special spin ad
        if (!rewardVideoManager.isRewardVideoShownToday(5)
                && !rewardVideoManager.isRewardVideoShownToday(7)) {
            Gdx.app.log("FinishDialog", "no level finish or end spin ad shown today, show special spin");
            return true;
        }

        // Reached only when a type 5 or type 7 ad was already shown today. After passing this
        // draw, both cooldowns must also have elapsed.
        float levelPassedPossibility = getSpecialSpinPossibility();
        float levelPassedAdLuck = MathUtils.random();
        Gdx.app.log("FinishDialog", "probability challenge " + levelPassedAdLuck + "/" + levelPassedPossibility);
        if (levelPassedAdLuck > levelPassedPossibility) {
            Gdx.app.log("FinishDialog", "probability challenge not passed " + levelPassedPossibility);
            return false;
        }

        long now = System.currentTimeMillis();
        long lastLevelFinishAdTime = rewardVideoManager.getLastRewardVideoShownTime(5);
        long lastAdSpin = rewardVideoManager.getLastRewardVideoShownTime(7);
        if (now - lastLevelFinishAdTime < SPECIAL_SPIN_LEVEL_FINISH_AD_CD) {
            Gdx.app.log("FinishDialog", "level finish ad watched in less 5 minutes");
            return false;
        }

        if (now - lastAdSpin < SPECIAL_SPIN_CD) {
            Gdx.app.log("FinishDialog", "special spin ad watched in less 6 minutes");
            return false;
        }

        Gdx.app.log("FinishDialog", "passed all condition, show special spin");
        return true;
    }

    private void recalculateYOffset() {
        float area;
        float offset;
        // Available height for the content: screen height minus the top padding, in the content's
        // own units.
        if (Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
            float scale = Configuration.adjustScreenHeight / Constant.BASE_HEIGHT;
            // In the shrunk case the content is scaled down, so the padding is converted into
            // unscaled units and the base height is the space. The parent offset is not used here.
            float topPaddingHeight = TOP_PADDING / scale;
            area = Constant.BASE_HEIGHT - topPaddingHeight;
            offset = 0;
        } else {
            float topPaddingHeight = TOP_PADDING;
            area = Configuration.adjustScreenHeight - topPaddingHeight;
            // In the full-size case the parent's Y is subtracted so total_group is placed relative
            // to the screen, not the parent.
            offset = group.getParent().getY();
        }

        // Places the content two thirds of the free space up. Example: with an adjusted height of
        // 1400 (not below BASE_HEIGHT), area is 1336.5 and free space 162.5, giving normalY ≈
        // 108.4. The final Y is 108.4 - 30 - parent Y before any shrinking.
        float normalY = (area - totalHeight) * 0.667f;
        Actor totalGroup = group.findActor("total_group");
        totalGroup.setY(normalY - yOffset - offset);
    }

    private void checkShowSaleDialog() {
        ShowSaleManager showSaleManager = ShowSaleManager.getInstance();
        // ShowSaleManager is told about every finish. It returns -1 when no sale should appear.
        int saleType = showSaleManager.onLevelFinished(success, GameInfo.startId);

        if (saleType != -1) {
            final FinishDialog dialog = this;
            // The 0.3 s delay on this group opens the sale dialog after the finish dialog is up.
            // SALE_TYPE is static, so it is set right before showDialog.
            group.addAction(Actions.delay(0.3f, Actions.run(() -> {
                SaleDialog.SALE_TYPE = saleType;
                dialog.screen.showDialog("cocos/dialogs/saleDialog.json", SaleDialog.class);
            })));
        }
    }

    protected void checkShowBuyHint() {
        if (!success) {
            return;
        }

        // The lookup runs before passLevel, so checkPass in checkUnlockPlane still sees the stage
        // as unpassed on a first clear.
        int unlockId = checkUnlockPlane(Assets.instance.levelBeans.get(GameInfo.startId).getId());
        if (unlockId > 0) {
            final FinishDialog dialog = this;
            // Same delayed static hand-off as the sale dialog. UnlockHintDialog reads unlockId
            // when it is created.
            group.addAction(Actions.delay(.3f, Actions.run(() -> {
                UnlockHintDialog.unlockId = unlockId;
                dialog.screen.showDialog("cocos/dialogs/unlockHintDialog.json", UnlockHintDialog.class);
            })));
        }
    }

    /**
     * 查看是否解锁新的飞机，返回飞机Id
     */
    public int checkUnlockPlane(int levelId) {
        // Returns the spaceship_id of the first bean whose stage matches and whose level is not
        // yet passed. It returns -1 when none match or the level is already passed. With several
        // matching beans, map iteration order decides which one wins.
        for (SpaceshipUnlockBean bean : Assets.instance.spaceshipUnlockBeans.values()) {
            if (bean.getStage() == levelId) {
                if (!Configuration.settingData.checkPass(levelId)) {
                    return bean.getSpaceship_id();
                }
            }
        }
        return -1;
    }

    protected void initView() {
        if (success) {
            // Only one banner is kept: success hides the fail banner and upgrade button, failure
            // hides the success banner.
            group.findActor("fail").setVisible(false);
            group.findActor("btn_upgrade").setVisible(false);
        } else {
            group.findActor("success").setVisible(false);
        }

        initDifficulty();
        String levelName = getLevelName();
        Label levelFont = (Label) group.findActor("level_font");
        levelFont.setText("STAGE " + levelName);
        if (success) {
            // Both branches set coin and diamond and may call hideReward. The success branch also
            // records the pass and may advance the current level.
            initSuccessCoinItem();
        } else {
            initFailCoinItem();
        }

        updateNextBtn();

        // collectProgress must exist before initCollectGroup, whose animation step updates it.
        collectProgress = new ProgressBar(group.findActor("collectBar"));
        collectGroup = (Group) group.findActor("collect");
    }

    protected void updateNextBtn() {
        if (!success) {
            group.findActor("btn_next").setVisible(false);
            group.findActor("btn_next_gray").setVisible(false);
            return;
        }

        // Level ids step by one within a difficulty. The next id is shown as reachable only if a
        // bean exists and its index does not exceed LEVEL_NUM for its difficulty. Otherwise the
        // gray button replaces it.
        int nextId = GameInfo.startId + 1;
        boolean existNext = Assets.instance.levelBeans.get(nextId) != null;

        int difficulty = Configuration.settingData.LevelIdToDifficulty(nextId);
        int level = Configuration.settingData.LevelIdToLevel(nextId);
        // Example: for next id 1021, if LEVEL_NUM[0] is 20, level 21 is out of range and the gray
        // button is shown.
        boolean levelUnlocked = Constant.LEVEL_NUM[difficulty - 1] >= level;

        boolean shouldShowNextBtn = existNext && levelUnlocked;

        group.findActor("btn_next").setVisible(shouldShowNextBtn);
        group.findActor("btn_next_gray").setVisible(!shouldShowNextBtn);
    }

    protected String getLevelName() {
        return Assets.instance.levelBeans.get(GameInfo.startId).getName();
    }

    /**
     * MathUtils.random(1, 100) includes both ends, so r <= percent succeeds with exactly percent
     * out of 100. Example: level 40 gives percent 60, so r = 61 fails.
     */
    private boolean checkPossibilityByLevel() {
        int playerLevel = Configuration.settingData.getPlayerLevel();
        int percent;

        if (playerLevel <= 25) {
            percent = 70;
        } else if (playerLevel <= 50) {
            percent = 60;
        } else if (playerLevel <= 80) {
            percent = 50;
        } else if (playerLevel <= 120) {
            percent = 40;
        } else {
            percent = 30;
        }

        boolean result = false;
        int r = MathUtils.random(1, 100);
        if (r <= percent) {
            result = true;
        }

        Gdx.app.log("FinishDialog", "possibility by level pass: " + result + " r: " + r + " p: " + percent);

        return result;
    }

    protected void initVideo() {
        boolean isRewardAdReady = GalaxyAttackGame.launcherListener.isVideoAdReady();

        // A video offer needs a ready ad, player level 4 or more, type 5 allowed, the level-based
        // draw and enough play time. Without all of these, videoState stays none and the ad button
        // is hidden.
        if (isRewardAdReady && Configuration.settingData.getPlayerLevel() >= 4
                && RewardVideoManager.getInstance().canShowRewardAd(5)) {
            boolean possibilityByLevel = checkPossibilityByLevel();
            if (possibilityByLevel && checkBeginTime()) {
                int maxVideoCoin = findVideoGold();
                // When level coins exceed the cap, the offer doubles them. It is capped at
                // maxVideoCoin only when coins exceed 5000. Example: coin 2000 with cap 1700 gives
                // videoCoin 2000; coin 6000 gives 1700.
                if (coin > maxVideoCoin) {
                    videoCoin = coin > 5000 ? maxVideoCoin : coin;
                    videoState = VideoState.rewardVideo;
                } else {
                    long now = WebTime.getNowTime();
                    long lastBegVideoTime = Configuration.settingData.getLastWatchBegVideoTime();
                    // 600000 ms is 10 minutes. The now >= last check means a stored time later
                    // than now does not block the offer.
                    boolean lastBegShownLessThan10Minutes = now <= lastBegVideoTime + 600000L
                            && now >= lastBegVideoTime;
                    if (lastBegShownLessThan10Minutes) {
                        Gdx.app.log("FinishDialog", "last begVideo shown in less than 10 minutes");
                    } else {
                        videoCoin = Math.min(maxVideoCoin, 5000);
                        // Each ignored beg video lowers the chance by 5 points, with a floor of
                        // 10. Example: 4 ignores give rate 80. random(0, 100) has 101 values, so
                        // the chance is 80/101.
                        int rate = 100 - Configuration.settingData.getDontWatchVideoNum() * 5;
                        if (rate < 10) {
                            rate = 10;
                        }
                        if (MathUtils.random(0, 100) < rate) {
                            videoState = VideoState.begVideo;
                        } else {
                            videoState = VideoState.none;
                        }
                    }
                }
            }
        }

        // Without an offer, hideAds removes the button's 150 units from the layout.
        if (videoState != VideoState.none) {
            initVideoBtn();
        } else {
            hideAds();
        }

        Log.log("finishDialog", "initVideo()--->video state:" + videoState);
    }

    /**
     * Removes the 150-unit video button strip. The background shrinks from the bottom and moves
     * up, and the lower actors move up by the same amount. totalHeight and yOffset are updated so
     * recalculateYOffset recenters the content.
     */
    protected void hideAds() {
        group.findActor("bg").setHeight(group.findActor("bg").getHeight() - 150);
        group.findActor("bg").setY(group.findActor("bg").getY() + 150);
        group.findActor("fail_down").setY(group.findActor("fail_down").getY() + 150);
        group.findActor("success_down").setY(group.findActor("success_down").getY() + 150);
        group.findActor("btn_group").setY(group.findActor("btn_group").getY() + 150);
        group.findActor("btn_ad").setVisible(false);

        totalHeight -= 150;
        yOffset += 150;
    }

    /**
     * Same as hideAds but for the 100-unit reward row. It is called when both coin and diamond are
     * zero. btn_ad moves here because it sits below the reward row.
     */
    protected void hideReward() {
        group.findActor("bg").setHeight(group.findActor("bg").getHeight() - 100);
        group.findActor("bg").setY(group.findActor("bg").getY() + 100);
        group.findActor("fail_down").setY(group.findActor("fail_down").getY() + 100);
        group.findActor("success_down").setY(group.findActor("success_down").getY() + 100);
        group.findActor("btn_group").setY(group.findActor("btn_group").getY() + 100);
        group.findActor("btn_ad").setY(group.findActor("btn_ad").getY() + 100);
        group.findActor("reward").setVisible(false);

        totalHeight -= 100;
        yOffset += 100;
    }

    /**
     * General form of the shrink helpers. It also moves the reward and collect rows, so it covers
     * everything below the header. initChest uses it to cut the dialog down to the chest panel.
     */
    protected void groupShorten(float h) {
        group.findActor("bg").setHeight(group.findActor("bg").getHeight() - h);
        group.findActor("bg").setY(group.findActor("bg").getY() + h);
        group.findActor("fail_down").setY(group.findActor("fail_down").getY() + h);
        group.findActor("success_down").setY(group.findActor("success_down").getY() + h);
        group.findActor("btn_group").setY(group.findActor("btn_group").getY() + h);
        group.findActor("btn_ad").setY(group.findActor("btn_ad").getY() + h);
        group.findActor("reward").setY(group.findActor("reward").getY() + h);
        group.findActor("collect").setY(group.findActor("collect").getY() + h);

        totalHeight -= h;
        yOffset += h;
    }

    /**
     * Session play time needed before a video offer. More than 180 below level 25, 300 below 50,
     * 420 below 80, 540 below 120, and 660 otherwise. These tiers use strict < on level, unlike
     * the <= tiers in checkPossibilityByLevel, so level 25 needs 300 here.
     */
    private boolean checkBeginTime() {
        boolean result = false;
        int playerLevel = Configuration.settingData.getPlayerLevel();
        if (playerLevel < 25) {
            if (BaseScreen.gameTime > 180) {
                result = true;
            }
        } else if (playerLevel < 50) {
            if (BaseScreen.gameTime > 300) {
                result = true;
            }
        } else if (playerLevel < 80) {
            if (BaseScreen.gameTime > 420) {
                result = true;
            }
        } else if (playerLevel < 120) {
            if (BaseScreen.gameTime > 540) {
                result = true;
            }
        } else if (BaseScreen.gameTime > 660) {
            result = true;
        }

        return result;
    }

    /**
     * Starts at 500 and walks level bands of 20 then 40, adding 50 per level divided by the band
     * number. The total is rounded down to hundreds. Example: level 30 adds 1000 for band 1 and
     * 500/2 = 250 for band 2, giving 1750 and returning 1700. Level 100 gives 1500 + 1000 + 666 =
     * 3166, returning 3100.
     */
    private int findVideoGold() {
        int playerLevel = Configuration.settingData.getPlayerLevel();
        int default_coin = 500;
        int seg = 40;
        int[] configconst_level_num = new int[]{20, seg, seg, seg, seg, seg, seg, seg};
        int count = 0;
        int result = default_coin;
        // The loop continues while the remaining level is at least 0, so a remainder of exactly 0
        // runs one more band that adds nothing. It stops after the eighth band.
        while (playerLevel >= 0 && count < configconst_level_num.length) {
            int passLevel;
            if (playerLevel > configconst_level_num[count]) {
                passLevel = configconst_level_num[count];
            } else {
                passLevel = playerLevel;
            }
            int value = passLevel * 50;
            result += value / (count + 1);
            playerLevel -= configconst_level_num[count];
            count++;
        }

        return (result / 100) * 100;
    }

    protected void initDifficulty() {
        Group difficultyGroup = (Group) group.findActor("difficulty");
        difficultyGroup.findActor("normal").setVisible(false);
        difficultyGroup.findActor("hard").setVisible(false);
        difficultyGroup.findActor("crazy").setVisible(false);

        // Only values 1 to 3 show a badge. Any other value leaves all three hidden and the font
        // image unchanged.
        if (GameInfo.difficult == 1) {
            difficultyGroup.findActor("normal").setVisible(true);
            Image fontImage = (Image) difficultyGroup.findActor("font");
            ZGame.instance.changeDrawable(fontImage, Assets.instance.ui.findRegion("level_normal"));
        } else if (GameInfo.difficult == 2) {
            difficultyGroup.findActor("hard").setVisible(true);
            Image fontImage = (Image) difficultyGroup.findActor("font");
            ZGame.instance.changeDrawable(fontImage, Assets.instance.ui.findRegion("level_hard"));
        } else if (GameInfo.difficult == 3) {
            difficultyGroup.findActor("crazy").setVisible(true);
            Image fontImage = (Image) difficultyGroup.findActor("font");
            ZGame.instance.changeDrawable(fontImage, Assets.instance.ui.findRegion("level_crazy"));
        }
    }

    protected void initItemGroup() {
        // The GamePanel is read statically, but the cast still requires the owning screen to be a
        // GameScreen.
        GameScreen gameScreen = (GameScreen) screen;
        GamePanel gamePanel = GameScreen.getGamePanel();
        addRewardItem("DURATION", WebTime.secondToString(gamePanel.getGameTime()));
        addRewardItem("ALIEN KILL", gamePanel.getKillMob() + "");
        addRewardItem("BOSS KILL", gamePanel.getKillBoss() + "");
    }

    protected void initCollectGroup() {
        // Pieces gathered in the battle are added to item 23 first. The loop then spends whole
        // sets of piece_need and grants each reward of the current round.
        int PiecesNum = GameInfo.collectNum;
        // item 23 is the collect piece
        Configuration.settingData.addProp(23, PiecesNum);
        int round = Configuration.settingData.getCollectRounds();
        CollectRewardBean collectRewardBean = Assets.instance.collectRewardBeans.get(round);
        // Repeats while enough pieces remain, so a large haul can complete several rounds at once.
        // Example: 25 pieces with a need of 10 grants twice and leaves 5.
        while (Configuration.settingData.checkProp(23, collectRewardBean.getPiece_need())) {
            if (Configuration.settingData.subProp(23, collectRewardBean.getPiece_need())) {
                for (int i = 0; i < collectRewardBean.getReward_type().length; i++) {
                    int rewardType = collectRewardBean.getReward_type()[i];
                    int rewardNum = collectRewardBean.getNum()[i];
                    obtainCollectGroupItem(rewardType, rewardNum);
                    int afterGetReason = 4;
                    DDNAManager.getInstance().onItemGet(rewardType, rewardNum, afterGetReason);
                }
                // The round advances only while it is below the bean count. After that the bean
                // stays the same, and each further full set repeats the last round's rewards.
                if (round < Assets.instance.collectRewardBeans.size) {
                    Configuration.settingData.addCollectRounds();
                    round = Configuration.settingData.getCollectRounds();
                    collectRewardBean = Assets.instance.collectRewardBeans.get(round);
                }
            }
        }

        initCollectAni();
    }

    protected void obtainCollectGroupItem(int rewardType, int rewardNum) {
        Configuration.settingData.addProp(rewardType, rewardNum);
    }

    /**
     * The shown progress uses the leftover pieces and the round reached after initCollectGroup has
     * spent them.
     */
    protected void initCollectAni() {
        int current = Configuration.settingData.getProp(23);
        int totalRound = Configuration.settingData.getCollectRounds();
        changeToCollect(current, totalRound);
    }

    protected void changeToCollect(int current, int totalRound) {
        // Called with the current round number, so the bar and icons describe the round being
        // filled, not the one just completed.
        CollectRewardBean collectRewardBean = Assets.instance.collectRewardBeans.get(totalRound);
        collectGroup = (Group) group.findActor("collect");
        setupCollectItemCount(current, collectRewardBean);
        setupCollectRemainingTime();
        setupCollectRewards(collectRewardBean);
    }

    protected void setupCollectRewards(CollectRewardBean collectRewardBean) {
        // Only one or two reward types have a layout. With another count, both backgrounds keep
        // their existing visibility.
        if (collectRewardBean.getReward_type().length == 1) {
            String icon_addresss = Assets.instance.itemBeans.get(collectRewardBean.getReward_type()[0])
                    .getIcon_address(true);
            int rewardNum = collectRewardBean.getNum()[0];

            collectGroup.findActor("collectBgSingle").setVisible(true);
            collectGroup.findActor("collectBgDouble").setVisible(false);
            Group group = (Group) collectGroup.findActor("collectBgSingle");
            Image collectIcon = (Image) group.findActor("collectIcon");
            ZGame.instance.changeDrawable(collectIcon, Assets.instance.ui.findRegion(icon_addresss));
            Label temp = (Label) group.findActor("collectNum");

            BaseScreen.formatString(temp, collectRewardBean.getReward_type()[0], "×" + ZGame.instance.formatString(rewardNum));

        } else if (collectRewardBean.getReward_type().length == 2) {
            String icon_addresss1 = Assets.instance.itemBeans.get(collectRewardBean.getReward_type()[0])
                    .getIcon_address(true);
            int rewardNum1 = collectRewardBean.getNum()[0];

            String icon_addresss2 = Assets.instance.itemBeans.get(collectRewardBean.getReward_type()[1])
                    .getIcon_address(true);
            int rewardNum2 = collectRewardBean.getNum()[1];

            collectGroup.findActor("collectBgSingle").setVisible(false);
            collectGroup.findActor("collectBgDouble").setVisible(true);
            Group group = (Group) collectGroup.findActor("collectBgDouble");
            Image collectIcon1 = (Image) group.findActor("collectIcon1");
            ZGame.instance.changeDrawable(collectIcon1, Assets.instance.ui.findRegion(icon_addresss1));
            Label temp1 = (Label) group.findActor("collectNum1");
            BaseScreen.formatString(temp1, collectRewardBean.getReward_type()[0],
                    "×" + ZGame.instance.formatString(rewardNum1));

            Image collectIcon2 = (Image) group.findActor("collectIcon2");
            ZGame.instance.changeDrawable(collectIcon2, Assets.instance.ui.findRegion(icon_addresss2));
            Label temp2 = (Label) group.findActor("collectNum2");
            BaseScreen.formatString(temp2, collectRewardBean.getReward_type()[1],
                    "×" + ZGame.instance.formatString(rewardNum2));

            group.findActor("collectIcon1").setOrigin(Align.center);
            group.findActor("collectIcon2").setOrigin(Align.center);
            // Two icons share one background, so both are shrunk to 65% around their centers to
            // fit.
            group.findActor("collectIcon1").setScale(0.65f);
            group.findActor("collectIcon2").setScale(0.65f);
        }
    }

    protected void setupCollectItemCount(int current, CollectRewardBean collectRewardBean) {
        // The ratio is clamped to 0..1, but the label shows the raw numbers. Example: 12 of 10
        // fills the bar and reads 12/10. The float cast avoids integer division, which would make
        // 7/10 become 0.
        collectProgress.update(MathUtils.clamp((float) current / collectRewardBean.getPiece_need(), 0, 1));
        Label temp = (Label) collectGroup.findActor("collectBarFont");
        temp.setText(current + "/" + collectRewardBean.getPiece_need());
    }

    protected void setupCollectRemainingTime() {
        long remainTime = Configuration.checkLocalWeekRemainTime();
        // remainTime is in milliseconds, and 3600000 ms is one hour. Example: 100 hours shows as
        // 4d 4h, with minutes dropped.
        long hours = remainTime / 3600000;
        Label temp = (Label) collectGroup.findActor("collectBarTime2");
        temp.setText(hours / 24 + "d " + hours % 24 + "h");
    }

    protected void addRewardItem(String title, String value) {
        // The first call creates the table inside total_group with its top-left at (360, 880).
        // Later rows stack under it, each padded by 5 on one row.
        if (table == null) {
            table = new Table();
            table.align(Align.top);
            ((Group) group.findActor("total_group")).addActor(table);
            table.setPosition(360f, 880f, Align.topLeft);
        }

        Group finishItem = screen.parseScene("cocos/group/finishItemGroup.json");
        finishItem.setName(title);
        Label textTemp = (Label) finishItem.findActor("item_title_font");
        textTemp.setText(title);
        textTemp = (Label) finishItem.findActor("item_value_font");
        textTemp.setText(value);
        table.add(finishItem).pad(5);
        table.row();
    }

    private void initSuccessCoinItem() {
        if (firstPass) {
            setRewardNum(true, 1);
            setRewardUI();
        } else {
            setRewardNum(false, 1);
            setRewardUI();
        }

        // Under 160 units of game time counts as a fast clear, and zero saved deaths counts as no
        // deaths. passLevel records both with the pass, so firstPass must already be computed
        // above.
        boolean fastClear = GameScreen.getGamePanel().getGameTime() < 160;
        boolean noDeaths = GameScreen.getGamePanel().getSaveDeadNum() == 0;
        Configuration.settingData.passLevel(GameInfo.startId, fastClear, noDeaths);
        if (firstPass && GameInfo.levelType == GameInfo.LevelType.normal) {
            Configuration.settingData.setLastLevelLoseNum(0);
            // Level ids are difficulty * 1000 + index. Example: 1005 is index 5 of difficulty 1.
            // The current level moves to the next id only when the index is below LEVEL_NUM for
            // that difficulty and the next id is unlocked.
            if (GameInfo.startId % 1000 < Constant.LEVEL_NUM[GameInfo.startId / 1000 - 1]) {
                if (Configuration.settingData.checkUnlock(GameInfo.startId + 1)) {
                    Configuration.settingData.setCurrentLevelId(GameInfo.startId + 1);
                }
            }
        }
    }

    /**
     * First clears pay normal plus boss first-time coins and the crystal count. Repeats pay common
     * coins with no diamonds. A scale below 1, used for a failed run, pays only the scaled normal
     * coins with no boss part.
     */
    protected void setRewardNum(boolean firstPass, float rewardScale) {
        if (firstPass) {
            coin = GameInfo.levelBean.getCoin_num_first() + GameInfo.levelBean.getCoinBoss_first();
            diamond = GameInfo.levelBean.getCrystle_num();
        } else {
            if (rewardScale >= 1) {
                coin = GameInfo.levelBean.getCoin_num_commom() + GameInfo.levelBean.getCoinBoss_common();
            } else {
                // Example: 3 of 10 waves gives scale 0.3, and 500 common coins round to 150.
                coin = MathUtils.round(GameInfo.levelBean.getCoin_num_commom() * rewardScale);
            }
            diamond = 0;
        }
    }

    protected void setRewardUI() {
        Group coinItem = (Group) group.findActor("reward_coin");
        Group diamondItem = (Group) group.findActor("reward_diamond");

        // With nothing to pay, the reward row is removed from the layout. With one currency, that
        // item is centered in its parent and the other is hidden. With both, the positions stay as
        // laid out.
        if (coin <= 0 && diamond <= 0) {
            hideReward();
        } else {
            if (coin > 0 && diamond <= 0) {
                ((Label) coinItem.findActor("reward_font")).setText(ZGame.instance.formatString(coin));
                diamondItem.setVisible(false);
                coinItem.setX(coinItem.getParent().getWidth() / 2, Align.center);
            } else if (coin <= 0 && diamond > 0) {
                ((Label) diamondItem.findActor("reward_font")).setText(ZGame.instance.formatString(diamond));
                coinItem.setVisible(false);
                diamondItem.setX(diamondItem.getParent().getWidth() / 2, Align.center);
            } else if (coin > 0 && diamond > 0) {
                ((Label) coinItem.findActor("reward_font")).setText(ZGame.instance.formatString(coin));
                ((Label) diamondItem.findActor("reward_font")).setText(ZGame.instance.formatString(diamond));
            }
        }
    }

    protected void initFailCoinItem() {
        // The float cast keeps the fraction. Integer division would make every partial run pay 0.
        float rewardScale = (float) GameInfo.wave / (GameInfo.totalWave);
        setRewardNum(false, rewardScale);
        setRewardUI();

        // The lose counter grows only for unpassed normal-type levels. initSuccessCoinItem resets
        // it to 0 on a first normal clear.
        if (!Configuration.settingData.checkPass(GameInfo.startId)) {
            if (GameInfo.levelType == GameInfo.LevelType.normal) {
                Configuration.settingData.addLastLevelLoseNum();
            }
        }
    }

    protected void reward(int coin, int diamond) {
        // item 1 is coin, item 2 is diamond
        Configuration.settingData.addProp(1, coin);
        // The item reason is 6 for a first pass and 7 otherwise, via getFinishRewardReason.
        // Subclasses can override it.
        DDNAManager.getInstance().onItemGet(1, coin, getFinishRewardReason(firstPass));
        Configuration.settingData.addProp(2, diamond);
        DDNAManager.getInstance().onItemGet(2, diamond, getFinishRewardReason(firstPass));

        update();
    }

    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        super.handleVideoPendingAction(pendingAction);
        // Only the finishGold action pays here. It records a type 5 ad, credits videoCoin and
        // reserves the amount for the top bar so the flying coins can land on it. A beg video also
        // stores the watch time that starts the 10-minute block in initVideo.
        if (pendingAction == PendingAction.finishGold) {
            RewardVideoManager.getInstance().onRewardAdShown(5);
            Configuration.settingData.addProp(1, videoCoin);
            DDNAManager.getInstance().onItemGet(1, videoCoin, DDNAManager.GAIN_ITEM_REASON_FINISH_AD_REWARD);
            Configuration.settingData.onUserEarnedWatchVideoCoins();
            getTopResourceDisplayManager().reserveItemCountForUpdater(1, videoCoin);
            itemFly(1, videoCoin, 85, 50, group.findActor("btn_ad"));
            if (videoState == VideoState.begVideo) {
                begVideoWatched = true;
                Configuration.settingData.setLastWatchBegVideoTime(WebTime.getNowTime());
            }
            update();
            group.findActor("btn_ad").setVisible(false);
            // Watching resets the ignore counter, so the next beg video chance returns to 100.
            Configuration.settingData.setDontWatchVideoNum(0);
        }
    }

    private void initVideoBtn() {
        Group videoGoldBtn = (Group) group.findActor("btn_ad");
        ((Label) videoGoldBtn.findActor("btn_font")).setText("+" + ZGame.instance.formatString(videoCoin));
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        initBtnCoin();
        Actor btnUpgrade = CocosUtil.findActor(group, "btn_upgrade", Touchable.enabled);
        btnUpgrade.addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Every exit goes through checkUnlimitedEnergyDialog, which either runs the action
                // at once or hands it to UnlimitedEnergyDialog to run on close.
                checkUnlimitedEnergyDialog(() -> {
                    screen.end(UpgradeScreen.class);
                    canSetDontWatchNum = true;
                });
            }
        });

        Actor btnVideoGold = CocosUtil.findActor(group, "btn_ad", Touchable.enabled);
        btnVideoGold.addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The click is reported only when showVideoAds returns true. The reward itself
                // arrives later through handleVideoPendingAction.
                boolean showVideoAdSuccess = GalaxyAttackGame.showVideoAds(PendingAction.finishGold);
                if (showVideoAdSuccess) {
                    DDNAManager.getInstance().onFinishDialogAdRewardClicked(GameInfo.startId, success, GameInfo.isFirstPlay);
                }
            }
        });

        // When Configuration.goldenFinger is set, the difficulty badge becomes a button that adds
        // 1000 of item 1 on each tap.
        if (Configuration.goldenFinger) {
            Actor addcoin = CocosUtil.findActor(group, "difficulty", Touchable.enabled);
            addcoin.addListener(new SoundButtonListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    Configuration.settingData.addProp(1, 1000);
                    screen.itemFly(1, 1000, 40, 40, group.findActor("difficulty"));
                    FinishDialog.this.update();
                }
            });
        }

        initTypeBtn();
    }

    protected void initTypeBtn() {
        Actor btnNext = CocosUtil.findActor(group, "btn_next", Touchable.enabled);
        btnNext.addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                checkUnlimitedEnergyDialog(FinishDialog.this::gotoNext);
            }
        });

        Actor btnMenu = CocosUtil.findActor(group, "btn_menu", Touchable.enabled);
        btnMenu.addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                checkUnlimitedEnergyDialog(FinishDialog.this::gotoMenu);
            }
        });

        Actor btnRestart = CocosUtil.findActor(group, "btn_restart", Touchable.enabled);
        btnRestart.addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                checkUnlimitedEnergyDialog(FinishDialog.this::restart);
            }
        });

        Actor btnBack = CocosUtil.findActor(group, "btn_back", Touchable.enabled);
        btnBack.addListener(new SoundButtonListener() {
            @Override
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

    /**
     * The dialog appears at most once per finish dialog, and only when GainEnergyManager agrees.
     * Otherwise the action runs immediately.
     */
    protected void checkUnlimitedEnergyDialog(Runnable onClose) {
        GainEnergyManager manager = GainEnergyManager.getInstance();
        if (!unlimitedEnergyDialogShown && manager.onUserClickFinishDialog()) {
            unlimitedEnergyDialogShown = true;
            UnlimitedEnergyDialog.onClose = onClose;
            screen.showDialog("cocos/dialogs/unlimitedEnergyDialog.json", UnlimitedEnergyDialog.class);
            DDNAManager.getInstance().onUnlimitedEnergyDialogShown();
        } else {
            onClose.run();
        }
    }

    protected void gotoNext() {
        // LevelScreenV2.param is set before the spin check, so the level screen opens on the right
        // level whether reached directly or after the spin dialog.
        setLevelScreenStateByNextLevel();
        canSetDontWatchNum = true;
        if (shouldShowSpecialSpin()) {
            int invokeType = 5;
            showSpinDialog(2, invokeType, null);
        } else {
            screen.end(LevelScreenV2.class);
        }
    }

    protected void gotoMenu() {
        canSetDontWatchNum = true;
        if (shouldShowSpecialSpin()) {
            // Spin invoke types used here: 5 for next, 4 or 3 for menu after a win or loss, 2 or 1
            // for restart. nextAction 2, 1 or 0 stands for next, menu and restart respectively.
            int invokeType = success ? 4 : 3;
            showSpinDialog(1, invokeType, null);
        } else {
            screen.end(MenuScreen.class);
        }
    }

    /**
     * All arguments reach BattleSpinDialog through static fields, so they must be set before
     * showDialog creates it.
     */
    protected void showSpinDialog(int nextAction, int invokeType, GameInfo.BattlePrepareInfo battlePrepareInfo) {
        SoundManager.getInstance().onEnterBattleSpin();
        spinDialogShown = true;
        BattleSpinDialog.nextAction = nextAction;
        BattleSpinDialog.prepareInfo = battlePrepareInfo;
        BattleSpinDialog.invokeType = invokeType;
        BattleSpinDialog.invokeLevel = GameInfo.startId;
        BattleSpinDialog.invokeLevelFirstPlay = GameInfo.isFirstPlay;
        BattleSpinDialog.isFirstPass = firstPass;

        screen.showDialog("cocos/dialogs/battleSpinDialog.json", BattleSpinDialog.class);
    }

    protected void restart() {
        // A restart is not counted as ignoring a beg video.
        canSetDontWatchNum = false;
        logDDNARestartEvent();
        if (shouldShowSpecialSpin()) {
            int invokeType = success ? 2 : 1;
            // A restart carries the battle info for the same stage. The spin dialog gets it to
            // pass on, and otherwise the prepare dialog opens with it directly.
            showSpinDialog(0, invokeType, new GameInfo.BattlePrepareInfo(GameInfo.startId));
        } else {
            PrepareDialog.battleInfo = new GameInfo.BattlePrepareInfo(GameInfo.startId);
            screen.showDialog("cocos/dialogs/prepareDialog.json", PrepareDialog.class);
        }
    }

    protected void logDDNARestartEvent() {
        GamePanel gamePanel = GameScreen.getGamePanel();

        DDNAManager instance = DDNAManager.getInstance();

        int currentStage = GameInfo.startId;
        boolean isFirstTimePlaying = GameInfo.isFirstPlay;
        boolean clearedInFirstTime = success;
        int passedWaveNumber = GameInfo.wave;
        int totalSurvivalTime = (int) gamePanel.getGameTime();
        int reviveTimes = GameInfo.reviveTimes;
        PlayerPlane playerPlane = gamePanel.getPlayerPlane();

        int playerLevel = playerPlane.getLevel();
        int planeForce = playerPlane.getCurrentMaxLevel();
        int playerPlaneType = playerPlane.getType();
        int currentModelNumber = playerPlane.getSkinId();

        instance.onRestartClicked(currentStage, isFirstTimePlaying, clearedInFirstTime, passedWaveNumber, totalSurvivalTime,
                reviveTimes, playerLevel, planeForce, playerPlaneType, currentModelNumber);
    }

    private void initBtnCoin() {
        Group top = (Group) group.findActor("top");
        ScreenUtils.setupCoinAndDiamond(top, screen);
    }

    public void setLevelScreenStateByNextLevel() {
        int nextStartId = GameInfo.startId;
        // Without a next level bean the level screen stays on the current stage.
        LevelBean nextLevelBean = Assets.instance.levelBeans.get(GameInfo.startId + 1);
        if (nextLevelBean != null) {
            nextStartId += 1;
        }
        LevelScreenV2.param = new LevelScreenV2.Param(nextStartId, true);
        if (firstPass) {
            // The star animation values come from the current stage id, not the next one.
            int nextLevel = Configuration.settingData.LevelIdToLevel(GameInfo.startId);
            int nextDif = Configuration.settingData.LevelIdToDifficulty(GameInfo.startId);
            LevelScreenV2.param.enableStarAnimation(nextLevel, (nextDif - 1));
        }
    }

    private void setDontWatchVideoNum() {
        // Counts an ignored beg video only if one was offered, not watched, and the exit was not a
        // chest open or restart. dispose calls this, so each dialog counts at most once.
        if (canSetDontWatchNum && videoState == VideoState.begVideo && !begVideoWatched) {
            int itemNum = Configuration.settingData.getDontWatchVideoNum();
            Configuration.settingData.setDontWatchVideoNum(itemNum + 1);
        }
    }

    /**
     * rewardVideo is set when level coins exceed the cap. begVideo is set by the skip-weighted
     * draw otherwise. none means no button.
     */
    enum VideoState {
        none, rewardVideo, begVideo
    }

    @Override
    public void close() {

    }

    protected int getFinishRewardReason(boolean firstPass) {
        return firstPass ? 6 : 7;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Runs after the superclass teardown. It only touches saved settings, not actors.
        setDontWatchVideoNum();
    }
}
