/*
 * Builds a scrollable list of up to three daily level cards from a parsed scene and keeps it in
 * step with a presenter. The presenter pushes card data through setItemState and setButtonState.
 * The view hides any card whose plane type is -1, then relays out the scroll content so visible
 * cards stack down from the top with fixed spacing and the banner stays above them. Clicks on a
 * card's start or info button reach the presenter with that card's index, and dialogs open through
 * the Adapter. setPresenter must run before setVisible(true), start or onScreenUpdated, and act
 * must run each frame so reset countdowns tick.
 */
package com.brivolix.mvps.leveldaily;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.ShipBonusBean;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.Locale;
import com.brivolix.utils.CocosUtil;

public class LevelDailyView implements LevelDailyContracts.View {
    /**
     * Both paddings are added to the content height in updateItems, and TOP_PADDING also pushes
     * the banner and the first card down from the top edge.
     */
    private static final float TOP_PADDING = 80;
    private static final float BOTTOM_PADDING = 100;
    private final Group group;
    private final Adapter adapter;
    private final Group scrollContent;
    private final Item levelItems[];
    private final ScrollPane scrollPane;
    /**
     * Measured once from the authored layout, before any relayout moves the cards, so later height
     * changes keep the same top offset.
     */
    private final float firstItemYTopDist;
    /**
     * Vertical step between cards, taken from the authored positions of the first two cards, which
     * assumes card 1 sits above card 2.
     */
    private final float itemYDist;
    private final Actor banner;
    private final float bannerYTopDist;
    private LevelDailyContracts.Presenter presenter;

    /**
     * Wraps the scene groups level_1 to level_3 as cards with indexes 0 to 2, and these indexes
     * are what the presenter callbacks receive.
     */
    LevelDailyView(Group group, Adapter adapter) {
        this.group = group;
        this.adapter = adapter;

        scrollContent = adapter.parseScene("cocos/group/levelDailyPlaneGroup.json");
        scrollPane = new ScrollPane(scrollContent);
        this.group.addActor(scrollPane);

        scrollPane.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);

        levelItems = new Item[3];
        for (int i = 0; i < levelItems.length; i++) {
            levelItems[i] = new Item((Group) scrollContent.findActor("level_" + (i + 1)), i, this.adapter.getAtlas());
        }

        // Must be read before updateItems runs, because that method changes the content height and
        // moves every visible card.
        firstItemYTopDist = scrollContent.getHeight() - levelItems[0].group.getY();
        itemYDist = levelItems[0].group.getY() - levelItems[1].group.getY();

        banner = scrollContent.findActor("banner");
        bannerYTopDist = scrollContent.getHeight() - banner.getY();
    }

    /**
     * The presenter is told before the pane is shown, so any state it pushes and the relayout that
     * follows are applied before the page becomes visible.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            presenter.onPageShown();
        }
        scrollPane.setVisible(visible);
    }

    @Override
    public void setPresenter(LevelDailyContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * In a libGDX ScrollPane, scrollY 0 is the top of the content, and updateVisualScroll jumps
     * there at once instead of easing.
     */
    public void focusOnFirstDailyLevel() {
        scrollPane.setScrollY(0f);
        scrollPane.updateVisualScroll();
    }

    /**
     * Converts the centre of the first card's start button to stage coordinates, writing into the
     * caller's vector and returning it.
     */
    public Vector2 getFirstLevelStagePosition(Vector2 position) {
        Group btnStart = levelItems[0].btnStart.group;
        position.set(btnStart.getWidth() / 2f, btnStart.getHeight() / 2f);
        btnStart.localToStageCoordinates(position);
        return position;
    }

    /**
     * Only drag (flick) scrolling is switched, and the pane's other settings are left as they are.
     */
    public void disableScroll() {
        scrollPane.setFlickScroll(false);
    }

    public void enableScroll() {
        scrollPane.setFlickScroll(true);
    }

    /**
     * A planeType of -1 hides the card and skips all other fields, but the layout is rebuilt in
     * both cases. Bonus is set before state because setState reads the touchable flag that
     * setBonus leaves on the bonus group.
     */
    public void setItemState(int itemPosition, int planeType, String title, Array<ShipBonusBean> bonus, int state, int remainingLevelCount, long nextOpenTime) {
        Item item = levelItems[itemPosition];
        item.group.setVisible(planeType != -1);

        if (planeType == -1) {
            updateItems();
            return;
        }
        item.setType(planeType);
        item.setTitle(title);
        item.setBonus(bonus);
        item.setState(state, remainingLevelCount, nextOpenTime);

        updateItems();
    }

    /**
     * Example: firstItemYTopDist 300, itemYDist 250 and two visible cards give 300+250+80+100 =
     * 730. On a pane 1280 high the height becomes 1280, and the cards land at y 900 and 650.
     */
    private void updateItems() {
        int visibleCount = 0;
        for (Item levelItem : levelItems) {
            if (levelItem.group.isVisible()) {
                visibleCount += 1;
            }
        }
        float height = firstItemYTopDist + (visibleCount - 1) * itemYDist + TOP_PADDING + BOTTOM_PADDING;
        // The content is never shorter than the pane, so with few cards they stay anchored at the
        // top instead of dropping toward the bottom.
        height = Math.max(height, scrollPane.getHeight());
        Gdx.app.log("LevelDailyView", "totalHeight " + height + " " + visibleCount + " " + scrollPane.localToStageCoordinates(new Vector2(0, 0)));
        scrollContent.setHeight(height);

        // The banner keeps its authored distance from the top and shifts down by the same
        // TOP_PADDING as the cards.
        banner.setY(scrollContent.getHeight() - bannerYTopDist - TOP_PADDING);

        // stack visible items downward from the top
        float y = scrollContent.getHeight() - firstItemYTopDist - TOP_PADDING;
        for (Item levelItem : levelItems) {
            if (levelItem.group.isVisible()) {
                levelItem.group.setY(y);
                y -= itemYDist;
            }
        }
    }


    public void setButtonState(int itemPosition, int ticket, int buttonType, int ownCount, int needCount, int playCost) {
        levelItems[itemPosition].setBtnState(buttonType, ticket, ownCount, needCount, playCost);
    }

    @Override
    public void showDailyPrepareDialog(int level) {
        adapter.showDailyPrepareDialog(level);
    }

    @Override
    public void showItemObtainSourceInfoDialog(int itemId) {
        adapter.showItemObtainSourceInfoDialog(itemId);
    }

    @Override
    public void showBuffPlaneDialog(int level, String remainingTime) {
        adapter.showBuffPlaneDialog(level, remainingTime);
    }

    public void start() {
        presenter.start();
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdate();
    }

    /**
     * "Free" means button type 0, which is the same condition that lights the card's red dot.
     */
    public boolean isFirstDailyLevelAvailableAndFree() {
        Item item = levelItems[0];
        if (!item.group.isVisible()) {
            return false;
        }
        return item.state == Item.STATE_AVAILABLE && item.btnType == 0;
    }

    /**
     * Drives the per-card countdown, and only cards in the reset state do any work.
     */
    public void act() {
        for (Item item : levelItems) {
            item.act();
        }
    }

    /**
     * The host supplies scene parsing, the atlas used for card backgrounds, and the three dialogs
     * the presenter can request.
     */
    public interface Adapter {
        Group parseScene(String groupJson);

        TextureAtlas getAtlas();

        void showDailyPrepareDialog(int level);

        void showItemObtainSourceInfoDialog(int itemId);

        void showBuffPlaneDialog(int level, String remainingTime);
    }

    /**
     * Holds one card's widgets and its last pushed state. id is the card index sent back to the
     * presenter on clicks.
     */
    class Item {
        private static final int STATE_AVAILABLE = 0;
        private static final int STATE_RESET = 1;
        private final TextureAtlas atlas;
        private final int id;
        private final Group group;

        private final Image bg;
        private final Group resetGroup;
        private final Group lockedGroup;
        private final Label resetCountDown;
        private final Label lockedLabel;
        private final Label title;
        private final Group bonusGroup;
        private final BonusItem[] bonusItems;
        private final Actor infoBtn;

        private final float bonusItemDist;
        private final StartBtn btnStart;
        private final Group redDot;

        /**
         * Caches the last whole-second value drawn. Starting at -1 means the first reset tick
         * always writes the label.
         */
        private long currentDisplayTime = -1;
        private int btnType;
        private long nextOpenTime;
        private int state;

        Item(Group itemGroup, int id, TextureAtlas atlas) {
            this.atlas = atlas;

            // childrenOnly lets the buttons inside the card take touches while the card group
            // itself does not.
            itemGroup.setTouchable(Touchable.childrenOnly);
            this.id = id;
            this.group = itemGroup;
            this.bg = (Image) this.group.findActor("bg");
            this.resetGroup = (Group) this.group.findActor("reset_group");
            this.lockedGroup = (Group) this.group.findActor("locked_group");
            this.resetCountDown = (Label) this.resetGroup.findActor("reset_countdown");
            this.lockedLabel = (Label) this.lockedGroup.findActor("locked_label");
            this.title = (Label) this.group.findActor("title_font_add");
            this.bonusGroup = (Group) this.group.findActor("bonus_group");
            this.bonusItems = new BonusItem[3];
            this.infoBtn = CocosUtil.findActor(this.bonusGroup, "info_btn", Touchable.enabled);
            this.infoBtn.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onInfoBtnClicked(id);
                }
            });

            for (int i = 0; i < bonusItems.length; i++) {
                bonusItems[i] = new BonusItem((Group) bonusGroup.findActor("item_" + (i + 1)));
            }
            // Slot spacing comes from the authored x positions of the first two bonus slots and is
            // reused when centring.
            bonusItemDist = bonusItems[1].group.getX() - bonusItems[0].group.getX();

            btnStart = new StartBtn((Group) group.findActor("btn_start"));

            redDot = (Group) group.findActor("daily_item_red_dot");
            RedDotHelper.setupSmallRedDotAnimation(redDot);
        }

        public void setType(int planeType) {
            TextureAtlas.AtlasRegion bg;
            // The region suffix is planeType + 3, so plane type 0 loads
            // level_daily_plane_item_bg_type_3.
            bg = this.atlas.findRegion("level_daily_plane_item_bg_type_" + (planeType + 3));
            Gdx.app.log("type------------->", "" + planeType);

            this.bg.setDrawable(new TextureRegionDrawable(bg));
        }

        /**
         * A null list hides every slot but leaves the group's visibility and touchable flag
         * unchanged. Otherwise the first bonus.size slots, at most three, are filled and shown.
         */
        public void setBonus(Array<ShipBonusBean> bonus) {
            if (bonus == null) {
                for (BonusItem bonusItem : bonusItems) {
                    bonusItem.group.setVisible(false);
                }
                return;
            }

            bonusGroup.setVisible(bonus.size != 0);
            // The disabled touchable flag also marks "no bonuses", and setState reads it to decide
            // whether to show the group.
            bonusGroup.setTouchable(bonus.size == 0 ? Touchable.disabled : Touchable.enabled);
            infoBtn.setVisible(bonusGroup.isVisible());
            int bonusObtainedStars = 0;
            for (int i = 0; i < bonusItems.length; i++) {
                if (i < bonus.size) {
                    bonusItems[i].setBonus(bonus.get(i));
                    bonusObtainedStars += 1;
                }
                bonusItems[i].group.setVisible(i < bonus.size);
            }

            // center the shown bonus items inside the bonus group
            float starWidth = (bonusObtainedStars - 1) * bonusItemDist;

            float startPosition = (bonusGroup.getWidth() - starWidth) / 2f;
            for (int i = 0; i < bonusObtainedStars; i++) {
                this.bonusItems[i].group.setX(startPosition);
                startPosition += bonusItemDist;
            }
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }


        /**
         * btnType is stored before updateRedDot so the dot reflects the new button type.
         */
        public void setBtnState(int buttonType, int item, int ownCount, int needCount, int playCost) {
            this.btnType = buttonType;
            updateRedDot();
            btnStart.setBtnState(buttonType, item, ownCount, needCount, playCost);
        }

        /**
         * State 0 is available, 1 is waiting for reset with a countdown, and 2 is locked. The
         * bonus group shows only when the card is available and has bonuses.
         */
        public void setState(int state, int remainingLevelCount, long nextOpenTime) {
            this.state = state;

            this.btnStart.group.setVisible(state != 2);
            this.bonusGroup.setVisible(this.state == STATE_AVAILABLE && this.bonusGroup.getTouchable() != Touchable.disabled);
            this.resetGroup.setVisible(this.state == STATE_RESET);
            this.lockedGroup.setVisible(this.state == 2);

            this.nextOpenTime = nextOpenTime;
            if (state == 2) {
                // remainingLevelCount is shown directly as the level number that unlocks the card.
                lockedLabel.setText("UNLOCK AT LEVEL " + remainingLevelCount);
            }

            updateRedDot();
        }

        public void act() {
            if (state == STATE_RESET) {
                // Both times are in milliseconds. The difference is turned into whole seconds and
                // clamped so it never shows a negative value.
                long remainingTime = Math.max(0, (nextOpenTime - WebTime.getNowTime()) / 1000);
                if (currentDisplayTime == remainingTime) return;
                currentDisplayTime = remainingTime;
                resetCountDown.setText(TimeStringUtils.getTimeString(remainingTime, true));
            }
        }


        /**
         * Wraps the card's start button. Any click on it sends the card id to the presenter.
         */
        class StartBtn {
            private final Group group;
            private final Actor btnBgNormal;
            private final Actor btnBgDisabled;
            private final Label playLabel;
            private final Image ticketIcon;
            private final Label countLabel;

            StartBtn(Group btn) {
                this.group = btn;
                this.btnBgNormal = btn.findActor("btn_bg_normal");
                this.btnBgDisabled = btn.findActor("btn_bg_disabled");
                this.playLabel = (Label) btn.findActor("play_label");
                this.ticketIcon = (Image) btn.findActor("ticket_icon");
                this.countLabel = (Label) btn.findActor("count_label");

                btn.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        presenter.onItemClicked(id);
                    }
                });

            }

            /**
             * Type 0 shows a normal background with "PLAY". Type 1 shows a normal background with
             * the count and ticket icon. Type 2 shows a disabled background with the count. Type 3
             * shows a disabled background with "PLAY" and ignores touches. Any other value looks
             * like type 1.
             */
            public void setBtnState(int buttonType, int itemId, int ownCount, int needCount, int playCost) {

                boolean playButton = buttonType == 2 || buttonType == 3 ;
                btnBgDisabled.setVisible(playButton);
                btnBgNormal.setVisible(!playButton);

                // A cost of 5 shows "PLAY (5)". Locale.US keeps the digits in ASCII.
                if (playCost == 0) {
                    playLabel.setText("PLAY");
                } else {
                    playLabel.setText(String.format(Locale.US, "PLAY (%d)", playCost));
                }
                group.setTouchable(buttonType == 3 ? Touchable.disabled : Touchable.enabled);
                playButton = buttonType == 0 || buttonType == 3;
                countLabel.setVisible(!playButton);
                ticketIcon.setVisible(!playButton);
                playLabel.setVisible(playButton);

                if (!playButton) {
                    countLabel.setText(Integer.toString(ownCount) + " /" + needCount);
                }

                // An itemId of 0 or less keeps whatever ticket icon was shown before.
                if (itemId > 0) {
                    String icon_address = Assets.instance.itemBeans.get(itemId).getIcon_address(false);
                    TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(icon_address);

                    ZGame.instance.changeDrawable(ticketIcon, region);
                }


            }
        }

        class BonusItem {
            private final Group group;
            private final Label bonusLabel;
            private final Image planeIcon;

            BonusItem(Group group) {
                this.group = group;
                this.bonusLabel = (Label) group.findActor("bonus_label");
                this.planeIcon = (Image) group.findActor("plane_icon");
            }

            /**
             * The icon region is "player" followed by the plane id, and a DPS bonus of 15 is shown
             * as "+15%".
             */
            void setBonus(ShipBonusBean bonus) {
                int planeId = bonus.getPlaneId();
                TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("player" + planeId);
                planeIcon.setDrawable(new TextureRegionDrawable(region));
                bonusLabel.setText("+" + bonus.getDpsUp() + "%");
            }
        }

        /**
         * The dot appears only when the button is type 0 (free) and the card is in the available
         * state.
         */
        protected void updateRedDot() {
            this.redDot.setVisible(this.btnType == 0 && state == STATE_AVAILABLE);
        }
    }
}
