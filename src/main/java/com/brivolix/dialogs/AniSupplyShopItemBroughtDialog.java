/*
 * After the base dialog is shown, adds a looping "animation2" Spine animation next to the
 * "animation_placeholder" actor.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class AniSupplyShopItemBroughtDialog extends SupplyShopItemBroughtDialog{
    public AniSupplyShopItemBroughtDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void show(Group group) {
        super.show(group);

        Actor placeHolder = this.group.findActor("animation_placeholder");
        SkeletonData skeletonData = Assets.instance.assetManager.get("animations/unlocked2.json", SkeletonData.class);
        BaseAnimation animation = new BaseAnimation(skeletonData);
        animation.setAnimation(0, "animation2", true);
        // Inserted right after the placeholder so it draws above it, then moved to the
        // placeholder's position.
        this.group.addActorAfter(placeHolder, animation);
        animation.setPosition(placeHolder.getX(), placeHolder.getY());
    }
}
