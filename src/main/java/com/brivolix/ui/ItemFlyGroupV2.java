/*
 * Animates a reward burst. A number of item icons, scaled to the reward amount, pop up around a
 * start point, pause, then swing toward a fixed on-screen target. Each arrival flashes a light,
 * updates a "+N" label or squashes a bag icon, and reports a running value to an optional Updater.
 * The constructor precomputes each object's start delay and jittered start coordinates. act then
 * advances a single clock that both drawItems and checkObjectInserted read, so drawing and arrival
 * bookkeeping stay in step. The updater gets start on the first act, update on each batch of
 * arrivals, and end just before the group removes itself after totalTime.
 */
package com.brivolix.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class ItemFlyGroupV2 extends Group {
    /**
     * Each object's timeline is in seconds counted from its own delay: it scales in until 0.1,
     * holds until 0.25 and flies until 1.25. FONT_DURATION and BAG_HIDE_TIME extend the group's
     * lifetime past the last delay.
     */
    private final static float ITEM_SCALE_END_TIME = 0.1f;
    private final static float ITEM_SCALE_DELAY_END_TIME = 0.25f;
    private final static float ITEM_TOTAL_DURATION = 1.25f;
    private final static float BAG_HIDE_TIME = 0.5f;
    private final static float FONT_DURATION = 2f;

    private static final int PROP_COIN_ID = 1;
    private static final int PROP_DIAMOND_ID = 2;
    private static final int PROP_ENERGY_ID = 22;

    private final int itemId;
    private final int itemNumber;
    private final Vector2 destination;
    private final Vector2 startPos;
    private final float[] itemDelays;
    private final float[] itemStartX;
    private final float[] itemStartY;
    /**
     * Seconds since the first act; every phase test in drawing, arrival checks and bag hiding
     * compares against it.
     */
    private float time;

    private final ObjectDrawer drawer;
    /**
     * Highest object index that has reached the destination, or -1 while none has; it only grows.
     */
    private int currentMaxShownId;
    private boolean started;
    private final Label fontLabel;
    private final BaseAnimation bag;
    private boolean bagHidden;
    /**
     * Created on the first arrival and never reset, so the flash plays once per group.
     */
    private BaseAnimation coinOrDiamondInsertLight;

    private final float totalTime;
    private final int objCount;
    private final Updater externalUpdater;

    /**
     * @param itemId       item id
     * @param itemNumber   奖励的具体数量
     * @param fromX        item起始点坐标,相对所在actor
     * @param fromY
     * @param originActor
     * @param externalUpdater  步进回调函数，每次对应一个item绘制上UI
     */
    public ItemFlyGroupV2(int itemId, int itemNumber, float fromX, float fromY, Actor originActor, Updater externalUpdater) {
        this.itemNumber = itemNumber;
        // objCount must be at least one, because the totalTime lines below read the last entry of
        // the delay array.
        this.objCount = getObjCount(itemId, itemNumber);
        this.destination = getDestination(itemId);
        this.startPos = new Vector2(fromX, fromY);
        this.itemId = itemId;
        // Without an origin actor, fromX and fromY are taken as stage coordinates unchanged;
        // destinations from getDestination are also screen-based.
        if (originActor != null) {
            originActor.localToStageCoordinates(startPos);
        }

        this.externalUpdater = externalUpdater;
        this.itemDelays = generateDelays(objCount);
        this.itemStartX = generateStartCoordinate(objCount, startPos.x);
        this.itemStartY = generateStartCoordinate(objCount, startPos.y);
        this.time = 0;
        this.drawer = createDrawer(this.itemId, objCount);
        this.currentMaxShownId = -1;
        // Coin, diamond and energy fly to fixed top-row targets, and only coin and diamond get a
        // local label. Any other id uses the bag icon instead.
        if (this.itemId == PROP_COIN_ID || this.itemId == PROP_DIAMOND_ID || this.itemId == PROP_ENERGY_ID) {
            if (this.itemId != PROP_ENERGY_ID) {
                this.fontLabel = createFontLabel(this.itemId);
                addActor(fontLabel);
            } else {
                this.fontLabel = null;
            }
            // Example: 500 coins give 10 objects, and the last delay is pow2Out(0.9)·0.2 =
            // 0.99·0.2 = 0.198. So totalTime = 0.198 + 1.25 + 2 = 3.448 s.
            this.totalTime = itemDelays[itemDelays.length - 1] + ITEM_TOTAL_DURATION + FONT_DURATION;
            this.bag = null;
        } else {
            this.fontLabel = null;
            // The bag slide-out starts at last delay plus FONT_DURATION and lasts BAG_HIDE_TIME,
            // so it finishes exactly at totalTime.
            this.totalTime = itemDelays[itemDelays.length - 1] + FONT_DURATION + BAG_HIDE_TIME;
            this.bag = createBagAnimation();
            addActor(this.bag);
        }
    }

    private BaseAnimation createBagAnimation() {
        SkeletonData skeletonData = Assets.instance.assetManager.get("animations/ui_bag.json");
        BaseAnimation bag = new BaseAnimation(skeletonData);
        addActorAt(0, bag);
        // The bag starts 100 px right of the destination and swings left onto it over
        // BAG_HIDE_TIME. updateBagHiding later reverses this move.
        bag.setPosition(destination.x + 100, destination.y);
        bag.addAction(Actions.moveBy(-100, 0, BAG_HIDE_TIME, Interpolation.swingOut));

        return bag;
    }

    private Label createFontLabel(int itemId) {
        BitmapFont font = Assets.instance.fontMap.get("small_16");
        // These lines modify the BitmapFont's own data, so the changed ascent and capHeight belong
        // to that font instance, not only to this label.
        font.setUseIntegerPositions(false);
        font.getData().ascent = 0;
        font.getData().capHeight = font.getLineHeight();
        // Placeholder text; the label stays hidden until updateFont replaces the text on the first
        // arrival.
        String text = itemId == PROP_COIN_ID ? "+9999" : "+9";

        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
        Label label = new Label(text, style);
        label.setPosition(destination.x - 80, destination.y - 40, Align.center);
        label.setVisible(false);
        return label;
    }

    /**
     * Coins use an animated spine skeleton; every other id draws the static atlas icon of its item
     * bean.
     */
    private ObjectDrawer createDrawer(int itemId, int objCount) {
        if (itemId == PROP_COIN_ID) {
            return new CoinObjectDrawer(objCount);
        } else {
            return new ImageObjectDrawer(itemId);
        }
    }

    private float[] generateStartCoordinate(int total, float baseValue) {
        float[] startCoord = new float[total];
        for (int i = 0; i < startCoord.length; i++) {
            // The spread grows with index, ±5·(i/4+6) on each axis. Object 0 lands within ±30 px
            // of the base and object 49 within ±91.25 px.
            startCoord[i] = baseValue + MathUtils.random(-5f, 5f) * (i / 4f + 6);
        }
        return startCoord;
    }

    private float[] generateDelays(int total) {
        float[] delays = new float[total];
        for (int i = 0; i < total; i++) {
            // pow2Out front-loads the starts: delays rise quickly, then flatten, and all stay
            // below 0.02·total s. With total 10, object 5 starts at 0.75·0.2 = 0.15 s and object 9
            // at 0.198 s.
            delays[i] = Interpolation.pow2Out.apply(i / (float) total) * 0.02f * total;
        }
        return delays;
    }

    /**
     * Targets are offsets from the top-right corner of the adjusted screen. Coin, diamond and
     * energy sit in one row 35 px below the top.
     */
    private Vector2 getDestination(int itemId) {
        switch (itemId) {
            case PROP_COIN_ID:
                return new Vector2(Configuration.adjustScreenWidth - 235, Configuration.adjustScreenHeight - 35);
            case PROP_DIAMOND_ID:
                return new Vector2(Configuration.adjustScreenWidth - 35, Configuration.adjustScreenHeight - 35);
            case PROP_ENERGY_ID:
                return new Vector2(Configuration.adjustScreenWidth - 465, Configuration.adjustScreenHeight - 35);
            default:    // 包裹图标
                return new Vector2(Configuration.adjustScreenWidth - 50, Configuration.adjustScreenHeight - 530);
        }
    }

    /**
     * Maps an amount to how many icons fly. Coins use four fixed tiers. Diamonds and energy grow
     * more slowly as amounts rise: 15 gives 12, 30 gives 17, 80 gives 24 and 500 gives 34, capped
     * at 50 from 1000. The tiers meet without jumps, since 50 and 51 both give 21. Any other id
     * flies one icon per unit, with no cap.
     */
    private int getObjCount(int itemId, int itemNumber) {
        switch (itemId) {
            case PROP_COIN_ID:
                if (itemNumber <= 1000) {
                    return 10;
                } else if (itemNumber <= 3000) {
                    return 25;
                } else if (itemNumber <= 5000) {
                    return 35;
                } else {
                    return 50;
                }
            case PROP_DIAMOND_ID:
            case PROP_ENERGY_ID:
                if (itemNumber <= 10) {
                    return itemNumber;
                } else if (itemNumber <= 20) {
                    return (itemNumber - 10) / 2 + 10;
                } else if (itemNumber <= 50) {
                    return (itemNumber - 20) / 5 + 15;
                } else if (itemNumber <= 100) {
                    return (itemNumber - 50) / 10 + 20 + 1;
                } else if (itemNumber < 1000) {
                    return (itemNumber - 100) / 50 + 25 + 1;
                } else {
                    return 50;
                }
            default:
                return itemNumber;
        }
    }

    @Override
    public void act(float delta) {
        // super.act runs queued actions, such as the bag slides, before this frame's arrivals are
        // checked.
        super.act(delta);
        // Advances the shared coin animation once per frame, not once per drawn coin.
        drawer.update(delta);
        time += delta;
        // The start callback fires on the first frame rather than in the constructor, so it
        // coincides with the group actually acting.
        if (!started) {
            started = true;
            if (externalUpdater != null) {
                externalUpdater.start(itemId, itemNumber);
            }
        }
        checkObjectInserted();
        updateBagHiding();

        // end is reported before remove detaches the group from its parent.
        if (time > totalTime) {
            if (externalUpdater != null) {
                externalUpdater.end();
            }
            remove();
        }
    }

    /**
     * Advances currentMaxShownId past every object whose delay plus flight time has elapsed. One
     * long frame can complete several objects, yet onObjectInserted runs only once, with the
     * highest index. For example, if objects 3 to 5 all arrived since the last frame, it is called
     * once with 5.
     */
    protected void checkObjectInserted() {
        int lastFinishedObj = currentMaxShownId;
        while (currentMaxShownId + 1 < objCount) {
            float insertTime = itemDelays[currentMaxShownId + 1] + ITEM_TOTAL_DURATION;
            if (time >= insertTime) {
                currentMaxShownId++;
            } else {
                break;
            }
        }
        if (lastFinishedObj != currentMaxShownId) {
            onObjectInserted(currentMaxShownId);
        }
    }

    private void onObjectInserted(int currentMaxShownId) {
        showCoinDiamondInsertLight();
        if (fontLabel != null) {
            updateFont(currentMaxShownId);
        }
        if (bag != null) {
            showBagItemInsertAnimation();
        }
        if (externalUpdater != null) {
            updateExternalLabel(currentMaxShownId);
        }
    }

    /**
     * Reports a truncated value proportional to arrivals: 500 over 10 objects at index 4 gives
     * (int)(500·4/9) = 222. The last object reports the exact itemNumber. With a single object,
     * objCount-1 is 0, so the first branch also avoids dividing by zero.
     */
    private void updateExternalLabel(int finishedObjectId) {
        if (objCount - 1 <= finishedObjectId) {
            externalUpdater.update(itemNumber);
        } else {
            int shownItemValue = (int) (itemNumber * ((float) finishedObjectId / (objCount - 1)));
            externalUpdater.update(shownItemValue);
        }
    }

    /**
     * The field is not cleared when the animation completes and removes itself, so this plays on
     * the first arrival only.
     */
    private void showCoinDiamondInsertLight() {
        if (coinOrDiamondInsertLight != null) {
            return;
        }
        final String actionFile;
        switch (itemId) {
            case PROP_COIN_ID:
                actionFile = "animations/fk_jinbi.json";
                break;
            case PROP_DIAMOND_ID:
                actionFile = "animations/fk_zuanshi.json";
                break;
            default:    // 能量“以及其他”
                actionFile = "animations/bag_fk.json";
                break;
        }
        SkeletonData skeletonData = Assets.instance.assetManager.get(actionFile, SkeletonData.class);
        coinOrDiamondInsertLight = new BaseAnimation(skeletonData);
        coinOrDiamondInsertLight.setPosition(destination.x, destination.y);
        coinOrDiamondInsertLight.setAnimation(0, "animation", false);
        coinOrDiamondInsertLight.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                coinOrDiamondInsertLight.remove();
            }
        });
        addActor(coinOrDiamondInsertLight);
    }

    private void updateFont(int shownItemId) {
        fontLabel.setVisible(true);
        // Uses the same proportional value as updateExternalLabel; a single object shows the full
        // amount directly, which avoids dividing by zero.
        if (objCount <= 1) {
            fontLabel.setText("+" + itemNumber);
        } else {
            int shownItemValue = (int) (itemNumber * ((float) shownItemId / (objCount - 1)));
            fontLabel.setText("+" + shownItemValue);
        }
    }

    private void updateBagHiding() {
        if (bag == null) {
            return;
        }

        // Triggers once, FONT_DURATION after the last object's start delay. Flights end 1.25 s
        // after each delay, so every object has already arrived by then.
        if (!bagHidden && time > itemDelays[itemDelays.length - 1] + FONT_DURATION) {
            bagHidden = true;
            bag.addAction(Actions.moveBy(100, 0, BAG_HIDE_TIME, Interpolation.swingIn));
        }
    }

    private void showBagItemInsertAnimation() {
        // A squash-and-stretch whose three scaleBy steps sum to zero on each axis (x:
        // -0.1+0.15-0.05, y: +0.1-0.15+0.05). Overlapping runs from rapid arrivals therefore still
        // leave the bag at its original scale.
        bag.addAction(Actions.delay(0.05f, Actions.sequence(Actions.scaleBy(-0.1f, 0.1f, 0.05f), Actions.scaleBy(0.15f, -0.15f, 0.05f), Actions.scaleBy(-0.05f, 0.05f, 0.05f))));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Flying items are drawn before the children, so the label, bag and light appear on top.
        // The blend functions are saved and restored around drawItems because the spine skeleton
        // renderer used for coins can change them.
        batch.setColor(1, 1, 1, 1);
        int srcFunc = batch.getBlendSrcFunc();
        int dstFunc = batch.getBlendDstFunc();
        int srcFuncAlpha = batch.getBlendSrcFuncAlpha();
        int dstFuncAlpha = batch.getBlendDstFuncAlpha();
        drawItems(batch);
        batch.setBlendFunctionSeparate(srcFunc, dstFunc, srcFuncAlpha, dstFuncAlpha);
        super.draw(batch, parentAlpha);
    }

    /**
     * Each object runs its own timeline from its delay. It is skipped before that delay, scales 0
     * to 1 over 0.1 s, holds at 1 until 0.25 s, then swings toward the destination while shrinking
     * to 0.5 until 1.25 s. After that it is no longer drawn. For example, at anim 0.75 the flight
     * fraction animY is 0.5. The group's own x and y are added to every position, including the
     * interpolated destination.
     */
    protected void drawItems(Batch batch) {
        for (int i = 0; i < objCount; i++) {
            float anim = time - itemDelays[i];
            if (anim <= 0) {
                continue;
            }
            final float posY = itemStartY[i];
            final float posX = itemStartX[i];
            if (anim <= ITEM_SCALE_END_TIME) { // Scale up from zero
                drawer.drawItem(i, posX + getX(), posY + getY(), anim / ITEM_SCALE_END_TIME, batch);
            } else if (anim <= ITEM_SCALE_DELAY_END_TIME) {
                drawer.drawItem(i, posX + getX(), posY + getY(), 1f, batch);

            } else if (anim <= ITEM_TOTAL_DURATION) {
                float animY = (anim - ITEM_SCALE_DELAY_END_TIME) / (ITEM_TOTAL_DURATION - ITEM_SCALE_DELAY_END_TIME);
                float scale = Interpolation.swingIn.apply(1f, 0.5f, animY);
                float x = Interpolation.swingIn.apply(posX, destination.x, animY);
                float y = Interpolation.swingIn.apply(posY, destination.y, animY);
                drawer.drawItem(i, x + getX(), y + getY(), scale, batch);
            }
        }
    }

    /**
     * Draws object id centred at x, y with the given scale; update advances any per-frame
     * animation.
     */
    private interface ObjectDrawer {
        void drawItem(int id, float x, float y, float scale, Batch batch);

        void update(float deltaTime);
    }

    /**
     * All coins share one skeleton and one animation state that are repositioned for each draw.
     * Every coin therefore shows the same animation frame and differs only by its random rotation
     * and flip.
     */
    private static class CoinObjectDrawer implements ObjectDrawer {
        Skeleton skeleton;
        private final float[] rotation;
        private final boolean[] flipness;
        private final float baseScaleX;
        private final float baseScaleY;
        AnimationState animationState;
        private final SkeletonRenderer renderer;

        CoinObjectDrawer(int objCount) {
            SkeletonData skeletonData = Assets.instance.assetManager.get("animations/jinbi.json", SkeletonData.class);
            skeleton = new Skeleton(skeletonData);
            rotation = generateRandomRotation(objCount);
            flipness = generateRandomFlipness(objCount);
            // The root bone's base scale is captured once, so drawItem multiplies it rather than
            // compounding the scale across draws.
            baseScaleX = skeleton.getRootBone().getScaleX();
            baseScaleY = skeleton.getRootBone().getScaleY();

            AnimationStateData stateData = new AnimationStateData(skeletonData);
            animationState = new AnimationState(stateData);
            animationState.setAnimation(0, "animation", true);
            renderer = GalaxyAttackGame.getSkeletonRenderer();
        }

        @Override
        public void drawItem(int id, float x, float y, float scale, Batch batch) {
            skeleton.setPosition(x, y);
            animationState.apply(skeleton);
            skeleton.getRootBone().setScale(baseScaleX * scale, baseScaleY * scale);
            skeleton.setFlipX(flipness[id]);
            skeleton.getRootBone().setRotation(rotation[id]);
            skeleton.updateWorldTransform();
            // The cast requires the batch passed to draw to be a PolygonSpriteBatch.
            renderer.draw((PolygonSpriteBatch) batch, skeleton);
        }

        @Override
        public void update(float deltaTime) {
            animationState.update(deltaTime);
        }

        /**
         * About a third of coins get 0–45°, a third 0–90°, and the rest no rotation.
         * MathUtils.random(int) includes both ends.
         */
        private float[] generateRandomRotation(int count) {
            float[] rotation = new float[count];
            for (int i = 0; i < rotation.length; i++) {
                float random = MathUtils.random(1f);
                if (random < 0.333f) {
                    rotation[i] = MathUtils.random(45);
                } else if (random < 0.666f) {
                    rotation[i] = MathUtils.random(90);
                } else {
                    rotation[i] = 0f;
                }
            }
            return rotation;
        }

        private boolean[] generateRandomFlipness(int count) {
            boolean[] flipness = new boolean[count];
            for (int i = 0; i < flipness.length; i++) {
                flipness[i] = MathUtils.randomBoolean();
            }
            return flipness;
        }
    }

    /**
     * Draws the item's atlas icon centred on the given point and scaled about its centre. It has
     * no animation, so update does nothing.
     */
    private static class ImageObjectDrawer implements ObjectDrawer {
        private final TextureAtlas.AtlasRegion region;
        private final float halfWidth;
        private final float halfHeight;

        ImageObjectDrawer(int itemId) {
            // Requires an item bean for this id and a matching region in the UI atlas.
            String iconPath = Assets.instance.itemBeans.get(itemId).getIcon_address(true);
            region = Assets.instance.ui.findRegion(iconPath);
            halfWidth = region.getRegionWidth() / 2f;
            halfHeight = region.getRegionHeight() / 2f;
        }

        @Override
        public void drawItem(int id, float x, float y, float scale, Batch batch) {
            batch.draw(region, x - halfWidth, y - halfHeight,
                    halfWidth, halfHeight,
                    region.getRegionWidth(), region.getRegionHeight(), scale, scale, 0f);
        }

        @Override
        public void update(float deltaTime) {

        }
    }

    /**
     * Callback for an external counter. start receives the full amount once, update receives the
     * partial value after each arrival batch, and end comes just before removal.
     */
    public interface Updater {
        void start(int itemId, int totalValue);

        void update(int shownItemValue);

        void end();
    }
}
