/*
 * Adds Spine animations and timed fades to the skin selection dialog. Its choose and unlock panels
 * play intro "1" then "2" and outro "3". Their contents flicker in or fade out, and a switch of
 * skin plays the outro, refreshes the dialog after a short delay and replays the intro. Buttons
 * get idle animations, the plane icon gets upgrade and skin-change effects, and the five level
 * stars are replaced by animated stars with normal, gold and platinum states.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.SkinBean;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class AniSkinDialog extends SkinDialog {

    private Actor mChooseContent;
    private Actor mUnlockContent;
    private Actor mUpgradeContent;
    private BaseAnimation mChooseAnimation;
    private BaseAnimation mUnlockAnimation;

    private BaseAnimation unlockBtnAni;

    public AniSkinDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void showAnimation() {
        super.showAnimation();

        Group chooseGroup = group.findActor("choose");
        // The "unlock_bg" actor inside each placeholder group is swapped for an unlock.json
        // animation. The returned handles are kept so the intro and outro can be replayed later.
        mChooseAnimation = replaceWithAnimation(chooseGroup);
        Group unlockGroup = group.findActor("unlock");
        mUnlockAnimation = replaceWithAnimation(unlockGroup);

        mChooseContent = chooseGroup.findActor("unlockGroup");
        mUnlockContent = unlockGroup.findActor("unlockGroup");

        mUpgradeContent = chooseGroup.findActor("upgrade_group");

        ZGame.instance.orderAnimtaion(mChooseAnimation, false, new String[]{"1", "2"});
        ZGame.instance.orderAnimtaion(mUnlockAnimation, false, new String[]{"1", "2"});

        // The contents start invisible and appear during the panel intro.
        actorAppearLight(mChooseContent);
        actorAppearLight(mUpgradeContent);
        actorAppearLight(mUnlockContent);
    }

    @Override
    public void show(Group group) {
        super.show(group);

        SkeletonData skeletonData = (SkeletonData) Assets.instance.assetManager.get("animations/try.json");
        BaseAnimation tryAnimation = new BaseAnimation(skeletonData);
        ZGame.instance.addToAnimation(this.group.findActor("btn_try"), tryAnimation, "animation", 1);

        // Kept in a field because updateUnlock toggles its visibility per skin.
        unlockBtnAni = new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class));
        ZGame.instance.addToAnimation(this.group.findActor("btn_unlock"), unlockBtnAni, "lanse", 1);
        BaseAnimation unlockBtnAni0 = new BaseAnimation(Assets.instance.assetManager.get("animations/anniusaoguang.json", SkeletonData.class));
        Actor btnBg = ((Group)this.group.findActor("btn_plane")).findActor("bg");
        ZGame.instance.addToAnimation(btnBg, unlockBtnAni0, "animation",  1);
        // A z-index of 999 raises the sweep animation above its siblings on the button background.
        unlockBtnAni0.setZIndex(999);

    }

    private BaseAnimation replaceWithAnimation(Group placeHolder) {
        BaseAnimation animation = new BaseAnimation(Assets.instance.assetManager.get("animations/unlock.json", SkeletonData.class));
        ZGame.instance.changeToAnimation(placeHolder.findActor("unlock_bg"), animation, "2", 1);
        return animation;
    }

    @Override
    protected Group createTableChildren() {
        Group group = super.createTableChildren();

        BaseAnimation openTagAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/feijixuanze.json", SkeletonData.class));
        // Passes 5.5 and 0 as offsets for the selection marker animation.
        ZGame.instance.changeToAnimation(group.findActor("plane_item_choose"), openTagAnimation, "feijixuanze", 1, 5.5f, 0);

        return group;
    }

    @Override
    protected void showUpgradeAnimation() {
        Actor planeIconActor = this.group.findActor("plane_icon");

        BaseAnimation upgradeAni = new BaseAnimation(Assets.instance.assetManager.get("animations/feijishengji.json", SkeletonData.class));
        Actor holder = GalaxyAttackGame.instance.actAnimation(planeIconActor, upgradeAni, "shengji", 1, -7f, -120f);
        //scale down to match the size before
        holder.setScale(planeIconActor.getScaleX() / planeIconActor.getParent().getScaleX());
    }

    @Override
    protected void updateUnlock(SkinBean shopConfig) {
        super.updateUnlock(shopConfig);
        int skinId = shopConfig.getItem_id();
        // The unlock button's idle animation shows only when checkProp accepts this skin id and
        // its spend.
        unlockBtnAni.setVisible(Configuration.settingData.checkProp(skinId, shopConfig.getSpend()));
    }

    @Override
    protected void showSkinChangedAnimation() {
        super.showSkinChangedAnimation();

        Actor planeIconActor = this.group.findActor("plane_icon");

        BaseAnimation upgradeAni = new BaseAnimation(Assets.instance.assetManager.get("animations/feijishengji.json", SkeletonData.class));
        Actor holder = GalaxyAttackGame.instance.actAnimation(planeIconActor, upgradeAni, "pifu", 1, -7f, -120f);
        //scale down to match the size before
        holder.setScale(planeIconActor.getScaleX() / planeIconActor.getParent().getScaleX());
    }

    @Override
    protected void onCurrentSkinChanged() {
        // The outro runs first. The 0.2667 s delay outlasts the 0.1 s content fade, so update()
        // swaps in the new skin's data while the content is invisible.
        mChooseAnimation.setAnimation(0, "3", false);
        mUnlockAnimation.setAnimation(0, "3", false);

        actorHideLight(mChooseContent);
        actorHideLight(mUnlockContent);
        actorHideLight(mUpgradeContent);

        float delay = 0.2667f;
        group.addAction(Actions.sequence(Actions.delay(delay), Actions.run(() -> {
            update();

            ZGame.instance.orderAnimtaion(mChooseAnimation, false, new String[]{"1", "2"});
            ZGame.instance.orderAnimtaion(mUnlockAnimation, false, new String[]{"1", "2"});

            actorAppearLight(mChooseContent);
            actorAppearLight(mUnlockContent);
            actorAppearLight(mUpgradeContent);
        })));
    }

    @Override
    protected void hideAnimation() {
        if (closeToDrone) {
            super.hideAnimation();
        }
        else {
            // Input stays paused during the outro delay and resumes just before the base hide
            // runs. This keeps taps from reaching the dialog while it animates out. When
            // closeToDrone is set, the outro is skipped entirely.
            GalaxyAttackGame.pauseInputProcessor();

            mChooseAnimation.setAnimation(0, "3", false);
            mUnlockAnimation.setAnimation(0, "3", false);

            actorHideLight(mChooseContent);
            actorHideLight(mUnlockContent);
            actorHideLight(mUpgradeContent);

            float delay = 0.2667f;
            group.addAction(Actions.sequence(Actions.delay(delay), Actions.run(() -> {
                GalaxyAttackGame.resumeInputProcessor();
                super.hideAnimation();
            })));
        }
    }

    /**
     * Snaps to transparent, waits 0.2333 s, then fades up, dips to 0.5 and returns to full. Each
     * step takes 0.0667 s, so the whole flicker takes about 0.433 s.
     */
    private void actorAppearLight(Actor actor) {
        actor.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.delay(0.2333f),
                Actions.alpha(1, 0.0667f),
                Actions.alpha(0.5f, 0.0667f),
                Actions.alpha(1, 0.0667f)
        ));
    }

    private void actorHideLight(Actor actor) {
        // Clearing first stops a still-running appear sequence from raising the alpha again during
        // the fade out.
        actor.clearActions();
        actor.addAction(Actions.sequence(
                Actions.alpha(1),
                Actions.alpha(0, 0.1f)
        ));
    }

    @Override
    protected SkinDialog.StarsManager createStarsManager() {
        // Looks up the star images named upgrade_star_1 through upgrade_star_5.
        Image[] stars = new Image[5];
        for (int i = 0; i < stars.length; i++) {
            stars[i] = this.group.findActor("upgrade_star_" + (i + 1));
        }
        return new AnimationStarsManager(stars);
    }

    @Override
    protected UpgradeButton createUpgradeButton(Group btn, Actor item) {
        return new AnimatedUpgradeButton(btn, item);
    }

    @Override
    protected ChooseButton createChooseButton(Actor choose, Group changeSkin) {
        return new AnimatedChooseButton(choose, changeSkin);
    }

    /**
     * Five stars cover ten levels. Levels 1 to 5 turn stars gold one by one, and levels 6 to 10
     * turn them platinum from the first star onward.
     */
    static class AnimationStarsManager implements StarsManager {
        private final BaseAnimation[] animations;

        public AnimationStarsManager(Image[] stars) {
            animations = new BaseAnimation[stars.length];
            for (int i = 0; i < stars.length; i++) {
                animations[i] = new BaseAnimation(Assets.instance.assetManager.get("animations/shengjilanxing.json", SkeletonData.class));
                ZGame.instance.changeToAnimation(stars[i], animations[i], "normal", 1);
            }
        }

        @Override
        public void setLevel(int level) {
            for (int i = 0; i < animations.length; i++){
                // Star i is platinum when level exceeds length + i. At level 7 with 5 stars, stars
                // 0 and 1 are platinum and stars 2 to 4 are gold. At level 3, stars 0 to 2 are
                // gold and the rest normal.
                if(animations.length + i < level){
                    animations[i].setAnimation(0, "platinum", true);
                }
                else if(i < level){
                    animations[i].setAnimation(0, "gold", true);
                }else{
                    animations[i].setAnimation(0, "normal", true);
                }
            }
        }

        @Override
        public void playLevelUpAnimation(int level) {
            for (int i = 0; i < animations.length; i++){
                // Only the star reached by the new level plays its upgrade clip, then loops its
                // final state. At level 7, star 1 plays upgrade_to_platinum, star 0 stays platinum
                // and stars 2 to 4 stay gold. At level 3, star 2 plays upgrade_to_gold.
                if(animations.length + i == level - 1){
                    animations[i].setAnimation(0, "upgrade_to_platinum", false);
                    animations[i].addAnimation(0, "platinum", true, 0);
                }
                else if(animations.length + i < level - 1){
                    animations[i].setAnimation(0, "platinum", true);
                }else if(i == level - 1){
                    animations[i].setAnimation(0, "upgrade_to_gold", false);
                    animations[i].addAnimation(0, "gold", true, 0);
                }else if(i < level -1){
                    animations[i].setAnimation(0, "gold", true);
                }else{
                    animations[i].setAnimation(0, "normal", true);
                }
            }
        }
    }

    static class AnimatedUpgradeButton extends UpgradeButton {

        private final BaseAnimation upgradeAni;

        AnimatedUpgradeButton(Group btn, Actor item) {
            super(btn, item);
            Actor btnBg = btn.findActor("btn_bg");
            upgradeAni = new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class));
            ZGame.instance.addToAnimation(btnBg, upgradeAni, "lanse2",  1);
        }

        @Override
        public void setBtnHighlighted(boolean highlighted) {
            super.setBtnHighlighted(highlighted);
            // The idle "lanse2" animation on the button background shows only while the button is
            // highlighted.
            upgradeAni.setVisible(highlighted);
        }
    }

    static class AnimatedChooseButton extends ChooseButton {

        private final BaseAnimation chooseAni;

        AnimatedChooseButton(Actor choose, Group changeSkin) {
            super(choose, changeSkin);
            Actor btnBg = changeSkin.findActor("btn_bg");
            chooseAni = new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class));
            // Attaches the looping "lanse" idle animation to the change-skin button's background.
            ZGame.instance.addToAnimation(btnBg, chooseAni, "lanse",  1);
        }
    }
}
