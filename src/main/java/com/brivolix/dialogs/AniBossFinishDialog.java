/*
 * A boss-level finish dialog that extends BossFinishDialog. It plays a victory or defeat title
 * animation and delegates its staged counting to a FinishDialogAnimationManager, which receives
 * this dialog as its Adapter. The battle time is read from the GamePanel when the dialog is built;
 * the manager is started in show and ticked in act. Coin, diamond and collect rewards are reserved
 * with the top resource display when granted. Later they either fly to the display, if this dialog
 * is on top, or have their reservation released.
 */
package com.brivolix.dialogs;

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

public class AniBossFinishDialog extends BossFinishDialog implements FinishDialogAnimationManager.Adapter {

    private final FinishDialogAnimationManager animationManager;
    private float durationTime = 0;//战斗持续时间
    private float killMob = 0;//击杀外星人数量
    private float killBoss = 0;//击杀boss数量

    public AniBossFinishDialog(Group group, BaseScreen parent) {
        super(group, parent);
        GameScreen gameScreen = (GameScreen) screen;
        GamePanel gamePanel = GameScreen.getGamePanel();
        durationTime = gamePanel.getGameTime();
        killMob = gamePanel.getKillMob();
        killBoss = gamePanel.getKillBoss();

        // Setting the origin to the center makes scale or rotation of the reward icons pivot
        // around their middle.
        group.findActor("reward_coin").setOrigin(Align.center);
        group.findActor("reward_diamond").setOrigin(Align.center);

        System.out.println("init aniBossFinishDialog");

        // The manager is built last, once the battle statistics have been captured.
        animationManager = new FinishDialogAnimationManager(this);
    }

    @Override
    public void show(Group parent) {
        super.show(parent);
        // Counting starts only after the base show has attached the dialog to its parent.
        animationManager.start();
    }

    /**
     * 胜利和失败动画
     */
    @Override
    public void showAnimation(){
        super.showAnimation();
        if(success){
            BaseAnimation animation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/victory.json"));
            // The intro "1" plays once in place of the title actor. "2" is queued to loop starting
            // 0.1 s before the intro ends, less any mix time.
            ZGame.instance.changeToAnimation(group.findActor("title_victory"), animation, "1", false, Align.center);
            animation.addAnimation(0, "2", true, -0.1f);
            ZGame.instance.addToParticleBefore(group.findActor("title_victory"), new BaseParticleAnimation("animations/particle/kjb", Assets.instance.ui), Align.center, 0, 0);
            ZGame.instance.addToParticleBefore(group.findActor("title_victory"), new BaseParticleAnimation("animations/particle/kjb1", Assets.instance.ui, true), Align.center, 0, 0);
        } else {
            BaseAnimation animation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/defeat.json"));
            ZGame.instance.changeToAnimation(group.findActor("title_defeat"), animation, "1", false, Align.center);
            animation.addAnimation(0, "2", true, -0.1f);
            // On defeat, one particle effect is placed 40 units below the title's center.
            ZGame.instance.addToParticleBefore(group.findActor("title_defeat"), new BaseParticleAnimation("animations/particle/sb", Assets.instance.ui, true), Align.center, 0, -40);
        }
    }

    @Override
    protected void initCollectGroup() {
        int prop23 = Configuration.settingData.getProp(23); //玩家拥有的23号道具数量
        int curentProgress = Configuration.settingData.getCollectRounds();
        // The prop count and collect progress go to the manager before the base class builds the
        // collect group.
        animationManager.setProps23Count(prop23, curentProgress, GameInfo.collectNum);
        super.initCollectGroup();

        changeToCollect(prop23, curentProgress);
    }

    @Override
    protected void initCollectAni() {
        //不播放收集动画
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        animationManager.act(delta);
    }

    @Override
    public void showCollectRewardItemFly(CollectRewardBean bean) {
        // Items fly only when this dialog is the top dialog; otherwise their reserved counts are
        // released, so the top display does not keep holding them.
        boolean isTopDialog = screen.getTopDialog() == this;
        for (int i = 0; i < bean.getReward_type().length; i++) {
            if (isTopDialog) {
                itemFly(bean.getReward_type()[i], bean.getNum()[i], 60, 60, group.findActor("collectBgSingle"));
            } else {
                getTopResourceDisplayManager().freeReservedItemCount(bean.getReward_type()[i], bean.getNum()[i]);
            }
        }
    }

    @Override
    public void updateTableItem(int index, float persent) {
        // The shown duration grows with the percentage: 120 s at 0.5 is rendered as 60 s through
        // secondToString.
        setTableNum("DURATION", WebTime.secondToString(durationTime * persent));
    }

    @Override
    public int getTableItemCount() {
        // The table has a single row, the battle duration.
        return 1;
    }

    @Override
    public void setupCollectRewards(CollectRewardBean collectRewardData) {
        super.setupCollectRewards(collectRewardData);
    }

    @Override
    public void setupCollectItemCount(int state, CollectRewardBean collectRewardData) {
        super.setupCollectItemCount(state, collectRewardData);
    }

    @Override
    public void updateProgress(float persent) {
        collectProgress.update(persent);
    }

    @Override
    public void showRewardFly() {
        if (screen.getTopDialog() == this) {
            // Type 1 is coin and type 2 is diamond, the same codes that reward reserves below.
            itemFly(1, coin, 90, 23, group.findActor("reward_coin"));
            itemFly(2, diamond, 90, 23, group.findActor("reward_diamond"));
        } else {
            getTopResourceDisplayManager().freeReservedItemCount(1, coin);
            getTopResourceDisplayManager().freeReservedItemCount(2, diamond);
        }
    }

    @Override
    protected void reward(int coin, int diamond){
        super.reward(coin, diamond);

        // These reservations are settled later in showRewardFly, either by flying the items or by
        // releasing the counts.
        getTopResourceDisplayManager().reserveItemCountForUpdater(1, coin);
        getTopResourceDisplayManager().reserveItemCountForUpdater(2, diamond);
    }

    @Override
    protected void obtainCollectGroupItem(int type, int luckNum) {
        super.obtainCollectGroupItem(type, luckNum);

        // Collect items are reserved the same way and settled in showCollectRewardItemFly.
        getTopResourceDisplayManager().reserveItemCountForUpdater(type, luckNum);
    }

    private void setTableNum(String name, String num) {
        // The row named by name must exist in the table and contain an "item_value_font" label.
        Label label = ((Group) table.findActor(name)).findActor("item_value_font");
        label.setText(num);
    }
}
