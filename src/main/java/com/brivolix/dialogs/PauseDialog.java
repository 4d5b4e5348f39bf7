/*
 * Pause menu over a running battle. Creating it tells the game panel the pause dialog is showing.
 * Resume goes through onBack, which tells the panel to resume and then runs the base back
 * handling. Menu hands navigation to the panel.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Shown over the paused battle. Resume closes it (the game screen resumes the panel when its last
 * dialog closes); Menu leaves the battle.
 */
public class PauseDialog extends BaseDialog {
    /**
     * The panel is taken from the game screen when the dialog is created, before the constructor
     * body runs.
     */
    private final GamePanel gamePanel = GameScreen.getGamePanel();

    public PauseDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "pauseDialog";
        gamePanel.onPauseDialogShow();
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_resume", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                onBack();
            }
        });
        CocosUtil.findActor(group, "btn_menu", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                gamePanel.navigateToMenu();
            }
        });
    }

    @Override
    public void onBack() {
        // The check stops a repeated resume tap or back after closing from telling the panel to
        // resume a second time.
        if (!isClosed()) {
            gamePanel.onNavigateToResume();
        }
        super.onBack();
    }
}
