/*
 * Shows one plane at a time on the upgrade screen, chosen by currentPlaneId. An owned plane gets
 * two upgrade tracks: level limit and power. A plane that is not owned gets its purchase options.
 * The owning UpgradeScreen builds this object, calls initButton once to attach the handlers, then
 * calls upgradeSceneItem and updateFont to redraw. The handlers change currentPlaneId or spend
 * props through Configuration.settingData, then call upgradeScreen.update() to refresh.
 * updateState runs only inside upgradeSceneItem, and updateFont reads that state, so after a
 * change of plane or ownership upgradeSceneItem has to run before updateFont. A real-money
 * purchase is held in pendingSkuId until handlePendingRechargeAction reports the matching sku.
 */
package com.brivolix.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.ConfirmDialog;
import com.brivolix.dialogs.TipDialog;
import com.brivolix.loader.beans.SpaceshipUnlockBean;
import com.brivolix.loader.beans.SpaceshipUpgradeBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.screen.AniUpgradeScreen;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.UpgradeScreen;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.UpgradeTipManager;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.HashSet;
import java.util.Set;
import com.brivolix.utils.CocosUtil;

public class PlaneUpgradeObject {
    /**
     * Ownership of the displayed plane, recomputed only by updateState; it picks between the
     * upgrade view and the purchase view in updateFont and sets the avatar tint.
     */
    enum State{
        unlocked,locked
    }

    /**
     * One-based plane id; the page arrows keep it within 1..Constant.PLANE_NUM, but
     * setCurrentPlaneId stores any value unchecked, and upgradeSceneItem indexes planesOffsetY
     * with currentPlaneId - 1.
     */
    int currentPlaneId=1;
    /**
     * Item ids needed by the next upgrade or purchase of the shown plane; cleared and refilled on
     * each updateFont, and handed out live by getCurrentNeedPropIds.
     */
    Set<Integer> currentNeedPropIds=new HashSet<Integer>();
    /**
     * Stays locked until the first upgradeSceneItem call runs updateState.
     */
    State state= State.locked;

    Group group;
    UpgradeScreen upgradeScreen;
    private final Image avatar;
    private final UpgradeTipManager upgradeTipManager;
    /**
     * One-shot flags set after a successful upgrade and before the redraw; updateBar reads them to
     * highlight the newest filled segment, then clears them so the effect plays once.
     */
    private boolean upgrade1Light=false;
    private boolean upgrade2Light=false;
    /**
     * -1 means no real-money purchase is waiting; the money button sets it, and a matching
     * handlePendingRechargeAction call resets it.
     */
    private int pendingSkuId=-1;

    /**
     * Builds the panel from the cocos scene file and centres it at (360, 640) before the layout
     * helper adjusts it. Button listeners are not attached here; initButton must be called
     * separately.
     */
    public PlaneUpgradeObject(final UpgradeScreen upgradeScreen){
        this.upgradeScreen=upgradeScreen;

        group=upgradeScreen.parseScene("cocos/group/planeUpgradeGroup.json");
        group.setPosition(360f,640f,Align.center);
        group.setTouchable(Touchable.enabled);
        ScreenUtils.layoutUpgradeObjectGroup(group);
        avatar = (Image) group.findActor("avatar");
        upgradeTipManager = new UpgradeTipManager((Group) group.findActor("tip_dialog"));
        
        // Looping hint animation on the try button, attached once for the life of the panel.
        BaseAnimation exampleAni = new BaseAnimation((SkeletonData)Assets.instance.assetManager.get("animations/try.json"));
        ZGame.instance.addToAnimation(group.findActor("btn_try"), exampleAni, "animation", 1);
        
        // Each button gets its own BaseAnimation from the shared skeleton data, because a libGDX
        // actor can have only one parent. The skin names lanse, lanse2 and huangse select the idle
        // variant for small, big and money buttons.
        ZGame.instance.addToAnimation(group.findActor("levelLimit_btn"), 
        		new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class)), "lanse", 1);
        ZGame.instance.addToAnimation(group.findActor("power_btn"), 
        		new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class)), "lanse", 1);
        ZGame.instance.addToAnimation(group.findActor("levelLimit_big_btn"), 
        		new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class)), "lanse2", 1);
        ZGame.instance.addToAnimation(group.findActor("power_big_btn"), 
        		new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class)), "lanse2", 1);
        ZGame.instance.addToAnimation(group.findActor("buy_btn"), 
        		new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class)), "lanse", 1);
        ZGame.instance.addToAnimation(group.findActor("money_btn"), 
        		new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class)), "huangse", 1);
        initSkinButtonAnimation();
        
        initName();


    }

    /**
     * Adds a sweep effect over the skin button's bg child; skipped entirely when
     * Configuration.poor is set. The z-index of 999 keeps the effect drawn above the other
     * children.
     */
    private void initSkinButtonAnimation() {
        if(Configuration.poor) return;
        Actor skinButton = ((Group) group.findActor("btn_skin")).findActor("bg");
        BaseAnimation skinButtonAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/anniusaoguang.json", SkeletonData.class));
        ZGame.instance.addToAnimation(skinButton, skinButtonAnimation, "animation", 1);
        skinButtonAnimation.setZIndex(999);
    }

    /**
     * Switches the plane name label to the additive draw mode that ZGame provides.
     */
    private void initName() {
        ZGame.instance.changeToAddMode(group.findActor("plane_name"));
    }

    /**
     * Every call adds fresh listener instances, so calling it twice would make each tap run its
     * handler twice. It is meant to run once after construction.
     */
    public void initButton() {
        //左右翻页按钮
        CocosUtil.findActor(group, "btn_left", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The page arrows move one plane at a time and do nothing at either end.
                // upgradeScreen.update() then redraws the panel for the new id.
                if(currentPlaneId>1) {
                    currentPlaneId--;
                    upgradeScreen.update();
                }
            }
        });

        CocosUtil.findActor(group, "btn_right", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if(currentPlaneId<Constant.PLANE_NUM) {
                    currentPlaneId++;
                    upgradeScreen.update();
                }
            }
        });

        //升级等级上限按钮
        CocosUtil.findActor(group, "btn_levelLimit", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                onLevelLimitClicked();
            }
        });

        //升级火力按钮
        CocosUtil.findActor(group, "btn_power", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                onPowerClicked();
            }
        });

        // The big variants override clicked instead of touchUpEffect as the small buttons do, but
        // both paths end in the same upgrade handler.
        CocosUtil.findActor(group, "btn_levelLimit_big", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onLevelLimitClicked();
            }
        });

        CocosUtil.findActor(group, "btn_power_big", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onPowerClicked();
            }
        });




        //显示被锁定无法购买
        CocosUtil.findActor(group, "btn_buy_locked", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Shown when the plane's required stage is not yet passed; TipDialog.message is
                // static and must be set before showDialog opens the dialog that reads it.
                SpaceshipUnlockBean spaceshipUnlockBean = Assets.instance.spaceshipUnlockBeans.get(currentPlaneId);
                int requiredStage=spaceshipUnlockBean.getStage();
                TipDialog.message= "PLEASE PASS STAGE "+Assets.instance.levelBeans.get(requiredStage).getName()+"\n FIRST.";
                upgradeScreen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
            }
        });


        //显示被锁定无法升上限
        CocosUtil.findActor(group, "btn_levelLimit_locked", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                int planeLevelMax = Configuration.settingData.getPlaneLevelMax(currentPlaneId);
                // Type 1 is the level-limit track, as in onLevelLimitClicked; adding one to the
                // current row's id gives the next upgrade row. A null row means there is no next
                // step, and no tip is shown.
                int upgradeBeanId=Configuration.changeToUpgradeId(currentPlaneId,1,planeLevelMax)+1;
                SpaceshipUpgradeBean upgradeBean = Assets.instance.spaceshipUpgradeBeans.get(upgradeBeanId);
                if(upgradeBean!=null) {
                    int stage = upgradeBean.getUnlockStage();
                    //选关语言
                    TipDialog.message = "PLEASE PASS STAGE " + Assets.instance.levelBeans.get(stage).getName() + "\n FIRST.";
                    upgradeScreen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
                }
            }
        });

        //显示被锁定无法升级火力
        CocosUtil.findActor(group, "btn_power_locked", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Same lookup as the level-limit tip, but on track type 2 using the current bullet
                // level.
                int planeLevelMax = Configuration.settingData.getPlaneBulletLevel(currentPlaneId);
                int upgradeBeanId=Configuration.changeToUpgradeId(currentPlaneId,2,planeLevelMax)+1;
                SpaceshipUpgradeBean upgradeBean = Assets.instance.spaceshipUpgradeBeans.get(upgradeBeanId);
                if(upgradeBean!=null) {
                    int stage = upgradeBean.getUnlockStage();
                    //选关语言
                    TipDialog.message = "PLEASE PASS STAGE " + Assets.instance.levelBeans.get(stage).getName() + "\n FIRST.";
                    upgradeScreen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
                }
            }
        });
        //购买飞机按钮
        CocosUtil.findActor(group, "btn_buy", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                final SpaceshipUnlockBean spaceshipUnlockBean = Assets.instance.spaceshipUnlockBeans.get(currentPlaneId);
                // An owned plane cannot be bought again, so the tap is ignored.
                if(Configuration.settingData.checkPlaneOwned(currentPlaneId)) return;

                // checkProps only tests the balance. subProps runs again inside the confirm
                // runnable and decides the outcome, because the balance can change while the
                // dialog is open.
                if(Configuration.settingData.checkProps(spaceshipUnlockBean.getItem_id(),spaceshipUnlockBean.getSpend())){
                    ConfirmDialog confirmDialog=(ConfirmDialog)upgradeScreen.showDialog(
                            "cocos/dialogs/confirmDialog.json", ConfirmDialog.class);
                    confirmDialog.setYesRunable(new Runnable() {
                        @Override
                        public void run() {
                            if(Configuration.settingData.subProps(spaceshipUnlockBean.getItem_id(),spaceshipUnlockBean.getSpend())) {
                                //不管后面的行为是否执行，只要调用了，就上传。
                                DDNAManager.getInstance().onPurchasePlane(spaceshipUnlockBean.getItem_id(),spaceshipUnlockBean.getSpend(),currentPlaneId);
                                // true makes onPlanePurchaseMade grant ownership, not just play
                                // the unlock effects.
                                onPlanePurchaseMade(true);
                            }
                        }
                    });

                }else{
                    // Short of the unlock cost: the buy-items dialog is offered for the missing
                    // item instead of the confirm dialog.
                    upgradeScreen.showBuyItemsDialog(spaceshipUnlockBean.getItem_id(),spaceshipUnlockBean.getSpend());
                }
            }
        });

        CocosUtil.findActor(group, "btn_money", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if(Configuration.settingData.checkPlaneOwned(currentPlaneId)) return;
                SpaceshipUnlockBean spaceshipUnlockBean = Assets.instance.spaceshipUnlockBeans.get(currentPlaneId);
                int skuId = spaceshipUnlockBean.getSkuId();
                // The sku is stored before GalaxyAttackGame.buy because the purchase result comes
                // back later through handlePendingRechargeAction. Only one sku is remembered, so a
                // second tap replaces the first.
                pendingSkuId=skuId;
                GalaxyAttackGame.buy(skuId);
            }
        });
        
        CocosUtil.findActor(group, "btn_try", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Starts a battle with the shown plane and its current skin, whether or not it is
                // owned. end() then leaves for GameScreen.
                GameScreen.battleInfo=new GameInfo.BattlePrepareInfo(0);
                GameScreen.battleInfo.beginPlaneId=currentPlaneId;
                GameScreen.battleInfo.trySkinId=Configuration.settingData.getCurPlaneSkin(currentPlaneId);
                upgradeScreen.end(GameScreen.class);
            }
        });
        
        CocosUtil.findActor(group, "btn_skin", Touchable.enabled).addListener(new SoundButtonListener() {
        	@Override
        	public void touchUpEffect() {
        		super.touchUpEffect();
        		upgradeScreen.showSkinDialog();
        	}
        });
    }


    /**
     * Reads the row after the current level-limit row and tries to deduct its cost with subProps,
     * which also reports success. The buttons that call this are hidden in updateUnlocked once the
     * limit reaches getType1max.
     */
    protected void onLevelLimitClicked() {
        int planeLevelMax = Configuration.settingData.getPlaneLevelMax(currentPlaneId);
        int upgradeBeanId=Configuration.changeToUpgradeId(currentPlaneId,1,planeLevelMax)+1;
        SpaceshipUpgradeBean spaceshipUpgradeBean = Assets.instance.spaceshipUpgradeBeans.get(upgradeBeanId);
        if(Configuration.settingData.subProps(spaceshipUpgradeBean.getItem_id(),spaceshipUpgradeBean.getSpend())){
            // The level-limit upgrade passes the new level in the fourth slot and -1 in the fifth;
            // onPowerClicked swaps them.
            DDNAManager.getInstance().onUpgradePlane(spaceshipUpgradeBean.getItem_id(),
                    spaceshipUpgradeBean.getSpend(),
                    currentPlaneId,
                    spaceshipUpgradeBean.getLevel(),
                    -1);
            GalaxyAttackGame.launcherListener.getUserEventTracker().logUserAction("UpgradePlaneLimit",Integer.toString(currentPlaneId));
            Configuration.settingData.upgradePlaneLevelMax(currentPlaneId);
            // Set before update() so the redraw's updateBar sees it and plays the highlight on the
            // newest blue segment.
            upgrade1Light=true;
            upgradeScreen.update();
            showUpgradeAnimation();
            SoundManager.getInstance().onPlaneUpgraded();
        }else{
            upgradeScreen.showBuyItemsDialog(spaceshipUpgradeBean.getItem_id(),spaceshipUpgradeBean.getSpend());
        }
    }

    /**
     * Power counterpart of onLevelLimitClicked on track type 2. It also tells GuideManager, so a
     * running tutorial step can react to the upgrade.
     */
    protected void onPowerClicked() {
        int planeBulletLevel = Configuration.settingData.getPlaneBulletLevel(currentPlaneId);
        int upgradeBeanId=Configuration.changeToUpgradeId(currentPlaneId,2,planeBulletLevel)+1;
        SpaceshipUpgradeBean spaceshipUpgradeBean = Assets.instance.spaceshipUpgradeBeans.get(upgradeBeanId);
        if(Configuration.settingData.subProps(spaceshipUpgradeBean.getItem_id(),spaceshipUpgradeBean.getSpend())){
            DDNAManager.getInstance().onUpgradePlane(spaceshipUpgradeBean.getItem_id(),
                    spaceshipUpgradeBean.getSpend(),
                    currentPlaneId,
            		-1,
                    spaceshipUpgradeBean.getLevel());
            GuideManager.getInstance().onShipPowerUpgraded(upgradeScreen);
            GalaxyAttackGame.launcherListener.getUserEventTracker().logUserAction("UpgradePlaneBullet",Integer.toString(currentPlaneId));
            //所有组件状态更新
            Configuration.settingData.upgradePlaneBulletLevel(currentPlaneId);
            // Set before update() so updateBar plays the pink highlight on the newest red segment.
            upgrade2Light=true;
            upgradeScreen.update();
            showUpgradeAnimation();
            SoundManager.getInstance().onPlaneUpgraded();
        }else{
            upgradeScreen.showBuyItemsDialog(spaceshipUpgradeBean.getItem_id(),spaceshipUpgradeBean.getSpend());
        }
    }

    /**
     * obtained true records ownership in settingData. handlePendingRechargeAction passes false,
     * and then only the unlock visuals and sound run here.
     */
    protected void onPlanePurchaseMade(boolean obtained) {
        if(obtained)Configuration.settingData.obtainPlane(currentPlaneId);

        BaseAnimation baseAnimation = new BaseAnimation((SkeletonData)Assets.instance.assetManager.get("animations/jiesuo1.json"));
        ZGame.instance.actAnimation(group.findActor("unlock"), baseAnimation, "animation", 1);

        BaseAnimation avatarAnimation = new BaseAnimation((SkeletonData)Assets.instance.assetManager.get("animations/jiesuo2.json"));
        // The plane actor lives in the screen's plane pane under the name "plane" plus the id, not
        // inside this panel's group.
        ZGame.instance.actAnimation(((Group)upgradeScreen.getPlanePane().getActor()).findActor("plane"+currentPlaneId), avatarAnimation, "animation", 1);
        avatarAnimation.setScale(1f);
        SoundManager.getInstance().onUpgradeScreenPlaneUnlocked();
        // The font refresh and the delayed action below both wait 0.6 s, so the text switches as
        // the unlock effect ends.
        upgradeScreen.delayUpdateFont(0.6f);
        group.addAction(Actions.delay(0.6f, Actions.run(new Runnable() {
			@Override
			public void run() {
				// Only AniUpgradeScreen plays the bar backgrounds' 1-then-2 sequence and the
				// appear-light on both tracks; other screens skip this step.
				if(upgradeScreen instanceof AniUpgradeScreen) {
					ZGame.instance.orderAnimtaion((BaseAnimation) group.findActor("levelLimit_bg"), false, new String[]{"1", "2"});
					ZGame.instance.orderAnimtaion((BaseAnimation) group.findActor("power_bg"), false, new String[]{"1", "2"});
					((AniUpgradeScreen)upgradeScreen).actorAppearLight(group.findActor("levelLimit"));
					((AniUpgradeScreen)upgradeScreen).actorAppearLight(group.findActor("power"));
				}
			}
		})));
    }

    /**
     * Plays the upgrade burst once over plane_icon, offset by (-7, -120) from it.
     */
    private void showUpgradeAnimation() {
        final BaseAnimation animation = new BaseAnimation(Assets.instance.assetManager.get("animations/feijishengji.json", SkeletonData.class));
        GalaxyAttackGame.instance.actAnimation(group.findActor("plane_icon"), animation, "shengji", 1, -7f, -120f).setScale(1f);
    }

    /**
     * Rebuilds currentNeedPropIds from empty on each call, then fills it through whichever view
     * matches the current state.
     */
    public void updateFont(){
        this.currentNeedPropIds.clear();
        if(this.state== State.unlocked){
            updateUnlocked(currentPlaneId);
        }else{
            updateLocked(currentPlaneId);
        }


    }

    /**
     * updateState must run first because updateAvatar and the tip manager both read the new state.
     * upgradeSound only controls the transform sound for an owned plane.
     */
    public void upgradeSceneItem(boolean upgradeSound) {
       updateState(currentPlaneId);
       updateAvatar();
       // A locked plane is passed as -1 to the tip manager.
       upgradeTipManager.setCurrentPlane(this.state==State.locked? -1:currentPlaneId);
       group.findActor("btn_skin").setVisible(state==State.unlocked);
       group.findActor("btn_left").setVisible(true);
       group.findActor("btn_right").setVisible(true);
       // Both arrows are shown first, then the one at the current end of the range is hidden
       // again.
       if(currentPlaneId==1) group.findActor("btn_left").setVisible(false);
       if(currentPlaneId==Constant.PLANE_NUM) group.findActor("btn_right").setVisible(false);
       // The skeleton skin is named by the current skin id as text.
       BaseAnimation planeAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/plane"+currentPlaneId+".json", SkeletonData.class));
       planeAnimation.setSkin(""+Configuration.settingData.getCurPlaneSkin(currentPlaneId));
       float delay=0;
       // Outside the show and structure states, the animation goes on this panel's plane_icon and
       // is scaled by the screen scale. An owned plane plays transform once and then loops idle;
       // otherwise it loops idle at once. During those states it goes on the screen's own
       // plane_icon at unit scale.
       if(upgradeScreen.getState()!= BaseScreen.ScreenState.show&&upgradeScreen.getState()!= BaseScreen.ScreenState.structure) {
           planeAnimation.addDrawOffset(0, Constant.planesOffsetY[currentPlaneId - 1]*upgradeScreen.getScreenScale());
           Actor group = this.group.findActor("plane_icon");
           planeAnimation.setScale(upgradeScreen.getScreenScale());
           if (Configuration.settingData.checkPlaneOwned(currentPlaneId)) {
               ZGame.instance.changeToAnimation(group, planeAnimation, "transform", false, 1);
               if(upgradeSound) SoundManager.getInstance().onUpgradeScreenPlaneTransform();
               planeAnimation.addStateListener(new AnimationState.AnimationStateAdapter(){
                   @Override
                   public void complete(AnimationState.TrackEntry entry) {
                       // Runs when transform completes; switching to looping idle and clearing the
                       // listener keeps this from firing again.
                       super.complete(entry);
                       planeAnimation.setAnimation(0, "idle", true);
                       planeAnimation.clearStateListener();
                   }
               });
           } else {
               ZGame.instance.changeToAnimation(group, planeAnimation, "idle", true, 1);
           }
       }else{
           planeAnimation.addDrawOffset(0, Constant.planesOffsetY[currentPlaneId - 1]);
           Actor group=upgradeScreen.findActor("plane_icon");
           // Waits for the screen's entrance before adding particles, with a floor of 0.5 s. For
           // example, an in-time of 0.3 s gives 0.5 s, and 0.6 s gives 0.7 s.
           delay=Math.max(upgradeScreen.getInTime()+0.1f,0.5f);
           ZGame.instance.changeToAnimation(group, planeAnimation, "idle", 1);
       }
       // A plane that is not owned is drawn with the screen's darken colour.
       if(Configuration.settingData.checkPlaneOwned(currentPlaneId)){
           planeAnimation.setColor(Color.WHITE);
       }else{
           planeAnimation.setColor(UpgradeScreen.PLANE_DARKEN_COLOR);
       }
       // After the delay, the particle effect is added only if the animation is still attached. A
       // quick page turn can replace it first, and then nothing is added.
       ZGame.instance.runDelayByAction(() -> {
            if(planeAnimation.getParent()!=null) {
                // Here `group` is the field again, since the local plane_icon variable is scoped
                // to the if/else above. The lookup is by the animation's name plus "add".
                planeAnimation.getParent().removeActor(group.findActor(planeAnimation.getName()+"add"));
            }
            if(planeAnimation.getParent()!=null) {
                BaseAnimation animation = new BaseAnimation(Assets.instance.assetManager.get("animations/kejilizi.json", SkeletonData.class));
                ZGame.instance.addToAnimation(planeAnimation, animation, "daiji" , 1, 0f, -120f).setScale(1f);
            }
       }, delay, upgradeScreen.getScene());
       
       ((Label)group.findActor("plane_name")).setText(Assets.instance.spaceshipUnlockBeans.get(currentPlaneId).getName());
    }



    /**
     * Swaps in avatar_<id> at its own pixel size while keeping the bottom-right corner where it
     * was, then tints it almost black when locked.
     */
    protected void updateAvatar() {
        TextureAtlas.AtlasRegion avatarRegion = Assets.instance.avatars.findRegion("avatar_"+currentPlaneId);
        float x = avatar.getX(Align.bottomRight);
        float y = avatar.getY(Align.bottomRight);
        avatar.setDrawable(new TextureRegionDrawable(avatarRegion));
        avatar.setSize (avatarRegion.getRegionWidth(), avatarRegion.getRegionHeight());
        avatar.setPosition(x, y, Align.bottomRight);
        if (state == State.locked) {
            avatar.setColor(0.1f, 0.1f, 0.1f, 1);
        } else {
            avatar.setColor(Color.WHITE);
        }
    }

    /**
     * Shows the first rank of the five stars; a grade of 0 or less hides all of them, and above 5
     * shows all five.
     */
    public void updateStar() {
        int rank = Assets.instance.spaceshipUnlockBeans.get(currentPlaneId).getGrade();
        Group starGroup = group.findActor("star_group");
        for (int i = 1; i <= 5; i++) {
            if (i <= rank) {
                starGroup.findActor("star" + i).setVisible(true);
            } else {
                starGroup.findActor("star" + i).setVisible(false);
            }
        }
    }

    /**
     * Works out the current upgrade row and the row at the plane's cap for each track. Each row's
     * getShow value becomes a filled-segment count or a total for the bars. Each track below then
     * either shows its max marker or the cost button for the next row.
     */
    private void updateUnlocked(int id){
        SpaceshipUnlockBean spaceshipUnlockBean = Assets.instance.spaceshipUnlockBeans.get(id);
        int planeLevelMax = Configuration.settingData.getPlaneLevelMax(id);
        int planeBulletLevel = Configuration.settingData.getPlaneBulletLevel(id);
        int levelUpgradeId = Configuration.changeToUpgradeId(id,1,planeLevelMax);
        int bulletUpgradeId = Configuration.changeToUpgradeId(id,2,planeBulletLevel);
        int bar1MaxId = Configuration.changeToUpgradeId(id,1,spaceshipUnlockBean.getType1max());
        int bar2MaxId = Configuration.changeToUpgradeId(id,2,spaceshipUnlockBean.getType2max());

        SpaceshipUpgradeBean currentLevelUpgrade = Assets.instance.spaceshipUpgradeBeans.get(levelUpgradeId);
        SpaceshipUpgradeBean currentBulletUpgrade = Assets.instance.spaceshipUpgradeBeans.get(bulletUpgradeId);
        int fontLevel = currentLevelUpgrade.getShow();
        int fontBullet = currentBulletUpgrade.getShow();
        int fontLevelMax = Assets.instance.spaceshipUpgradeBeans.get(bar1MaxId).getShow();
        int fontBulletMax = Assets.instance.spaceshipUpgradeBeans.get(bar2MaxId).getShow();


        group.findActor("upgrade").setVisible(true);
        group.findActor("unlock").setVisible(false);
        // The level bar is blue with an extra gap every 8 segments; the power bar is red with a
        // gap every 5.
        updateBar((Group)group.findActor("levelLimit_bar"),fontLevel,fontLevelMax,true,8);
        updateBar((Group)group.findActor("power_bar"),fontBullet,fontBulletMax,false,5);


        int skinId = Configuration.settingData.getCurPlaneSkin(id);
        Label cp=(Label)group.findActor("plane_cp");
        // CP depends on the equipped skin as well as the plane.
        cp.setText("CP:"+ZGame.instance.formatString(Configuration.settingData.getPlaneCp(id,skinId)));

        Group button_levelLimit = (Group)group.findActor("btn_levelLimit");
        Group button_power = (Group)group.findActor("btn_power");
        Group button_levelLimit_big = (Group)group.findActor("btn_levelLimit_big");
        Group button_power_big = (Group)group.findActor("btn_power_big");
        Group button_levelLimit_locked = (Group)group.findActor("btn_levelLimit_locked");
        Group button_power_locked = (Group)group.findActor("btn_power_locked");
        // At or past the cap, all three level-limit buttons are hidden and the max marker is shown
        // instead.
        if(planeLevelMax>=spaceshipUnlockBean.getType1max()){
            button_levelLimit.setVisible(false);
            button_levelLimit_locked.setVisible(false);
            button_levelLimit_big.setVisible(false);
        	((Group)group.findActor("levelLimit")).findActor("max").setVisible(true);
        }else{
        	((Group)group.findActor("levelLimit")).findActor("max").setVisible(false);
            // The row after the current one holds the cost and unlock stage of the next upgrade.
            SpaceshipUpgradeBean currentUpgradeBean = Assets.instance.spaceshipUpgradeBeans.get(levelUpgradeId+1);
            int[] item_ids=currentUpgradeBean.getItem_id();
            for(int i=0;i<item_ids.length;i++) {
                currentNeedPropIds.add(item_ids[i]);
            }
            //判断关卡，是否可以显示

            String head="";
            // Cost items decide the button: the big one when more than one item is needed. head
            // names the marker actor, head + "add", that shows when the player can pay.
            Group actor = setupBigOrSmallButtons(button_levelLimit, button_levelLimit_big, item_ids, currentUpgradeBean.getSpend());
            if(actor==button_levelLimit){
                head="levelLimit_btn";
            }else{
                head="levelLimit_big_btn";
            }
            
                // A passed stage shows the cost button with its marker. An unpassed one shows the
                // locked button with the stage name and hides the marker.
                if(Configuration.settingData.checkPass(currentUpgradeBean.getUnlockStage())){
                    actor.setVisible(true);
                    button_levelLimit_locked.setVisible(false);
                    this.group.findActor(head+"add").setVisible(Configuration.settingData.checkProps(
                            currentUpgradeBean.getItem_id(),currentUpgradeBean.getSpend()));
                }else{
                    //选关语言
                    int stage = currentUpgradeBean.getUnlockStage();
                    String levelName = Assets.instance.levelBeans.get(stage).getName();
                    
                    actor.setVisible(false);
                    button_levelLimit_locked.setVisible(true);
                    ((Label)button_levelLimit_locked.findActor("font_unlock_message")).setText("REQUIRE STAGE "+levelName);
                    this.group.findActor(head+"add").setVisible(false);
                }
            
        }

        // Same logic as the level-limit track, applied to power with the cap getType2max.
        if(planeBulletLevel>=spaceshipUnlockBean.getType2max()){
            button_power.setVisible(false);
        	button_power_locked.setVisible(false);
        	button_power_big.setVisible(false);
            ((Group)group.findActor("power")).findActor("max").setVisible(true);
        }else{
        	((Group)group.findActor("power")).findActor("max").setVisible(false);
            SpaceshipUpgradeBean currentUpgradeBean = Assets.instance.spaceshipUpgradeBeans.get(bulletUpgradeId+1);
            int[] item_ids=currentUpgradeBean.getItem_id();
            for(int i=0;i<item_ids.length;i++) {
                currentNeedPropIds.add(item_ids[i]);
            }
            String head="";
            Group actor = setupBigOrSmallButtons(button_power, button_power_big, item_ids, currentUpgradeBean.getSpend());
            if(actor==button_power){
                head="power_btn";
            }else{
                head="power_big_btn";
            }
            if(Configuration.settingData.checkPass(currentUpgradeBean.getUnlockStage())){
                button_power_locked.setVisible(false);
                actor.setVisible(true);
                this.group.findActor(head+"add").setVisible(Configuration.settingData.checkProps(
                        currentUpgradeBean.getItem_id(),currentUpgradeBean.getSpend()));
            }else{
                //选关语言
                int stage = currentUpgradeBean.getUnlockStage();
                String levelName = Assets.instance.levelBeans.get(stage).getName();
                
                button_power_locked.setVisible(true);
                actor.setVisible(false);
                ((Label)button_power_locked.findActor("font_unlock_message")).setText("REQUIRE STAGE "+levelName);
                this.group.findActor(head+"add").setVisible(false);
            }
        }

    }

    /**
     * More than one item selects the big button, which fills exactly two icon/count slots from the
     * first two entries; any further items are not shown. A single item fills the small button.
     * item_ids and costs are read in parallel by index, and item_ids[0] must exist.
     */
    private Group setupBigOrSmallButtons(Group small,Group big,int[] item_ids,int[] costs){
        Group ret=small;
        Actor costIcon;
        Label label;
        if(item_ids.length>1){
            ret=big;
            small.setVisible(false);
            big.setVisible(true);
            for(int i=1;i<=2;i++){
                int id=item_ids[i-1];
                String icon_address = Assets.instance.itemBeans.get(id).getIcon_address(false);
                costIcon=big.findActor("cost_icon"+i);
                GalaxyAttackGame.instance.changeDrawable((Image) costIcon, Assets.instance.ui.findRegion(icon_address));
                label= ((Label)(big.findActor("cost_num"+i)));
                BaseScreen.formatString(label,id,costs[i-1]);
            }
        }else{
            small.setVisible(true);
            big.setVisible(false);
            int id=item_ids[0];
            String icon_address = Assets.instance.itemBeans.get(id).getIcon_address(false);
            costIcon=small.findActor("cost_icon");
            GalaxyAttackGame.instance.changeDrawable((Image) costIcon, Assets.instance.ui.findRegion(icon_address));
            label= ((Label)(small.findActor("cost_num")));
            BaseScreen.formatString(label,id,costs[0]);
        }
        return ret;
    }

    /**
     * Segments are spaced 0.8 of a segment's width apart, so neighbours overlap by 0.2 of a width.
     * Every l segments an extra 2 px gap is added through integer division. For offx=4, width 20,
     * max 10, l 8: 8 + 160 + 4 + (9/8)*2 = 174.
     */
    private void updateBar(Group bar,int fontLevel,int fontLevelMax,boolean isBlue,int l) {
        float offx=bar.findActor("bar_son").getX();
        float offy=bar.findActor("bar_son").getY();
        float singleBarWidth=bar.findActor("bar_son").getWidth();
        final float delta=0.8f;
        // every l segments are followed by an extra 2px gap
        float newWidth=2*offx+fontLevelMax*singleBarWidth*delta+(singleBarWidth-singleBarWidth*delta)+(fontLevelMax-1)/l*2;
        // The bar's centre x is saved so that widening it keeps it centred.
        float oldx=bar.getX(Align.center);

        // The background image is the child that shares the bar group's own name.
        bar.findActor(bar.getName()).setWidth(newWidth);
        Image background=(Image)(bar.findActor(bar.getName()));
        // A full bar switches the background to the max texture, keeping the old nine-patch split
        // values.
        if(fontLevel==fontLevelMax){
            NinePatch ninePatch = ((NinePatchDrawable) background.getDrawable()).getPatch();
             ninePatch = new NinePatch(Assets.instance.ui.findRegion("mission_progress_empty_max"), (int)ninePatch.getPadLeft(),
                    (int)ninePatch.getPadRight(), (int)ninePatch.getPadTop(), (int)ninePatch.getPadBottom());
            background.setDrawable(new NinePatchDrawable(ninePatch));
        }else{
            NinePatch ninePatch = ((NinePatchDrawable) background.getDrawable()).getPatch();
            ninePatch = new NinePatch(Assets.instance.ui.findRegion("mission_progress_empty"), (int)ninePatch.getPadLeft(),
                    (int)ninePatch.getPadRight(), (int)ninePatch.getPadTop(), (int)ninePatch.getPadBottom());
            background.setDrawable(new NinePatchDrawable(ninePatch));
        }
        bar.setWidth(newWidth);
        bar.setX(oldx,Align.center);
        // begin/end take a snapshot of the children, so removing during the loop is allowed.
        // Unnamed children are the segments added by earlier calls, so removing them stops
        // repeated redraws from stacking. The named bar_son template is only hidden.
        for (Actor x : bar.getChildren().begin()) {
            if(x!=null) {
                if (x.getName()== null) {
                    x.remove();
                } else if (x.getName().equals("bar_son")){
                    x.setVisible(false);
                }
            }
        }
        bar.getChildren().end();
        // Empty slots go in at z-index 1, just above the background and below the filled segments.
        // For l=8 and width 20, segment 9 lands at 8*16 + offx + 2.
        for(int i=1;i<=fontLevelMax;i++){
            Image image = new Image(Assets.instance.ui.findRegion("level_progress_empty"));
            bar.addActor(image);
            image.setZIndex(1);
            image.setPosition((i-1)*singleBarWidth*delta+offx+(i-1)/l*2 ,offy);
        }

        // Filled segments are added last, on top, at the same positions as the empty slots.
        for(int i=1;i<=fontLevel;i++){
            final Image image;
            if(isBlue) {
                image = new Image(Assets.instance.ui.findRegion("progress_blue"));
            } else {
                image = new Image(Assets.instance.ui.findRegion("progress_red"));
            }
            bar.addActor(image);
            image.setPosition((i-1)*singleBarWidth*delta+offx+(i-1)/l*2 ,offy);
            // Blue segments past the eighth switch to the yellow texture.
            if(isBlue&&i>8) ZGame.instance.changeDrawable(image, Assets.instance.ui.findRegion("progress_yellow"));
            // Only the newest filled segment can play the highlight. The flag for its track is
            // cleared first, so a later redraw does not replay it.
            if(i==fontLevel){
                if(isBlue&&upgrade1Light){
                    upgrade1Light=false;
                    ZGame.instance.actAnimation(image, new BaseAnimation(Assets.instance.assetManager.get("animations/shengjijindu.json", SkeletonData.class)), "lan", 1);
                }else if((!isBlue&&upgrade2Light)){
                    upgrade2Light=false;
                    ZGame.instance.actAnimation(image, new BaseAnimation(Assets.instance.assetManager.get("animations/shengjijindu.json", SkeletonData.class)), "fen", 1);
                }
            }
        }
    }



    /**
     * Uses only the first unlock item and amount, and shows the cash price on the money button. CP
     * is masked until the plane is owned.
     */
    private void updateLocked(int id){
        SpaceshipUnlockBean spaceshipUnlockBean = Assets.instance.spaceshipUnlockBeans.get(id);
        this.group.findActor("upgrade").setVisible(false);
        this.group.findActor("unlock").setVisible(true);
        Group btn_buy=(Group)this.group.findActor("btn_buy");
        Group btn_money=(Group)this.group.findActor("btn_money");

        int item_id=spaceshipUnlockBean.getItem_id()[0];
        int spend=spaceshipUnlockBean.getSpend()[0];
        currentNeedPropIds.add(item_id);
        updateBuyButton(btn_buy,item_id,spend);
        updateLockedHint((Group)this.group.findActor("btn_buy_locked_hint"),item_id,spend);
        int stage = spaceshipUnlockBean.getStage();
        String levelName = Assets.instance.levelBeans.get(stage).getName();
        updateBuyLockedButton((Group)this.group.findActor("btn_buy_locked"),levelName);

        ((Label)btn_money.findActor("cost_num")).setText("$ "+spaceshipUnlockBean.getCash());

        ((Label)this.group.findActor("plane_cp")).setText("CP:"+"?????");


        // With the unlock stage passed, the prop-buy button is usable and the money message is
        // hidden. buy_btnadd shows when the player holds enough of the item.
        if(Configuration.settingData.checkPass(spaceshipUnlockBean.getStage())){
            updateBtnBuyVisibility((Group)this.group.findActor("btn_buy_group"),false);
            btn_money.findActor("font_message").setVisible(false);

            this.group.findActor("buy_btnadd").setVisible(Configuration.settingData.
                    checkProp(item_id,spend));
        }else{
            updateBtnBuyVisibility((Group)this.group.findActor("btn_buy_group"),true);
            btn_money.findActor("font_message").setVisible(true);
            this.group.findActor("buy_btnadd").setVisible(false);
        }
    }


    /**
     * lock true shows the locked button and its hint and hides the real buy button; false does the
     * reverse.
     */
    private void updateBtnBuyVisibility(Group btn_buy_group,boolean lock){
        btn_buy_group.findActor("btn_buy").setVisible(!lock);
        btn_buy_group.findActor("btn_buy_locked").setVisible(lock);
        btn_buy_group.findActor("btn_buy_locked_hint").setVisible(lock);
    }
    private void updateBuyLockedButton(Group btn_buy_locked,String levelName) {
        //选关语言
        ((Label)btn_buy_locked.findActor("font_unlock_message")).setText("REQUIRE STAGE "+levelName);
    }


    /**
     * Sets the item icon and the formatted count, then centres the pair together inside the
     * button.
     */
    private void updateBuyButton(Group btn_buy,int item_id,int spend) {
        String icon_address = Assets.instance.itemBeans.get(item_id).getIcon_address(false);
        GalaxyAttackGame.instance.changeDrawable((Image) btn_buy.findActor("cost_icon"),
                Assets.instance.ui.findRegion(icon_address));
        Label costNum = (Label) btn_buy.findActor("cost_num");
        BaseScreen.formatString(costNum, item_id, spend);
        ZGame.instance.alignCenter(btn_buy.findActor("cost_icon"), btn_buy.findActor("cost_num"));
    }


    /**
     * The hint text is placed 8 px after the end of the count label, measured by its preferred
     * width.
     */
    private void updateLockedHint(Group morePropForBuyPlane, int item_id, int spend) {
        String icon_address = Assets.instance.itemBeans.get(item_id).getIcon_address(false);
        GalaxyAttackGame.instance.changeDrawable((Image) morePropForBuyPlane.findActor("cost_icon_locked"), Assets.instance.ui.findRegion(icon_address));
        Label costNum = (Label) morePropForBuyPlane.findActor("cost_num_locked");
        BaseScreen.formatString(costNum, item_id, spend);
        morePropForBuyPlane.findActor("cost_hint_locked").setX(costNum.getX() + costNum.getPrefWidth() + 8f);
    }

    /**
     * The parameter hides the field, so the state is taken from whatever id the caller passes.
     */
    private void updateState(int currentPlaneId) {
        if(Configuration.settingData.checkPlaneOwned(currentPlaneId)){
            state= State.unlocked;
        }else{
            state= State.locked;
        }

    }

    public Group getGroup() {
        return group;
    }

    public void setCurrentPlaneId(int currentPlaneId){
        this.currentPlaneId=currentPlaneId;
    }

    public int getCurrentPlaneId(){
        return currentPlaneId;
    }
    public Set<Integer> getCurrentNeedPropIds(){
        return currentNeedPropIds;
    }
    /**
     * Only the sku recorded by the money button counts: it plays the unlock visuals and clears the
     * pending value. Any other sku is ignored.
     */
    public void handlePendingRechargeAction(int skuId){
        if(skuId==pendingSkuId){
            onPlanePurchaseMade(false);
            pendingSkuId=-1;
        }
    }

    public boolean canHandlePendingRechargeAction(int skuId) {
        return skuId == pendingSkuId;
    }

    /**
     * Puts the avatar's bottom-right corner at x=1020 and slides it 300 px left to 720.
     * clearActions drops any slide still running, so a new start begins cleanly.
     */
    public void startAvatarShowAnimation(float duration,Interpolation interpolation) {
        avatar.setX(1020f, Align.bottomRight);
        avatar.clearActions();
        avatar.addAction(Actions.moveBy(-300, 0, duration, interpolation));
    }

    /**
     * Forwards the frame delta so the tip dialog manager can run its own timing.
     */
    public void act(float delta) {
        upgradeTipManager.act(delta);
    }


    public void activate() {
        upgradeTipManager.activate();
    }

    public void deactivate() {
        upgradeTipManager.deactivate();
    }

}
