/*
 * The constructor copies the three statics into finals and clears runnable, so a later open cannot
 * pick up an old callback. It then reads the skill description for the level after the current one
 * from the plane or drone manager. The evolve button asks the same manager to evolve and always
 * closes. Only on success does it save, refresh the screen and run the callback.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.assets.Configuration;
import com.brivolix.config.evolve.EvolveItem;
import com.brivolix.managers.DroneEvolveManager;
import com.brivolix.managers.PlaneEvolveManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Shows the skill the next evolve level brings to a plane or a drone (set before opening).
 * Evolve raises the level, runs the success runnable and closes.
 */
public class EvolveSkillDialog extends BaseDialog {
    public static boolean isPlaneEvolve;
    public static int planeId;
    public static Runnable runnable;

    private final boolean mPlane;
    private final int mId;
    private final Runnable mOnSuccess;

    public EvolveSkillDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "evolveSkillDialog";
        mPlane = isPlaneEvolve;
        mId = planeId;
        mOnSuccess = runnable;
        runnable = null;

        String description;
        if (mPlane) {
            // A plane with no item at the next level gets an empty description.
            EvolveItem next = PlaneEvolveManager.getInstance().getEvolveItem(mId, PlaneEvolveManager.getInstance().getPlaneEvolveLevel(mId) + 1);
            description = next == null ? "" : next.getSkillDescription();
        } else {
            DroneEvolveManager manager = DroneEvolveManager.getInstance();
            // The drone level is clamped between 1 and the maximum. For example, current 4 with
            // maximum 5 gives 5, and current 5 also gives 5, so a drone at the top level shows its
            // top skill.
            description = manager.getDroneSkillItem(mId, Math.max(1, Math.min(manager.getCurrentEvolveLevel(mId) + 1, manager.getMaxEvolveLevel(mId)))).getSkillDescription();
        }
        ((Label) group.findActor("skill_description")).setText(description);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_evolve", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                boolean evolved = mPlane ? PlaneEvolveManager.getInstance().evolve(mId) : DroneEvolveManager.getInstance().evolve(mId);
                // Closed before the result is acted on, so mOnSuccess runs with this dialog
                // already closed.
                close();
                if (evolved) {
                    Configuration.saveData();
                    screen.update();
                    if (mOnSuccess != null) {
                        mOnSuccess.run();
                    }
                }
            }
        });
    }
}
