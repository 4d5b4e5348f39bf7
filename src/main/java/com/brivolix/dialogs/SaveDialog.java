/*
 * Revive offer shown after the player dies, with a 10-second countdown. The constructor prices the
 * revive in coins and/or diamonds from the level type and the number of revives so far. It also
 * picks a bonus booster and grants it right away. show lays out the coin, diamond and
 * rewarded-video buttons plus a VIP hint, and act drives the countdown, bar, light and sound,
 * giving up and ending the game when time runs out. A paid button deducts the currency and
 * revives, or else routes through popup offers to the buy-items dialog. The video button revives
 * once the ad result arrives in handleVideoPendingAction.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.config.vip.VIPLevelItem;
import com.brivolix.loader.beans.ReviveConfig;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.mvps.popupSale.SequenceOpenDialogUtil;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.uiManager.CoinAdRedDotManager;
import com.brivolix.utils.CenterLayouter;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.Locale;
import com.brivolix.utils.CocosUtil;

public class SaveDialog extends BaseDialog {
    private float time = 0;
    private boolean pendingClose = false;

    boolean showVideoBtn = false;
    /**
     * Zero means that currency's button stays hidden; coinMulti stays 1 for daily levels.
     */
    int coinNum = 0,diamondNum = 0,coinMulti = 1;
    private Group reviveBonus;

    public SaveDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "saveDialog";
        // Daily levels set exactly one price: diamonds when the first coin cost is zero, otherwise
        // coins.
        if(GameInfo.levelType == GameInfo.LevelType.daily){
            if(GameInfo.levelDailyBean.getReviveFirstCoin() == 0){
                diamondNum = GameInfo.levelDailyBean.getReviveFirstDiamond();
            }else{
                coinNum = GameInfo.levelDailyBean.getReviveFirstCoin();
            }
        }else{

            int saveDeadNum = GameScreen.getGamePanel().getSaveDeadNum();
            // Revive count mapped into the 4-entry tables: counts 0 and 1 give index 0, count 3
            // gives 2, and 4 or more give 3.
            int index = MathUtils.clamp(saveDeadNum - 1, 0, 3);

            diamondNum = getReviveConfig().getReviveDiamondNum()[index];
            // Multiplies the normal level's base revive coin, e.g. base 200 with multiplier 3
            // costs 600 coins.
            coinMulti = getReviveConfig().getReviveGoldNum()[index];
            if(GameInfo.levelType == GameInfo.LevelType.normal){
                coinNum = GameInfo.levelBean.getRevivefirst_coin() * coinMulti;
            }
            // Boss levels get a coin price only on the first revive; after that coinNum stays 0
            // and the coin button hides.
            if(GameInfo.levelType == GameInfo.LevelType.boss && GameScreen.getGamePanel().getSaveDeadNum() == 1){
                coinNum = GameInfo.bossBean.getRevive_coin();
            }
        }
        // 复活赠送的道具
        reviveBonus = group.findActor("reviveBonus");
        int saveDeadNum = GameScreen.getGamePanel().getSaveDeadNum();
        int index = MathUtils.clamp(saveDeadNum - 1, 0, 3);
        int propsId;

        // A plane at its current max level draws the booster from the "max" table, otherwise from
        // the "nomax" table.
        if (GameScreen.getGamePanel().getPlayerPlane().getLevel() == GameScreen.getGamePanel().getPlayerPlane().getCurrentMaxLevel()) {
            propsId = getReviveConfig().getReviveBoosterMax()[index];
        } else {
            propsId = getReviveConfig().getReviveBoosterNomax()[index];
        }
        coinAdRedDotManager = CoinAdRedDotManager.create(group);
        ((Label) group.findActor("font")).setText("Continue to fight and get one free\nbooster?");

        setItemId(propsId);
        // The booster is granted as soon as the dialog is built, before the player chooses to
        // revive or give up.
        GameScreen.getGamePanel().obtainBonus(propsId);
    }

    private ReviveConfig getReviveConfig() {
        return Assets.instance.gameConfig.getReviveConfig();
    }
    /**
     * Swaps the bonus icon for the given item's icon; itemBeans must contain the id.
     */
    public void setItemId(int itemId){
        String icon_address = Assets.instance.itemBeans.get(itemId).getIcon_address(false);
        TextureAtlas.AtlasRegion icon = Assets.instance.ui.findRegion(icon_address);
        ZGame.instance.changeDrawable((Image)reviveBonus.findActor("prop_item_ico"),icon);

    }
    @Override
    public void showAnimation() {
        Actor dialogContent = group.findActor("dialog_content");
        // Content is placed one adjusted screen height up and moved down by the same amount,
        // ending at y 0. Input is resumed only when the slide ends.
        dialogContent.setY(Configuration.adjustScreenHeight);
        dialogContent.addAction(Actions.sequence(
                Actions.moveBy(0, -Configuration.adjustScreenHeight, 0.3f, Interpolation.swingOut),
                Actions.run(GalaxyAttackGame::resumeInputProcessor)
        ));
    }

    @Override
    public void show(Group group) {
        super.show(group);

        Label label1 = (Label) this.group.findActor("money_font");
        Actor icon1 = this.group.findActor("money_icon");
        centerLayouter1 = new CenterLayouter(icon1, label1);

        Label label2 = (Label) this.group.findActor("money2_font");
        Actor icon2 = this.group.findActor("money2_icon");
        centerLayouter2 = new CenterLayouter(icon2, label2);

        ScreenUtils.setupCoinAndDiamond((Group) this.group.findActor("top"), screen);  //setupCoinAndDiamond

        Group coin = this.group.findActor("btn_money");
        Group diamond = this.group.findActor("btn_money2");
        Group video = this.group.findActor("btn_video");
        // Video revive needs both the reward-ad allowance for slot 1 and a loaded ad.
        showVideoBtn = RewardVideoManager.getInstance().canShowRewardAd(1)
                && GalaxyAttackGame.launcherListener.isVideoAdReady();

        Gdx.app.log("par",coinNum+"---"+showVideoBtn+"---"+diamondNum);
        coin.setVisible(coinNum > 0);
        diamond.setVisible(diamondNum > 0);
        // Video only appears when there is no diamond price, so diamond and video are never both
        // shown.
        video.setVisible(showVideoBtn && diamondNum <= 0);

        // A lone diamond or video button is centered when coins are hidden, and a lone coin button
        // is centered when neither of the others shows. With two buttons the layout's own
        // positions are kept.
        if (diamond.isVisible()||video.isVisible()) {
            if (!coin.isVisible() ) {
                if (showVideoBtn && diamondNum <= 0){
                    video.setVisible(true);
                    video.setX(this.group.getWidth() / 2, Align.center);
                }else{
                    diamond.setX(this.group.getWidth() / 2, Align.center);
                }


            }
        } else {
            coin.setX(this.group.getWidth() / 2, Align.center);
        }

        // Runs after centering so the VIP hint sits under the coin button's final x.
        initVipInfo(coin.isVisible(), coin.getX(Align.center));

        String icon_address1 = Assets.instance.itemBeans.get(1).getIcon_address(false);
        Image icon_money = (Image) this.group.findActor("money_icon");
        icon_money.setScale(1.1f);
        ZGame.instance.changeDrawable(icon_money, Assets.instance.ui.findRegion(icon_address1));
        centerLayouter1.setLabelText(ZGame.instance.formatString(coinNum));

        Image icon_money2 = (Image) this.group.findActor("money2_icon");
        icon_money2.setScale(1.1f);
        String icon_address2 = Assets.instance.itemBeans.get(2).getIcon_address(false);
        ZGame.instance.changeDrawable(icon_money2, Assets.instance.ui.findRegion(icon_address2));
        centerLayouter2.setLabelText(ZGame.instance.formatString(diamondNum));

        // Only the coin-style background is shown; the diamond background stays hidden.
        this.group.findActor("money_bg").setVisible(true);
        this.group.findActor("money_bg_diamond").setVisible(false);

        lightActor = this.group.findActor("light");
        reviveBonus.setVisible(true);

    }

    /**
     * The hint is hidden when there is no coin button or the panel's VIP revive count is above
     * zero. Otherwise it names the first VIP level in config order whose value at index 7 exceeds
     * the current wave; e.g. at wave 12 with levels at 10 and 15 it names the level with 15.
     */
    private void initVipInfo(boolean showMoneyButton, float x) {
        Label vipInfo = group.findActor("vip_revive_info");
        vipInfo.setX(x, Align.center);
        if (!showMoneyButton) {
            vipInfo.setVisible(false);
            return;
        }
        if (GameScreen.getGamePanel().getVIPReviveNum() > 0) {
            vipInfo.setVisible(false);
            return;
        }
        int wave = GameInfo.wave;
        for (VIPLevelItem item : Assets.instance.gameConfig.getVIPConfig().getLevelItems()) {
            int firstNWave = (int) item.getBenefitsData()[7];
            if (firstNWave > wave) {
                vipInfo.setVisible(true);
                vipInfo.setText(String.format(Locale.US, "VIP%d Free For First %d Waves", item.getLevel(), firstNWave));
                return;
            }
        }
        vipInfo.setVisible(false);
    }

    @Override
    protected void initButtons() {
        CocosUtil.findActor(group, "btn_close", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                giveUp();
            }
        });

        CocosUtil.findActor(group, "btn_money", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // subProp succeeds only when the balance covers the price; otherwise the player is
                // sent to the purchase flow instead.
                if (Configuration.settingData.subProp(1, coinNum)) {
                    DDNAManager.getInstance().onBuyReviveChance(1, coinNum);
                    Configuration.settingData.onUserRevivePlane();
                    GameScreen.getGamePanel().revive(1, false);
                    close();
                } else {
                    showBuyPropsDialog(1, coinNum);
                }
            }
        });

        CocosUtil.findActor(group, "btn_money2", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if (Configuration.settingData.subProp(2, diamondNum)) {
                    DDNAManager.getInstance().onBuyReviveChance(2, diamondNum);
                    Configuration.settingData.onUserRevivePlane();
                    // The revive mode passed to the panel depends on the diamond price: a price of
                    // 1 uses 6, any other uses 7.
                    if (diamondNum == 1) {
                        GameScreen.getGamePanel().revive(6, false);
                    } else {
                        GameScreen.getGamePanel().revive(7, false);
                    }
                    close();
                } else {
                    showBuyPropsDialog(2, diamondNum);
                }
            }
        });

        CocosUtil.findActor(group, "btn_video", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The revive itself happens later, in handleVideoPendingAction, when the ad
                // reports back.
                GalaxyAttackGame.showVideoAds(PendingAction.revive);
            }
        });

        CocosUtil.findActor(group, "btn_giveUp", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                giveUp();
            }
        });
    }

    protected void giveUp() {
        GameScreen.getGamePanel().end(false);
        close();
    }

    @Override
    public void onBack() {
        super.onBack();
        // Backing out ends the run as a loss, like the give-up buttons.
        GameScreen.getGamePanel().end(false);
    }

    /**
     * Only coins (1) and diamonds (2) are accepted, selecting BuyItemsDialog type 2 or 4; any
     * other id raises AssertionError.
     */
    private void showBuyPropsDialog(int propsId, int propsCount) {
        if (propsId == 1) {
            BuyItemsDialog.type = 2;
        } else if (propsId == 2) {
            BuyItemsDialog.type = 4;
        } else {
            throw new AssertionError();
        }

        tryShowPopupDialogs(propsId, propsCount);
    }

    private void tryShowPopupDialogs(int propsId, int propsCount) {
        IntArray types = PopupManager.getInstance().onInsufficientResources(propsId);
        Gdx.app.log("PopupManager", "Insufficient " + types);
        if (types.size > 0) {
            // After the queued popups close, the balance is checked again, since a purchase in a
            // popup may already cover the price.
            new SequenceOpenDialogUtil(types, screen, () -> checkShowBuyItemDialog(propsId, propsCount))
                    .showPopupDialog();
        } else {
            realShowBuyItemDialog(propsId, propsCount);
        }
    }

    private void checkShowBuyItemDialog(int propsId, int propsCount) {
        // 当金币不足时，才需要弹商店.
        if (propsCount > Configuration.settingData.getProp(propsId)) {
            realShowBuyItemDialog(propsId, propsCount);
        }
    }

    private void realShowBuyItemDialog(int propsId, int propsCount) {
        BuyItemsDialog.propsId = propsId;
        // Asks only for the shortfall, e.g. a price of 500 with 320 held requests 180.
        BuyItemsDialog.propsCount = propsCount - Configuration.settingData.getProp(propsId);
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    private final CoinAdRedDotManager coinAdRedDotManager;
    private CenterLayouter centerLayouter1;
    private CenterLayouter centerLayouter2;
    private Actor barActor;
    private float maxHeight;

    @Override
    public void act(float delta) {
        super.act(delta);
        // The whole second before this frame is kept so that the tick sound plays once per second
        // crossed, and only before 10.
        int oldSecond = (int) time;
        // The countdown pauses while another dialog, such as the buy-items dialog, sits on top.
        if (screen.getTopDialog() == this) { //只有本对话框位于最上层时才计时
            time += delta;
        }
        ((Label) group.findActor("countTime")).setText(MathUtils.floor(10 - time) + "");

        if (oldSecond != (int) time && time < 10) {
            SoundManager.getInstance().onContinueCountDown();
        }

        // pendingClose ensures the timeout give-up is posted only once even though act keeps
        // running until it executes.
        if (time >= 10 && !pendingClose) {
            pendingClose = true;
            Gdx.app.postRunnable(() -> {
                giveUp();
                time = 0;
            });
        }

        // The bar is looked up on the first act, and its layout height is cached as the full-time
        // height.
        if (barActor == null) {
            barActor = group.findActor("revive_bar");
            maxHeight = barActor.getHeight();
        }

        // The bar shrinks linearly, e.g. at 2.5 s it is 75% of its full height.
        barActor.setHeight(maxHeight * (1 - time / 10.0f));

        if (lightActor != null) {
            // Alpha follows a triangle wave, 1 at whole seconds and 0 at half seconds, e.g. 2.25 s
            // gives 0.5.
            lightActor.setColor(1, 1, 1, Math.abs(time % 1 - .5f) * 2);
        }

        coinAdRedDotManager.act();
    }

    private Actor lightActor;

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        super.handleVideoPendingAction(action);
        if (action == PendingAction.revive) {
            // Wrapped in an action so that the reward is recorded and the revive (mode 2) happens
            // during the group's next act rather than inside the callback.
            group.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    RewardVideoManager.getInstance().onRewardAdShown(1);
                    Configuration.settingData.onUserRevivePlane();
                    GameScreen.getGamePanel().revive(2, false);
                    close();
                }
            }));
        }
    }
}
