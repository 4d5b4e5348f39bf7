/*
 * A Spine skeleton actor (xuanguan1.json) that trails a level-node group inside a scroll container
 * and draws a level-number label that appears after half a second. A child actor named "boss" in
 * the followed group selects the red animation sets and the label offsets; otherwise blue is used.
 * Each act step lerps its stage-space center toward the group's center and hides it with any
 * hidden ancestor. It removes itself and sets the group's user object to false when it leaves the
 * band 200 units past the container's edges, or when it moves faster than the speed limit.
 */
package com.brivolix.animations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.ui.LevelStageGroupNew;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class LevelLdAnimation extends BaseAnimation {

    private int level;
    private Group followGroup;
    private Label font;
    private boolean boss;
    /**
     * Reused buffer for the followed group's center in stage coordinates, filled in place each
     * frame.
     */
    private Vector2 nowPosition = new Vector2();
    private final Vector2 containerPos = new Vector2();

    private final Group scrollContainer;

    public LevelLdAnimation(Group followGroup, boolean chosen, int level, Group scrollContainer) {
        super(Assets.instance.assetManager.get("animations/xuanguan1.json", SkeletonData.class));
        this.level = level;
        this.followGroup = followGroup;
        this.scrollContainer = scrollContainer;

        BitmapFont f1 = Assets.instance.fontMap.get("blueLight_40");
        // This changes the shared "blueLight_40" font instance for all of its users, not only this
        // label.
        f1.setUseIntegerPositions(false);
        f1.getData().ascent = 0f;
        f1.getData().capHeight = f1.getLineHeight();

        font = new Label(""+level, new Label.LabelStyle(f1, Color.WHITE));
        font.setAlignment(Align.center);

        boss = followGroup.findActor("boss") != null;
        // The four branches cover every combination. A boss uses red1 when chosen and red2 when
        // not; a normal level uses blue2 when chosen and blue1 when not.
        if(boss && chosen) {
            ZGame.instance.orderAnimtaionLoop(this, "red1", "red1_idle");
        } else if(!boss && chosen){
            ZGame.instance.orderAnimtaionLoop(this, "blue2", "blue2_idle");
        } else if(boss && ! chosen){
            ZGame.instance.orderAnimtaionLoop(this, "red2", "red2_idle");
        } else if(!boss && !chosen){
            ZGame.instance.orderAnimtaionLoop(this, "blue1", "blue1_idle");
        }
        // The label starts hidden; the delayed action runs through this actor's act and reveals it
        // after 0.5 s.
        font.setVisible(false);
        addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                font.setVisible(true);
            }
        })));
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if(parent != null){
            Vector2 v1 = new Vector2(followGroup.getX(Align.center), followGroup.getY(Align.center));
            Vector2 v2 = followGroup.getParent().localToStageCoordinates(v1);
            this.setPosition(v2.x, v2.y, Align.center);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        font.act(delta);
        setVisible(checkGroupVisible());

        nowPosition = followGroup.getParent().localToStageCoordinates(nowPosition.set(followGroup.getX(Align.center), followGroup.getY(Align.center)));
        // Alpha is delta times trackFloat; with delta 0.016 and trackFloat 10, the actor covers
        // 16% of the gap this frame.
        float x1 = MathUtils.lerp(getX(Align.center), nowPosition.x, delta * LevelStageGroupNew.trackFloat);
        float y1 = MathUtils.lerp(getY(Align.center), nowPosition.y, delta * LevelStageGroupNew.trackFloat);

        float downBottom = scrollContainer.localToStageCoordinates(containerPos.set(0, 0)).y - 200;
        float upBottom = scrollContainer.localToStageCoordinates(containerPos.set(0, scrollContainer.getHeight())).y + 200;

        // Leaving the band, or the speed check below, removes the actor and flags the followed
        // group with false. The new position is still applied afterwards.
        if(y1 < downBottom || y1 > upBottom){
            this.remove();
            followGroup.setUserObject(false);//标记移除
        }

        // The speed is step length divided by delta, for example 30 units in 0.016 s, which is
        // 1875 units/s.
        if(Vector2.len(x1 - getX(Align.center), y1 - getY(Align.center)) / delta > LevelStageGroupNew.distoryVel){
            this.remove();
            followGroup.setUserObject(false);//标记移除
        }
        this.setPosition(x1, y1, Align.center);
        // Boss nodes place the label at (+190, +58) from the center, and normal nodes at (+175,
        // +53).
        if(boss) {
            font.setPosition(190 + x1, 58 + y1, Align.left);
        } else {
            font.setPosition(175 + x1, 53 + y1, Align.left);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The label is not a child actor, so it is drawn here, and only once the delayed action
        // has made it visible.
        if(font.isVisible())
            font.draw(batch, parentAlpha);
    }

    /**
     * Returns false as soon as the followed group or any of its ancestors is hidden.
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
