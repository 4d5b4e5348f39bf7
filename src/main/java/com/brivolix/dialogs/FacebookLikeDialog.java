package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Asks the player to like the game's page. Like opens the page named by the "facebook.page.url"
 * setting, when set, and closes.
 */
public class FacebookLikeDialog extends BaseDialog {
    public FacebookLikeDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "facebookLikeDialog";
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_like", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                String url = System.getProperty("facebook.page.url");
                if (url != null) {
                    Gdx.net.openURI(url);
                }
                close();
            }
        });
    }
}
