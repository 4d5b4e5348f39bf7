/*
 * Mission screen variant that adds a Spine background and an entry animation for its lists. init()
 * swaps the background actor for the animation, queues its clips and fades the activity group in.
 * update() rebuilds through the parent, then starts the visible table's begin animation once for
 * each showChangeAni request.
 */
package com.brivolix.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.zlibgdx.ZTable;

public class AniMissionScreen extends MissionScreen {
    public AniMissionScreen(GalaxyAttackGame game) {
        super(game);
    }

    @Override
    protected void init() {
        super.init();
        BaseAnimation ani = new BaseAnimation(Assets.instance.assetManager.get("animations/mission.json", SkeletonData.class));
        Actor bg = findActor("acticity_bg");
        bg.setY(bg.getY() - 10);
        ZGame.instance.changeToAnimation(bg, ani, "2", 1);
        ZGame.instance.orderAnimtaion(ani, false, new String[]{"1", "2"});
        // The fade-in lasts exactly as long as clip "1", which orderAnimtaion queues first.
        findActor("acticityGroup").addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, ani.getAnimationDuration("1"))));
    }

    @Override
    public void update() {
        int originSize = missionTable.getCells().size;
        super.update();

        if (showChangeAni) {
            // Reset first so a later update() does not replay the animation. Claim handlers also
            // clear it before their delayed update().
            showChangeAni = false;
            if (missionState == State.mission && missionTable instanceof ZTable) {
                ((ZTable) missionTable).beginAni();
            }
            if (missionState == State.achievement && achievementTable instanceof ZTable) {
                ((ZTable) achievementTable).beginAni();
            }
        }
    }
}
