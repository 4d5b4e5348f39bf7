/*
 * Builds and drives the drone panel of the upgrade screen from the scene file
 * cocos/group/droneUpgradeGroup.json. The panel pages through drones by `currentDroneId`. It shows
 * an unlock panel or an upgrade panel, chosen by whether settings data says the drone is owned.
 * Its button listeners deduct props through `Configuration.settingData` and then call back into
 * `UpgradeScreen` (`update`, `showBuyItemsDialog`, `showDialog`) to redraw or ask the player to
 * buy. `upgradeSceneItem` must run before `updateFont`, because it sets `state`, which
 * `updateFont` reads to pick the panel. `currentNeedPropIds` is rebuilt on each `updateFont` and
 * read by the screen through its getter.
 */
package com.brivolix.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.ConfirmDialog;
import com.brivolix.loader.beans.DroneUnlockBean;
import com.brivolix.loader.beans.DroneUpgradeBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.screen.AniUpgradeScreen;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.UpgradeScreen;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.HashSet;
import java.util.Set;
import com.brivolix.utils.CocosUtil;

/**
 * Owns one parsed scene group. Its public methods (`initButton`, `upgradeSceneItem`, `updateFont`,
 * `updateStar`) are driven by the owning `UpgradeScreen`.
 */
public class DroneUpgradeObject {
    Group group;

    UpgradeScreen upgradeScreen;

    /**
     * `locked` is set when the drone is owned and `unlocked` when it is not (see `updateState`).
     * `none` only holds until the first `updateState` call.
     */
    enum State {
        none, // 尚未初始化
        locked,
        unlocked
    }

    /**
     * The drone being shown, from 1 to `Constant.DRONE_NUM`. The arrow buttons keep it in that
     * range.
     */
    int currentDroneId = 1;
    /**
     * Prop ids required by the panel currently shown. The set is cleared in `updateFont` and
     * refilled by `updateUnlocked` or `updateLocked`; a HashSet collapses an item that appears in
     * both costs.
     */
    Set<Integer> currentNeedPropIds = new HashSet<>();

    /**
     * Read by `updateFont` to choose which panel to fill; written only by `updateState`.
     */
    State state = State.none;

    /**
     * Parses the panel scene, centers it at (360, 640) and starts the idle animations. Listeners
     * are attached separately by `initButton`.
     */
    public DroneUpgradeObject(UpgradeScreen upgradeScreen) {
        this.upgradeScreen = upgradeScreen;
        group = upgradeScreen.parseScene("cocos/group/droneUpgradeGroup.json");
        group.setPosition(360, 640, Align.center);
        // Bobs the drone actor up 5 and back down 5, 0.8 s each way, repeating forever.
        group.findActor("drone").addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.moveBy(0, 5, 0.8f, Interpolation.pow2),
                                Actions.moveBy(0, -5, 0.8f, Interpolation.pow2)
                        )
                )
        );

        //初始化飞机名字的背景
        initName();

        //以下两组属于升级模块
        //升级按钮一的动画
        ZGame.instance.addToAnimation(group.findActor("upgrade1_btn"),
                new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class)), "lanse2", 1);

        //升级按钮二的动画
        ZGame.instance.addToAnimation(group.findActor("upgrade2_btn"),
                new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class)), "lanse", 1);

        //以下两组属于购买模块
        //购买按钮一的动画
        ZGame.instance.addToAnimation(group.findActor("unlock1_btn"),
                new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class)), "lanse2", 1);

        //购买按钮二的动画
        ZGame.instance.addToAnimation(group.findActor("unlock2_btn"),
                new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class)), "lanse", 1);
    }

    /**
     * Switches the name label's background actor to additive mode via `ZGame`.
     */
    private void initName() {
        ZGame.instance.changeToAddMode(group.findActor("drone_name"));
    }

    /**
     * 依次检验物品，对第一个数量不足的道具（编号1或2）弹出购买对话框
     *
     * @param itemIds 道具编号
     * @param spends  对应的需要数量
     */
    private void showBuyItemsDialog(int[] itemIds, int[] spends) {
        // Stops at the first shortfall, so at most one purchase dialog opens per tap. For example,
        // with ids {1, 2} and the player short of only id 2, the loop skips id 1 and offers id 2.
        for (int i = 0; i < itemIds.length; i++) {
            int itemId = itemIds[i];
            // Only item ids 1 and 2 are offered for purchase; a shortfall of any other id opens no
            // dialog.
            if (itemId == 1 || itemId == 2) {
                int hasNum = Configuration.settingData.getProp(itemId);
                int needNum = spends[i];
                if (hasNum < needNum) {
                    // Passes the full required amount, not the missing difference.
                    upgradeScreen.showBuyItemsDialog(itemId, spends[i]);
                    break;
                }
            }
        }
    }

    /**
     * Registers the listeners for the arrows, the unlock, upgrade and try buttons. Call it once
     * after construction, or the listeners are added twice.
     */
    public void initButton() {
        // 向左
        CocosUtil.findActor(group, "btn_left", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Moves only while not at the first drone. `upgradeScreen.update()` then redraws
                // the panel for the new id.
                if (currentDroneId > 1) {
                    currentDroneId--;
                    upgradeScreen.update();
                }
            }
        });
        // 向右
        CocosUtil.findActor(group, "btn_right", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Upper bound is `Constant.DRONE_NUM`, the same value `upgradeSceneItem` uses to
                // hide the right arrow.
                if (currentDroneId < Constant.DRONE_NUM) {
                    currentDroneId++;
                    upgradeScreen.update();
                }
            }
        });
        // 解锁 - 左
        group.findActor("btn_unlock1").addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                // Left unlock pays with the array cost (`item_id1`/`spend1`) and checks every pair
                // with `checkProps`.
                final DroneUnlockBean bean = Assets.instance.droneUnlockBeans.get(currentDroneId);
                // 如果资源充足，可解锁
                if (Configuration.settingData.checkProps(bean.getItem_id1(), bean.getSpend1())) {
                    // 显示对话框
                    ConfirmDialog dialog = (ConfirmDialog) upgradeScreen.showDialog("cocos/dialogs/confirmDialog.json", ConfirmDialog.class);
                    // Props are only deducted when the player confirms. `subProps` is rechecked
                    // inside the runnable, and the drone is only granted if that deduction
                    // succeeds.
                    dialog.setYesRunable(new Runnable() {
                        @Override
                        public void run() {
                            // 确认解锁，扣除道具
                            if (Configuration.settingData.subProps(bean.getItem_id1(), bean.getSpend1())) {
                                // `currentDroneId` is read when the dialog is confirmed, not when
                                // the button was pressed.
                                DDNAManager.getInstance().onPurchaseDrone(bean.getItem_id1(), bean.getSpend1(), currentDroneId);
                                // 真正解锁
                                Configuration.settingData.obtainDrone(currentDroneId);

                                // 解锁动画
                                BaseAnimation ba = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/jiesuo1.json"));
                                ZGame.instance.actAnimation(group.findActor("unlock"), ba, "animation", 1);

                                BaseAnimation baPlane = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/jiesuo2.json"));
                                ZGame.instance.actAnimation(((Group) upgradeScreen.getDronePane().getActor()).findActor("drone" + currentDroneId), baPlane, "animation", 1);
                                baPlane.setScale(1.0f);
                                // 飞机出现的音效
                                SoundManager.getInstance().onUpgradeScreenPlaneUnlocked();

                                // The same 0.6 s delay is passed to `delayUpdateFont` and to the
                                // delayed highlight below, so the text refresh and the light
                                // effect start together.
                                final float delay = 0.6f;
                                upgradeScreen.delayUpdateFont(delay);
                                // The delayed highlight is scheduled on `group` itself, so it only
                                // fires while the group is being acted on the stage.
                                group.addAction(Actions.delay(delay, Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The background sequence and the highlights only play on
                                        // an `AniUpgradeScreen`; a plain `UpgradeScreen` just gets
                                        // the delayed font update.
                                        if (upgradeScreen instanceof AniUpgradeScreen) {
                                            ZGame.instance.orderAnimtaion((BaseAnimation) group.findActor("unlock_bg"), false, new String[]{"1", "2"});
                                            ((AniUpgradeScreen) upgradeScreen).actorAppearLight(group.findActor("upgrade"));
                                            ((AniUpgradeScreen) upgradeScreen).actorAppearLight(group.findActor("unlock"));
                                        }

                                    }
                                })));

                            }
                        }
                    });
                } else {
                    // When short, uses the local filter, which only offers items 1 or 2 and the
                    // first shortfall.
                    showBuyItemsDialog(bean.getItem_id1(), bean.getSpend1());
                }
                // This listener plays the base touch effect after its logic; the other listeners
                // play it first.
                super.touchUpEffect();
            }
        });
        // 解锁 - 右
        CocosUtil.findActor(group, "btn_unlock2", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Right unlock pays with the single cost (`item_id2`/`spend2`), checked with
                // `checkProp`.
                final DroneUnlockBean bean = Assets.instance.droneUnlockBeans.get(currentDroneId);
                // 如果资源充足，可解锁
                if (Configuration.settingData.checkProp(bean.getItem_id2(), bean.getSpend2())) {
                    // 显示对话框
                    ConfirmDialog dialog = (ConfirmDialog) upgradeScreen.showDialog("cocos/dialogs/confirmDialog.json", ConfirmDialog.class);
                    dialog.setYesRunable(new Runnable() {
                        @Override
                        public void run() {
                            // 确认解锁，扣除道具
                            if (Configuration.settingData.subProp(bean.getItem_id2(), bean.getSpend2())) {
                                DDNAManager.getInstance().onPurchaseDrone(bean.getItem_id2(), bean.getSpend2(), currentDroneId);
                                // 真正解锁
                                Configuration.settingData.obtainDrone(currentDroneId);

                                // 解锁动画
                                BaseAnimation ba = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/jiesuo1.json"));
                                ZGame.instance.actAnimation(group.findActor("unlock"), ba, "animation", 1);

                                BaseAnimation baPlane = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/jiesuo2.json"));
                                ZGame.instance.actAnimation(((Group) upgradeScreen.getDronePane().getActor()).findActor("drone" + currentDroneId), baPlane, "animation", 1);
                                baPlane.setScale(1.0f);
                                // 飞机出现的音效
                                SoundManager.getInstance().onUpgradeScreenPlaneUnlocked();

                                final float delay = 0.6f;
                                upgradeScreen.delayUpdateFont(delay);
                                group.addAction(Actions.delay(delay, Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (upgradeScreen instanceof AniUpgradeScreen) {
                                            ZGame.instance.orderAnimtaion((BaseAnimation) group.findActor("unlock_bg"), false, new String[]{"1", "2"});
                                            ((AniUpgradeScreen) upgradeScreen).actorAppearLight(group.findActor("upgrade"));
                                            ((AniUpgradeScreen) upgradeScreen).actorAppearLight(group.findActor("unlock"));
                                        }
                                    }
                                })));

                            }
                        }
                    });
                } else {
                    // Unlike the left button, the single item goes straight to the screen's buy
                    // dialog with no id filter.
                    upgradeScreen.showBuyItemsDialog(bean.getItem_id2(), bean.getSpend2());
                }
            }
        });

        //升级 - 左
        CocosUtil.findActor(group, "btn_upgrade1", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The next level's bean key is `droneId * 100 + level + 1`. For example, drone 3
                // at level 4 reads bean 305.
                int currentUpgradeLevel = Configuration.settingData.getDroneLevel(currentDroneId);
                //读取下一升级的level
                final DroneUpgradeBean bean = Assets.instance.droneUpgradeBeans.get(currentDroneId * 100 + currentUpgradeLevel + 1);

                //标记进度条在更新时播放升级动画
                upgrade1Light = true;
                //扣除升级时所需要的资源，成功后，即可进行动画演示
                if (Configuration.settingData.subProps(bean.getItem_id1(), bean.getSpend1())) {
                    // On success: log the purchase, record the event, raise the level, then
                    // redraw. The `upgrade1Light` flag set above makes `updateBar` play the
                    // progress effect on the newest cell during that redraw.
                    DDNAManager.getInstance().onUpgradeDrone(bean.getItem_id1(), bean.getSpend1(), currentDroneId, bean.getLevel());
                    GalaxyAttackGame.launcherListener.getUserEventTracker().logUserAction("UpgradeDroneLevel", Integer.toString(currentDroneId));
                    // The level is raised before `upgradeScreen.update()` so the redraw reads the
                    // new level.
                    Configuration.settingData.upgradeDroneLevel(currentDroneId);
                    upgradeScreen.update();
                    showUpgradeAnimation();
                    SoundManager.getInstance().onPlaneUpgraded();
                } else {
                    showBuyItemsDialog(bean.getItem_id1(), bean.getSpend1());
                }
            }
        });

        //升级 - 右
        CocosUtil.findActor(group, "btn_upgrade2", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Same key scheme as the left button; the single-item cost is used instead of the
                // array.
                int currentUpgradeLevel = Configuration.settingData.getDroneLevel(currentDroneId);
                //读取下一升级的level
                final DroneUpgradeBean bean = Assets.instance.droneUpgradeBeans.get(currentDroneId * 100 + currentUpgradeLevel + 1);

                //标记进度条在更新时播放升级动画
                upgrade1Light = true;
                //扣除升级时所需要的资源，成功后，即可进行动画演示
                if (Configuration.settingData.subProp(bean.getItem_id2(), bean.getSpend2())) {
                    // This branch raises the level before logging, while the left branch does the
                    // reverse. `bean.getLevel()` is passed in both, so the logged level is the
                    // same.
                    Configuration.settingData.upgradeDroneLevel(currentDroneId);
                    DDNAManager.getInstance().onUpgradeDrone(bean.getItem_id2(), bean.getSpend2(), currentDroneId, bean.getLevel());
                    upgradeScreen.update();
                    showUpgradeAnimation();
                    SoundManager.getInstance().onPlaneUpgraded();
                } else {
                    // Goes straight to the screen's buy dialog for the single item.
                    upgradeScreen.showBuyItemsDialog(bean.getItem_id2(), bean.getSpend2());
                }
            }
        });

        //试用
        CocosUtil.findActor(group, "btn_try", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Replaces the static battle info with a fresh one for trying the current drone,
                // then leaves for `GameScreen`.
                GameScreen.battleInfo = new GameInfo.BattlePrepareInfo(0);
                GameScreen.battleInfo.initTryDrone(currentDroneId);
                upgradeScreen.end(GameScreen.class);
            }
        });
    }

    /**
     * Plays the upgrade burst on the drone actor, offset by (-7, -120).
     */
    private void showUpgradeAnimation() {
        BaseAnimation effBa = new BaseAnimation(Assets.instance.assetManager.get("animations/feijishengji.json", SkeletonData.class));
        GalaxyAttackGame.instance.actAnimation(group.findActor("drone"), effBa, "shengji", 1, -7f, -120f).setScale(1f);
    }


    /**
     * Clears the needed-prop set and then fills it from whichever panel is drawn. `locked` (owned)
     * fills the upgrade panel and any other state fills the unlock panel.
     */
    public void updateFont() {
        currentNeedPropIds.clear();
        if (state == State.locked) {
            updateUnlocked(currentDroneId);
        } else {
            updateLocked(currentDroneId);
        }
    }

    // 根据当前编号
    public void upgradeSceneItem(boolean forwardEffect) {
        // Refreshes `state` first so a later `updateFont` picks the right panel.
        updateState(currentDroneId);
        group.findActor("btn_left").setVisible(true);
        group.findActor("btn_right").setVisible(true);

        // 翻到最左边无法向左移动
        if (currentDroneId == 1) {
            // At the first drone the left arrow is hidden; at `Constant.DRONE_NUM` the right one
            // is. When `DRONE_NUM` is 1, both are hidden.
            group.findActor("btn_left").setVisible(false);
        }
        // 翻到最右边无法向右移动
        if (currentDroneId == Constant.DRONE_NUM) {
            group.findActor("btn_right").setVisible(false);
        }

        // 飞机动画
        final BaseAnimation upgradePlaneBa = new BaseAnimation(Assets.instance.assetManager.get("animations/drone" + currentDroneId + ".json", SkeletonData.class));

        // 显示解锁还是升级
        if (Configuration.settingData.checkDroneOwned(currentDroneId)) {
            // The transform sound only plays when the caller asks for it, while the animation
            // always plays for an owned drone.
            if (forwardEffect) {
                SoundManager.getInstance().onUpgradeScreenPlaneTransform();
            }
            ZGame.instance.changeToAnimation(group.findActor("drone"), upgradePlaneBa, "transform", false, 1);
            // After the one-shot `transform` ends, this listener switches to looping `idle` and
            // removes itself, so it runs once.
            upgradePlaneBa.addStateListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    super.complete(entry);
                    upgradePlaneBa.setAnimation(0, "idle", true);
                    upgradePlaneBa.clearStateListener();
                }
            });
            upgradePlaneBa.setColor(Color.WHITE);
        } else {
            ZGame.instance.changeToAnimation(group.findActor("drone"), upgradePlaneBa, "idle", true, 1);
            // A drone that is not owned loops `idle` tinted with `PLANE_DARKEN_COLOR`; an owned
            // one is reset to white.
            upgradePlaneBa.setColor(UpgradeScreen.PLANE_DARKEN_COLOR);
        }

        // The drone name fills both the name label and the unlock prompt text.
        String name = Assets.instance.droneUnlockBeans.get(currentDroneId).getName();
        ((Label) group.findActor("drone_name")).setText(name);

        ((Label) group.findActor("font_unlock_message_0_0")).setText("UNLOCK THE " + name + " NOW");

        // 后方的机器动画
        ZGame.instance.runDelayByAction(() -> {
            // Runs through `ZGame.runDelayByAction` with a delay of 0 on the screen's scene. It
            // removes the actor named `droneadd` from the drone's parent before attaching the
            // `kejilizi` animation to the drone at offset (0, -120).
            BaseAnimation baPlane = new BaseAnimation(Assets.instance.assetManager.get(
                    "animations/kejilizi.json", SkeletonData.class));
            group.findActor("drone").getParent().removeActor(group.findActor("droneadd"));
            ZGame.instance.addToAnimation(group.findActor("drone"), baPlane, "daiji", 1, 0f, -120f);
        }, 0f, this.upgradeScreen.getScene());

    }

    /**
     * 更新解锁后的描述框
     *
     * @param droneId 无人机编号
     */
    private void updateUnlocked(int droneId) {
        // Shows the upgrade sub-panel and hides the unlock one; `updateLocked` does the opposite.
        group.findActor("upgrade").setVisible(true);
        group.findActor("unlock").setVisible(false);

        DroneUnlockBean droneUnlockBean = Assets.instance.droneUnlockBeans.get(droneId);

        //升级相关的描述，等级与cp值
        int currentUpgradeLevel = Configuration.settingData.getDroneLevel(droneId);
        int maxUpgradeLevel = droneUnlockBean.getUpgradeMax();
        // The bar shows the `show` value of the current-level bean against that of the max-level
        // bean. For example, drone 2 at level 3 with `upgradeMax` 10 reads beans 203 and 210.
        int currentShowLevel = Assets.instance.droneUpgradeBeans.get(droneId * 100 + currentUpgradeLevel).getShow();
        int lastShowLevel = Assets.instance.droneUpgradeBeans.get(droneId * 100 + maxUpgradeLevel).getShow();
        updateBar((Group) group.findActor("level_bar"), currentShowLevel, lastShowLevel, true);//进度条

        ((Label) group.findActor("drone_cp")).setText("CP:" + ZGame.instance.formatString(Configuration.settingData.getDroneCp(droneId)));

        // At or above the max level, both upgrade buttons are hidden and the `max` marker is shown
        // instead.
        if (currentUpgradeLevel >= maxUpgradeLevel) {

            //满级状态下的文字显示
            group.findActor("btn_upgrade1").setVisible(false);
            group.findActor("btn_upgrade2").setVisible(false);
            group.findActor("max").setVisible(true);

        } else {
            group.findActor("btn_upgrade1").setVisible(true);
            group.findActor("btn_upgrade2").setVisible(true);
            group.findActor("max").setVisible(false);

            //读取该升级条件组
            Group button1 = (Group) this.group.findActor("btn_upgrade1");
            Group button2 = (Group) this.group.findActor("btn_upgrade2");
            DroneUpgradeBean droneUpgradeBean;
            // Costs come from the next level's bean: two items on button 1 and one on button 2.
            droneUpgradeBean = Assets.instance.droneUpgradeBeans.get(droneId * 100 + currentUpgradeLevel + 1);
            //道具的icon地址
            String assertName1 = Assets.instance.itemBeans.get(droneUpgradeBean.getItem_id1()[0]).getIcon_address(false);
            String assertName2 = Assets.instance.itemBeans.get(droneUpgradeBean.getItem_id1()[1]).getIcon_address(false);
            String assertName3 = Assets.instance.itemBeans.get(droneUpgradeBean.getItem_id2()).getIcon_address(false);
            // 存储需要的道具，方便进行判定
            currentNeedPropIds.add(droneUpgradeBean.getItem_id1()[0]);
            // Adds all three cost ids so the screen can tell which props this panel depends on.
            currentNeedPropIds.add(droneUpgradeBean.getItem_id1()[1]);
            currentNeedPropIds.add(droneUpgradeBean.getItem_id2());
            //改变升级条件的道具图标
            GalaxyAttackGame.instance.changeDrawable((Image) button1.findActor("cost_icon1"), Assets.instance.ui.findRegion(assertName1));
            GalaxyAttackGame.instance.changeDrawable((Image) button1.findActor("cost_icon2"), Assets.instance.ui.findRegion(assertName2));

            //改变升级条件文字的颜色以及文字内容
            BaseScreen.formatString((Label) button1.findActor("cost_num1"), droneUpgradeBean.getItem_id1()[0], droneUpgradeBean.getSpend1()[0]);
            BaseScreen.formatString((Label) button1.findActor("cost_num2"), droneUpgradeBean.getItem_id1()[1], droneUpgradeBean.getSpend1()[1]);

            GalaxyAttackGame.instance.changeDrawable((Image) button2.findActor("cost_icon"), Assets.instance.ui.findRegion(assertName3));
            BaseScreen.formatString((Label) button2.findActor("cost_num"), droneUpgradeBean.getItem_id2(), droneUpgradeBean.getSpend2());

            //判断，若符合条件，则有add标志
            if (Configuration.settingData.checkProps(droneUpgradeBean.getItem_id1(), droneUpgradeBean.getSpend1())) {
                // The `add` marker shows only when the player can afford that button's cost.
                this.group.findActor("upgrade1_btnadd").setVisible(true);
            } else {
                this.group.findActor("upgrade1_btnadd").setVisible(false);
            }
            if (Configuration.settingData.checkProp(droneUpgradeBean.getItem_id2(), droneUpgradeBean.getSpend2())) {
                this.group.findActor("upgrade2_btnadd").setVisible(true);
            } else {
                this.group.findActor("upgrade2_btnadd").setVisible(false);
            }
        }
    }

    /**
     * Set by either upgrade button and consumed by `updateBar` when it draws the last filled cell,
     * so the progress effect plays once per upgrade.
     */
    private boolean upgrade1Light = false;// upgrade1是否发亮的判定

    /**
     * 更新升级进度条
     *
     * @param group     进度条组
     * @param num       当前显示的格数
     * @param time      总格数
     * @param isUpgrade true升级，false改造
     */
    private void updateBar(Group group, int num, int time, boolean isUpgrade) {
        // `bar_son` is a hidden template cell. Its position is the first cell's origin, and 80% of
        // its width is the step between cells, so neighbouring cells overlap.
        float baseX = group.findActor("bar_son").getX();
        float baseY = group.findActor("bar_son").getY();
        float gap = group.findActor("bar_son").getWidth() * 0.8f;

        float centerX = group.getX(Align.center);
        // The width is padding on both sides, `time` steps, the template's leftover width, and 2
        // px per full group of five cells (integer division). For example, width 20, `baseX` 4 and
        // `time` 10 gives 8 + 160 + 4 + 2 = 174. The bar is re-centred on its old center after
        // resizing.
        float lastWidth = baseX * 2 + time * gap + (group.findActor("bar_son").getWidth() - gap) + (time - 1) / 5 * 2;
        group.findActor(group.getName()).setWidth(lastWidth);
        group.setWidth(lastWidth);
        group.setX(centerX, Align.center);

//        进度条根据进度切换贴图，升级完毕进度条应为金色

        //初始化升级等级组
        for (Actor actor : group.getChildren().begin()) {
            // `begin()` returns the SnapshotArray's backing array, which can hold nulls past the
            // live size and allows removal during iteration; `end()` below must pair with it.
            if (actor == null) {
                continue;
            }
            // Cells added by earlier calls are unnamed Images, so removing unnamed children clears
            // the old cells before new ones are added.
            if (actor.getName() == null) {
                actor.remove();
                continue;
            }
            if (actor.getName().equals("bar_son")) {
                actor.setVisible(false);
            }
        }
        group.getChildren().end();
        NinePatchDrawable npdb;
        //通过group的名字修改贴图
        if (num == time) {
            // Swaps the background region to `mission_progress_empty_max` when full and to
            // `mission_progress_empty` otherwise. It keeps the current patch's padding values.
            npdb = (NinePatchDrawable) ((Image) group.findActor(group.getName())).getDrawable();
            NinePatch np = npdb.getPatch();
            NinePatch dbNew = new NinePatch(Assets.instance.ui.findRegion("mission_progress_empty_max"), (int) np.getPadLeft(), (int) np.getPadRight(), (int) np.getPadTop(), (int) np.getPadBottom());
            ((Image) group.findActor(group.getName())).setDrawable(new NinePatchDrawable(dbNew));
        } else {
            npdb = (NinePatchDrawable) ((Image) group.findActor(group.getName())).getDrawable();
            NinePatch np = npdb.getPatch();
            NinePatch dbNew = new NinePatch(Assets.instance.ui.findRegion("mission_progress_empty"), (int) np.getPadLeft(), (int) np.getPadRight(), (int) np.getPadTop(), (int) np.getPadBottom());
            ((Image) group.findActor(group.getName())).setDrawable(new NinePatchDrawable(dbNew));
        }

        //初始化后，按照升级条件最大值设定升级条件的格子
        Image image;
        // Draws one empty cell per total step. After every five cells, 2 px of extra space is
        // added: cell 6 sits at `baseX + 5*gap + 2`.
        for (int i = 1; i <= time; i++) {
            image = new Image(Assets.instance.ui.findRegion("level_progress_empty"));
            group.addActor(image);
            // Z-index 1 keeps the empty cells low in the group; the filled cells are added
            // afterwards on top.
            image.setZIndex(1);
            image.setPosition(baseX + (i - 1) * gap + (i - 1) / 5 * 2, baseY);
        }

        //升级后，按照当前等级改变图片，并在升级后播放动画
        for (int i = 1; i <= num; i++) {
            // Blue cells mean upgrade and red cells mean refit; all callers shown pass `true`.
            if (isUpgrade) {
                image = new Image(Assets.instance.ui.findRegion("progress_blue"));
            } else {
                image = new Image(Assets.instance.ui.findRegion("progress_red"));
            }
            group.addActor(image);
            image.setPosition(baseX + (i - 1) * gap + (i - 1) / 5 * 2, baseY);
            //判断若达到最大，则该等级全部为金色
            if (num == time) {
                // When the bar is full, each filled cell is recoloured yellow.
                ZGame.instance.changeDrawable(image, Assets.instance.ui.findRegion("progress_yellow"));
            }
            //播放一遍动画，进度条的一格比较大整个升级过程中只能有一个
            if (i == num && isUpgrade && upgrade1Light) {
                // The flag is cleared here, so only the last filled cell of the first upgrade
                // redraw gets the `lan` effect.
                upgrade1Light = false;
                BaseAnimation ba = new BaseAnimation(Assets.instance.assetManager.get("animations/shengjijindu.json", SkeletonData.class));
                ZGame.instance.actAnimation(image, ba, "lan", 1);
            }
        }

    }

    /**
     * 更新解锁面板的描述框
     *
     * @param droneId 无人机编号
     */
    private void updateLocked(int droneId) {
        // Fills the unlock panel: two-item cost on `btn_unlock1` and single-item cost on
        // `btn_unlock2`. The CP is hidden as "?????" because an unowned drone has no value to
        // show.
        group.findActor("upgrade").setVisible(false);
        group.findActor("unlock").setVisible(true);

        DroneUnlockBean droneUnlockBean = Assets.instance.droneUnlockBeans.get(droneId);

        Group but1 = (Group) this.group.findActor("btn_unlock1");
        Group but2 = (Group) this.group.findActor("btn_unlock2");

        // 获取两组需要用到的道具图标
        int needPropid1 = droneUnlockBean.getItem_id1()[0];
        // The unlock bean's array cost is read as exactly two entries, at indexes 0 and 1.
        int needPropid2 = droneUnlockBean.getItem_id1()[1];
        String assetStringId1 = Assets.instance.itemBeans.get(needPropid1).getIcon_address(false);
        String assetStringId2 = Assets.instance.itemBeans.get(needPropid2).getIcon_address(false);
        ((Label) group.findActor("drone_cp")).setText("CP:" + "?????");

        GalaxyAttackGame.instance.changeDrawable((Image) but1.findActor("cost_icon1"), Assets.instance.ui.findRegion(assetStringId1));
        GalaxyAttackGame.instance.changeDrawable((Image) but1.findActor("cost_icon2"), Assets.instance.ui.findRegion(assetStringId2));
        BaseScreen.formatString((Label) but1.findActor("cost_num1"), needPropid1, droneUnlockBean.getSpend1()[0]);
        BaseScreen.formatString((Label) but1.findActor("cost_num2"), needPropid2, droneUnlockBean.getSpend1()[1]);
        int needPropid3 = droneUnlockBean.getItem_id2();
        String assetStringId3 = Assets.instance.itemBeans.get(needPropid3).getIcon_address(false);

        // 存储需要的道具，为了最后可以根据这个进行道具图标的显隐
        currentNeedPropIds.add(needPropid1);
        // These ids mirror the displayed costs so the screen can react to changes in just these
        // props.
        currentNeedPropIds.add(needPropid2);
        currentNeedPropIds.add(needPropid3);

        GalaxyAttackGame.instance.changeDrawable((Image) but2.findActor("cost_icon"), Assets.instance.ui.findRegion(assetStringId3));
        BaseScreen.formatString((Label) but2.findActor("cost_num"), needPropid3, droneUnlockBean.getSpend2());
        // Re-centres the single cost icon and its number after the text changes width.
        ZGame.instance.alignCenter(but2.findActor("cost_icon"), but2.findActor("cost_num"));

//        判断条件是否充足，在按钮上出现add显隐
        if (Configuration.settingData.checkProps(droneUnlockBean.getItem_id1(), droneUnlockBean.getSpend1())) {
            // The `add` marker shows only when the matching cost is affordable.
            this.group.findActor("unlock1_btnadd").setVisible(true);
        } else {
            this.group.findActor("unlock1_btnadd").setVisible(false);
        }
        if (Configuration.settingData.checkProp(droneUnlockBean.getItem_id2(), droneUnlockBean.getSpend2())) {
            this.group.findActor("unlock2_btnadd").setVisible(true);
        } else {
            this.group.findActor("unlock2_btnadd").setVisible(false);
        }
    }

    /**
     * Shows stars 1 to `grade` and hides the rest, out of five fixed actors `star1` to `star5`. A
     * grade above 5 shows all five, and 0 or less shows none.
     */
    public void updateStar() {
//		更新飞机星级
        int stars = Assets.instance.droneUnlockBeans.get(currentDroneId).getGrade();
        Group starGroup = (Group) group.findActor("star_group");
        for (int i = 1; i < 6; i++) {
            if (i <= stars) {
                starGroup.findActor("star" + i).setVisible(true);
            } else {
                starGroup.findActor("star" + i).setVisible(false);
            }
        }
    }

    /**
     * Ownership maps to `locked` and no ownership to `unlocked`; `updateFont` relies on exactly
     * this mapping.
     */
    private void updateState(int droneId) {
        if (Configuration.settingData.checkDroneOwned(droneId)) {
            state = State.locked;
        } else {
            state = State.unlocked;
        }
    }

    public Group getGroup() {
        return group;
    }

    public int getCurrentDroneId() {
        return currentDroneId;
    }

    public void setCurrentDroneId(int currentDroneId) {
        this.currentDroneId = currentDroneId;
    }

    /**
     * Returns the live set, which `updateFont` clears and refills on each call.
     */
    public Set<Integer> getCurrentNeedPropIds() {
        return currentNeedPropIds;
    }

}
