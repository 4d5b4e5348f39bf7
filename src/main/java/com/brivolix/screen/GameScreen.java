/*
 * Runs one battle: init builds the gameplay panel (kept in a static field) and its overlays, HUD
 * managers and background, and show then attaches them to the stage and sets up the prop buttons,
 * shield pulse and max-state layer. show reads fields that init creates, so init must already have
 * run. Each frame render caps the time step and drives the HUD managers, health bars, camera
 * shake, shield visibility and max-state layer. Gameplay code calls the public methods to play
 * stage, wave and boss-warning banners, manage health bars and props, and control the background.
 * out releases the static panel.
 */
package com.brivolix.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.gameGroup.AbstractGameBg;
import com.brivolix.gameGroup.BulletLevelGroup;
import com.brivolix.gameGroup.DailyLevelStartAnimation;
import com.brivolix.gameGroup.EvolveSkillButton;
import com.brivolix.gameGroup.GameBg;
import com.brivolix.gameGroup.GameFinishAnimations;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.gameGroup.HpBar;
import com.brivolix.gameGroup.MiniHpBar;
import com.brivolix.gameGroup.NewGameBg;
import com.brivolix.gameGroup.PropButtonGroup;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.missionhints.MissionHintManager;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.ui.BossRewardObtainAnimationGroup;
import com.brivolix.ui.GameScreenMaxLayerManager;
import com.brivolix.ui.PropHeartGroup;
import com.brivolix.uiManager.GamePropCollectionHUDManager;
import com.brivolix.uiManager.GameSlowTimerUIManager;
import com.brivolix.unityUtils.BackgroundBean;
import com.brivolix.utils.LayerUtils;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import java.io.IOException;
import java.util.HashSet;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

public class GameScreen extends BaseScreen {
    private BulletLevelGroup bulletLevelGroup;
    private Group hpBarGroup;
    private Group panelGroup;
    private Group gamePanelOverlay;

    private AbstractGameBg gameBg;

    private Table hpBarTable;
    /**
     * Static so getGamePanel can reach the running panel from anywhere; it is assigned in init and
     * set back to null in out, so callers must handle null once the screen has left.
     */
    private static GamePanel gamePanel;
    private EvolveSkillButton evolveSkillButton;
    private PropHeartGroup propHeartGroup;
    /**
     * Timing inputs for the boss warning banner and for getActionFloat; both keep their default of
     * 1 second because nothing in this class changes them.
     */
    private float actionMoveFloat = 1, actionDelayFloat = 1;
    /**
     * Set by the caller before the screen is built; the constructor hands it to GameInfo.start and
     * then clears it, so each value serves one battle only.
     */
    public static GameInfo.BattlePrepareInfo battleInfo;
    private PropButtonGroup propGroup;
    private Array<HpBar> hpBarArray = new Array<>();//boss战的大血条
    private Array<MiniHpBar> miniHpBars = new Array<>();//普通关卡的怪物小血条
    private MissionHintManager missionHintManager;
    private GameFinishAnimations finishAnimation;
    private GameSlowTimerUIManager gameSlowTimerUIManager;
    private BossRewardObtainAnimationGroup bossRewardLayer;
    private Array<GamePropCollectionHUDManager> gamePropCollectionHUDManagers;
    /**
     * Panel position after screen adaptation, saved so the shake can offset from it and restore it
     * exactly.
     */
    private Vector2 gamePanelPosition;
    public static final float SHAKE_DURATION = 0.5f;
    private boolean shaking;
    /**
     * Seconds of shake left; it counts down by the capped frame time and also sets the shake
     * amplitude.
     */
    private float shakeDuration;
    private Group shieldGroup;
    private GameScreenMaxLayerManager maxLayerManager;

    public GameScreen(GalaxyAttackGame game) {
        super(game);

        this.TAG = "game";
        try {
            // The checked IOException is wrapped unchecked, so a failed battle start aborts screen
            // construction.
            GameInfo.start(battleInfo);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        missionHintManager = MissionHintManager.getInstance();
        battleInfo = null;

        gamePanelPosition = new Vector2();
        shaking = false;
    }

    @Override
    public void show() {
        super.show();
        // Background first, then the panel, then the overlay, so the overlay can host prop buttons
        // and panel widgets over the gameplay.
        addActorBeforeUI(gameBg);
        addActorBeforeUI(gamePanel);//添加专门放游戏信息的容器group
        addActorBeforeUI(gamePanelOverlay);
        gamePanelOverlay.addActor(propGroup);
        gamePanelOverlay.addActor(panelGroup);
        gamePanel.show();

        Label time = findActor("gaming_time_font");
        time.setText("00:00");

        initPropButton(gamePanel.getPropState());//初始化游戏道具按钮

        Actor propHeart = findActor("propHeart");//回血道具图标
        // The placeholder is only used to position the heart group, so it is removed after its
        // position has been read.
        propHeartGroup.updatePosition(propHeart, gamePanel);
        addActorBeforeUI(propHeartGroup);

        propHeart.remove();//设置不可了关卡开始就显示回血道具了
        // On low-end devices (Configuration.poor) no finish animation is created, and the show and
        // hide methods then do nothing.
        createFinishAnimation();

        initShieldGroup();
        initMaxLayer();
    }

    private void initMaxLayer() {
        maxLayerManager = new GameScreenMaxLayerManager(scene.findActor("max_group"));
    }

    private void initShieldGroup() {
        shieldGroup = scene.findActor("shield_group");
        // Only the height is scaled, by the adapted screen height over the base height, so the
        // overlay fills the screen vertically at full width.
        shieldGroup.setScale(1, Configuration.adjustScreenHeight / Constant.BASE_HEIGHT);
        shieldGroup.setVisible(false);

        // Endless pulse: alpha falls to 0.3125 over 1.3333 s and rises back to 1 over 1.3333 s,
        // about 2.67 s per cycle; updateShieldGroup decides whether it is visible.
        shieldGroup.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.alpha(0.3125f, 1.3333f), Actions.alpha(1, 1.3333f))));
    }

    private void createFinishAnimation() {
        if (!Configuration.poor) {
            finishAnimation = new GameFinishAnimations(gameBg);
            addActorBeforeUI(finishAnimation);
        }
    }

    public void showHeartProp() {
        propHeartGroup.show();
    }

    public float moveHeartPropTo(float x, float y) {
        propHeartGroup.moveToAndHide(x, y);
        // Returns the heart group's total animation time so the caller can schedule work for when
        // the move ends.
        return propHeartGroup.getTotalDuration();
    }

    protected void init() {
        super.init();

        bulletLevelGroup = new BulletLevelGroup(scene.findActor("bullet_level_group"));
        // The panel is created first because the overlay, heart group and HUD managers below copy
        // its position, scale or sub-managers.
        gamePanel = new GamePanel(this);
        SoundManager.getInstance().onGameScreenInit(GameInfo.levelType == GameInfo.LevelType.boss, gamePanel.stageHasBoss());

        // On screens shorter than the base height the panel is scaled uniformly and centered
        // horizontally; for example, at 90% of the base height the scale is 0.9 and the 10% of
        // base width left over is split evenly left and right.
        if (Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {//适配全面屏
            gamePanel.setOrigin(Align.center);
            float scale = Configuration.adjustScreenHeight / Constant.BASE_HEIGHT;
            gamePanel.setScale(scale);
            float x = (Configuration.adjustScreenWidth - Constant.BASE_WIDTH * scale) / 2f;
            gamePanel.setX(x);
            gamePanel.updateBounds(true, scale);
        } else {
            // On taller screens the panel keeps scale 1 and is centered vertically in a 1280-high
            // frame; a height of 1480 gives y = 100.
            float y = (Configuration.adjustScreenHeight - 1280) / 2f;
            gamePanel.setY(y);
            gamePanel.updateBounds(false, 1);
        }
        gamePanelPosition.set(gamePanel.getX(), gamePanel.getY());
        propGroup = new PropButtonGroup(gamePanel);

        gamePanelOverlay = new Group();//控制后续游戏中需要添加的到gamePanel(游戏容器容器)上的演示
        // The overlay copies the panel's position and scale, so actors added to it in panel
        // coordinates line up with the gameplay.
        gamePanelOverlay.setPosition(gamePanel.getX(), gamePanel.getY());
        gamePanelOverlay.setScale(gamePanel.getScaleX(), gamePanel.getScaleY());

        panelGroup = new Group();//放到gamePanelOverlay上的需要用到的控件

        bossRewardLayer = new BossRewardObtainAnimationGroup();
        // Inserted right after the scene in the root's children, so the boss reward animation
        // draws above the whole scene.
        stage.getRoot().addActorAfter(scene, bossRewardLayer);

        initGamePropCollectionHUD();

        gameSlowTimerUIManager = new GameSlowTimerUIManager(scene.findActor("slow_timer"),
                gamePanel.getSlowMotionManager());

        propHeartGroup = new PropHeartGroup();
        propHeartGroup.setPosition(gamePanel.getX(), gamePanel.getY());
        propHeartGroup.setScale(gamePanel.getScaleX(), gamePanel.getScaleY());

        gameBg = createGameBg();

        evolveSkillButton = new EvolveSkillButton(gamePanel.getEvolveSkillManager(),
                scene.findActor("btn_evolve_skill"));
    }

    /**
     * Sets up 0, 1 or 2 prop collection counters from one layout template, which starts hidden. On
     * a daily stage of type 1, the template tracks prop 1, and a copy 60 units lower becomes the
     * slot for an event prop. Otherwise the template itself is used for the event prop. With
     * neither, the list stays empty and nothing is shown.
     */
    private void initGamePropCollectionHUD() {
        Scene2DCloner cloner = new Scene2DCloner(false);

        gamePropCollectionHUDManagers = new Array<>();
        Group propCollectionHUD = scene.findActor("game_prop_collection_hud");
        propCollectionHUD.setVisible(false);

        if (GameInfo.levelType == GameInfo.LevelType.daily
                && GameInfo.levelDailyBean.getStageType() == 1) {
            //资源关
            GamePropCollectionHUDManager manager1 = new GamePropCollectionHUDManager(propCollectionHUD);
            manager1.setVisible(true);
            manager1.setPropId(1);
            gamePropCollectionHUDManagers.add(manager1);

            Group propCollectionHUD2 = (Group) cloner.cloneActor(propCollectionHUD);
            propCollectionHUD.getParent().addActorAfter(propCollectionHUD, propCollectionHUD2);
            propCollectionHUD2.moveBy(0, -60);
            propCollectionHUD2.setVisible(false);
            // From here on the copy is the free slot, so an event counter goes below the resource
            // counter instead of replacing it.
            propCollectionHUD = propCollectionHUD2;
        }

        // A negative event prop id means no event counter.
        if (GameInfo.eventCollectPropId >= 0) {
            GamePropCollectionHUDManager manager2 = new GamePropCollectionHUDManager(propCollectionHUD);
            manager2.setVisible(true);
            manager2.setPropId(GameInfo.eventCollectPropId);
            gamePropCollectionHUDManagers.add(manager2);
        }
    }

    /**
     * With no background list, or a background id of 0, the difficulty-based background is used;
     * otherwise the configured backgrounds are used with that id.
     */
    private AbstractGameBg createGameBg() {
        int backgroundId = GameInfo.stageBean.getBackgroundId();
        BackgroundBean[] backgroundBeans = GameInfo.stageBean.getBackgroundBeans();

        if (backgroundBeans == null || backgroundId == 0) {
            return new GameBg(GameInfo.difficult);
        } else {
            return new NewGameBg(backgroundBeans, backgroundId);
        }
    }

    /**
     * Calling this during a shake restarts it at full strength for the full duration.
     */
    public void startShake() {
        shaking = true;
        shakeDuration = SHAKE_DURATION;
    }

    public void startBossRewardObtainAnimation(float x, float y,
                                               boolean isDaily, int propId) {
        // The reward flies to x = 683 and to 62 units below the top of the adapted screen; a
        // height of 1280 gives y = 1218 and a height of 1480 gives y = 1418.
        bossRewardLayer.start(x, y, 683,
                Configuration.adjustScreenHeight - (1280) + 1218,
                isDaily, propId);
    }

    protected void start() {
        super.start();
        SoundManager.getInstance().onGameScreenStart(GameInfo.levelType == GameInfo.LevelType.boss);
        gamePanel.screenStarted();
    }

    /**
     * Each prop state in the set gets its own fresh parse of the same button layout, with bomb
     * added before shield; a state missing from the set gets no button.
     */
    private void initPropButton(HashSet<GamePanel.PropState> propState) {
        if (propState.contains(GamePanel.PropState.bomb)) {
            Group propGroup = parseScene("cocos/group/gamePropGroup.json");
            this.propGroup.addProp(GamePanel.PropState.bomb, propGroup);//每次开启关卡创建道具按钮并添加道具
        }

        if (propState.contains(GamePanel.PropState.shield)) {
            Group propGroup = parseScene("cocos/group/gamePropGroup.json");
            this.propGroup.addProp(GamePanel.PropState.shield, propGroup);
        }
    }

    public Actor getPropActor(GamePanel.PropState state) {
        return propGroup.getPropActor(state);
    }

    /**
     * Creates the boss bar table and the mini bar group once, then empties them for a new fight.
     * Clearing actions also cancels a pending delayed show, so a container hidden by a delayShow
     * method stays hidden until it is shown again.
     */
    public void resetHpBar() {
        if (hpBarTable == null) {

            hpBarTable = new Table();
            // Boss bars sit in screen coordinates, 150 units below the top; mini bars go in a
            // group that copies the panel's transform so they line up with the enemies.
            hpBarTable.setPosition(360, Configuration.adjustScreenHeight - 150);
            addActorBeforeUI(hpBarTable);
        }

        if (hpBarGroup == null) {
            hpBarGroup = new Group();
            hpBarGroup.setPosition(gamePanel.getX(), gamePanel.getY());
            hpBarGroup.setScale(gamePanel.getScaleX(), gamePanel.getScaleY());
            addActorBeforeUI(hpBarGroup);
        }

        hpBarTable.reset();
        hpBarTable.clearActions();

        hpBarGroup.clearActions();

        hpBarArray.clear();
        miniHpBars.clear();
        hpBarGroup.clear();
    }

    /**
     * boss最初出现的时候延迟显示血条
     */
    public void delayShowHpBarTable() {
        // Hidden at once and shown after 2 seconds; the action runs on the table, so resetHpBar
        // cancels it.
        hpBarTable.setVisible(false);
        hpBarTable.addAction(Actions.delay(2, Actions.show()));
    }

    public void delayShowHpBarGroup() {
        hpBarGroup.setVisible(false);
        hpBarGroup.addAction(Actions.delay(2, Actions.show()));
    }

    public void addHpBarTable(HpBar hpBar) {
        // Each boss bar takes a row of its own with 10 units of padding, so several bars stack
        // vertically.
        hpBarTable.add(hpBar.getGroup()).pad(10);
        hpBarTable.row();
        hpBarArray.add(hpBar);
    }

    public void addMiniHpBar(MiniHpBar miniHpBar) {
        hpBarGroup.addActor(miniHpBar.getGroup());
        miniHpBars.add(miniHpBar);
    }

    public void addPanelGroup(Actor actor) {
        panelGroup.addActor(actor);
    }

    public int countMiniHpBar() {
        return miniHpBars.size;
    }

    protected void initButtons() {
        super.initButtons();
        // The pause button only pauses the panel; resuming happens in removeDialog.
        Actor btn_pause = findActor("btn_pause", Touchable.enabled);
        btn_pause.addListener(new SoundButtonListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                gamePanel.pause();
            }
        });
    }

    public void removeDialog(BaseDialog dialog) {
        super.removeDialog(dialog);
        // Play resumes only when the last open dialog closes, so stacked dialogs keep the game
        // paused.
        if (dialogs.empty()) {
            gamePanel.resume();
        }
    }

    public void pause() {
        super.pause();
        gamePanel.pause();
    }

    protected boolean back() {
        // The panel pauses only when the base class handled the back press; false is returned in
        // every case.
        if (super.back()) {
            gamePanel.pause();
        }
        return false;
    }

    public void render(float dt) {
        super.render(dt);
        // The step is capped at 1/30 s after the base render, so only the HUD, bars and shake
        // below use the cap; a 0.1 s stall counts as 0.0333 s.
        dt = Math.min(dt, 0.033333335f);

        for (GamePropCollectionHUDManager manager : gamePropCollectionHUDManagers) {
            manager.act(dt);
        }
        gameSlowTimerUIManager.act(dt);
        evolveSkillButton.act(dt);

        // Boss bars are refreshed every frame; mini bars are skipped once their enemy is no longer
        // alive.
        for (HpBar hpBar : hpBarArray) {
            hpBar.updateBar();
        }

        for (MiniHpBar miniHpBar : miniHpBars) {
            if (miniHpBar.isAlive()) {
                miniHpBar.updateBar();
            }
        }

        updateShake(dt);
        updateShieldGroup();
        updateMaxLayer(dt);
    }

    /**
     * Tells the max layer and the background whether the player plane is in the max state; with no
     * panel or no player the layer gets false and the background is left unchanged.
     */
    private void updateMaxLayer(float dt) {
        GamePanel gamePanel = getGamePanel();
        if (gamePanel == null) {
            maxLayerManager.act(dt, false);
            return;
        }
        PlayerPlane player = gamePanel.getPlayerPlane();
        if (player == null) {
            maxLayerManager.act(dt, false);
            return;
        }

        maxLayerManager.act(dt, player.getPlayerPlaneState() == PlayerPlane.PlayerPlaneState.max);
        gameBg.setMaxState(player.getPlayerPlaneState() == PlayerPlane.PlayerPlaneState.max);
    }

    /**
     * The shield overlay is visible only while a player exists and its prop shield is operating.
     */
    private void updateShieldGroup() {
        GamePanel gamePanel = getGamePanel();
        if (gamePanel == null) {
            shieldGroup.setVisible(false);
        } else {
            PlayerPlane player = gamePanel.getPlayerPlane();

            if (player == null) {
                shieldGroup.setVisible(false);
            } else {
                shieldGroup.setVisible(player.isPropsShieldOperating());
            }
        }
    }

    /**
     * The amplitude falls linearly with the time left: with 0.25 s of 0.5 s left, p is 0.5 and a
     * is 15, so each axis gets a random offset in [-15, 15). The background moves from 0,0, the
     * panel from its saved position. The first frame after time runs out puts both back and ends
     * the shake.
     */
    protected void updateShake(float dt) {
        if (shaking) {
            if (shakeDuration > 0) {
                float p = shakeDuration / SHAKE_DURATION;
                float a = p * 30;
                float offsetX = (float) (Math.random() * a * 2) - a;
                float offsetY = (float) (Math.random() * a * 2) - a;

                gameBg.setPosition(offsetX, offsetY);
                gamePanel.setPosition(gamePanelPosition.x + offsetX,
                        gamePanelPosition.y + offsetY);
                shakeDuration -= dt;
            } else {
                gameBg.setPosition(0, 0);
                gamePanel.setPosition(gamePanelPosition.x,
                        gamePanelPosition.y);
                shaking = false;
            }
        }
    }

    public void updatePlaneLevel(int bulletLevel, int bombEnemyNum) {
        bulletLevelGroup.setLevel(bulletLevel, bombEnemyNum);
    }

    /**
     * The daily banner shows the daily level's name, centered at 360, 900 in the center group.
     */
    private void newDailyStageAction() {
        DailyLevelStartAnimation dailyLevelStartAnimation = new DailyLevelStartAnimation(
                GameInfo.levelDailyBean.getName());
        ((Group) findActor("center")).addActor(dailyLevelStartAnimation);
        dailyLevelStartAnimation.setPosition(360, 900, Align.center);
    }

    public void newStageAction() {
        if (GameInfo.levelType == GameInfo.LevelType.daily) {
            newDailyStageAction();
            return;
        }

        Group group = parseScene("cocos/group/gameStageGroup.json");

        Label label = group.findActor("font");
        Image icon = group.findActor("icon");
        final int difficult = GameInfo.difficult;
        String difficultIcon;
        // Difficulty 2 maps to the hard icon, 3 to the crazy icon, and any other value to the
        // normal icon.
        switch (difficult) {
            case 2:
                difficultIcon = "game_difficulty_hard_icon";
                break;
            case 3:
                difficultIcon = "game_difficulty_crazy_icon";
                break;
            default:
                difficultIcon = "game_difficulty_normal_icon";
                break;
        }
        icon.setDrawable(new TextureRegionDrawable(Assets.instance.ui.findRegion(difficultIcon)));

        // Normal levels show "STAGE-" with the level name and boss levels the boss name; any other
        // level type keeps the label text from the layout.
        if (GameInfo.levelType == GameInfo.LevelType.normal)
            label.setText("STAGE-" + Assets.instance.levelBeans.get(GameInfo.startId).getName());
        else if (GameInfo.levelType == GameInfo.LevelType.boss)
            label.setText(GameInfo.bossBean.getName());

        // Centers the icon and label as a pair, keeping their gap from the layout, then shifts
        // left by 18; a 400-wide group with a gap of 50 and a 200-wide label gives startX 57 and
        // the label at 107.
        float iconToFontWidth = label.getX() - icon.getX();
        float totalWidth = iconToFontWidth + label.getPrefWidth();
        float startX = (group.getWidth() - totalWidth) / 2 + (-18);
        icon.setX(startX);
        label.setX(startX + iconToFontWidth);

        ((Group) findActor("center")).addActor(group);

        group.setPosition(360, 900, Align.center);

        final BaseAnimation stage = new BaseAnimation(Assets.instance.assetManager.get("animations/stage1.json", SkeletonData.class));
        ZGame.instance.changeToAnimation(group.findActor("bg"), stage, "animation", 1);
        // animation plays first and animation2 is queued right after it. animation3 has a delay of
        // animation2's length plus 0.5, so with Spine's queue rules it starts half a second after
        // animation2 ends.
        stage.setAnimation(0, "animation", false);
        stage.addAnimation(0, "animation2", false, 0);
        stage.addAnimation(0, "animation3", false, stage.getAnimationDuration("animation2") + 0.5f);

        stage.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                // The background skeleton removes itself only after the last queued animation has
                // completed.
                if (entry.getAnimation().getName().equals("animation3")) {
                    stage.remove();
                }

            }
        });

        // Font timeline: grow from 0.142 to 1.068 in 0.3 s, settle to 1 in 0.2 s, hold 0.9 s, pop
        // to 1.068 and shrink to 0.022 in 0.4 s, then remove the whole banner, about 1.8 s in all.
        group.findActor("fontGroup").setScale(0.142f);
        group.findActor("fontGroup").addAction(Actions.sequence(
                Actions.scaleTo(1.068f, 1.068f, 0.3f),
                Actions.scaleTo(1f, 1f, 0.2f),
                Actions.delay(0.2f),
                Actions.delay(0.5f),
                Actions.delay(0.2f),
                Actions.scaleTo(1.068f, 1.068f, 0.1667f),
                Actions.scaleTo(0.022f, 0.022f, 0.2333f),
                Actions.removeActor(group)
        ));

    }

    public void nextWaveAction() {
        // Boss levels get no wave banner at all.
        if (GameInfo.levelType == GameInfo.LevelType.boss) {//提示下一波的动画播放到boss关的时候不进行播放了
            return;
        }

        Group group = parseScene("cocos/group/gameWaveGroup.json");

        Label animFont = group.findActor("font");
        // The addition runs before the string joins, so a zero-based wave 0 of 5 reads "1 /5".
        animFont.setText(GameInfo.wave + 1 + " /" + GameInfo.totalWave);

        ((Group) findActor("center")).addActor(group);
        group.setPosition(360, 780, Align.center);

        final BaseAnimation stage = new BaseAnimation(Assets.instance.assetManager.get("animations/stage2.json", SkeletonData.class));
        ZGame.instance.changeToAnimation(group.findActor("bg"), stage, "animation", 1);
        stage.setAnimation(0, "animation", false);
        stage.addAnimation(0, "animation2", false, 0);
        stage.addAnimation(0, "animation3", false, stage.getAnimationDuration("animation2") + 0.5f);

        stage.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if (entry.getAnimation().getName().equals("animation3")) {
                    stage.remove();
                }
            }
        });

        // Alpha timeline: hide at once, wait 0.1667 s, fade in over 0.1667 s, hold about 0.83 s,
        // fade out in 0.1 s, then remove the banner group, about 1.27 s in all.
        group.findActor("fontGroup").addAction(Actions.sequence(
                Actions.alpha(0, 0),
                Actions.delay(0.1667f),
                Actions.alpha(1, 0.1667f),
                Actions.delay(0.1667f),
                Actions.delay(0.5f),
                Actions.delay(0.1667f),
                Actions.alpha(0, 0.1f),
                Actions.removeActor(group)
        ));
    }

    public void warningAction() {
        Group group = parseScene("cocos/group/gameWarningGroup.json");
        ((Group) findActor("center")).addActor(group);
        group.setPosition(360, 646, Align.center);

        final BaseAnimation warning = new BaseAnimation(Assets.instance.assetManager.get("animations/warning.json", SkeletonData.class));
        GalaxyAttackGame.instance.changeToAnimation(group, warning, "animation", 1);
        BaseAnimation warningBG = new BaseAnimation(Assets.instance.assetManager.get("animations/warning2.json", SkeletonData.class));
        GalaxyAttackGame.instance.actAnimationBefore(warning, warningBG, "animation", 1);
        warningBG.setScale(2);

        SoundManager.getInstance().onBossWarning();

        // The warning starts at 3x and shrinks to 1x in 0.2 s. It holds for 2 * actionDelayFloat +
        // actionMoveFloat - 0.4, which is 2.6 s with the defaults, then fades in 0.2 s and removes
        // itself: 3 s in all.
        warning.setScale(3);
        warning.addAction(Actions.sequence(
                Actions.alpha(1),
                Actions.scaleTo(1, 1, 0.2f),
                Actions.delay(actionDelayFloat * 2 + actionMoveFloat - 0.4f),
                Actions.fadeOut(.2f),
                Actions.removeActor()
        ));
    }

    public float getActionFloat() {
        // With the default values this gives 3 seconds, the same as the warning banner's total
        // length.
        return actionMoveFloat * 2 + actionDelayFloat;
    }

    public static GamePanel getGamePanel() {
        return gamePanel;
    }

    protected void out() {
        // The panel gets its exit callback before the static reference is cleared, so its cleanup
        // can still reach it through getGamePanel.
        gamePanel.onScreenOut();
        gamePanel = null;
        GuideManager.getInstance().onGameScreenOut();
        SoundManager.getInstance().onGameScreenOut();
        super.out();
    }

    @Override
    protected void syncLoad() {
        super.syncLoad();

        // Low-end devices skip queuing this extra skeleton.
        if (Configuration.poor) {
            return;
        }

        assetManager.load("standalone_animations/game/jhtx.skel", SkeletonData.class);
    }

    protected void fadeIn() {
        // The gate-opening transition runs only when arriving from the loading screen; any other
        // previous screen gets the base fade.
        if (game.getLastScreen() != LoadScreen.class) {
            super.fadeIn();
            return;
        }

        SoundManager.getInstance().playLoadingCompletedSE();

        Group load = CCScene.parse(GalaxyAttackGame.getLoadCocoStudioUIEditor(), "cocos/load.json");
        LoadScreen.fitScreen(load);

        Label percentFont = load.findActor("percent");
        // Rebuilds the loading screen in its finished state (100% and a full bar) so the switch
        // looks seamless; inTime of 2.1 s covers the whole sequence below.
        percentFont.setText("100%");
        load.findActor("bar").setHeight(LoadScreen.baseHeight);
        Actor layer = LayerUtils.createLayer(0.4f);
        stage.addActor(layer);
        stage.addActor(load);
        load.setOrigin(Align.center);
        inTime = 2.1f;

        load.findActor("load_key1").remove();
        load.findActor("load_key2").remove();
        load.findActor("load_key3").remove();

        BaseAnimation lock = new BaseAnimation(Assets.instance.assetManager.get("animations/lock_1.json", SkeletonData.class));
        BaseAnimation yan = new BaseAnimation(Assets.instance.assetManager.get("animations/lock_yan.json", SkeletonData.class));
        // The smoke skeleton is pushed to z-index 0 so it draws behind the lock animation in the
        // same group.
        ZGame.instance.addToAnimation(((Group) load.findActor("gate_lock")).findActor("gate_lock"), yan, "animation2", 1, 0, 5 * 4).setZIndex(0);
        ZGame.instance.changeToAnimation(((Group) load.findActor("gate_lock")).findActor("gate_lock"), lock, "animation2", 1, 0, 4 * 4);

        // At 1.15 s every gate part and the logo animate for 0.5 s: the upper parts rise 900, the
        // lower gate drops 900, the lock extension drops 1800 and the logo fades out.
        Action runAction0 = Actions.sequence(Actions.delay(0.15f + 1), Actions.moveBy(0, 900, 0.5f));
        load.findActor("gate_up").addAction(runAction0);
        Action runAction1 = Actions.sequence(Actions.delay(0.15f + 1), Actions.moveBy(0, 900, 0.5f));
        load.findActor("gate_lock").addAction(runAction1);
        Action runAction2 = Actions.sequence(Actions.delay(0.15f + 1), Actions.moveBy(0, -1800, .5f));
        load.findActor("gate_lockadd").addAction(runAction2);
        Action runAction4 = Actions.sequence(Actions.delay(0.15f + 1), Actions.alpha(0, 0.5f));
        load.findActor("logo").addAction(runAction4);
        Action runAction5 = Actions.sequence(Actions.delay(0.15f + 1), Actions.moveBy(0, -900, 0.5f));
        load.findActor("gate_down").addAction(runAction5);
        // From 1.4 s the whole layout swells to 1.5 by 1.3 with sine easing over 0.5 s and is then
        // hidden, while the 0.4 dimming layer fades and is removed.
        Action runAction7 = Actions.sequence(
                Actions.delay(1.4f),
                Actions.scaleTo(1.5f, 1.3f, 0.5f, Interpolation.sineIn),
                Actions.visible(false));
        load.addAction(runAction7);
        Action runAction8 = Actions.sequence(
                Actions.delay(1.4f),
                Actions.alpha(0, 0.5f),
                Actions.removeActor());
        layer.addAction(runAction8);
    }

    public void setLauncherVisible(boolean visible) {
        gameBg.setLauncherVisible(visible);
    }

    public void showGameFinishAnimation(int finishAmount, float duration) {
        // The finish animation is null on low-end devices, so both methods do nothing there.
        if (finishAnimation == null) {
            return;
        }

        finishAnimation.start(finishAmount, duration);
    }

    public void hideGameFinishAnimation() {
        if (finishAnimation == null) {
            return;
        }

        finishAnimation.stop();
    }

    public void darkenGameBg() {
        gameBg.startDarken();
    }

    @Override
    public void dispose() {
        super.dispose();
        gameBg.dispose();
    }

    public void pauseBg() {
        gameBg.pause();
    }

    public void startMoveLauncher(boolean startLeft, boolean startRight) {
        gameBg.setStartState(startLeft, startRight);
    }

    public void resumeBg() {
        gameBg.resume();
    }

    public void delayNotifySoundManagerPlayBossMusic() {
        // Boss music is signalled 2 seconds later by an action on the scene, so the delay only
        // counts down while that scene is acting.
        ZGame.instance.runDelayByAction(() -> SoundManager.getInstance().onBossWaveStarted(),
                2, scene);
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

}
