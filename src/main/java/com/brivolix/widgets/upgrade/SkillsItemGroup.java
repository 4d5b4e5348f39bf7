package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Assets;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * The skills an evolve level brings, one per item of the "skills" group ("item_1".., each with
 * "bg", "icon" and "lock"). Skills of levels not reached are dark and locked. A tap on a skill is
 * passed on; its description shows in "skill_des" ("des", "level") above the skill.
 */
public class SkillsItemGroup {
    private static final Color LOCKED_COLOR = new Color(0.4f, 0.4f, 0.4f, 1);

    public interface IconAdapter {
        void onIconClicked(int index);
    }

    private final Group[] items;
    private final Group desGroup;
    private final Vector2 tmp = new Vector2();

    public SkillsItemGroup(Group group, IconAdapter adapter) {
        Group skills = group.findActor("skills");
        skills.setTouchable(Touchable.childrenOnly);
        items = new Group[skills.getChildren().size];
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            items[i] = skills.findActor("item_" + (i + 1));
            items[i].setTouchable(Touchable.enabled);
            items[i].addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    adapter.onIconClicked(index);
                }
            });
        }
        desGroup = group.findActor("skill_des");
        desGroup.setTouchable(Touchable.disabled);
        desGroup.setVisible(false);
    }

    /** Shows the skills of all evolve levels; those above the current level are locked. */
    public void setIconsState(String[] iconNames, String[] iconBgNames, int currentEvolveLevel) {
        for (int i = 0; i < items.length; i++) {
            Group item = items[i];
            item.setVisible(i < iconNames.length);
            if (i >= iconNames.length) continue;
            boolean unlocked = i < currentEvolveLevel;
            Image icon = item.findActor("icon");
            Image bg = item.findActor("bg");
            ZGame.instance.changeDrawable(icon, Assets.instance.ui.findRegion(iconNames[i]));
            ZGame.instance.changeDrawable(bg, Assets.instance.ui.findRegion(iconBgNames[i]));
            icon.setColor(unlocked ? Color.WHITE : LOCKED_COLOR);
            bg.setColor(unlocked ? Color.WHITE : LOCKED_COLOR);
            item.findActor("lock").setVisible(!unlocked);
        }
    }

    /** Opens the description of the skill at index, or closes it. */
    public void showSkillDes(boolean open, int index, String des, int level) {
        desGroup.setVisible(open);
        if (!open) return;
        ((Label) desGroup.findActor("des")).setText(des);
        ((Label) desGroup.findActor("level")).setText("EVOLVE " + level);
        Group item = items[index];
        tmp.set(item.getWidth() / 2, item.getHeight());
        item.localToAscendantCoordinates(desGroup.getParent(), tmp);
        desGroup.setPosition(tmp.x, tmp.y, Align.bottom);
    }
}
