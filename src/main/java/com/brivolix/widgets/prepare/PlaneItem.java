/*
 * Wraps a prepare-dialog group. The constructor looks up its "icon" and "level" children and makes
 * a tap run the given runnable. setPlane then swaps the icon's region and sets the level text.
 */
package com.brivolix.widgets.prepare;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.assets.Assets;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

/** The plane chosen for the battle ("icon", "level"); a tap asks to change it. */
public class PlaneItem {
    private final Image icon;
    private final Label level;

    public PlaneItem(Group group, Runnable onChangeClicked) {
        icon = group.findActor("icon");
        level = group.findActor("level");
        // Touchable.enabled lets the group itself take the hit, so a tap anywhere on it reaches
        // the listener.
        group.setTouchable(Touchable.enabled);
        group.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onChangeClicked.run();
            }
        });
    }

    public void setPlane(int planeId, int planeLevel) {
        // For planeId 2, the region looked up is "prepare_plane2" in the bigUI atlas.
        ZGame.instance.changeDrawable(icon, Assets.instance.bigUI.findRegion("prepare_plane" + planeId));
        level.setText("LV." + planeLevel);
    }
}
