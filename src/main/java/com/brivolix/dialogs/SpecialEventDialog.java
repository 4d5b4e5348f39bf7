/*
 * Announces the active special event. shouldShow tells callers whether the dialog is due. The
 * constructor records the event as shown with the manager, so it is not due again, and each frame
 * act refreshes the remaining-time label. Go closes the dialog and ends the current screen into
 * the event screen, with the home screen as the return target.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.SpecialEventScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Announces the running special event once. Go opens the event screen, which returns home.
 */
public class SpecialEventDialog extends BaseDialog {
    private final SpecialEventManager manager = SpecialEventManager.getInstance();
    private final int eventId;
    private final Label remainingTime;

    public SpecialEventDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "specialEventDialog";
        // The id is fixed at construction, so the label and Go keep using it even if another event
        // becomes active later.
        eventId = manager.getCurrentActiveEventId();
        manager.onDialogShown(eventId);
        remainingTime = group.findActor("remaining_time");
    }

    /** Due while an event runs whose dialog has not been shown. */
    public static boolean shouldShow() {
        SpecialEventManager manager = SpecialEventManager.getInstance();
        int id = manager.getCurrentActiveEventId();
        // A negative id means no event is active.
        return id >= 0 && !manager.isDialogShown(id);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_go", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                close();
                // The event screen's statics are set before the current screen ends into it.
                SpecialEventScreen.eventId = eventId;
                SpecialEventScreen.returnScreen = new SpecialEventScreen.ReturnHome(HomeScreen.InitParam.home());
                screen.end(SpecialEventScreen.class);
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // A negative left time is clamped to 0 before formatting.
        remainingTime.setText(TimeStringUtils.getTimeString(Math.max(0, manager.getEventLeftTime(eventId)), true));
    }
}
