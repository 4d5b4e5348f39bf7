/*
 * Drives a collapsible difficulty picker built from three child groups, normal_choose, hard_choose
 * and crazy_choose, found by name inside the parent group. A touch released on the parent toggles
 * between two states. When collapsed, only the chosen child shows. When expanded, all three show,
 * stacked in 75-unit steps below the chosen one. Each child shows its "light" actor while pressed.
 * update records the chosen level (1 to 3) and swaps each child's art, while close and isOpen let
 * callers collapse the list and query it. All of these share the open flag and difficulty, and
 * updateOpen inverts open on every run.
 */
package com.brivolix.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.zlibgdx.ZGame;

public class LevelDifficultyChoose {
    private Group difGroup;
    /**
     * Duration in seconds of each expand or collapse move.
     */
    private float openTime = 0.1f;
    /**
     * True while expanded; updateOpen reads it to choose the animation and then inverts it.
     */
    private boolean open;
    /**
     * Selected level: 1 normal, 2 hard, 3 crazy, tested by exact equality. Any other value makes
     * every visibility test false and skips all moves when expanding.
     */
    private float difficulty;

    public LevelDifficultyChoose(Group group ) {
        this.difGroup = group;
        open = false;
        difficulty = 1;
        init();

    }

    /**
     * Each child group must hold a "light" actor. The lights start hidden, and only the touch
     * listeners added in initClick show them.
     */
    private void init() {
        difGroup.setTouchable(Touchable.enabled);
        // The expand/collapse toggle fires on touch release over the parent group.
        difGroup.addListener(new LClickListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                updateOpen();
            }
        });

        Group normalGroup = (Group) difGroup.findActor("normal_choose");
        Group hardGroup = (Group) difGroup.findActor("hard_choose");
        Group crazyGroup = (Group) difGroup.findActor("crazy_choose");
        normalGroup.findActor("light").setVisible(false);
        hardGroup.findActor("light").setVisible(false);
        crazyGroup.findActor("light").setVisible(false);
        ZGame.instance.changeToAddMode(normalGroup.findActor("light"));
        ZGame.instance.changeToAddMode(hardGroup.findActor("light"));
        ZGame.instance.changeToAddMode(crazyGroup.findActor("light"));
        // difficulty is still 1 here, so only the normal group starts visible.
        normalGroup.setVisible(difficulty == 1);
        hardGroup.setVisible(difficulty == 2);
        crazyGroup.setVisible(difficulty == 3);
        initClick();
    }

    /**
     * Pairs press and release on each child so its light shows only while the finger is down.
     * These listeners never change difficulty, which only update sets.
     */
    private void initClick() {
        Group normal = (Group) difGroup.findActor("normal_choose");
        Group hard = (Group) difGroup.findActor("hard_choose");
        Group crazy = (Group) difGroup.findActor("crazy_choose");

        normal.addListener(new LClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                normal.findActor("light").setVisible(true);
                // The base listener's result is returned because in scene2d a false return from
                // touchDown keeps touchUp from reaching this listener, which would leave the light
                // on.
                return super.touchDown(event, x, y, pointer, button);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                normal.findActor("light").setVisible(false);
            }
        });
        hard.addListener(new LClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hard.findActor("light").setVisible(true);
                return super.touchDown(event, x, y, pointer, button);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                hard.findActor("light").setVisible(false);
            }
        });
        crazy.addListener(new LClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                crazy.findActor("light").setVisible(true);
                return super.touchDown(event, x, y, pointer, button);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                crazy.findActor("light").setVisible(false);
            }
        });
    }

    private void updateOpen() {
        Actor normalActor = difGroup.findActor("normal_choose");
        Actor hardActor = difGroup.findActor("hard_choose");
        Actor crazyActor = difGroup.findActor("crazy_choose");
        if(open){
            // Collapsing: each child slides with swingIn easing until its centre sits 30 units
            // below the parent's top edge, keeping its x. Only after the move does the visible
            // action hide every child but the selected one.
            normalActor.addAction(Actions.sequence(Actions.moveToAligned(normalActor.getX(Align.center), difGroup.getHeight() - 30, Align.center,
                    openTime, Interpolation.swingIn),Actions.visible(difficulty == 1)));
            hardActor.addAction(Actions.sequence(Actions.moveToAligned(hardActor.getX(Align.center), difGroup.getHeight() - 30, Align.center,
                    openTime, Interpolation.swingIn),Actions.visible(difficulty == 2)));
            crazyActor.addAction(Actions.sequence(Actions.moveToAligned(crazyActor.getX(Align.center), difGroup.getHeight() - 30, Align.center,
                    openTime, Interpolation.swingIn),Actions.visible(difficulty == 3)));
        }else{
            // Expanding: all three are shown first so the unselected ones are seen sliding out.
            normalActor.setVisible(true);
            hardActor.setVisible(true);
            crazyActor.setVisible(true);

            // Moves are relative, so the selected child stays put and the other two take the next
            // slots below, in normal, hard, crazy order. For difficulty 2, normal drops 75, hard
            // stays and crazy drops 150.
            if(difficulty == 1){
                normalActor.addAction(Actions.moveBy(0f,0f,openTime,Interpolation.swingOut));
                hardActor.addAction(Actions.moveBy(0f,-75f,openTime,Interpolation.swingOut));
                crazyActor.addAction(Actions.moveBy(0f,-150f,openTime,Interpolation.swingOut));
            }else if(difficulty == 2){
                normalActor.addAction(Actions.moveBy(0f,-75f,openTime,Interpolation.swingOut));
                hardActor.addAction(Actions.moveBy(0f,0f,openTime,Interpolation.swingOut));
                crazyActor.addAction(Actions.moveBy(0f,-150f,openTime,Interpolation.swingOut));
            }else if(difficulty == 3){
                normalActor.addAction(Actions.moveBy(0f,-75f,openTime,Interpolation.swingOut));
                hardActor.addAction(Actions.moveBy(0f,-150f,openTime,Interpolation.swingOut));
                crazyActor.addAction(Actions.moveBy(0f,0f,openTime,Interpolation.swingOut));
            }
        }
        // Inverted after either branch, so successive calls alternate collapse and expand.
        open = !open;
    }

    /**
     * Stores the level for the next updateOpen. Every child is first reset to its small form with
     * the arrow at 0 degrees, so a previous selection never stays enlarged. Child visibility and
     * position are left untouched.
     */
    public void update(int level) {
        difficulty = level;
        Group normalGroup = (Group) difGroup.findActor("normal_choose");
        Group hardGroup = (Group) difGroup.findActor("hard_choose");
        Group crazyGroup = (Group) difGroup.findActor("crazy_choose");
        // Looks inside each child for a descendant carrying the child's own name; that actor is
        // shown only for the chosen level.
        normalGroup.findActor("normal_choose").setVisible(false);
        hardGroup.findActor("hard_choose").setVisible(false);
        crazyGroup.findActor("crazy_choose").setVisible(false);
        normalGroup.findActor("small").setVisible(true);
        hardGroup.findActor("small").setVisible(true);
        crazyGroup.findActor("small").setVisible(true);
        normalGroup.findActor("arrow").setRotation(0);
        hardGroup.findActor("arrow").setRotation(0);
        crazyGroup.findActor("arrow").setRotation(0);
        // Levels outside 1 to 3 leave all three children in their small form.
        switch (level){
            case 1:
                // Raising the z index moves the chosen child later in its parent's child order,
                // which scene2d draws last, so it sits on top where the children overlap.
                normalGroup.setZIndex(4);
                normalGroup.findActor("small").setVisible(false);
                normalGroup.findActor("normal_choose").setVisible(true);
                normalGroup.findActor("arrow").setRotation(180);

                break;
            case 2:
                hardGroup.setZIndex(4);
                hardGroup.findActor("small").setVisible(false);
                hardGroup.findActor("hard_choose").setVisible(true);
                hardGroup.findActor("arrow").setRotation(180);
                break;
            case 3:
                crazyGroup.setZIndex(4);
                crazyGroup.findActor("small").setVisible(false);
                crazyGroup.findActor("crazy_choose").setVisible(true);
                crazyGroup.findActor("arrow").setRotation(180);
                break;
        }
    }

    /**
     * Forces the collapse branch even when already collapsed, so a second call replays the slide
     * to the top. Afterwards open is false.
     */
    public void close(){
        open = true;
        updateOpen();
    }

    public boolean isOpen(){
        return open;
    }


}
