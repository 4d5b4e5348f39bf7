/*
 * Builds a scrollable list of mode cards (story mode, an optional special event, daily challenge
 * and endless) from one template group, and keeps their lock state, banners and countdowns
 * current. The constructor clones the template once per card, sorts the cards by each card's order
 * value and stacks them top to bottom inside a ScrollPane. Each BaseItem subclass sets its own
 * text, banner texture, title region and click action; the outer view relays act, update and
 * dispose to every card. Cards compute their order once, when built, so later state changes
 * restyle a card but never move it.
 */
package com.brivolix.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.TipDialog;
import com.brivolix.loader.beans.SpecialEventBean;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.DailyLevelScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.screen.SpecialEventScreen;
import com.brivolix.utils.EnsurePackage;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.widgets.TilingImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @see SpecialEventManager
 */
public class SpecialEventListView {

    /**
     * Prefix for atlas region names of special event titles; the bean's skin number is appended,
     * with skin 1 as the fallback.
     */
    public static final String EVENT_TITLE = "special_event_list_event_title";
    public static final String EVENT_DESCRIPTION = "Get ready for your Space Travel?";

    /**
     * Sort keys, ascending from top to bottom: story mode (-3), running unlocked event (-2),
     * unlocked daily (-1), not-started event (0); locked cards use their unlock level, and endless
     * uses a large value so it sorts last.
     */
    private static final int DEFAULT_DAILY_ORDER = -1;
    private static final int DEFAULT_EVENT_ORDER = -2;
    private static final int CHAPTER_EVENT_ORDER = -3;
    private static final int DEFAULT_ENDLESS_ORDER = 99999;
    private static final int DEFAULT_EVENT_NOT_STARTED_ORDER = 0;
    /**
     * Layout in content coordinates: each card slot is 400 units tall, with 80 units of margin
     * above the first slot and 100 below the last.
     */
    private static final float TOP_PADDING = 80f;
    private static final float BOTTOM_PADDING = 100f;
    private static final float ITEM_DIST = 400f;

    private final SpecialEventManager specialEventManager;
    private final Scene2DCloner cloner;
    private final Group group;
    private final BaseScreen screen;
    private GuideManager guideManager;
    /**
     * Cards in display order once createItems has sorted them; this list's order matches the order
     * of content's children.
     */
    private List<BaseItem> items;
    private final Group specialEventTemplate;
    private ScrollPane pane;
    private Group content;
    private StoryModeItem storyModeItem;

    /**
     * The call order matters: createPane must run before createItems, which fills the pane's
     * content group and reads its height, and createBg inserts itself at index 0 so it draws
     * behind the pane.
     */
    public SpecialEventListView(Group group, BaseScreen screen, SpecialEventManager specialEventManager, GuideManager guideManager) {
        this.group = group;
        this.screen = screen;
        this.guideManager = guideManager;
        this.specialEventManager = specialEventManager;
        cloner = new Scene2DCloner(false);
        items = new ArrayList<>();

        // The template is detached so only its clones are shown; every card is a deep clone of it
        // and looks up its child actors by name.
        specialEventTemplate = (Group) group.findActor("special_event_template");
        specialEventTemplate.remove();

        createBg();
        createPane();
        createItems();
        createEventParticles();
    }

    private void createEventParticles() {
    }

    /**
     * Adds a background layer at child index 0 of the view group: an image scaled to screen width
     * with its aspect ratio kept, plus a tiling map texture unless Configuration.poor is set.
     */
    private void createBg() {
        Group group = new Group();
        this.group.addActorAt(0, group);
        TextureAtlas.AtlasRegion up = Assets.instance.bgNormal1.findRegion("down");
        Image netImage = new Image(up);
        group.addActor(netImage);
        // Height follows the region's height/width ratio, so a 720x360 region shown at a width of
        // 1080 becomes 540 tall.
        float ratio = netImage.getHeight() / netImage.getWidth();
        netImage.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenWidth * ratio);

        if (!Configuration.poor) {
            Texture texture = Assets.instance.assetManager.get("image/level_ld_map.png");
            TilingImage sc = new TilingImage(new TextureRegion(texture));
            sc.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
            group.addActor(sc);
        }
    }

    /**
     * Rebuilds every card, sorts it, then positions each child from the top down, so the first
     * sorted card sits highest.
     */
    private void createItems() {
        items.clear();
        content.clear();

        addItems();
        sortItems();

        for (BaseItem item : items) {
            content.addActor(item.getGroup());
            item.update();
        }

        // With four cards, 4*400+80+100 gives 1780; the pane height plus 2 is a floor, so the
        // content is always slightly taller than the pane and can scroll vertically.
        float height = Math.max(pane.getHeight() + 2f, items.size() * ITEM_DIST + TOP_PADDING + BOTTOM_PADDING);
        content.setHeight(height);

        // Continuing the four-card example, the slots sit at y = 1300, 900, 500 and 100, each y
        // being the bottom edge of its slot.
        float y = height - TOP_PADDING - ITEM_DIST;
        SnapshotArray<Actor> children = content.getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor actor = children.get(i);
            actor.setY(y);
            y -= ITEM_DIST;
        }
        pane.validate();
    }

    /**
     * Ascending by getOrder; cards with equal order keep their insertion order because
     * Collections.sort is stable.
     */
    private void sortItems() {
        Collections.sort(items, (o1, o2) -> o1.getOrder() - o2.getOrder());
    }

    /**
     * Insertion order (story, event, daily, endless) only settles ties; final positions come from
     * sortItems.
     */
    private void addItems() {
        addStoryModeItem();
        addSpecialEventItems();
        addDailyItem();
        addEndlessItem();
    }

    private void addStoryModeItem() {
        Group cloned = (Group) cloner.cloneActor(specialEventTemplate);
        StoryModeItem storyModeItem = new StoryModeItem(cloned);
        items.add(storyModeItem);
        this.storyModeItem = storyModeItem;
    }

    /**
     * With no event bean to display, the list has no event card, so layouts can hold three or four
     * cards.
     */
    private void addSpecialEventItems() {
        SpecialEventBean eventBean = specialEventManager.getEventListDisplayEventBean();
        if (eventBean == null)
            return;

        Group cloned = (Group) cloner.cloneActor(specialEventTemplate);
        SpecialEventItem eventItem = new SpecialEventItem(cloned, eventBean);
        items.add(eventItem);
    }

    private void addDailyItem() {
        Group cloned = (Group) cloner.cloneActor(specialEventTemplate);
        DailyItem dailyItem = new DailyItem(cloned);
        items.add(dailyItem);
    }

    private void addEndlessItem() {
        Group cloned = (Group) cloner.cloneActor(specialEventTemplate);
        items.add(new EndlessItem(cloned));
    }

    /**
     * The pane fills the adjusted screen; the tap square of 20 sets how far a touch can move
     * before it counts as a flick instead of a tap on a card.
     */
    private void createPane() {
        content = new Group();
        pane = new ScrollPane(content);
        group.addActor(pane);
        pane.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        pane.setFlickScrollTapSquareSize(20);
    }

    /**
     * Wraps one cloned card and looks up its named children; subclasses set content through the
     * protected setters and override getOrder, onClicked, act and update.
     */
    private abstract static class BaseItem {
        private final Group group;
        private final Image banner;
        private final Actor lockIcon;
        private final Image title;
        private final Label lockText;
        private final Label description1;
        private final Label description2;
        private final Label endsIn;
        private final Label remainTimeLabel;
        private final float remainTimeLabelInitX;
        private final float endsInInitWidth;
        private final Actor comingSoon;
        private final Group redDot;

        private Texture texture;
        private long time;
        private boolean disposed;
        private String textureName;

        BaseItem(Group group) {
            this.group = group;

            banner = (Image) group.findActor("banner");
            lockIcon = group.findActor("lock_icon");
            title = (Image) group.findActor("title");
            lockText = (Label) group.findActor("lock_text");
            description1 = (Label) group.findActor("description_1");
            description2 = (Label) group.findActor("description_2");
            endsIn = (Label) group.findActor("ends_in");
            remainTimeLabel = (Label) group.findActor("remain_time_label");
            comingSoon = group.findActor("coming_soon");
            redDot = (Group) group.findActor("daily_red_dot");

            redDot.setVisible(false);
            // The template positions are captured here so setEndsInTest can shift the time label
            // relative to them.
            remainTimeLabelInitX = remainTimeLabel.getX();
            endsInInitWidth = endsIn.getPrefWidth();
            // A start value of -1 makes the first setTime call always write the label.
            time = -1;

            // Only the banner image receives clicks; they go to onClicked, which subclasses
            // override.
            banner.setTouchable(Touchable.enabled);
            banner.addListener(new SoundButtonListener(group) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BaseItem.this.onClicked();
                }

            });

            disposed = false;
        }

        protected void setDescription(String s) {
            description2.setText(s);
        }

        protected void setLockText(String lockText) {
            this.lockText.setText(lockText);
        }

        /**
         * Skips unchanged values, so act can call this every frame without rebuilding the label
         * text; time is in seconds, as formatted by TimeStringUtils.
         */
        public void setTime(long time) {
            if (time == this.time)
                return;

            this.time = time;
            remainTimeLabel.setText(TimeStringUtils.getTimeString(time, true));
        }

        /**
         * Looks up regionName in the UI atlas, falling back to defaultRegionName when it is
         * missing, then swaps the image while keeping its right edge anchored.
         */
        protected void setTitle(String regionName, String defaultRegionName) {
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(regionName);
            if (defaultRegionName != null && region == null)
                region = Assets.instance.ui.findRegion(defaultRegionName);

            // The right-anchored point is taken before resizing; resetting the position with the
            // same alignment keeps a wider or narrower title flush to the same right edge.
            float x = title.getX(Align.right);
            float y = title.getY(Align.right);
            title.setDrawable(new TextureRegionDrawable(region));
            title.setWidth(region.getRegionWidth());
            title.setHeight(region.getRegionHeight());
            title.setPosition(x, y, Align.right);
        }

        protected void onClicked() {
        }

        public Group getGroup() {
            return group;
        }

        /**
         * Moves the time label by however much the new prefix is wider than the template's; if the
         * template prefix is 100 wide and the new one 130, the label shifts right by 30.
         */
        protected void setEndsInTest(String s) {
            endsIn.setText(s);
            float delta = endsIn.getPrefWidth() - endsInInitWidth;
            remainTimeLabel.setX(remainTimeLabelInitX + delta);
        }

        abstract int getOrder();

        public void act() {
        }

        /**
         * When visible, shows either the countdown (label plus prefix) or the coming-soon marker,
         * never both; when not visible, all three are hidden.
         */
        protected void setInfoState(boolean visible, boolean comingSoonVisible) {
            if (visible) {
                remainTimeLabel.setVisible(!comingSoonVisible);
                endsIn.setVisible(!comingSoonVisible);
                comingSoon.setVisible(comingSoonVisible);
            } else {
                remainTimeLabel.setVisible(false);
                endsIn.setVisible(false);
                comingSoon.setVisible(false);
            }
        }

        /**
         * Replaces the banner texture only when the name changes; calls after dispose are ignored,
         * so no texture is loaded for a disposed card.
         */
        protected void setBanner(String textureName, String defaultTextureName) {
            if (disposed)
                return;

            if (textureName.equals(this.textureName)) // 不需要重复设置
                return;

            this.textureName = textureName;

            // This card owns its texture, so the previous one is released before the replacement
            // is loaded.
            if (texture != null) {
                texture.dispose();
            }
            texture = createTexture(textureName, defaultTextureName);
            if (texture != null) {
                TextureRegion textureRegion = new TextureRegion(texture);
                TextureRegionDrawable drawable = new TextureRegionDrawable(textureRegion);
                banner.setDrawable(drawable);
            } else {
                banner.setDrawable(null);
            }

            // The size is fixed regardless of the texture's pixel size, so any banner image is
            // stretched to the card's banner area.
            banner.setSize(720, 380);
        }

        /**
         * Search order: internal image/single/, then raw/special_events/ inside asset package 0
         * once the extra assets are loaded, then the internal default name; null means nothing
         * usable was found.
         */
        protected Texture createTexture(String textureName, String defaultTextureName) {
            FileHandle textureFile;

            textureFile = Gdx.files.internal("image/single/" + textureName);
            if (!textureFile.exists()) {
                if (Assets.instance.isExAssetsLoaded()) {
                    textureFile = Assets.instance.getAssetPackagePath(0).child("raw/special_events/" + textureName);
                }
            }
            // The default is only tried from internal storage, never from the asset package.
            if (!textureFile.exists() && defaultTextureName != null) {
                textureFile = Gdx.files.internal("image/single/" + defaultTextureName);
            }
            if (!textureFile.exists())
                return null;

            // A file that exists but cannot be decoded also gives null, which leaves the banner
            // with no drawable.
            try {
                return new Texture(textureFile);
            } catch (GdxRuntimeException e) {
                return null;
            }
        }

        /**
         * Frees the banner texture and marks the card disposed, so later setBanner calls do
         * nothing.
         */
        public void dispose() {
            if (texture != null) {
                texture.dispose();
                texture = null;
                banner.setDrawable(null);
            }
            disposed = true;
        }

        protected void setLockVisible(boolean visible) {
            lockIcon.setVisible(visible);
            lockText.setVisible(visible);
        }

        /**
         * description_1 is hidden whatever the flag; only description_2 follows it.
         */
        protected void setDescriptionVisible(boolean visible){
            description1.setVisible(false);
            description2.setVisible(visible);
        }

        public void update() {
        }

        protected Group getRedDot() {
            return redDot;
        }

        protected void createFingerAni(){

        }
    }

    /**
     * Card for the main story chapter; it has no lock, title image or countdown and always sorts
     * first.
     */
    private class StoryModeItem extends BaseItem {

        /**
         * A static field is allowed in this inner class because it is a compile-time constant.
         */
        private static final int order = CHAPTER_EVENT_ORDER;
        private final Group group;

        StoryModeItem(Group group) {
            super(group);
            this.group = group;

            // The chapter banner falls back to the first generic event banner when it is not
            // found.
            String bannerTextureName = "special_event_item_bg_chapter1.webp";
            setBanner(bannerTextureName, "special_event_item_bg_1.webp");
            setInfoState(false, false);
            setFont();
            // These children are hidden through the group directly; setLockVisible would give the
            // same result for the lock pair.
            group.findActor("title").setVisible(false);
            group.findActor("lock_icon").setVisible(false);
            group.findActor("lock_text").setVisible(false);
            createFingerAni();
        }

        private void setFont() {
            Label description_1 = (Label) group.findActor("description_1");
            BitmapFont font = Assets.instance.fontMap.get("blue_stroke");
            Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
            description_1.setStyle(labelStyle);
            description_1.setText("GALAXY");

            Label description_2 = (Label) group.findActor("description_2");
            description_2.setText("Beginning of the Awakening");
        }

        /**
         * Sets the static LevelScreenV2.param before ending the screen, so the next screen reads
         * it: level 1-1 normal or boss while the guide focuses on them, otherwise the current
         * level.
         */
        @Override
        protected void onClicked() {
            if (guideManager.shouldFocusOnFirstLevel()) {
                int levelId = Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.normal);
                LevelScreenV2.param = new LevelScreenV2.Param(levelId, false);
            } else if (guideManager.shouldFocusOnFirstBossLevel()) {
                int levelId = Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.boss);
                LevelScreenV2.param = new LevelScreenV2.Param(levelId, false);
            } else {
                LevelScreenV2.param = LevelScreenV2.Param.current();
            }
            screen.end(LevelScreenV2.class);
        }

        /**
         * Adds a looping animation centred on the card when the guide requests it; it runs once,
         * from the constructor.
         */
        @Override
        protected void createFingerAni() {
            if(guideManager.shouldShowForeverFinger()){
                BaseAnimation animation = new BaseAnimation(Assets.instance.assetManager.get("animations/dj.json", SkeletonData.class));
                group.addActor(animation);
                animation.setPosition(group.getWidth()/2, group.getHeight()/2, Align.center);
                animation.setAnimation(0, "animation", true);
            }
        }

        @Override
        int getOrder() {
            return order;
        }
    }

    /**
     * Card for the daily challenge, locked until the level with id 1015 is passed; it shows a red
     * dot with the free-play count and a countdown to the next reset.
     */
    private class DailyItem extends BaseItem {

        private final DailyLevelManager dailyLevelManager;
        private final int count;
        private int order;

        DailyItem(Group group) {
            super(group);

            dailyLevelManager = DailyLevelManager.getInstance();
            // The free count is read once, so the red dot number stays fixed for this card's
            // lifetime.
            count = dailyLevelManager.getFreeLevelCount();

            setTitle("daily_challenge", null);
            setDescription("Beat the enemies to win,generous rewards.");
            setEndsInTest("RESET IN:");
            setLockText("UNLOCK AT LEVEL " + Configuration.settingData.LevelIdToLevel(1015));
            Group redDot = getRedDot();
            RedDotHelper.setupRedDotAnimation(redDot);
            RedDotHelper.setRedDotCount(redDot, count);
            // Runs once here, so passing the unlock level later restyles the card through update
            // but does not move it.
            calculateOrder();
        }

        /**
         * The dot shows only when free levels remain and the mode is unlocked.
         */
        private void updateRedDotVisibility(boolean disabled) {
            Group redDot = getRedDot();
            redDot.setVisible(count != 0 && !disabled);
        }

        /**
         * Picks the enabled or disabled banner and title from the unlock check, and toggles lock
         * text, description and countdown to match.
         */
        @Override
        public void update() {
            super.update();
            boolean unlocked = Configuration.settingData.checkPass(1015);
            boolean disabled = !unlocked;
            String bannerTextureName;
            if (disabled) {
                bannerTextureName = "special_event_list_daily_disabled.webp";
            } else {
                bannerTextureName = "special_event_list_daily.webp";
            }
            setBanner(bannerTextureName, null);
            String title;
            if (disabled) {
                title = "daily_challenge_disabled";
            } else {
                title = "daily_challenge";
            }
            setTitle(title, null);
            setLockVisible(disabled);
            setDescriptionVisible(unlocked);
            setInfoState(unlocked, false);
            updateRedDotVisibility(disabled);
        }

        /**
         * While locked, the card sorts by its unlock level number, after any card with a smaller
         * key; once unlocked it takes -1, just below the story card and a running event.
         */
        private void calculateOrder() {
            boolean locked = !Configuration.settingData.checkPass(1015);
            int level = Configuration.settingData.LevelIdToLevel(1015);
            order = locked ? level : DEFAULT_DAILY_ORDER;
        }

        @Override
        int getOrder() {
            return order;
        }

        /**
         * The remaining time comes in milliseconds and is shown in seconds.
         */
        @Override
        public void act() {
            super.act();
            setTime(dailyLevelManager.getNextRefreshRemainingTime() / 1000);
        }

        /**
         * When locked, shows a tip dialog naming the unlock level and stops; otherwise it hands a
         * Runnable to EnsurePackage with package index 0.
         */
        @Override
        protected void onClicked() {
            if (!Configuration.settingData.checkPass(1015)) {
                TipDialog.message = "Please pass level " + Configuration.settingData.LevelIdToLevel(1015) + "\nto unlock";
                screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
                return;
            }
            // The Runnable records the daily click with the guide and then switches to the daily
            // level screen.
            EnsurePackage.call(Assets.instance, screen, 0, new Runnable() {
                @Override
                public void run() {
                    guideManager.onDailyModeClicked();
                    screen.end(DailyLevelScreen.class);
                }
            });
        }
    }

    /**
     * Card for the special event chosen by the manager; act maps the event's unlock bits and times
     * to one of three display states.
     */
    private class SpecialEventItem extends BaseItem {

        private static final int STATE_COMING_SOON = 0;
        private static final int STATE_START_COUNTDOWN = 1;
        private static final int STATE_END_COUNTDOWN = 2;

        private final SpecialEventBean bean;
        private boolean locked;
        private int order;
        private int state;

        SpecialEventItem(Group group, SpecialEventBean bean) {
            super(group);
            this.bean = bean;

            // -1 matches no state constant, so the first setState call always applies its styling.
            state = -1;
            setLockText("UNLOCK AT LEVEL " + bean.getUnlockLevel()[0]);
            setDescription(bean.getDescription());
            calculateOrder();
        }

        /**
         * act runs first so state and locked are filled in; a running event sorts at -2 when
         * unlocked or by its unlock level when locked, and any other state sorts at 0.
         */
        private void calculateOrder() {
            act();
            if (state == STATE_END_COUNTDOWN) {
                order = locked ? bean.getUnlockLevel()[0] : DEFAULT_EVENT_ORDER;
            } else {
                order = DEFAULT_EVENT_NOT_STARTED_ORDER;
            }
        }

        /**
         * Restyles only when state or locked changes; a change in hasInfo alone leaves the card as
         * it is.
         */
        public void setState(int state, boolean locked, boolean hasInfo) {
            if (this.state == state && this.locked == locked)
                return;

            this.state = state;
            this.locked = locked;
            String textureName;
            String defaultTextureName;

            // Coming-soon and start-countdown states always use the disabled banner; a running
            // event uses the normal banner only when unlocked, and each choice has a skin-1
            // fallback.
            switch (state) {
                case STATE_COMING_SOON:
                case STATE_START_COUNTDOWN: {
                    textureName = "special_event_item_bg_disabled_" + bean.getSkin() + ".webp";
                    defaultTextureName = "special_event_item_bg_disabled_1.webp";
                    break;
                }
                case STATE_END_COUNTDOWN: {
                    if (locked) {
                        textureName = "special_event_item_bg_disabled_" + bean.getSkin() + ".webp";
                        defaultTextureName = "special_event_item_bg_disabled_1.webp";
                    } else {
                        textureName = "special_event_item_bg_" + bean.getSkin() + ".webp";
                        defaultTextureName = "special_event_item_bg_1.webp";
                    }
                    break;
                }
                default: {
                    throw new AssertionError("unknown state " + state);
                }
            }

            setBanner(textureName, defaultTextureName);
            // The coming-soon state hides both the lock and the description, whatever the lock
            // flag says.
            setLockVisible(locked && state != STATE_COMING_SOON);
            setDescriptionVisible(!locked && state != STATE_COMING_SOON);
            setInfoState(hasInfo, state == STATE_COMING_SOON);
            setEndsInTest(state == STATE_END_COUNTDOWN ? "ENDS IN:" : "BEGINS IN:");

            String title = EVENT_TITLE + "_" + bean.getSkin();
            String defaultTitle = EVENT_TITLE + "_" + 1;
            setTitle(title, defaultTitle);
        }

        /**
         * State 0 opens the event screen through the static eventId; state 1 (locked by level
         * only) shows the unlock tip; any other value, such as a time lock, does nothing.
         */
        @Override
        protected void onClicked() {
            int eventId = bean.getId();
            int unlockState = specialEventManager.getEventUnlockState(eventId);
            if (unlockState == 0) {
                SpecialEventScreen.eventId = eventId;
                screen.end(SpecialEventScreen.class);
            } else if (unlockState == 1) {
                TipDialog.message = "Please pass level " + bean.getUnlockLevel()[0] + "\nto unlock";
                screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
            }
        }

        /**
         * Runs every frame through the outer act; now is in seconds, so both countdowns are
         * differences in seconds clamped at zero.
         */
        @Override
        public void act() {
            long now = WebTime.getNowTime() / 1000;
            int unlockState = specialEventManager.getEventUnlockState(bean.getId());
            boolean locked;
            // 4 is rejected outright here.
            if (unlockState == 4)
                throw new AssertionError();

            // bit 1: locked by level, bit 2: locked by time
            locked = (unlockState & 1) != 0;

            // With the time bit clear the event is running: the card counts down to its end, and
            // the countdown shows only if the end time is not negative.
            if ((unlockState & 2) == 0) {
                long eventEndTime = specialEventManager.getCurrentEventEndTime(bean.getId()); // 单位：秒
                setState(STATE_END_COUNTDOWN, locked, eventEndTime >= 0);
                if (eventEndTime >= 0)
                    setTime(Math.max(0, eventEndTime - now));
            } else {
                // While offline, the card shows coming soon instead of a start countdown.
                if (!WebTime.isOnline()) {
                    setState(STATE_COMING_SOON, locked, true);
                    return;
                }

                long eventStartTime = specialEventManager.getEventNextStartTime(bean);
                // -1 means no next start time, which is shown as coming soon.
                if (eventStartTime == -1) {
                    setState(STATE_COMING_SOON, locked, true);
                    return;
                }

                // The start time is in milliseconds, unlike the end time, so it is divided by 1000
                // before now is subtracted.
                long dt = eventStartTime / 1000 - now;
                // more than three days (in seconds) until start
                if (dt > 259200L) {
                    setState(STATE_COMING_SOON, locked, true);
                    return;
                }
                // A start within the threshold counts down; an event due in 2 hours shows 7200
                // seconds.
                setState(STATE_START_COUNTDOWN, locked, true);
                setTime(Math.max(dt, 0));
            }
        }

        @Override
        int getOrder() {
            return order;
        }
    }

    /**
     * Card for endless mode, always in its disabled look with the coming-soon marker, no click
     * action and the last sort position.
     */
    private static class EndlessItem extends BaseItem {

        EndlessItem(Group group) {
            super(group);

            setDescriptionVisible(false);
            setInfoState(true, true);
            setLockVisible(false);
            setTitle("endless_disabled", null);
            setDescription(EVENT_DESCRIPTION);
            setBanner("special_event_list_endless_disabled.webp", null);
        }

        @Override
        int getOrder() {
            return DEFAULT_ENDLESS_ORDER;
        }
    }

    public void disableScroll() {
        pane.setFlickScroll(false);//禁止滚动
    }

    /**
     * Scrolls so the daily card is centred vertically in the pane; ScrollPane measures scrollY
     * from the top of the content.
     */
    public void focusOnDailyEvent() {
        // 定位到每日挑战
        for (BaseItem item : items) {
            if (item instanceof DailyItem) {
                // Example: content 1780 tall, pane 1280, card 380 tall with its top at 880 gives a
                // margin of 450 and scrollY = 1780-880-450 = 450.
                float y = (pane.getHeight() - item.getGroup().getHeight()) / 2f;
                float scrollY = content.getHeight() - item.getGroup().getY(Align.top) - y;
                pane.setScrollY(scrollY);
                pane.updateVisualScroll();
                break;
            }
        }

    }

    /**
     * Returns the daily card's whole group, which the guide can point at; null only if no daily
     * card exists.
     */
    public Actor getDailyPlayButton() {
        for (BaseItem item : items) {
            if (item instanceof DailyItem) {
                return item.group;
            }
        }
        return null;
    }

    /**
     * Relays the per-frame tick to every card, which refreshes the countdowns and the special
     * event's state.
     */
    public void act() {
        for (BaseItem item : items) {
            item.act();
        }
    }

    /**
     * Re-applies lock and banner state without re-sorting or re-positioning cards.
     */
    public void update(){
        for (BaseItem item : items) {
            item.update();
        }
    }

    /**
     * Releases every card's banner texture; cards ignore banner changes afterward.
     */
    public void dispose() {
        for (BaseItem item : items) {
            item.dispose();
        }
    }

    /**
     * Valid after construction, because createItems always adds the story card.
     */
    public Actor getLevelPlayButton() {
        return storyModeItem.group;
    }
}
