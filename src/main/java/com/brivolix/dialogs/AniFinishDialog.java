/*
 * Shows the end-of-game result dialog with animation: it takes the session's play time and kill
 * counts from the game panel, plays a victory or defeat title effect, and counts up the stats
 * rows. A FinishDialogAnimationManager runs the sequence. This dialog is its adapter, so the
 * manager calls back into updateTableItem, updateProgress and the fly methods as its steps
 * advance. Rewards are reserved on the top resource display when granted. They are later either
 * flown in or released, depending on whether this dialog is still the top dialog.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.loader.beans.CollectRewardBean;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.ui.FinishDialogAnimationManager;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class AniFinishDialog extends FinishDialog implements FinishDialogAnimationManager.Adapter {
    private final FinishDialogAnimationManager animationManager;
    private float  durationTime=0f;//持续时间
    private float killMob =0;//杀怪数
    private float killBoss=0;//杀boss数

    public AniFinishDialog(Group group, BaseScreen screen) {
        super(group, screen);

        // The cast requires the owning screen to be a GameScreen. The three stats are captured
        // once here, so the table shows the values as they stood when the dialog was built.
        GamePanel gamePanel = ((GameScreen) this.screen).getGamePanel();
        durationTime=gamePanel.getGameTime();
        killMob =gamePanel.getKillMob();
        killBoss=gamePanel.getKillBoss();

        // Centred origins make any scale or rotation applied to these reward icons pivot around
        // their middle.
        group.findActor("reward_coin").setOrigin(Align.center);
        group.findActor("reward_diamond").setOrigin(Align.center);

        animationManager = new FinishDialogAnimationManager(this);
    }

    @Override
    public void show(Group group) {
        super.show(group);

        // Starts the manager's step sequence only once the dialog is shown. It is then driven
        // frame by frame from act.
        animationManager.start();
    }

    @Override
    public void showAnimation() {
        super.showAnimation();

        if (success) {
            SkeletonData skeletonData = (SkeletonData) Assets.instance.assetManager.get("animations/victory.json");
            BaseAnimation anim = new BaseAnimation(skeletonData);
            // Title plays "1" once on track 0, then "2" is queued to loop after it. The particle
            // effects are layered onto the same title actor.
            ZGame.instance.changeToAnimation(group.findActor("title_victory"), anim, "1", false,  1);
            anim.addAnimation(0, "2", true, -0.1f);

            ZGame.instance.addToParticleBefore(group.findActor("title_victory"), new BaseParticleAnimation("animations/particle/kjb", Assets.instance.ui), 1, 0, 0);
            ZGame.instance.addToParticleBefore(group.findActor("title_victory"), new BaseParticleAnimation("animations/particle/kjb1", Assets.instance.ui, true), 1, 0, 0);
        }
        else {
            SkeletonData skeletonData = (SkeletonData) Assets.instance.assetManager.get("animations/defeat.json");
            BaseAnimation anim = new BaseAnimation(skeletonData);
            ZGame.instance.changeToAnimation(group.findActor("title_defeat"), anim, "1", false,  1);
            anim.addAnimation(0, "2", true, -0.1f);

            // The defeat effect is raised by -40 in its last offset argument, unlike the victory
            // effects, which use 0.
            ZGame.instance.addToParticleBefore(group.findActor("title_defeat"), new BaseParticleAnimation("animations/particle/sb", Assets.instance.ui, true), 1, 0, -40);
        }
    }

    /**
     * An empty body, so the base class's collect-animation setup does not run for this dialog.
     */
    @Override
    protected void initCollectAni() {
    }

    @Override
    protected void initCollectGroup() {
        // The manager must receive the counts before super builds the collect group.
        // changeToCollect then switches the view using the same two values.
        int randomTreasureCount=Configuration.settingData.getProp(23);
        int progressiveCollectRounds=Configuration.settingData.getCollectRounds();
        animationManager.setProps23Count(randomTreasureCount,progressiveCollectRounds,GameInfo.collectNum);
        super.initCollectGroup();
        changeToCollect(randomTreasureCount,progressiveCollectRounds);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        animationManager.act(delta);

    }

    private void setTableNum(String tableName, String num){
        Label label = (Label) ((Group)table.findActor(tableName)).findActor("item_value_font");
        label.setText(num);
    }

    @Override
    public void setupCollectRewards(CollectRewardBean collectRewardBean) {
        super.setupCollectRewards(collectRewardBean);
    }

    @Override
    public void setupCollectItemCount(int currentItemIndex, CollectRewardBean collectRewardBean) {
        super.setupCollectItemCount(currentItemIndex,collectRewardBean);
    }

    @Override
    protected void reward(int rewardCoin, int rewardDiamond) {
        super.reward(rewardCoin, rewardDiamond);

        // Item ids 1 and 2 are coin and diamond, as in showRewardFly. Reserving them here lets
        // showRewardFly either fly them in or release the same amounts.
        getTopResourceDisplayManager().reserveItemCountForUpdater(1, rewardCoin);
        getTopResourceDisplayManager().reserveItemCountForUpdater(2, rewardDiamond);
    }
    @Override
    protected void obtainCollectGroupItem(int itemId, int itemCount) {
        super.obtainCollectGroupItem(itemId, itemCount);
        getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, itemCount);
    }

    @Override
    public void updateProgress(float progress) {
            collectProgress.update(progress);
    }

    @Override
    public void showRewardFly() {
        // Rewards fly only while this dialog is the top dialog and no chest is enabled. Otherwise
        // the reserved coin and diamond counts are freed, so the top display is not left holding
        // them.
        if (screen.getTopDialog() == this && !chestEnabled) {
            itemFly(1, coin, 90f, 23f, group.findActor("reward_coin"));
            itemFly(2, diamond, 90f, 23f, group.findActor("reward_diamond"));
        } else {
            // refund
            getTopResourceDisplayManager().freeReservedItemCount(1, coin);
            getTopResourceDisplayManager().freeReservedItemCount(2, diamond);
        }
    }

    @Override
    public void showCollectRewardItemFly(CollectRewardBean bean) {
        // Computed once, so every item in the bean takes the same path. reward_type and num are
        // parallel arrays indexed together.
        boolean canFly = screen.getTopDialog() == this && !chestEnabled;
        for (int i = 0; i < bean.getReward_type().length; i++) {
            if (canFly) {
                itemFly(bean.getReward_type()[i], bean.getNum()[i], 60f, 60f, group.findActor("collectBgSingle"));
            } else {
                // refund
                getTopResourceDisplayManager().freeReservedItemCount(bean.getReward_type()[i], bean.getNum()[i]);
            }
        }

    }

    @Override
    public void updateTableItem(int itemIndex, float animationProgress) {
        // Each shown value is the final stat scaled by the progress fraction. For example, with
        // killMob 37 and progress 0.5, 18.5 rounds to 19. An index outside 0 to 2 changes nothing.
        switch (itemIndex) {
            case 0:
                setTableNum("DURATION",WebTime.secondToString(durationTime*animationProgress));
                break;
            case 1:
                setTableNum("ALIEN KILL", "" + MathUtils.round(killMob * animationProgress));
                break;
            case 2:
                setTableNum("BOSS KILL", "" + MathUtils.round(killBoss * animationProgress));
                break;
        }
    }

    @Override
    public int getTableItemCount() {
        // Must match the number of cases handled in updateTableItem.
        return 3;
    }
}
