/*
 * Dialog with two buttons, wired in initButtons after the base buttons. Each button asks the
 * screen to show another dialog and then closes this one: shop opens ShopDialog and tiger opens
 * TigerDialog.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.ButtonListener;
import com.brivolix.utils.CocosUtil;

public class FlowerMoneyDialog extends BaseDialog {

	public FlowerMoneyDialog(Group group, BaseScreen screen) {
		super(group, screen);
		TAG = "flowerMoneyDialog";
	}
	@Override
	protected void initButtons() {
		super.initButtons();
        CocosUtil.findActor(group, "shop", Touchable.enabled).addListener(new ButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The next dialog is requested before close, so the new dialog is shown while this
                // one is still open.
                screen.showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                close();
            }
        });

        CocosUtil.findActor(group, "tiger", Touchable.enabled).addListener(new ButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                screen.showDialog("cocos/dialogs/tigerDialog.json", TigerDialog.class);
                close();
            }
        });
	}
}
