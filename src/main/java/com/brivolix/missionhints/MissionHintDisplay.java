/*
 * Shows a list of mission hints one after another as a banner near the top of the screen, each
 * sliding down while fading in, staying, then sliding up while fading out. A caller passes the
 * list to start and calls update every frame; updatePlaying waits out the start delay, then
 * advance claims each hint through the Callback, fills the HintContainer and resets the clock,
 * which HintContainer.setTime turns into position and alpha. The container is only seen once
 * attached by onScreenInited, and the reward fly animation runs only while a screen is set.
 * PlayState holds the index and clock shared by update and advance.
 */
package com.brivolix.missionhints;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.ZGame;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

class MissionHintDisplay {
    private static final float START_DELAY = 1.0f; // 开场时一直隐藏
    private static final float SHOW_DURATION = 0.25f;
    private static final float STAY_DURATION = 2.0f;
    private static final float HIDE_DURATION = 0.25f;
    /**
     * Each hint occupies 0.25 + 2.0 + 0.25 = 2.5 seconds before the next one starts.
     */
    private static final float TOTAL_DURATION = SHOW_DURATION + STAY_DURATION + HIDE_DURATION;
    /**
     * The banner's resting y sits this far below the adjusted screen height.
     */
    private static final float BASE_Y_TOP_DISTANCE = 204.0f;
    /**
     * How far above its resting place the banner starts and ends, giving the slide in and out.
     */
    private static final float SHIFT_Y = 200.0f;

    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;

    HintContainer hintContainer = new HintContainer();

    private int state;
    private final PlayState playState;
    private final Callback callback;

    /**
     * Held by reference from start; advance indexes into it, so the list should not shrink while
     * playing.
     */
    private Array<HintItem> displayList;

    /**
     * Null between onScreenOut and the next onScreenInited; showItemFlyAnimation skips the fly
     * animation while it is null.
     */
    private BaseScreen screen;

    /**
     * Starts hidden and stopped, so nothing shows until start is called and the start delay has
     * passed.
     */
    MissionHintDisplay(Callback callback) {
        hintContainer.setVisible(false);
        playState = new PlayState();

        this.callback = callback;
        state = STATE_STOPPED;
    }

    public void onScreenInited(BaseScreen screen) {
        this.screen = screen;
        hintContainer.attachToScreen(screen);
    }

    public void onScreenOut() {
        this.screen = null;
        hintContainer.detachFromScreen();
    }

    /**
     * Leaves displayList and PlayState as they are; start resets the index and clock, so a stopped
     * display can be restarted with any list.
     */
    public void stop() {
        state = STATE_STOPPED;
        hintContainer.setVisible(false);
    }

    public void start(Array<HintItem> displayList) {
        this.displayList = displayList;
        state = STATE_PLAYING;

        // Index -1 marks the start delay phase that updatePlaying checks before showing the first
        // hint.
        playState.currentItem = -1;
        playState.currentTime = 0;
    }

    public void update(float dt) {
        if (state == STATE_PLAYING) {
            updatePlaying(dt);
        }
    }

    /**
     * Time past a phase boundary is dropped because advance resets the clock to 0: a 0.1 s frame
     * that takes the clock from 2.45 to 2.55 starts the next hint at 0, not at 0.05.
     */
    private void updatePlaying(float dt) {
        // Negative steps are ignored so the clock never runs backwards.
        if (dt < 0) return;
        if (playState.currentItem == -1) { //开场时隐藏一秒
            hintContainer.setVisible(false);
            playState.currentTime += dt;
            if (playState.currentTime >= START_DELAY) {
                advance();
            }
        } else {
            hintContainer.setVisible(true);

            playState.currentTime += dt;
            // setTime runs before the end check, so on the last frame the banner is drawn fully
            // faded before advance swaps in the next hint.
            hintContainer.setTime(playState.currentTime);

            // Fires at most once per hint, only when the claim succeeded, and only after the
            // slide-in has finished, so the item flies from the icon at its resting place.
            if (playState.isClaimed && !playState.claimAnimationPlayed
                    && playState.currentTime >= SHOW_DURATION) {
                playState.claimAnimationPlayed = true;
                showItemFlyAnimation();
            }

            if (playState.currentTime >= TOTAL_DURATION) {
                advance();
            }
        }
    }

    private void showItemFlyAnimation() {
        // Without a screen the animation is skipped, yet claimAnimationPlayed is already set, so
        // it is not retried.
        if (screen == null) return;
        final HintItem hintItem = displayList.get(playState.currentItem);
        final int rewardItemId = hintItem.getRewardItemId();
        final int rewardItemCount = hintItem.getRewardItemCount();
        final float x = hintContainer.itemIcon.getX(Align.center);
        final float y = hintContainer.itemIcon.getY(Align.center);
        // Starts the fly at the centre of the item icon, with the icon's parent given as its
        // coordinate reference.
        screen.itemFly(rewardItemId, rewardItemCount, x, y, hintContainer.itemIcon.getParent());
    }

    /**
     * Moves to the next hint or stops after the last one; with an empty list the first call after
     * the start delay stops at once without claiming anything.
     */
    private void advance() {
        playState.currentItem++;
        if (playState.currentItem >= displayList.size) {
            stop();
        } else {
            final HintItem hintItem = displayList.get(playState.currentItem);
            // Claimed before it is shown, so the hint shows what the claim granted.
            playState.isClaimed = callback.claimItem(hintItem);
            hintContainer.setHint(hintItem);
            playState.currentTime = 0;
            playState.claimAnimationPlayed = false;
        }
    }

    /**
     * Lets code that needs a MissionHintDisplay get one through a replaceable object instead of
     * calling the constructor.
     */
    static class Factory {
        MissionHintDisplay create(Callback callback) {
            return new MissionHintDisplay(callback);
        }
    }

    /**
     * The outer group moves vertically during the slide while the inner layout group carries the
     * fade colour, so position and alpha are set on different actors.
     */
    static class HintContainer extends Group {
        private static final float COUNT_BG_INIT_WIDTH = 36;
        private final Group group;
        private final Label descriptionLabel;
        private final Actor missionBarOldProgress;
        private final Actor missionBarNewProgress;
        private final Label missionProgressLabel;
        private final Image itemIcon;
        private final Label itemCount;
        private final Actor itemCountBg;

        /**
         * Each name looked up here must exist in the layout file; findActor returns null for a
         * missing name and later use of that field would fail.
         */
        HintContainer() {
            group = createActor();
            group.setY(Configuration.adjustScreenHeight - BASE_Y_TOP_DISTANCE);

            addActor(group);

            final Actor bg = group.findActor("bg");
            bg.setTouchable(Touchable.enabled);

            descriptionLabel = group.findActor("description");
            itemIcon = group.findActor("item_icon");
            itemCount = group.findActor("item_count");
            missionBarOldProgress = group.findActor("mission_progress_bar_old_progress");
            missionBarNewProgress = group.findActor("mission_progress_bar_new_progress");
            missionProgressLabel = group.findActor("mission_progress");

            itemCountBg = group.findActor("item_count_bg");
        }

        /**
         * Package-private and non-final, so a subclass can supply the layout without reading the
         * layout file.
         */
        Group createActor() {
            return CCScene.parse(GalaxyAttackGame.getCocoStudioUIEditor(), "cocos/group/missionHint.json");
        }

        public void setHint(HintItem hintItem) {
            descriptionLabel.setText(hintItem.getDescription());
            setProgress(hintItem.from, hintItem.to, hintItem.getTarget());
            setReward(hintItem.getRewardItemId(), hintItem.getRewardItemCount());
        }

        private static final float TOTAL_PROGRESS_WIDTH = 497;

        /**
         * Both progress values are clamped to the target before scaling: from 3 to 7 with target 5
         * gives an old bar of 3 / 5 * 497 = 298.2, a new bar of 497, and the label "5/5".
         */
        protected void setProgress(int fromProgressRaw, int toProgressRaw, int target) {
            int fromProgress = Math.min(fromProgressRaw, target);
            int toProgress = Math.min(toProgressRaw, target);
            missionBarNewProgress.setWidth(toProgress / ((float) target) * TOTAL_PROGRESS_WIDTH);
            missionBarOldProgress.setWidth(fromProgress / ((float) target) * TOTAL_PROGRESS_WIDTH);

            missionProgressLabel.setText(Integer.toString(toProgress) + "/" + target);
        }

        /**
         * After the count text changes, its background is resized to the text width plus 36 while
         * its right edge stays fixed, and the text is re-centred on it; a 40 wide text gives a 76
         * wide background.
         */
        protected void setReward(int rewardItemId, int rewardItemCount) {
            String iconAddress = Assets.instance.itemBeans.get(rewardItemId).getIcon_address(true);
            final TextureAtlas.AtlasRegion drawable = Assets.instance.ui.findRegion(iconAddress);
            ZGame.instance.changeDrawable(itemIcon, drawable);

            BaseScreen.formatString(itemCount, rewardItemId, rewardItemCount);
            float oldX = itemCountBg.getX(Align.right);
            itemCountBg.setWidth(itemCount.getPrefWidth() + COUNT_BG_INIT_WIDTH);
            itemCountBg.setX(oldX, Align.right);
            itemCount.setX(itemCountBg.getX(Align.center), Align.center);
            Gdx.app.log("MissionHintDisplay", "width " + itemCount.getPrefWidth() + " " + itemCountBg.getWidth());
        }

        /**
         * Inserted right after the actor named dialogs among the scene's children, so the hint
         * draws above it.
         */
        public void attachToScreen(BaseScreen screen) {
            Actor dialogs = screen.findActor("dialogs");
            screen.getScene().addActorAfter(dialogs, this);
        }

        public void detachFromScreen() {
            remove();
        }

        /**
         * Turns the hint clock into alpha and slide offset: at 0.125 s alpha is 0.5 and y is 100;
         * from 0.25 to 2.25 s it is fully shown at y 0; at 2.375 s alpha is 0.5 and y is 100
         * again.
         */
        public void setTime(float time) {
            if (time < SHOW_DURATION) {
                float alpha = time / SHOW_DURATION;
                group.setColor(1, 1, 1, alpha);
                setY((1 - alpha) * SHIFT_Y);
            } else if (time < SHOW_DURATION + STAY_DURATION) {
                group.setColor(Color.WHITE);
                setY(0);
            } else {
                float alpha = (time - (TOTAL_DURATION - HIDE_DURATION)) / HIDE_DURATION;
                // The clamp keeps alpha within 0 to 1 once the clock overshoots 2.5 s on the frame
                // before advance resets it.
                alpha = MathUtils.clamp(alpha, 0, 1);
                group.setColor(1, 1, 1, 1 - alpha);
                setY(alpha * SHIFT_Y);
            }
        }
    }

    /**
     * currentItem and currentTime are shared by updatePlaying and advance; the two flags make the
     * fly animation run once per claimed hint.
     */
    private static class PlayState {
        private int currentItem;
        private float currentTime;
        public boolean isClaimed;
        public boolean claimAnimationPlayed;
    }

    interface Callback {
        boolean claimItem(HintItem item); // return true if claimed.
    }
}
