/*
 * Binds one achievement row of the mission screen to its data bean and the player's saved
 * progress. The constructor fills the fixed texts and the reward icon. initGroup(state) then sets
 * the stars, progress bar and buttons for that state, and attaches a claim handler only for a
 * complete row. Claiming grants the reward, records the achievement as finished, animates the
 * newly earned star and asks the screen to update() 1.2 seconds later.
 */
package com.brivolix.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.AchievementBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

class AchievementItem {
    enum State {
        none,
        incomplete,
        complete,
        gray
    }

    State state;

    AchievementBean achievementBean;
    MissionScreen screen;
    Group group;
    int id, level;
    String description;
    /**
     * Guards the claim handler against repeated taps before the delayed screen.update() runs.
     */
    boolean claimed;

    public AchievementItem(MissionScreen screen, Group group, int id, int level) {
        // Beans are keyed by id*100 + level: id 3, level 2 reads bean 302, so level must stay
        // below 100 for keys not to collide.
        this.achievementBean = Assets.instance.achievementBeans.get(id * 100 + level);
        this.screen = screen;
        this.group = group;
        this.id = id;
        this.level = level;
        // Only the placeholder "{0}" is filled, with the target count: "Reach {0} kills" with
        // target 50 becomes "Reach 50 kills".
        description = achievementBean.getDescription().replace("{0}", Integer.toString(achievementBean.getTarget_num()));
        initItem();
        claimed = false;
        RedDotHelper.setupSmallRedDotAnimation((Group) group.findActor("red_dot"));
    }

    private void initItem() {
        String imgLoc = Assets.instance.itemBeans.get(achievementBean.getItem_id()).getIcon_address(false);
        ((Label) group.findActor("item_title_font")).setText(achievementBean.getName().toUpperCase());
        Label descriptionFont = (Label) group.findActor("item_description_font");
        descriptionFont.setText(description);
        descriptionFont.setWrap(true);
        descriptionFont.setWidth(300.0f);
        Image rewardIcon = (Image) group.findActor("reward_icon");
        ZGame.instance.changeDrawable(rewardIcon, Assets.instance.ui.findRegion(imgLoc));
        Label rewardFont = (Label) group.findActor("reward_font");
        rewardFont.setText("\u00d7" + ZGame.instance.formatString(achievementBean.getItem_num()));
        ZGame.instance.alignCenter(rewardIcon, rewardFont);
    }

    public Group initGroup(State state) {
        this.state = state;

        int statsType = achievementBean.getAchieve_type();

        int progress, total;

        // Target type 1 is a yes/no goal: progress is 1 if checkPass accepts target_num, else 0,
        // out of 1. Other types compare the lifetime stat for achieve_type against target_num.
        if (achievementBean.getTarget_type() == 1) {
            total = 1;
            boolean passed = Configuration.settingData.checkPass(achievementBean.getTarget_num());
            progress = passed ? 1 : 0;
        } else {
            total = achievementBean.getTarget_num();
            progress = Configuration.settingData.getTotalGameObtain(statsType);
        }

        // A gray row shows one more star than unexport, the same slot that claiming animates. For
        // example, unexport 2 shows stars 1–2, or 1–3 when gray.
        int star = achievementBean.getUnexport() + ((state == State.gray) ? 1 : 0);

        GalaxyAttackGame.instance.changeDrawable((Image) group.findActor("achievement_icon"), Assets.instance.ui.findRegion("achievement_icon" + id));

        group.findActor("claimable_border").setVisible(state == State.complete);

        // The layout has six star slots, so star values above 6 simply show all six.
        for (int i=1; i<=6; i++) {
            if (i <= star) {
                group.findActor("achievement_star" + i).setVisible(true);
            } else {
                group.findActor("achievement_star" + i).setVisible(false);
            }
        }

        // Clamped so the label never reads past the total and the bar never overflows its track.
        progress = Math.min(progress, total);

        Label progressFont = (Label) group.findActor("progress_font");
        progressFont.setText(progress + "/" + total);

        Actor progressGreen = group.findActor("progress_green");
        // The green bar's left inset is applied on both sides, so its length is (track width − 2 ×
        // inset) × progress / total in float math: track 400, inset 10, 3 of 10 gives 380 × 3 / 10
        // = 114.
        float progressLeftPadding = progressGreen.getX() - group.findActor("progress_empty").getX();
        float progressGreenLen = (group.findActor("progress_empty").getWidth() - progressLeftPadding * 2) * progress / total;
        progressGreen.setWidth(progressGreenLen);

        // Incomplete rows get their own bar tint, while complete and gray rows share one. A none
        // state changes no visibility.
        if (state == State.incomplete) { // incomplete
            progressGreen.setColor(0.7254902f, 0.02745098f, 0.9098039f, 1);
            group.findActor("finished").setVisible(false);
            group.findActor("btn_claim").setVisible(false);
        } else if (state == State.complete) { // complete
            group.findActor("finished").setVisible(false);
            progressGreen.setColor(0.24313726f, 0.654902f, 0.22352941f, 1);
        } else if (state == State.gray) { // gray
            group.findActor("rewardGroup").setVisible(false);
            group.findActor("btn_claim").setVisible(false);
            group.findActor("btn_claim_gray").setVisible(false);
            progressGreen.setColor(0.24313726f, 0.654902f, 0.22352941f, 1);
        }
        initListener();
        return group;
    }

    private static void showFirstHideSecond(Actor first, Actor second) {
        first.setVisible(true);
        second.setVisible(false);
    }

    private void initListener() {
        if (state == State.complete) { // complete
            group.findActor("btn_claim").addListener(new SoundButtonListener(){
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    if (claimed) {
                        return;
                    }

                    // Taps that end a drag of the mission pane are ignored.
                    if (screen.missionPane.isPanning()) {
                        return;
                    }

                    // Cleared so the delayed update() below skips the table's begin animation in
                    // AniMissionScreen.
                    screen.showChangeAni = false;
                    Configuration.settingData.addProp(achievementBean.getItem_id(), achievementBean.getItem_num());
                    DDNAManager.getInstance().onItemGet(achievementBean.getItem_id(), achievementBean.getItem_num(), DDNAManager.GAIN_ITEM_REASON_ACHIEVEMENT);
                    Actor rewardIcon = group.findActor("reward_icon");
                    screen.updateTopResourceDisplayManager();
                    screen.getTopResourceDisplayManager().reserveItemCountForUpdater(achievementBean.getItem_id(), achievementBean.getItem_num());
                    // The fly starts from the reward icon's centre, in its parent's coordinates.
                    screen.itemFly(achievementBean.getItem_id(), achievementBean.getItem_num(), rewardIcon.getX(Align.center), rewardIcon.getY(Align.center), rewardIcon.getParent());
                    Configuration.settingData.setAchievementFinished(id, level, true);
                    GalaxyAttackGame.launcherListener.getUserEventTracker().logUserAction("AchievementClaimed",Integer.toString(achievementBean.getId()));
                    claimed = true;
                    // Pops the star at unexport + 1 to 1.5× and back over 0.2 seconds.
                    showStarAnimation(achievementBean.getUnexport() + 1);
                    // The screen refresh is queued on the row's group and runs after the star pop
                    // has finished.
                    group.addAction(Actions.delay(1.2f, Actions.run(()-> screen.update())));
                }
            });
        }
    }

    protected void showStarAnimation(int index) {
        Actor act = group.findActor("achievement_star" + index);
        if (act != null) {
            act.setVisible(true);
            act.setOrigin(Align.center);
            act.addAction(Actions.sequence(
                    Actions.scaleTo(1.5f, 1.5f, 0.1f, Interpolation.pow2Out),
                    Actions.scaleTo(1.0f, 1.0f, 0.1f, Interpolation.pow2In)));
        }
    }
}
