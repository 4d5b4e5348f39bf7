/*
 * Drives a prize wheel built from a prepared scene2d group. The constructor looks up named child
 * actors and replaces the item template and its holder with an ItemsContainer. For the big wheel
 * types it also builds a ring of 14 dots and a pointer. createItems fills the wheel with one
 * rotated Item per id, and spinTo fixes a start and target angle. act must then run each frame: it
 * rotates spin_board along a four-phase motion curve, moves the highlight, lets passing dots knock
 * the pointer, and notifies the Listener once the wheel stops.
 */
package com.brivolix.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.utils.NumberFormatUtils;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SpinGroupManager {

    /**
     * Scratch vector reused by updatePointer for every dot, so no vector is allocated per dot per
     * frame.
     */
    private final Vector2 tmpPos = new Vector2();

    /**
     * Wheel variants. TYPE_BIG_SUPER also swaps two textures. TYPE_SMALL_NORMAL has no dots or
     * pointer and lands with a random offset.
     */
    public static final int TYPE_BIG_NORMAL = 1;
    public static final int TYPE_BIG_SUPER = 2;
    public static final int TYPE_SMALL_NORMAL = 3;

    /**
     * spinTo sets STATE_SPINNING, and act sets STATE_SPINNED once the total time has passed. Only
     * STATE_SPINNED shows the highlight.
     */
    private static final int STATE_INITED = 0;
    private static final int STATE_SPINNING = 1;
    private static final int STATE_SPINNED = 2;

    private final Listener listener;
    private final Group group;
    private final int type;
    private int state;
    private final List<Item> items;
    private final Group spinBoard;
    private final Image spinPanel;
    private final Image spinFrame;
    private final Image spinCenterBg;
    private final Group spinItemTemplate;
    private final Image spinHighlight;
    private final ItemsContainer spinItemsContainer;

    /**
     * Phase lengths in seconds, giving SPIN_TOTAL_TIME = 7.2. The reverse phase runs first even
     * though it is listed last.
     */
    private static final float SPIN_ACCEL_TIME = 1f;
    private static final float SPIN_CONST_SPEED_TIME = 2f;
    private static final float SPIN_DECEL_TIME = 4f;
    private static final float SPIN_REVERSE_TIME = .2f;
    private static final float SPIN_TOTAL_TIME =
            SPIN_ACCEL_TIME +
            SPIN_CONST_SPEED_TIME +
            SPIN_DECEL_TIME +
            SPIN_REVERSE_TIME;

    /**
     * Cumulative phase ends set by calculateTimeSteps: {0.2, 1.2, 3.2, 7.2} for reverse,
     * accelerate, constant speed and decelerate.
     */
    private float[] timeStops;

    /**
     * Measured in ratio units per second squared, so the phase functions return the share of the
     * way from startAngle to targetAngle covered so far.
     */
    private float acceleration;
    private float decelerateAcceleration;
    /**
     * startAngle is the board rotation when spinTo is called. targetAngle is the absolute rotation
     * to reach, in degrees.
     */
    private float startAngle;
    private float targetAngle;
    private float stateTime;

    /**
     * Pointer return acceleration in radians per second squared, 15π ≈ 47.1.
     */
    private static final double POINTER_ACCER = Math.PI / 4.0 * 60;

    /**
     * Set only for the big types. pointerRotation is in radians, with -π/2 as rest (actor rotation
     * 0). dotAngles holds each dot's last angle around the pointer pivot, or -1 while the dot is
     * out of reach.
     */
    private Actor pointer;
    private Actor[] dots;
    private Vector2 pointerOrigin;
    private double[] dotAngles;
    private double pointerRotation;
    private float pointerSpeed;

    /**
     * The group needs at least one child for the log call. It must also contain spin_board,
     * spin_panel, spin_frame, spin_center_bg, item1, spin_highlight and spin_items, plus dot and
     * spin_pointer for the big types. Any missing actor causes a NullPointerException here or in a
     * setup method.
     */
    public SpinGroupManager(Group group,int type, Listener listener) {
        this.listener = listener;
        this.group = group;
        this.type = type;
        state = STATE_INITED;
        items = new ArrayList<>();

        // Touches reach the children; the group itself never receives touch events.
        group.setTouchable(Touchable.childrenOnly);

        Gdx.app.log("Name", group.getChildren().get(0).getName());

        spinBoard = group.findActor("spin_board");
        spinPanel = group.findActor("spin_panel");
        spinFrame = group.findActor("spin_frame");
        spinCenterBg = group.findActor("spin_center_bg");
        spinItemTemplate = group.findActor("item1");
        spinHighlight = group.findActor("spin_highlight");

        Group itemContent = group.findActor("spin_items");
        spinItemsContainer = createItemContainer(itemContent);

        // The container is inserted right after spin_items among spin_board's children, and
        // spin_items is then removed. The items therefore keep that drawing depth and turn with
        // spin_board.
        spinBoard.addActorAfter(itemContent, spinItemsContainer);
        // The template leaves the stage; each Item copies its position, label style and icon
        // position instead.
        spinItemTemplate.remove();
        itemContent.remove();

        setupDots();
        setupPointer();
        setupViewsByType();

        calculateAcceleration();
        calculateTimeSteps();
    }

    /**
     * The pivot is computed in the pointer's parent coordinates, the same space updatePointer maps
     * dot centers into.
     */
    private void setupPointer() {
        if (type == TYPE_SMALL_NORMAL) {
            return;
        }

        pointer = group.findActor("spin_pointer");
        float originX = pointer.getX() + pointer.getOriginX();
        float originY = pointer.getY() + pointer.getOriginY();
        pointerOrigin = new Vector2(originX, originY);
        pointerRotation = -Math.PI / 2;
    }

    private void setupDots() {
        if (type == TYPE_SMALL_NORMAL) {
            return;
        }

        Image dotTemplate = group.findActor("dot");
        Group dotGroup = dotTemplate.getParent();
        // Dots are 2π/14 ≈ 0.449 rad apart. The ring radius is the template center's distance from
        // its parent's origin.
        int dotCount = 14;
        double accAngle = 2 * Math.PI / dotCount;
        float oriX = dotTemplate.getX(Align.center);
        float oriY = dotTemplate.getY(Align.center);

        dots = new Actor[dotCount];
        dots[0] = dotTemplate;

        // Place the remaining dots by rotating the template's center around the group origin
        for (int i = 1; i < dotCount; i++) {
            Image dot = new Image();
            dot.setSize(dotTemplate.getWidth(), dotTemplate.getHeight());
            dot.setOrigin(Align.center);
            double rAngle = accAngle * i;
            double cosine = Math.cos(rAngle);
            double sine = Math.sin(rAngle);

            // Standard 2D rotation. With the template at (0, 100) and i = 1, the dot lands near
            // (-43.4, 90.1).
            float x = (float) (oriX * cosine - oriY * sine);
            float y = (float) (oriX * sine + oriY * cosine);

            dot.setX(x, Align.center);
            dot.setY(y, Align.center);

            dotGroup.addActor(dot);
            dots[i] = dot;
        }

        dotAngles = new double[dotCount];
        // -1 means "out of the pointer's reach", so the first frame of overlap only records an
        // angle.
        Arrays.fill(dotAngles, -1);
    }

    /**
     * Each entry is the end time of a phase; getRatio picks the first entry greater than the
     * elapsed time.
     */
    private void calculateTimeSteps() {
        timeStops = new float[4];
        timeStops[0] = SPIN_REVERSE_TIME;
        timeStops[1] = SPIN_ACCEL_TIME + timeStops[0];
        timeStops[2] = SPIN_CONST_SPEED_TIME + timeStops[1];
        timeStops[3] = SPIN_DECEL_TIME + timeStops[2];
    }

    private void calculateAcceleration() {
        // This value makes the curve end at exactly ratio 1. The phases add -0.02a, 0.5a, 2a and
        // 2a, a net 4.48a, and 4.48 × 0.2232142806 ≈ 1. Deceleration is a quarter of a, so the
        // speed a reached after 1 s falls to zero over the 4 s deceleration.
        acceleration = 0.223214280609f;
        decelerateAcceleration = acceleration * -0.25f;
        Gdx.app.log("Accel ", " " + acceleration);
    }

    private void setupViewsByType() {
        if (type == TYPE_BIG_SUPER) {
            setupViewType2();
        }
    }

    private void setupViewType2() {
        // Only TYPE_BIG_SUPER gets here. level is 2 when Configuration.poor is set and 1
        // otherwise, and is passed on to changeDrawable.
        int level = Configuration.poor ? 2 : 1;
        ZGame.instance.changeDrawable(spinHighlight, Assets.instance.hugeUI.findRegion("big_spin_panel2_highlight"), level);
        ZGame.instance.changeDrawable(spinCenterBg, Assets.instance.hugeUI.findRegion("big_spin_panel2_center_bg"), level);
    }

    /**
     * A null region keeps that image's current drawable.
     */
    public void changePanelAndFrameTexture(TextureRegion panelRegion, TextureRegion frameRegion) {
        if (panelRegion != null) {
            ZGame.instance.changeDrawable(spinPanel, panelRegion);
        }

        if (frameRegion != null) {
            ZGame.instance.changeDrawable(spinFrame, frameRegion);
        }
    }

    /**
     * Turning transform off sends ItemsContainer.drawChildren down its non-transform path. The
     * position is copied from spin_items so the container takes its place.
     */
    private ItemsContainer createItemContainer(Group itemContent) {
        ItemsContainer container = new ItemsContainer();
        container.setTransform(false);
        container.setPosition(itemContent.getX(), itemContent.getY());
        return container;
    }

    /**
     * Requires createItems to have run with at least one item, and itemIndex in 0..n-1. Example: n
     * = 8 and itemIndex = 2 give 6 × -360 / 8 - 1440 = -1710, which roundAngle turns into 90. That
     * cancels item 2's rotation of -90, so item 2 ends at rotation 0. The target is absolute, so
     * the sweep length depends on startAngle.
     */
    public void spinTo(int itemIndex) {
        // A call during a spin throws. A call after STATE_SPINNED starts a new spin from the
        // current rotation.
        if (state == STATE_SPINNING) {
            throw new IllegalStateException("is spinning");
        }

        state = STATE_SPINNING;

        startAngle = spinBoard.getRotation();
        targetAngle = ((float)(items.size()  - itemIndex)) * (-360) / ((float)items.size()) - 1440;

        if (type == TYPE_SMALL_NORMAL) {
            float angleAllot = 360.f / (float) items.size();
            // Shifts the landing point by up to 40% of a slice either way, e.g. ±18° with 8 items.
            // The final snap in act keeps this offset.
            targetAngle += angleAllot * MathUtils.random(-.4f, .4f);
        }

        stateTime = 0;
    }

    /**
     * Must be called every frame. Nothing moves outside STATE_SPINNING.
     */
    public void act(float delta) {
        spinHighlight.setVisible(state == STATE_SPINNED);

        if (state == STATE_SPINNING) {
            stateTime += delta;
            float ratioInTime = getRatio(stateTime);
            // During the reverse phase the ratio is slightly negative, so the board first turns a
            // little away from targetAngle.
            float angle = MathUtils.lerp(startAngle, targetAngle, ratioInTime);
            spinBoard.setRotation(angle);
            if (stateTime >= SPIN_TOTAL_TIME) {
                state = STATE_SPINNED;
                // roundAngle gives the same visual angle but in [0, 360), which keeps the next
                // spin's startAngle small.
                spinBoard.setRotation(roundAngle(targetAngle));
                listener.onSpinFinished();
            }

            // These still run on the finishing frame, after the listener call.
            updateHighlight();
            updatePointer(delta);
        }
    }

    private void updatePointer(float delta) {
        if (type == TYPE_SMALL_NORMAL) {
            return;
        }

        boolean collision = false;

        Actor[] dotViews = dots;

        for (int i = 0; i < dotViews.length; i++) {
            Actor dot = dotViews[i];

            tmpPos.set(dot.getX(Align.center), dot.getY(Align.center));

            // Maps the dot center from its parent's space into the pointer's parent space so it
            // can be compared with pointerOrigin.
            dot.getParent().localToAscendantCoordinates(pointer.getParent(), tmpPos);

            float dx = tmpPos.x - pointerOrigin.x;
            float dy = tmpPos.y - pointerOrigin.y;

            float distanceSq = dx * dx + dy * dy;
            // A dot touches the pointer when it lies within a radius equal to the pointer's
            // originY, measured from the pivot.
            boolean overlap = distanceSq <= pointer.getOriginY() * pointer.getOriginY();

            if (overlap) {
                double lastAngle = dotAngles[i];
                double angle = Math.atan2(dy, dx);
                dotAngles[i] = angle;
                // On the first frame of contact only the angle is stored. The method then returns
                // at once, skipping the remaining dots and the return swing for this frame.
                if (lastAngle == -1) {
                    return;
                }

                // The dot swept across the pointer since the last frame: push the pointer along with it
                if ((pointerRotation >= lastAngle && pointerRotation <= angle) || (pointerRotation >= angle && pointerRotation <= lastAngle)) {
                    pointerRotation = angle;
                    collision = true;
                    // Converts radians to actor degrees, adding 90 so that rest (-π/2) maps to
                    // rotation 0. For example, -π/4 gives 45.
                    pointer.setRotation((float) (pointerRotation / Math.PI * 180 + 90));
                    pointerSpeed = 0;
                }

            } else {
                // Leaving reach resets the marker, so the next contact starts fresh.
                dotAngles[i] = -1;
            }
        }

        if (!collision) {
            // With no dot pushing, the pointer swings back toward rest with speed growing by PI/4
            // rad/s each frame at 60 fps. The clamps stop it exactly at -PI/2 without overshooting.
            pointerSpeed += delta * POINTER_ACCER;

            // Each branch moves pointerRotation toward -π/2 by pointerSpeed × delta. pointerSpeed
            // goes back to 0 only on a collision.
            if (pointerRotation > -Math.PI / 2) {
                pointerRotation -= pointerSpeed * delta;
                if (pointerRotation < -Math.PI / 2) {
                    pointerRotation = -Math.PI / 2;
                }
                pointer.setRotation((float) (pointerRotation / Math.PI * 180 + 90));
            }

            if (pointerRotation < -Math.PI / 2) {
                pointerRotation += pointerSpeed * delta;
                if (pointerRotation > -Math.PI / 2) {
                    pointerRotation = -Math.PI / 2;
                }
                pointer.setRotation((float) (pointerRotation / Math.PI * 180 + 90));
            }
        }
    }

    /**
     * Each phase function takes the time since its own phase began and adds the ratio at the end
     * of the previous phase, which keeps the curve continuous. Example: t = 2.2 falls in i = 2,
     * and getConstSpeedRatio(1.0) = 1.48a ≈ 0.33. Past 7.2 s the ratio is 1.
     */
    private float getRatio(float time) {
        for (int i = 0; i < timeStops.length; i++) {
            if (time < timeStops[i]) {
                if (i == 0) {
                    return getReverseRatio(time);
                }

                if (i == 1) {
                    return getAccelRatio(time - timeStops[0]);
                }

                if (i == 2) {
                    return getConstSpeedRatio(time - timeStops[1]);
                }

                if (i == 3) {
                    return getDecelRatio(time - timeStops[2]);
                }
            }
        }

        return 1.f;
    }

    /**
     * Speed starts at a and drops by a/4 each second, reaching zero after 4 s with a total ratio
     * of 4.48a ≈ 1.
     */
    private float getDecelRatio(float time) {
        return acceleration * SPIN_ACCEL_TIME * time + decelerateAcceleration * .5f * time * time + getConstSpeedRatio(SPIN_CONST_SPEED_TIME);
    }

    /**
     * Runs at speed a, the speed reached after 1 s of acceleration, and ends at 2.48a.
     */
    private float getConstSpeedRatio(float time) {
        return acceleration * SPIN_ACCEL_TIME * time + getAccelRatio(SPIN_ACCEL_TIME);
    }

    /**
     * Starting from rest, the ratio grows by 0.5·a·t² and ends at 0.48a.
     */
    private float getAccelRatio(float time) {
        return acceleration * .5f * time * time + getReverseRatio(SPIN_REVERSE_TIME);
    }

    /**
     * The speed starts at -0.2a and reaches zero at 0.2 s, where the ratio is at its lowest,
     * -0.02a ≈ -0.0045.
     */
    private float getReverseRatio(float time) {
        return -acceleration * SPIN_REVERSE_TIME * time + acceleration * .5f * time * time;
    }

    /**
     * Needs a non-empty items list. Adding half a slice rounds to the nearest slice: n = 8 with
     * rotation 100 gives floor(122.5 / 45) = 2, so the highlight turns to -90, item 2's rotation.
     * At 350 the result is 8, and the modulo folds it back to 0.
     */
    private void updateHighlight() {
        float angle = roundAngle(spinBoard.getRotation());
        float angleAllot = 360.f / (float) items.size();
        int itemIndex = MathUtils.floor((angle + angleAllot / 2) / angleAllot) % items.size();
        spinHighlight.setRotation(itemIndex * -angleAllot);
    }

    /**
     * itemCounts needs at least itemIds.length entries, and previous items are dropped first. Item
     * i gets rotation -360·i/n.
     */
    public void createItems(int[] itemIds, int[] itemCounts) {
        float stepAngle = -360.f / itemIds.length;

        items.clear();
        spinItemsContainer.clearItems();

        // Big wheels shorten counts and shrink piece icons. Only the small wheel picks a coin icon
        // by amount.
        boolean shortenCount = type == TYPE_BIG_NORMAL || type == TYPE_BIG_SUPER;
        boolean shouldScalePiecesIcon = type == TYPE_BIG_NORMAL || type == TYPE_BIG_SUPER;
        boolean adaptiveCoinIcon = type == TYPE_SMALL_NORMAL;

        for (int i = 0; i < itemIds.length; i++) {
            int itemId = itemIds[i];
            int itemCount = itemCounts[i];
            Item item = new Item(spinItemTemplate, adaptiveCoinIcon, shortenCount, shouldScalePiecesIcon);
            item.setItem(itemId, itemCount);
            item.setRotation(i * stepAngle);
            spinItemsContainer.addItem(item);
            items.add(item);
        }
    }

    /**
     * Keeps its own item list to draw every icon in one pass and every count in a second. cxs and
     * cys store each drawn item's position so it can be restored.
     */
    private static class ItemsContainer extends Group {
        private final ArrayList<Item> items;
        private final FloatArray cxs;
        private final FloatArray cys;

        ItemsContainer() {
            items = new ArrayList<>();
            cxs = new FloatArray();
            cys = new FloatArray();
        }

        private void addItem(Item item) {
            items.add(item);
            addActor(item);
        }

        // Draws all icons first and all counts afterwards, so counts are never covered by a neighbour's icon
        @Override
        protected void drawChildren(Batch batch, float parentAlpha) {
            float alpha = parentAlpha * getColor().a;
            // A culling area set on this group throws rather than being ignored.
            if (getCullingArea() != null) {
                throw new GdxRuntimeException("culling not supported");
            } else {
                if (isTransform()) {
                    for (Item item : items) {
                        if (!item.isVisible()) {
                            continue;
                        }
                        item.prepareTransform();
                        item.drawIcon(batch, alpha);
                    }
                    for (Item item : items) {
                        if (!item.isVisible()) {
                            continue;
                        }
                        item.drawCount(batch, alpha);
                    }
                } else {
                    // Without transform, the container's offset is moved into each item for the
                    // draw and taken back afterwards, while the container's own X and Y are 0.
                    float oldX = getX();
                    float oldY = getY();
                    setX(0);
                    setY(0);
                    cxs.ensureCapacity(items.size());
                    cys.ensureCapacity(items.size());
                    cxs.clear();
                    cys.clear();
                    for (int i = 0; i < items.size(); i++) {
                        Item item = items.get(i);
                        if (!item.isVisible()) {
                            continue;
                        }

                        float cx = item.getX();
                        float cy = item.getY();
                        item.setX(cx + oldX);
                        item.setY(cy + oldY);

                        item.prepareTransform();
                        item.drawIcon(batch, alpha);

                        cxs.add(cx);
                        cys.add(cy);
                    }

                    for (int i = 0; i < items.size(); i++) {
                        Item item = items.get(i);
                        if (!item.isVisible()) {
                            continue;
                        }

                        item.drawCount(batch, alpha);
                        item.setX(cxs.get(i));
                        item.setY(cys.get(i));
                    }

                    // Restores the container position saved above.
                    setX(oldX);
                    setY(oldY);
                }
            }
        }

        /**
         * Clears the actors and the draw list together, since drawChildren iterates the list
         * rather than the children.
         */
        public void clearItems() {
            clearChildren();
            items.clear();
        }
    }

    /**
     * One wheel slot holding a count label and an icon.
     */
    private static class Item extends Group {
        private final boolean adaptiveCoinIcon;
        private final boolean shouldScalePiecesIcon;
        private final boolean shortenCount;
        private final Label countLabel;
        private final Image iconImage;

        /**
         * Builds a new label and image from the properties of the template's item_count and
         * item_icon. The icon's lower-left corner is placed at the template icon's center.
         */
        private Item(Group templateItem, boolean adaptiveCoinIcon, boolean shortenCount, boolean shouldScalePiecesIcon) {
            this.adaptiveCoinIcon = adaptiveCoinIcon;
            this.shouldScalePiecesIcon = shouldScalePiecesIcon;
            this.shortenCount = shortenCount;

            setPosition(templateItem.getX(), templateItem.getY());

            Label countLabel0 = templateItem.findActor("item_count");
            countLabel = new Label("0", countLabel0.getStyle());
            countLabel.setPosition(countLabel0.getX(Align.center), countLabel0.getY(Align.center),Align.center);
            countLabel.setFontScale(countLabel0.getFontScaleX(), countLabel0.getFontScaleY());
            countLabel.setAlignment(countLabel0.getLabelAlign(), countLabel0.getLineAlign());
            countLabel.setScale(countLabel0.getScaleX(), countLabel0.getScaleY());

            Image image = templateItem.findActor("item_icon");
            iconImage = new Image();
            iconImage.setPosition(image.getX(Align.center), image.getY(Align.center));

            addActor(countLabel);
            addActor(iconImage);
        }

        /**
         * With shortening on, thousands are truncated: 1500 → "1K" and 25999 → "25K". Below 1000,
         * or with shortening off, NumberFormatUtils formats the count.
         */
        private String getShortenCount(int itemCount) {
            if (itemCount >= 1000 && shortenCount) {
                int count = itemCount / 1000;
                return String.format(Locale.US, "%dK", count);
            } else {
                return NumberFormatUtils.formatKMBNumberLessThan(itemCount);
            }
        }

        private void setItem(int itemId, int itemCount) {
            countLabel.setText(getShortenCount(itemCount));
            setupIcon(itemId, itemCount);
        }

        private void setupIcon(int itemId, int itemCount) {
            // For coin id 1 on the small wheel: under 1500 uses the item's own icon, 1500–3000
            // shop_coin1, 3001–4500 shop_coin2, and anything above shop_coin3.
            String itemName = adaptiveCoinIcon && itemId == 1
                    ? (itemCount < 1500
                    ? Assets.instance.itemBeans.get(1).getIcon_address(true)
                    : itemCount <= 3000
                    ? "shop_coin1"
                    : itemCount <= 4500
                    ? "shop_coin2"
                    : "shop_coin3")
                    : Assets.instance.itemBeans.get(itemId).getIcon_address(true);

            ZGame.instance.changeDrawable(iconImage,
                    Assets.instance.ui.findRegion(itemName));

            // The shop_coin icons are moved 36 units down. Each Item gets setItem once per
            // createItems, so the shift is not repeated.
            if (adaptiveCoinIcon && itemId == 1 && itemCount >= 1500) {
                iconImage.setY(iconImage.getY() - 36);
            }

            iconImage.setOrigin(Align.center);

            // Both scales apply around the center origin set just above.
            if (Constant.isPieceItem(itemId) && shouldScalePiecesIcon) {
                iconImage.setScale(0.5f);
            } else {
                iconImage.setScale(0.74f);
            }
        }

        /**
         * Left empty so ordinary Group drawing skips Items; ItemsContainer calls drawIcon and
         * drawCount itself.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
        }

        private void prepareTransform() {
            computeTransform();
        }

        private void drawIcon(Batch batch, float parentAlpha) {
            // Applies the item's transform to the batch and resets it afterwards, so icon and
            // label rotate together with the slot.
            applyTransform(batch, computeTransform());
            iconImage.draw(batch, parentAlpha);
            resetTransform(batch);
        }

        private void drawCount(Batch batch, float parentAlpha) {
            applyTransform(batch, computeTransform());
            countLabel.draw(batch, parentAlpha);
            resetTransform(batch);
        }
    }

    public Group getGroup() {
        return group;
    }

    public Actor getItemIcon(int index) {
        // index follows createItems order; an out-of-range index throws from ArrayList.get.
        return items.get(index).iconImage;
    }

    /**
     * Called once per spin, from act, on the frame the spin time runs out.
     */
    public interface Listener {
        public void onSpinFinished();
    }

    /**
     * Java's % keeps the sign, so 360 is added to negatives: -1710 % 360 = -270, which becomes 90.
     * The result is in [0, 360).
     */
    private static float roundAngle(float a) {
        a = a % 360.f;
        if (a < 0) {
            a += 360.0f;
        }
        return a;
    }
}
