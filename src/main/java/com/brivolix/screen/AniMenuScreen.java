/*
 * Adds motion to the menu screen: Spine animations on the background, the supply depot button and
 * the special-sale button; endlessly drifting background items; and menu buttons that slide in and
 * out with the screen fade. buttonInitOut pushes each button off its place at once, buttonFadeIn
 * later slides it back by the same amount, and buttonFadeOut slides it out again. The offsets in
 * these three methods must stay matched, or buttons settle out of place.
 */
package com.brivolix.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.ui.RollRegion;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class AniMenuScreen extends MenuScreen {
    private BaseAnimation glowPigAnimation;
    private BaseAnimation saleIconAnimation;

    /**
     * Duration of each button slide; it also lengthens the fade-out and sets the fade-in timing.
     */
    private float BUTTON_ANI_TIME = 0.3f;

    public AniMenuScreen(GalaxyAttackGame game) {
        super(game);
    }

    @Override
    protected void fadeIn() {
        super.fadeIn();

        // After LoadScreen the slide starts at inTime minus 0.33 s, so the top buttons land 0.03 s
        // before inTime and the side groups, delayed 0.03 s, land exactly at inTime. After other
        // screens it starts at once.
        float time = game.getLastScreen() == LoadScreen.class ? inTime - BUTTON_ANI_TIME - 0.03f : 0f;
        findActor("menu_ui").addAction(Actions.sequence(
                Actions.delay(time),
                Actions.run(() -> buttonFadeIn())));

        // The buttons are pushed off their places right now, before the first frame, while the
        // slide back only runs later through the delayed action.
        buttonInitOut();
    }

    @Override
    protected float getButtonSettledDelay() {
        // Returns when the undelayed buttons settle, measured from inTime. If inTime were 0.5, a
        // slide starting at 0 would end 0.2 s early, giving 0.3 − 0.5 = −0.2. After LoadScreen
        // they land at inTime − 0.03.
        return game.getLastScreen() == LoadScreen.class ? -0.03f : BUTTON_ANI_TIME - inTime;
    }

    @Override
    protected void fadeOut() {
        // Going to UpgradeScreen adds only half a slide to outTime and skips the superclass fade.
        // Other targets add a full slide before super.fadeOut runs.
        if (pendingScreen == UpgradeScreen.class) {
            outTime += BUTTON_ANI_TIME / 2;
        } else {
            outTime += BUTTON_ANI_TIME;
            super.fadeOut();
        }

        buttonFadeOut();
    }

    @Override
    protected void changeDrawable(int id) {
        // Id 1 selects "animation", and any other id selects "animation2", looping.
        saleIconAnimation.setAnimation(0, id == 1 ? "animation" : "animation2", true);
    }

    @SuppressWarnings("all")
    @Override
    public void show() {
        super.show();

        BaseAnimation helmet = new BaseAnimation(Assets.instance.assetManager.get("animations/feijizhantai.json", SkeletonData.class));
        BaseAnimation engine = new BaseAnimation(Assets.instance.assetManager.get("animations/kejilizi.json", SkeletonData.class));

        ZGame.instance.addToAnimation(((Group) findActor("bg")).findActor("bg"), helmet, "animation", 1, 0, 6);

        ZGame.instance.addToAnimation(((Group) findActor("bg")).findActor("plane_icon"), engine, "daiji", 1, 0, -80)
                .setScale(0.8f);

        // Enlarges the helmet skeleton by 1% on top of whatever scale it already has.
        helmet.setScale(helmet.getScaleX() * 1.01f, helmet.getScaleY() * 1.01f);

        initBgAct();

        // Created here in show; changeDrawable uses it, so that call has to come after show.
        saleIconAnimation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/zjm_daoju.json"));

        Actor specialSaleButton = menuUI.findActor("btn_special_sale");
        ZGame.instance.changeToAnimation(specialSaleButton, saleIconAnimation, "animation", 1);
    }

    private void initBgAct() {
        universeGroup = (Group) findActor("universe");
        Actor bg = findActor("universe_bg");
        // The static background is replaced by a RollRegion inserted just before it in the same
        // parent, which keeps its draw order and y position; the old actor is then removed.
        Actor newBg = new RollRegion(Assets.instance.hugeUI2.findRegion("game_r_bg1"), 10, Assets.instance.getHugeUI2Scale());
        newBg.setY(bg.getY());
        bg.getParent().addActorBefore(bg, newBg);
        bg.remove();

        // Nine items share index i. duration[i] × 10 acts as the speed in units per second, and
        // distance[i] scales the path length.
        float[] duration = {2, 60, 2, 2, 1.1f, 110, 1.1f, 60, 110};
        float[] distance = {1f, 12f, 2.5f, 1, 1, 5f, 1, 16f, 9f};
        // Holds x,y pairs, two values per item; every pair has a non-zero x, so the division by
        // pos.x below is defined.
        float[] direction = new float[]{-1, 0, -2, 1, 1, 0, -1, 0, -1, 0, 1, 1, -1, 0, -2, 1, 1, 1};

        // Each background item drifts along its direction, then loops forever over the full path.
        for (int i = 0; i < 9; ++i) {
            // The direction is stretched to (800 + screen width) × distance. If adjustScreenWidth
            // were 720, item 1 would get a 1520-long path, which at speed 20 takes 76 s per loop.
            Vector2 pos = new Vector2(direction[i * 2], direction[i * 2 + 1]);
            pos.setLength((800 + Configuration.adjustScreenWidth) * distance[i]);
            // Each loop is centred on x = 360. dx brings the item to 360 + pos.x/2, the loop's far
            // end, and dy keeps this first leg on the same direction line.
            float dx = 360 - findActor("menu_bg_item" + (i + 1)).getX() + pos.x / 2;
            float dy = pos.y * (dx / pos.x);
            // The first leg takes the share dx/pos.x of a full loop's time. Each loop then snaps
            // back by the whole path and travels it again at the same speed.
            findActor("menu_bg_item" + (i + 1)).addAction(Actions.sequence(Actions.moveBy(dx, dy, pos.len() * (dx / pos.x) / (duration[i] * 10)),
                    Actions.forever(Actions.sequence(Actions.moveBy(-pos.x, -pos.y),
                            Actions.moveBy(pos.x, pos.y, pos.len() / (duration[i] * 10))))));
        }
    }

    @Override
    protected void init() {
        super.init();

        // Created in init because updateSupplyDepotFullState and showNewCoinsAnimation both drive
        // this animation.
        glowPigAnimation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/glow_pig.json"));
        ZGame.instance.changeToAnimation(findActor("btn_supply_depot"), glowPigAnimation, "animation", 1);
    }

    @Override
    protected void updateSupplyDepotFullState(boolean full) {
        super.updateSupplyDepotFullState(full);
        glowPigAnimation.setAnimation(0, full ? "animation2" : "animation", true);
    }

    @Override
    protected void showNewCoinsAnimation() {
        super.showNewCoinsAnimation();

        boolean full = SupplyDepotManager.getInstance().isFull();
        // Plays "animation3" once, then queues with no delay the loop that matches whether the
        // depot is full.
        glowPigAnimation.setAnimation(0, "animation3", false);
        glowPigAnimation.addAnimation(0, full ? "animation2" : "animation", true, 0);
    }

    /**
     * Offsets: the top bar goes up by 100 or 60, the side groups move outward by 120, and the
     * bottom buttons drop 200 and turn fully transparent.
     */
    private void buttonInitOut() {
        findActor("btn_setting_group").moveBy(0, 100);
        findActor("coin").moveBy(0, 60);
        findActor("diamond").moveBy(0, 60);
        findActor("energy").moveBy(0, 60);

        findActor("btn_sale_group").moveBy(120, 0);
        findActor("btn_spin_group").moveBy(120, 0);
        findActor("btn_supply_depot_group").moveBy(-120, 0);
        findActor("btn_special_sale_group").moveBy(-120, 0);
        findActor("btn_ads_challenge_group").moveBy(-120, 0);

        findActor("btn_start").moveBy(0, -200);
        findActor("btn_upgrade").moveBy(0, -200);
        findActor("btn_mission").moveBy(0, -200);

        findActor("btn_upgrade").setColor(1, 1, 1, 0);
        findActor("btn_mission").setColor(1, 1, 1, 0);
        findActor("btn_start").setColor(1, 1, 1, 0);
    }

    private void buttonFadeIn() {
        // Reverses each offset from buttonInitOut. The side groups start 0.03 s later, and the
        // bottom buttons fade back to full alpha while they rise.
        findActor("btn_setting_group").addAction(Actions.moveBy(0, -100, BUTTON_ANI_TIME, Interpolation.swingOut));
        findActor("coin").addAction(Actions.moveBy(0, -60, BUTTON_ANI_TIME, Interpolation.swingOut));
        findActor("diamond").addAction(Actions.moveBy(0, -60, BUTTON_ANI_TIME, Interpolation.swingOut));
        findActor("energy").addAction(Actions.moveBy(0, -60, BUTTON_ANI_TIME, Interpolation.swingOut));

        findActor("btn_supply_depot_group").addAction(Actions.sequence(Actions.delay(0.03f),
                Actions.moveBy(120, 0, BUTTON_ANI_TIME, Interpolation.swingOut)));
        findActor("btn_special_sale_group").addAction(Actions.sequence(Actions.delay(0.03f),
                Actions.moveBy(120, 0, BUTTON_ANI_TIME, Interpolation.swingOut)));
        findActor("btn_ads_challenge_group").addAction(Actions.sequence(Actions.delay(0.03f),
                Actions.moveBy(120, 0, BUTTON_ANI_TIME, Interpolation.swingOut)));
        findActor("btn_sale_group").addAction(Actions.sequence(Actions.delay(0.03f),
                Actions.moveBy(-120, 0, BUTTON_ANI_TIME, Interpolation.swingOut)));
        findActor("btn_spin_group").addAction(Actions.sequence(Actions.delay(0.03f),
                Actions.moveBy(-120, 0, BUTTON_ANI_TIME, Interpolation.swingOut)));

        findActor("btn_start").addAction(Actions.parallel(Actions.moveBy(0, 200, BUTTON_ANI_TIME, Interpolation.swingOut), Actions.fadeIn(BUTTON_ANI_TIME)));
        findActor("btn_upgrade").addAction(Actions.parallel(Actions.moveBy(0, 200, BUTTON_ANI_TIME, Interpolation.swingOut), Actions.fadeIn(BUTTON_ANI_TIME)));
        findActor("btn_mission").addAction(Actions.parallel(Actions.moveBy(0, 200, BUTTON_ANI_TIME, Interpolation.swingOut), Actions.fadeIn(BUTTON_ANI_TIME)));
    }

    private void buttonFadeOut() {
        findActor("btn_setting_group").addAction(Actions.moveBy(0, 100, BUTTON_ANI_TIME, Interpolation.swingIn));
        findActor("coin").addAction(Actions.moveBy(0, 60, BUTTON_ANI_TIME, Interpolation.swingIn));
        findActor("diamond").addAction(Actions.moveBy(0, 60, BUTTON_ANI_TIME, Interpolation.swingIn));
        findActor("energy").addAction(Actions.moveBy(0, 60, BUTTON_ANI_TIME, Interpolation.swingIn));

        // Moves each side group outward again in the same direction as buttonInitOut, so a later
        // buttonFadeIn still returns it to place.
        findActor("btn_sale_group").addAction(Actions.sequence(Actions.delay(0.03f),
                Actions.moveBy(120, 0, BUTTON_ANI_TIME, Interpolation.swingIn)));
        findActor("btn_spin_group").addAction(Actions.sequence(Actions.delay(0.03f),
                Actions.moveBy(120, 0, BUTTON_ANI_TIME, Interpolation.swingIn)));
        findActor("btn_supply_depot_group").addAction(Actions.sequence(Actions.delay(0.03f),
                Actions.moveBy(-120, 0, BUTTON_ANI_TIME, Interpolation.swingIn)));
        findActor("btn_ads_challenge_group").addAction(Actions.sequence(Actions.delay(0.03f),
                Actions.moveBy(-120, 0, BUTTON_ANI_TIME, Interpolation.swingIn)));
        findActor("btn_special_sale_group").addAction(Actions.sequence(Actions.delay(0.03f),
                Actions.moveBy(-120, 0, BUTTON_ANI_TIME, Interpolation.swingIn)));

        // The bottom buttons slide 0.1 s longer than the rest and keep their alpha while they
        // leave.
        findActor("btn_start").addAction(Actions.moveBy(0, -200, BUTTON_ANI_TIME + 0.1f, Interpolation.swingIn));
        findActor("btn_upgrade").addAction(Actions.moveBy(0, -200, BUTTON_ANI_TIME + 0.1f, Interpolation.swingIn));
        findActor("btn_mission").addAction(Actions.moveBy(0, -200, BUTTON_ANI_TIME + 0.1f, Interpolation.swingIn));
    }
}
