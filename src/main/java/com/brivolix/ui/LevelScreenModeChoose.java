/*
 * Drives a three-button mode selector loaded from a scene group. The constructor caches each
 * button's selected base, unselected base and icon, then gives every button a touch handler. A
 * touch asks the Callback whether that mode is enabled: if it is, setMode swaps the visible bases
 * and slides the icons, and the callback hears of the change; if not, the callback only receives
 * the touch. mMode holds the mode on screen, so choosing it again does nothing.
 */
package com.brivolix.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.CocosUtil;

/**
 * 游戏模式选择器
 */
public class LevelScreenModeChoose {
    /**
     * Mode values double as button indices: the groups are filled in the order normal, boss,
     * endless, so button i reports mode i.
     */
    public static final int MODE_NORMAL = 0x00;
    public static final int MODE_BOSS = 0x01;
    public static final int MODE_ENDLESS = 0x02;

    private static final int TOTAL_MODES = 3;

    private static final int SELECTED_BASE = 0x00;
    private static final int UNSELECTED_BASE = 0x01;
    private static final int ICON = 0x02;
    private static final String[] ACTOR_NAMES = {"base_selected","base_unselected","btn_icon"};

    private static final float ANIMATION_DURATION = 0.25f;
    private static final float SELECTED_ICON_SHIFT_Y = 20f;
    //选中按钮上下飘动的参数
    private static final float FLOATING_DURATION = 1f;
    private static final float FLOATING_SHIFT_Y = 5f;

    private final Group mNormal;
    private final Group mBoss;
    private final Group mEndless;
    private final Callback mCallback;

    /**
     * Row is the button index; column is SELECTED_BASE, UNSELECTED_BASE or ICON, matching the
     * order of ACTOR_NAMES.
     */
    private final Actor[][] mActors; //[3][3]

    //图标默认Y位置
    private final float[] mDefaultIconY;

    private int mMode;

    public LevelScreenModeChoose(Group btnModeGroup, Callback callback) {
        mNormal = (Group)btnModeGroup.findActor("btn_normal");
        mBoss = (Group)btnModeGroup.findActor("btn_boss");
        mEndless = (Group)btnModeGroup.findActor("btn_endless");
        mCallback = callback;

        Group[] groups = {mNormal, mBoss, mEndless};
        mActors = new Actor[groups.length][TOTAL_MODES];
        for(int i=0; i<groups.length; i++) {
            Group g = groups[i];
            for(int j=0; j<ACTOR_NAMES.length; j++) {
                String name = ACTOR_NAMES[j];
                mActors[i][j] = g.findActor(name);
            }
        }

        mDefaultIconY = new float[groups.length];
        // Read once, before anything moves, so every later icon position is an offset from the
        // unmoved layout Y.
        for(int i=0; i<mDefaultIconY.length; i++)
            mDefaultIconY[i] = mActors[i][ICON].getY();

        for(int i=0; i<groups.length; i++)
            setupListener(groups[i], i);

        // No mode yet, so the first setMode call always gets past the equality check.
        mMode = -1;
    }

    private void setupListener(Group group, final int mode) {
        Actor actor = CocosUtil.findActor(group, "click_handler", Touchable.enabled);
        actor.addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                onModeTouched(mode);
            }
        });
    }

    private void onModeTouched(int mode) {
        if(mCallback.isModeEnabled(mode)) {
            setMode(mode, true);
            mCallback.onModeChanged(mode);
        } else {
            mCallback.onModeTouched(mode);
        }
    }

    public void setMode(int mode, boolean animation) {
        if(mMode==mode) return;

        updateBase(mode);
        if(animation) {
            // mMode still holds the previous mode in this loop, which is why it is assigned only
            // at the end; while it is -1 no icon is lowered.
            for(int i=0; i<mActors.length; i++) {
                if(mMode==i) animateIcon(i, false);
                if(mode==i) animateIcon(i, true);
            }
        } else {
            for(int i=0; i<mActors.length; i++) {
                Actor[] actors = mActors[i];
                // With a layout Y of 100 the selected icon is placed at 120 and the others at 100.
                actors[ICON].setY(mDefaultIconY[i] + (i==mode ? SELECTED_ICON_SHIFT_Y : 0f));

                if(i==mode) {
                    actors[ICON].addAction(getFloatingAction());
                } else {
                    actors[ICON].clearActions();
                }
            }
        }

        mMode = mode;
    }

    /**
     * The icon snaps to its start position first, so an interrupted slide or a running float
     * cannot leave it off place. With a layout Y of 100, selecting moves it from 100 to 120 and it
     * then bobs between 120 and 125; deselecting moves it from 120 back to 100.
     */
    public void animateIcon(int mode, boolean selected) {
        Actor icon = mActors[mode][ICON];
        icon.clearActions();
        icon.setY(mDefaultIconY[mode] + (selected ? 0f : SELECTED_ICON_SHIFT_Y));

        if(selected) {
            icon.addAction(Actions.sequence(Actions.moveBy(0f, SELECTED_ICON_SHIFT_Y, ANIMATION_DURATION),getFloatingAction()));
        } else {
            icon.addAction(Actions.moveBy(0f, -SELECTED_ICON_SHIFT_Y, ANIMATION_DURATION));
        }
    }

    private Action getFloatingAction() {
        // Up 5 over one second, then down 5 over one second, so each cycle returns the icon to its
        // start after 2 seconds.
        return Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.moveBy(0, FLOATING_SHIFT_Y, FLOATING_DURATION),
                Actions.moveBy(0, -FLOATING_SHIFT_Y, FLOATING_DURATION)));
    }

    /**
     * A mode outside 0 to 2, such as -1, shows the unselected base on every button.
     */
    private void updateBase(int mode) {
        for(int i=0; i<mActors.length; i++) {
            Actor[] actors = mActors[i];
            actors[SELECTED_BASE].setVisible(i==mode);
            actors[UNSELECTED_BASE].setVisible(i!=mode);
        }
    }

    /**
     * onModeChanged follows only touch-driven changes, not direct setMode calls; onModeTouched
     * receives touches on disabled modes.
     */
    public interface Callback {
        boolean isModeEnabled(int mode);
        void onModeChanged(int mode);
        void onModeTouched(int mode);
    }
}
