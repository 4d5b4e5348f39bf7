/*
 * A Spine skeleton actor (xgboss.json) that trails a followed group inside a scroll container and
 * draws a level-number label and a boss-name label beside itself. Each act step moves its
 * stage-space center part of the way toward the followed group's center, and hides itself if any
 * ancestor of that group is hidden. It removes itself and sets the followed group's user object to
 * false when it leaves a band 200 units beyond the container's bottom and top, or when one step is
 * faster than the speed limit. setParent snaps it onto the target on attach, and setChosen
 * switches between the red1 and red2 idle loops.
 */
package com.brivolix.animations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.LevelBossBean;
import com.brivolix.ui.LevelBossGroupNew;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class BossLdAnimation extends BaseAnimation{

    /**
     * Reused buffer for the followed group's center in stage coordinates; localToStageCoordinates
     * converts it in place and returns the same vector.
     */
    private Vector2 nowPosition = new Vector2();
    /**
     * Scratch vector for converting the container's bottom and top edges to stage coordinates.
     */
    private Vector2 containerPos = new Vector2();
    private final Group scrollContainer;
    private Group followGroup;
    private Label fontLevel;
    private Label fontName;
    private boolean chosen;

    public BossLdAnimation(Group followGroup, boolean chosen, int level, int dif, Group scrollContainer) {
        super(Assets.instance.assetManager.get("animations/xgboss.json", SkeletonData.class));
        this.scrollContainer = scrollContainer;
        this.followGroup = followGroup;

        BitmapFont f1 = Assets.instance.fontMap.get("redLight_40");
        // The font instance comes from the shared map, so these changes also reach every other
        // user of "redLight_40"; zero ascent and capHeight equal to line height change where
        // labels place their text vertically.
        f1.setUseIntegerPositions(false);
        f1.getData().ascent = 0f;
        f1.getData().capHeight = f1.getLineHeight();

        // The bean must exist for the id derived from level and dif as a boss level, because its
        // name is read just below.
        LevelBossBean bean = Assets.instance.levelBossBeans.get(Configuration.settingData.difToLevelId(level, dif, GameInfo.LevelType.boss));

        fontLevel = new Label(""+level, new Label.LabelStyle(f1, Color.WHITE));
        fontName = new Label(""+bean.getName(), new Label.LabelStyle(f1, Color.WHITE));
        fontLevel.setFontScale(0.8f);

        // Each choice plays an intro animation and then loops its matching idle animation: red2
        // when chosen, red1 otherwise.
        if(chosen){
            ZGame.instance.orderAnimtaionLoop(this, "red2", "red2_idle");
        } else {
            ZGame.instance.orderAnimtaionLoop(this, "red1", "red1_idle");
        }

        this.chosen = chosen;
    }

    /**
     * 更新动画
     */
    public void setChosen(boolean chosen){
        // Returning on an unchanged state keeps the running loop from restarting.
        if(chosen == this.chosen)return;
        this.chosen = chosen;
        // After the listeners are dropped, the new idle loop is set directly on track 0, without
        // the intro animation.
        clearStateListener();
        if(chosen){
            setAnimation(0, "red2_idle", true);
        } else {
            setAnimation(0, "red1_idle", true);
        }
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if(parent != null){
            // The actor's center is snapped to the followed group's stage-space center on attach,
            // so the first lerp in act does not start from the origin.
            Vector2 v1 = new Vector2(followGroup.getX(Align.center), followGroup.getY(Align.center));
            Vector2 v2 = followGroup.getParent().localToStageCoordinates(v1);
            this.setPosition(v2.x, v2.y, Align.center);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        fontLevel.act(delta);
        fontName.act(delta);
        setVisible(checkGroupVisible());

        // The band runs from 200 units below the container's bottom edge to 200 units above its
        // top edge, in stage y.
        float downBottom = scrollContainer.localToStageCoordinates(containerPos.set(0, 0)).y - 200;
        float upBottom = scrollContainer.localToStageCoordinates(containerPos.set(0, scrollContainer.getHeight())).y + 200;

        nowPosition = followGroup.getParent().localToStageCoordinates(nowPosition.set(followGroup.getX(Align.center), followGroup.getY(Align.center)));
        // Alpha is delta times trackFloat; with delta 0.016 and trackFloat 10, each frame closes
        // 16% of the remaining gap.
        float x1 = MathUtils.lerp(getX(Align.center), nowPosition.x, delta * LevelBossGroupNew.trackFloat);
        float y1 = MathUtils.lerp(getY(Align.center), nowPosition.y, delta * LevelBossGroupNew.trackFloat);
        if(y1 < downBottom || y1 > upBottom) {
            this.remove();
            followGroup.setUserObject(false);//标记移除
        }
        // Step length divided by delta gives a speed: 30 units in 0.016 s is 1875 units/s, which
        // is compared with distoryVel.
        if(Vector2.len(x1 - getX(Align.center), y1 - getY(Align.center)) / delta > LevelBossGroupNew.distoryVel){
            this.remove();
            followGroup.setUserObject(false);//标记移除
        }

        this.setPosition(x1, y1, Align.center);
        // The labels are placed relative to the new center: the level at (+200, +112) and the name
        // at (+140, +70), both left-aligned.
        fontLevel.setPosition(200 + x1, 112 + y1, Align.left);
        fontName.setPosition(140 + x1, 70 + y1, Align.left);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The labels are not children of this actor, so act and draw forward to them by hand.
        super.draw(batch, parentAlpha);
        if(fontLevel.isVisible())
            fontLevel.draw(batch, parentAlpha);
        if(fontName.isVisible())
            fontName.draw(batch, parentAlpha);
    }

    /**
     * Walks from the followed group up to the root; one hidden ancestor is enough to return false.
     */
    private boolean checkGroupVisible(){
        Group parent = followGroup;
        while (parent != null){
            if(!parent.isVisible()){
                return false;
            }
            parent = parent.getParent();
        }
        return true;
    }
}
