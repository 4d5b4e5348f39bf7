/*
 * After the parent's init, adds an sc_kuang frame animation to each actor named item1, item2 and
 * onward.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class AniSaleCompleteDialog extends SaleCompleteDialog {
    public AniSaleCompleteDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void init() {
        super.init();

        // Numbering starts at 1 and stops at the first missing name; if item1 and item2 exist but
        // item3 does not, only two animations are added and any item4 is ignored.
        int id = 1;
        while (true) {
            Actor item = group.findActor("item" + id);
            if (item == null) {
                break;
            }

            // A new animation is made for each item, so each one has its own playback state.
            BaseAnimation itemAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/sc_kuang.json"));
            ZGame.instance.addToAnimation(item, itemAnimation, "animation", 1);

            id++;
        }
    }
}
