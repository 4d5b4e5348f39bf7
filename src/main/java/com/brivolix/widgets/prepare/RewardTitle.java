package com.brivolix.widgets.prepare;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.ZGame;

/** The reward title of the prepare dialog, drawn in the colour of the difficulty. */
public class RewardTitle {
    private static final String[] REGIONS = {"prepare_dialog_v2_normal_reward",
            "prepare_dialog_v2_hard_reward", "prepare_dialog_v2_crazy_reward"};

    private final Image image;

    public RewardTitle(Image image) {
        this.image = image;
    }

    /** @param difficulty 1 normal, 2 hard, 3 crazy */
    public void setDifficulty(int difficulty) {
        ZGame.instance.changeDrawable(image, Assets.instance.ui.findRegion(REGIONS[difficulty - 1]));
    }
}
