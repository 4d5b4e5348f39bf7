package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.brivolix.constants.Constant;
import com.brivolix.screen.BaseScreen;

/**
 * A guide message told by the guide character. The text appears a letter at a time; a tap shows
 * it all, the next tap closes the dialog and runs the callback.
 */
public class GuideDialog extends BaseDialog {
    public interface Callback {
        void onClose();
    }

    private static final float LETTER_TIME = 0.03f;

    private final Label text;
    private String message;
    private Callback callback;
    private float time;
    private boolean started;

    public GuideDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "guideDialog";
        text = group.findActor("text");
        text.setText("");
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // A tap anywhere, on the dialog or on the dim around it.
        for (Actor actor : new Actor[]{layer, group}) {
            actor.setTouchable(Touchable.enabled);
            actor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onTap();
                }
            });
        }
    }

    /** Shows the message; callback (may be null) runs when the dialog closes. */
    public void start(String message, Callback callback) {
        this.message = message;
        this.callback = callback;
        time = 0;
        started = true;
    }

    /** Moves the message box to the bottom centre of the screen. */
    public void setBottomCenter() {
        Actor content = group.findActor("content");
        content.setPosition(Constant.BASE_WIDTH / 2f, content.getHeight() / 2f, Align.center);
    }

    protected void onTap() {
        if (!started) {
            return;
        }
        if (time < message.length() * LETTER_TIME) {
            time = message.length() * LETTER_TIME;
            text.setText(message);
        } else {
            close();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (started && time < message.length() * LETTER_TIME) {
            time += delta;
            text.setText(message.substring(0, Math.min(message.length(), (int) (time / LETTER_TIME))));
        }
    }

    @Override
    public void close() {
        boolean first = !isClosed();
        super.close();
        if (first && callback != null) {
            callback.onClose();
        }
    }

    /** Back is the same as a tap, so the guide cannot be skipped past its text. */
    @Override
    public void onBack() {
        onTap();
    }
}
