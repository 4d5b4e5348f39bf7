/*
 * After the parent's init, adds the looping "huangse2" idle animation from anniudaiji to the
 * "btn_buy" button.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class AniSaleDialog extends SaleDialog {
    public AniSaleDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void init() {
        super.init();

        // A single animation is created per init call and added only to "btn_buy".
        BaseAnimation waitAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json"));
        ZGame.instance.addToAnimation(group.findActor("btn_buy"), waitAnimation, "huangse2", 1);
    }
}
