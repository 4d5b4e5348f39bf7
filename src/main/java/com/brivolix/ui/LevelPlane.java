/*
 * Draws a tall, scrollable map of numbered planets and boss nodes as one scene2d actor. Every
 * position comes from a precomputed coordinate table that repeats every 20 levels and every 5
 * bosses, with each cycle 3484 units high. An Adapter supplies all per-level state (locks, stars,
 * boss skins, last played, clicks). draw() culls to the part of the map visible in the parent,
 * then paints lines, path particles, bosses, planets, numbers, Spine effects and the flying star,
 * back to front. act() advances the touch effects (pooled), the star and plane-flight animations
 * and the particles. A finished star animation can start the plane flight to the next level, and
 * while the star plays an attached ScrollPaneController holds the parent ScrollPane still.
 */
package com.brivolix.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.CpuPolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.boss.AniBossPlane;
import com.brivolix.utils.CurveGenerator;
import com.brivolix.utils.PathTracker;
import com.brivolix.utils.PrecomputedCoordinates;
import com.brivolix.utils.SpineWrapper;
import com.brivolix.utils.VibrateManager;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

/**
 * new level plane screen
 * <p>
 * planet number starts from 0 not 1
 * call LevelPlane#takeControlOfParentScrollPane() once the plane is inside a scroll pane
 * to let the star animation scroll it
 */
public class LevelPlane extends Actor {
    /**
     * Scale passed to batch.draw for every level line, so a line covers twice its atlas size on
     * both axes.
     */
    private static final float LINE_SCALE = 2;
    private static final float BOSS_EXTEND_MARGIN = 200;
    private static final float LINE_ANIMATION_DURATION = 1;
    private static final float LEVEL_LINE_PIC_WIDTH = 37;
    /**
     * Final on-screen size of a settled star; drawStarAnimationSettle adds half of it (20) to land
     * the big star's centre on the slot.
     */
    private static final float STAR_SIZE = 40;
    /**
     * Unscaled size of the flying star; the settle phase shrinks it to STAR_SIZE / BIG_STAR_SIZE =
     * 40 / 500 = 0.08 so it ends at normal star size.
     */
    private static final float BIG_STAR_SIZE = 500;
    /**
     * Horizontal step between star slots; a full row of three is textWidth + 2 * 30 + 40 =
     * textWidth + 100 wide.
     */
    private static final float STAR_BETWEEN_MARGIN = 30;
    private static final float STAR_TEXT_MARGIN = 0;
    private static final float STAR_ANIMATION_DURATION = 1;
    /**
     * Fraction of the star animation spent growing in place; the remaining 0.8 moves the star to
     * its slot.
     */
    private static final float STAR_ANIMATION_SHOW_PERCENT = 0.2f;
    /**
     * Indexed by a level's position in its 20-level cycle to pick the flight animation suffix; 0
     * keeps the plain "animation" name, and positions 16 to 19 have no entry and also keep it.
     */
    private static final int[] PLANE_ANIMATION_TYPE = {0, 4, 5, 6, 3, 7, 2, 3, 4, 7, 8, 9, 3, 10, 6, 2};
    private static final float FONT_SCALE = 1;
    private static final int PATH_PARTICLE_COUNT = 7;
    private static final float PATH_PARTICLE_SPEED = 700f;
    /**
     * Seconds between starts of the particles in one cycle, so particle j first moves after j * 3
     * seconds.
     */
    private static final float PATH_PARTICLE_DELAY = 3f;
    /**
     * Space added above the topmost level in setupHeight.
     */
    private static final float TOP_PADDING = 200;
    /**
     * Offset added under every cycle: to coordinate-table y values, to the particle paths and to
     * the cycle count in setupHeight.
     */
    private static final float BOTTOM_PADDING = 100;
    private static final int MAX_STARS = 3;
    /**
     * Samples per curve handed to CurveGenerator when building the particle path.
     */
    public static final int POINTS_PER_CURVE = 10;
    /**
     * Layout tags of the three star slots, indexed by star id; the same tags serve normal levels
     * and boss nodes.
     */
    private static final int[] STAR_TAGS = {2, 3, 4};
    public static final int VISIBLE_PREV_CYCLE_PLANET_COUNT = 1;

    private final int planetCount;
    private final int bossLevelCount;
    private final TextureAtlas atlas;
    private final Adapter adapter;
    /**
     * Per-level cache of the unlocked normal planet image "planet" + (level + 1); boss and locked
     * levels use the shared regions instead and leave their slot null.
     */
    private final TextureRegion[] planetRegions;

    /**
     * Flat x,y array the path particles follow; stays null when Configuration.poor is set.
     */
    private float[] levelLinePath;
    private TextureRegion bossPlanetRegion;
    private TextureRegion lockedBossPlanetRegion;
    private TextureRegion lockedNormalPlanetRegion;
    private TextureRegion bossPlanetRingRegion;
    private TextureRegion lockedBossPlanetRingRegion;
    private TextureRegion bossPlanetBatRegion;
    private TextureRegion bossIconRegion;
    private TextureRegion starRegion;
    private TextureRegion starBgRegion;
    private BitmapFont levelFont;
    private TextureRegion levelLine;
    /**
     * Height of the plain line region, read once in prefetchRegions.
     */
    private int levelLineHeight;
    /**
     * Seven particles per cycle, stored cycle-major at index cycle * 7 + j.
     */
    private PathTrackingParticle[] pathTrackingParticles;
    /**
     * One cache per level holding its 1-based number, laid out once at x = 0 and only moved with
     * setPosition when drawn.
     */
    private BitmapFontCache[] levelTextCaches;

    /**
     * Running touch-effect state per level, or null; act() moves finished states into
     * animationStatePools and obtainTouchEffectState takes them back out.
     */
    private AnimationState[] touchEffectAnimationStates;
    private Array<AnimationState> animationStatePools;
    /**
     * One skeleton shared by every level's touch effect; each draw applies that level's state to
     * it before rendering.
     */
    private Skeleton touchEffectSkeleton;
    private AnimationStateData touchEffectStateData;
    private SpineWrapper arrowAnimation;
    private SpineWrapper newestUnlockedNormal;
    private TextureRegion bossLineRegion;
    private SpineWrapper newestUnlockedBoss;
    private TextureRegion[] lineRegions;
    private TextureRegion[] bossRegions;
    private TextureRegion[] planeIcons;
    /**
     * Loaded boss idle animations; an entry stays null if its asset was not loaded when first
     * looked up.
     */
    private SpineWrapper[] bossAnimations;
    /**
     * Marks bosses whose animation lookup already ran, so a null entry in bossAnimations is not
     * retried every frame.
     */
    private boolean[] bossAnimationFetched;
    private TextureRegion bossStarRegion;
    private TextureRegion bossStarBgRegion;
    private TextureRegion bigStarRegion;
    /**
     * Per-boss tint filled lazily by getBossColor.
     */
    private Color[] bossColors;
    /**
     * Scratch color overwritten by every draw that tints; no value is kept between calls.
     */
    private Color tmpColor = new Color();
    /**
     * Set only by takeControlOfParentScrollPane and cleared when the parent changes; null means
     * star animations do not touch scrolling.
     */
    private ScrollPaneController scrollPaneController;
    private final LevelPlanePrecomputedCoordinates coordinates;
    private float lineAnimationTime = 0;
    private final StarAnimationData starAnimationData = new StarAnimationData();
    /**
     * Copy of Configuration.poor taken when the plane is built; several methods still read
     * Configuration.poor directly.
     */
    private final boolean poor;
    /**
     * Null in poor mode; every use sits behind a poor check in drawSpineAnimations,
     * updateSpineAnimations or playPlaneAnimation.
     */
    private final PlaneAnimationData planeAnimationData = Configuration.poor ? null : new PlaneAnimationData();

    /**
     * Builds the moving particles that trace the level path, skipped entirely in poor mode so
     * levelLinePath and pathTrackingParticles stay null.
     */
    protected void createPathTrackingParticles() {
        if (Configuration.poor) {
            return;
        }
        levelLinePath = CurveGenerator.generateCurves(CurveGenerator.LEVEL_PLANE_PATH,
                POINTS_PER_CURVE, BOTTOM_PADDING);
        ParticleEffect particle = new ParticleEffect();
        // Loaded once as a template; each PathTrackingParticle copies it, so the effects don't
        // share emitter state.
        particle.load(Gdx.files.internal("animations/particle/level_screen_stars"), Assets.instance.ui);
        // create trackers

        // each cycle needs a set of particles
        int cycleCount = (planetCount + 20) / 20;
        // cycleCount = (planetCount + 20) / 20 uses integer division: 80 planets give 100 / 20 = 5
        // cycles, 79 give 99 / 20 = 4, so 35 and 28 particles.
        pathTrackingParticles = new PathTrackingParticle[cycleCount * 7];
        for (int i = 0; i < cycleCount; i++) {
            for (int j = 0; j < 7; j++) {
                // All cycles share one path shifted up by a cycle height, e.g. cycle 2 sits at 100
                // + 2 * 3484 = 7068.
                float y = BOTTOM_PADDING + i * 3484f;
                PathTrackingParticle pathTrackingParticle = new PathTrackingParticle(
                        levelLinePath, y, particle, j * PATH_PARTICLE_DELAY);
                pathTrackingParticles[i * 7 + j] = pathTrackingParticle;
            }
        }

    }

    public LevelPlane(int planetCount, Adapter adapter, int bossLevelCount, TextureAtlas atlas) {
        this.atlas = atlas;
        this.planetCount = planetCount;
        this.bossLevelCount = bossLevelCount;
        this.adapter = adapter;
        planetRegions = new TextureRegion[planetCount];
        touchEffectAnimationStates = new AnimationState[planetCount];
        animationStatePools = new Array<>(false, 10);
        // Must exist before setupHeight and createLevelTextCaches, which both read positions from
        // it.
        coordinates = new LevelPlanePrecomputedCoordinates(planetCount, bossLevelCount);
        poor = Configuration.poor;
        // Twenty slots because level lines repeat their 20 images in every cycle.
        lineRegions = new TextureRegion[20];
        bossRegions = new TextureRegion[bossLevelCount];
        planeIcons = new TextureRegion[Constant.PLANE_NUM];
        bossAnimations = new SpineWrapper[bossLevelCount];
        bossAnimationFetched = new boolean[bossLevelCount];
        bossColors = new Color[bossLevelCount];

        setWidth(Constant.BASE_WIDTH);
        // Runs after coordinates and adapter are set, since the height depends on the last level's
        // position and type.
        setupHeight();
        // Sets levelFont, which createLevelTextCaches reads on the next line, so these two calls
        // must keep this order.
        prefetchRegions();
        createLevelTextCaches();
        addListener(new Listener());
        createPathTrackingParticles();
        // Assigned last; only drawPathParticles uses it, and that runs after construction.
        transformMatrix = new Matrix4();
    }

    /**
     * Lays out each level number at the font's FONT_SCALE and puts back the previous scale
     * afterwards, since the font comes from the shared Assets font map.
     */
    private void createLevelTextCaches() {
        levelTextCaches = new BitmapFontCache[planetCount];
        final float scaleX = levelFont.getScaleX();
        final float scaleY = levelFont.getScaleY();
        levelFont.getData().setScale(FONT_SCALE);
        for (int i = 0; i < planetCount; i++) {
            boolean bossLevel = adapter.isBossLevel(i);
            // Centres the cap height inside node 1, then adds cap height because the y given to
            // setText is the top of the text; for a 60-unit node and 30-unit caps that is nodeY +
            // 15 + 30.
            float y = coordinates.getNodeY(1, bossLevel, false)
                    + (coordinates.getNodeHeight(1, bossLevel) - levelFont.getCapHeight()) / 2 + levelFont.getCapHeight();
            float x = 0;
            BitmapFontCache cache = levelFont.newFontCache();
            cache.setText(Integer.toString(i + 1), x, y);
            levelTextCaches[i] = cache;
        }
        levelFont.getData().setScale(scaleX, scaleY);
    }

    /**
     * Boss icon for a boss index, looked up once by its skin id and cached; a missing atlas name
     * leaves null and is retried next call.
     */
    private TextureRegion getBossRegion(int bossIndex) {
        if (bossRegions[bossIndex] == null) {
            int bossSkinId = adapter.getBossSkinId(bossIndex);
            bossRegions[bossIndex] = atlas.findRegion("level_screen_boss_icon" + bossSkinId);
        }
        return bossRegions[bossIndex];
    }

    /**
     * Draws the static icon at tag 7 of the boss layout, centred horizontally on that point.
     */
    private void drawBosses(Batch batch, float parentAlpha, int startIndex, int endIndex) {
        batch.setColor(1, 1, 1, parentAlpha);
        for (int i = startIndex; i <= endIndex; i++) {
            // Unlocked bosses with a loaded animation are painted by drawBossAnimations, so their
            // icon is skipped to avoid drawing both.
            if (adapter.isBossUnlocked(i)) {
                SpineWrapper spineWrapper = getBossAnimation(i);
                if (spineWrapper != null) {
                    continue;
                }
            }
            float x = coordinates.getBossNodeAbsoluteX(7, true, i);
            float y = coordinates.getBossNodeAbsoluteY(7, true, i);
            TextureRegion region = getBossRegion(i);
            batch.draw(region, x - region.getRegionWidth() / 2f + getX(), y + getY());
        }
    }

    /**
     * Resolves the shared atlas regions once; a name absent from the atlas leaves that field null.
     */
    private void prefetchRegions() {
        bossPlanetRegion = atlas.findRegion("boss_planet");
        lockedBossPlanetRegion = atlas.findRegion("boss_planet_locked");
        lockedNormalPlanetRegion = atlas.findRegion("normal_planet_locked");
        bossPlanetRingRegion = atlas.findRegion("new_level_plane_boss_ring");
        lockedBossPlanetRingRegion = atlas.findRegion("new_level_plane_boss_ring_locked");
        bossPlanetBatRegion = atlas.findRegion("new_level_plane_boss_bat");
        bossIconRegion = atlas.findRegion("new_level_plane_boss_icon");
        starRegion = atlas.findRegion("new_level_plane_star");
        starBgRegion = atlas.findRegion("new_level_plane_star_bg");
        bossStarRegion = atlas.findRegion("new_level_boss_plane_star");
        bossStarBgRegion = atlas.findRegion("new_level_boss_plane_star_bg");
        bigStarRegion = atlas.findRegion("new_level_plane_star_big");
        // Wrapped in a new TextureRegion so later changes to levelLine do not alter the atlas's
        // own region.
        levelLine = new TextureRegion(atlas.findRegion("new_level_plane_line"));
        levelLineHeight = levelLine.getRegionHeight();
        // Shared font from Assets; createLevelTextCaches depends on it being set here.
        levelFont = Assets.instance.fontMap.get("general");
        bossLineRegion = atlas.findRegion("level_screen_boss_line");
        fetchAnimations();
    }

    /**
     * In poor mode these fields stay null, so every caller of arrow, newest-unlocked or touch
     * effects must check poor first.
     */
    private void fetchAnimations() {
        if (poor) {
            return;
        }
        SkeletonData data = Assets.instance.assetManager.get("animations/guanka_fk.json", SkeletonData.class);
        touchEffectStateData = new AnimationStateData(data);
        touchEffectSkeleton = new Skeleton(data);
        arrowAnimation = new SpineWrapper(Assets.instance.assetManager.get("animations/jiantou.json", SkeletonData.class));
        // All three looping animations start here and are advanced each frame by
        // updateSpineAnimations.
        arrowAnimation.state.setAnimation(0, "animation", true);
        newestUnlockedBoss = new SpineWrapper(Assets.instance.assetManager.get("animations/bodong_boss.json", SkeletonData.class));
        newestUnlockedBoss.state.setAnimation(0, "animation", true);
        newestUnlockedNormal = new SpineWrapper(Assets.instance.assetManager.get("animations/bodong_putong.json", SkeletonData.class));
        newestUnlockedNormal.state.setAnimation(0, "animation", true);
    }

    /**
     * Caches a boss tint from AniBossPlane.BOSS_COLORS; an index of 0, below 0 or past the array
     * falls back to white.
     */
    private Color getBossColor(int bossIndex) {
        if (bossColors[bossIndex] == null) {
            int colorIndex = adapter.getBossColor(bossIndex);
            if (colorIndex > 0 && colorIndex < AniBossPlane.BOSS_COLORS.length) {
                bossColors[bossIndex] = AniBossPlane.BOSS_COLORS[colorIndex];
            } else {
                bossColors[bossIndex] = Color.WHITE;
            }
        }
        return bossColors[bossIndex];
    }

    /**
     * Looks up the boss idle animation once; skin 12 reads "animations/boss_12.json" and skin 31
     * reads "animations/boss_31_idle.json".
     */
    private SpineWrapper getBossAnimation(int bossIndex) {
        if (!bossAnimationFetched[bossIndex]) {
            int bossSkinId = adapter.getBossSkinId(bossIndex);
            // skins from 30 on keep their idle animation in a separate file
            String name;
            if (bossSkinId >= 30) {
                name = "animations/boss_" + bossSkinId + "_idle.json";
            } else {
                name = "animations/boss_" + bossSkinId + ".json";
            }
            // Only assets the AssetManager has already loaded are used; otherwise the entry stays
            // null and the static icon is drawn.
            if (Assets.instance.assetManager.isLoaded(name, SkeletonData.class)) {
                SkeletonData data = Assets.instance.assetManager.get(name, SkeletonData.class);
                bossAnimations[bossIndex] = new SpineWrapper(data);
                // Logs the file name before rethrowing when the skeleton has no "idle" animation,
                // so the failing asset can be identified.
                try {
                    bossAnimations[bossIndex].state.setAnimation(0, "idle", true);
                } catch (IllegalArgumentException e) {
                    Gdx.app.log("LevelPlane", "name " + name);
                    throw e;
                }
            }
            // Set even when nothing was loaded, so a later-loaded asset is not picked up by this
            // plane.
            bossAnimationFetched[bossIndex] = true;
        }
        return bossAnimations[bossIndex];
    }


    /**
     * Reuses a finished touch-effect state from the pool or builds a new one from the shared state
     * data.
     */
    private AnimationState obtainTouchEffectState() {
        if (animationStatePools.size == 0) {
            Gdx.app.log("LevelPlane", "create TouchEffect State");
            return new AnimationState(touchEffectStateData);
        } else {
            return animationStatePools.pop();
        }
    }

    /**
     * Locked state wins over boss state; an unlocked normal planet whose atlas entry is missing
     * returns null and logs its name on every call.
     */
    private TextureRegion getPlanetRegion(int level) {
        if (adapter.isLevelLocked(level)) {
            if (adapter.isBossLevel(level)) {
                return lockedBossPlanetRegion;
            } else {
                return lockedNormalPlanetRegion;
            }
        } else {
            if (adapter.isBossLevel(level)) {
                return bossPlanetRegion;
            } else {
                if (planetRegions[level] == null) {
                    planetRegions[level] = atlas.findRegion("planet" + (level + 1));
                }
                if (planetRegions[level] == null) {
                    Gdx.app.log("LevelPlane", "planet" + (level + 1));
                }
                return planetRegions[level];
            }
        }
    }

    /**
     * Height for counts not a multiple of 20 is the last level's top plus TOP_PADDING; for 80
     * planets it is 4 * 3484 + 200 + 100 = 14236.
     */
    private void setupHeight() {
        float height;
        int planetCount = this.planetCount;
        if (planetCount % 20 != 0) {
            int lastLevel = planetCount - 1;
            boolean bossLevel = adapter.isBossLevel(lastLevel);
            height = coordinates.getLevelY(lastLevel) + coordinates.getLevelHeight(bossLevel);
            height += TOP_PADDING;
        } else {
            int count = planetCount / 20;
            height = count * 3484f;
            height += TOP_PADDING + BOTTOM_PADDING;
        }
        setHeight(height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Inside a scrolled parent the actor's y is negative by the hidden amount, so -getY() is
        // the local y at the parent's bottom edge and endY the local y at its top.
        float startY = -getY();
        float endY = startY + getParent().getHeight();
        int startIndex = getStartIndex(startY);
        int endIndex = getEndIndex(endY);
        int bossStartIndex = getBossStartIndex(startY);
        int bossEndIndex = getBossEndIndex(endY);
        // Draw order is back to front: lines and particles first, then bosses, planets and
        // numbers, with Spine effects and the flying star on top.
        drawLevelLines(batch, parentAlpha, startIndex, endIndex);
        drawBossLines(batch, parentAlpha, bossStartIndex, bossEndIndex);
        drawPathParticles(batch);
        drawBosses(batch, parentAlpha, bossStartIndex, bossEndIndex);
        drawBossAnimations(batch, parentAlpha, bossStartIndex, bossEndIndex);
        drawBossStars(batch, parentAlpha, bossStartIndex, bossEndIndex);
        drawBossPlaneIcons(batch, parentAlpha, bossStartIndex, bossEndIndex);
        drawLevelBaseLayers(batch, parentAlpha, startIndex, endIndex);
        drawLevelNumbers(batch, parentAlpha, startIndex, endIndex);
        drawSpineAnimations(batch, parentAlpha, startY, endY, startIndex, endIndex);
        drawStarAnimation(batch, parentAlpha);
    }

    /**
     * Draws the particle path as line segments in local coordinates; the batch must be between
     * begin and end, and is ended and restarted around the ShapeRenderer pass.
     */
    protected void debugDrawPath(Batch batch) {
        batch.end();
        ShapeRenderer shaperRender = GalaxyAttackGame.getShaperRender();
        shaperRender.setProjectionMatrix(batch.getProjectionMatrix());
        shaperRender.setTransformMatrix(batch.getTransformMatrix());
        shaperRender.begin();
        float lastX = levelLinePath[0];
        float lastY = levelLinePath[1];
        for (int i = 2; i < levelLinePath.length; i += 2) {
            float x = levelLinePath[i];
            float y = levelLinePath[i + 1];
            // Both endpoints are shifted by BOTTOM_PADDING, matching the offset given to
            // CurveGenerator when the path was built.
            shaperRender.line(lastX + getX(), lastY + getY() + BOTTOM_PADDING,
                    getX() + x, getY() + y + BOTTOM_PADDING);
            lastX = x;
            lastY = y;
        }
        shaperRender.end();
        batch.begin();
    }

    /**
     * Scratch matrix so the batch's own transform can be offset by the actor position and then
     * restored.
     */
    private final Matrix4 transformMatrix;

    /**
     * Particle positions are local to this actor, so the batch transform is translated by getX(),
     * getY() for the pass instead of offsetting each particle.
     */
    private void drawPathParticles(Batch batch) {
        if (Configuration.poor) {
            return;
        }

        Matrix4 transformMatrix = batch.getTransformMatrix();
        this.transformMatrix.set(transformMatrix);
        this.transformMatrix.translate(getX(), getY(), 0);
        batch.setTransformMatrix(this.transformMatrix);

        // Saved because the emitters were told not to restore blending after drawing, so the
        // previous blend functions are put back below.
        int blendSfactor = batch.getBlendSrcFunc();
        int blendDfactor = batch.getBlendDstFunc();
        int blendSfactorAlpha = batch.getBlendSrcFuncAlpha();
        int blendDfactorAlpha = batch.getBlendDstFuncAlpha();

        for (PathTrackingParticle particle : pathTrackingParticles) {
            particle.draw(batch);
        }

        batch.setBlendFunctionSeparate(blendSfactor, blendDfactor,
                blendSfactorAlpha, blendDfactorAlpha);
        // getTransformMatrix() is the batch's own matrix, now translated; the translation is undone.
        batch.setTransformMatrix(this.transformMatrix.translate(-getX(), -getY(), 0));
    }

    /**
     * Paints loaded boss idle animations tinted by getBossColor; blend functions are saved and
     * restored around the skeleton renderer.
     */
    private void drawBossAnimations(Batch batch, float parentAlpha, int startIndex, int endIndex) {
        int blendSfactor = batch.getBlendSrcFunc();
        int blendDfactor = batch.getBlendDstFunc();
        int blendSfactorAlpha = batch.getBlendSrcFuncAlpha();
        int blendDfactorAlpha = batch.getBlendDstFuncAlpha();

        SkeletonRenderer skeletonRenderer = GalaxyAttackGame.getSkeletonRenderer();
        for (int i = startIndex; i <= endIndex; i++) {
            if (adapter.isBossUnlocked(i)) {
                SpineWrapper spineWrapper = getBossAnimation(i);
                if (spineWrapper != null) {
                    Color color = getBossColor(i);
                    tmpColor.set(color.r, color.g, color.b, parentAlpha);
                    float x = coordinates.getBossNodeAbsoluteX(7, true, i);
                    float y = coordinates.getBossNodeAbsoluteY(7, true, i);
                    // Raised by half the icon height so the animation sits where the centre of the
                    // static icon would be.
                    y += getBossRegion(i).getRegionHeight() / 2f;
                    // The batch must be a CpuPolygonSpriteBatch; any other Batch type fails this
                    // cast. The animation is drawn at 0.63 scale.
                    spineWrapper.draw(((CpuPolygonSpriteBatch) batch), skeletonRenderer,
                            getX() + x, getY() + y, tmpColor, 0.63f, 0.63f);
                }
            }
        }
        batch.setBlendFunctionSeparate(blendSfactor, blendDfactor,
                blendSfactorAlpha, blendDfactorAlpha);
    }

    /**
     * Plane types are 1-based, so type must lie between 1 and Constant.PLANE_NUM; the region
     * "player" + type is cached at type - 1.
     */
    private TextureRegion getPlaneIconRegion(int type) {
        if (planeIcons[type - 1] == null) {
            planeIcons[type - 1] = Assets.instance.ui.findRegion("player" + type);
        }
        return planeIcons[type - 1];
    }

    /**
     * Draws each visible boss's plane icon at tag 9, only when the adapter asks for plane icons.
     */
    private void drawBossPlaneIcons(Batch batch, float parentAlpha, int startIndex, int endIndex) {
        if (!adapter.shouldBossShowPlaneIcon()) {
            return;
        }
        batch.setColor(1, 1, 1, parentAlpha);
        for (int i = startIndex; i <= endIndex; i++) {
            int planeType = adapter.getBossPlaneId(i);
            TextureRegion region = getPlaneIconRegion(planeType);
            float x = coordinates.getBossNodeAbsoluteX(9, false, i);
            float y = coordinates.getBossNodeAbsoluteY(9, false, i);
            float width = coordinates.getBossNodeWidth(9);
            float height = coordinates.getBossNodeWidth(9);
            batch.draw(region, x + getX(), y + getY(), width, height);
        }
    }

    /**
     * Draws three star slots per boss, filled for j below the boss's star count and background
     * otherwise; 2 stars fill slots 0 and 1.
     */
    private void drawBossStars(Batch batch, float parentAlpha, int startIndex, int endIndex) {
        boolean shouldBossShowPlaneIcon = adapter.shouldBossShowPlaneIcon();
        batch.setColor(1, 1, 1, parentAlpha);
        for (int i = startIndex; i <= endIndex; i++) {
            int stars = adapter.getBossStars(i);
            for (int j = 0; j < STAR_TAGS.length; j++) {
                float x = coordinates.getBossNodeAbsoluteX(STAR_TAGS[j], true, i);
                float y = coordinates.getBossNodeAbsoluteY(STAR_TAGS[j], true, i);
                if (!shouldBossShowPlaneIcon) {

                    // With plane icons hidden the stars move left by half the icon width, taking
                    // up the icon's space.
                    x -= coordinates.getBossNodeWidth(9) / 2;
                }
                TextureRegion region;
                if (j >= stars) { // draw bg
                    region = bossStarBgRegion;
                } else {
                    region = bossStarRegion;
                }
                int width = region.getRegionWidth();
                int height = region.getRegionHeight();
                batch.draw(region, x + getX() - width / 2f, y + getY() - height / 2f);
            }
        }
    }

    /**
     * Each boss line stores its left-middle point; y is lowered by half the height and rotation
     * uses origin (0, height / 2), so it pivots around that point.
     */
    private void drawBossLines(Batch batch, float parentAlpha, int startIndex, int endIndex) {
        for (int i = startIndex; i <= endIndex; i++) {
            float width = LevelPlaneData.BOSS_LINE_SIZE[0];
            float height = LevelPlaneData.BOSS_LINE_SIZE[1];
            float x = coordinates.getBossLineX(i);
            float y = coordinates.getBossLineY(i);
            float rotation = coordinates.getBossLineRotation(i);
            y -= height / 2;
            batch.setColor(1, 1, 1, parentAlpha);
            batch.draw(bossLineRegion, x + getX(), y + getY(), 0, height / 2, width, height, 1, 1, rotation);
        }
    }

    /**
     * Draws every Spine-based overlay except boss idles; skipped in poor mode, where those
     * skeletons were never built.
     */
    protected void drawSpineAnimations(Batch batch, float parentAlpha, float startY, float endY,
                                       int startIndex, int endIndex) {
        if (poor) {
            return;
        }
        int blendSfactor = batch.getBlendSrcFunc();
        int blendDfactor = batch.getBlendDstFunc();
        int blendSfactorAlpha = batch.getBlendSrcFuncAlpha();
        int blendDfactorAlpha = batch.getBlendDstFuncAlpha();
        drawNewestUnlockedEffect(batch, parentAlpha, startIndex, endIndex);
        drawTouchEffects(batch, parentAlpha, startIndex, endIndex);
        checkDrawCurrentArrow(batch, parentAlpha, startY, endY);
        drawPlaneFlyAnimation(batch, parentAlpha, startIndex, endIndex);
        batch.setBlendFunctionSeparate(blendSfactor, blendDfactor,
                blendSfactorAlpha, blendDfactorAlpha);
    }

    /**
     * The view bounds come in as floats from the int level indexes; the flight is skipped when
     * both its start level and the next level lie outside the visible range.
     */
    private void drawPlaneFlyAnimation(Batch batch, float parentAlpha, float startIndex, float endIndex) {
        if (!planeAnimationData.isPlaying) {
            return;
        }
        // Endpoints and angle are computed on the first frame after start(), which resets startX
        // to -1.
        setupPlaneAnimationDatas();

        int startLevel = planeAnimationData.startLevel;
        if (startIndex > startLevel + 1 || endIndex < startLevel) {
            return;
        }
        AnimationState state = planeAnimationData.animation.state;
        Skeleton skeleton = planeAnimationData.animation.skeleton;
        state.apply(skeleton);
        skeleton.getRootBone().setRotation(planeAnimationData.angle);
        skeleton.setPosition(planeAnimationData.startX + getX(), planeAnimationData.startY + getY());
        tmpColor.set(1, 1, 1, parentAlpha);
        skeleton.setColor(tmpColor);
        skeleton.updateWorldTransform();
        GalaxyAttackGame.getSkeletonRenderer().draw(batch, skeleton);
    }

    /**
     * Fills the flight start, end and rotation; a next planet straight above gives atan2 of 90
     * degrees minus 90, so rotation 0.
     */
    private void setupPlaneAnimationDatas() {
        if (planeAnimationData.startX != -1) {
            return;
        }
        int startLevel = planeAnimationData.startLevel;
        boolean startBossLevel = adapter.isBossLevel(startLevel);
        boolean endBossLevel = adapter.isBossLevel(startLevel + 1);
        planeAnimationData.startX = coordinates.getNodeAbsoluteX(0, startBossLevel, true, startLevel);
        planeAnimationData.startY = coordinates.getNodeAbsoluteY(0, startBossLevel, true, startLevel);
        planeAnimationData.endX = coordinates.getNodeAbsoluteX(0, endBossLevel, true, startLevel + 1);
        planeAnimationData.endY = coordinates.getNodeAbsoluteY(0, endBossLevel, true, startLevel + 1);
        float dy = planeAnimationData.endY - planeAnimationData.startY;
        float dx = planeAnimationData.endX - planeAnimationData.startX;
        float angle = MathUtils.atan2(dy, dx);
        float degree = angle * MathUtils.radiansToDegrees;
        degree -= 90;
        planeAnimationData.angle = degree;
    }

    /**
     * time counts down from 1; progress = (1 - time) / 1. At time 0.9 progress 0.1 is in the show
     * phase at 0.1 / 0.2 = 0.5; at time 0.4 progress 0.6 settles at (0.6 - 0.2) / 0.8 = 0.5.
     */
    private void drawStarAnimation(Batch batch, float parentAlpha) {
        if (!starAnimationData.isPlaying) {
            return;
        }

        setupStarAnimationStartPosition();
        float time = starAnimationData.time;
        float clampTime = MathUtils.clamp((STAR_ANIMATION_DURATION - time)
                / STAR_ANIMATION_DURATION, 0, 1);

        // show phase
        if (clampTime < STAR_ANIMATION_SHOW_PERCENT) {
            drawStarAnimationShow(batch, parentAlpha, clampTime / STAR_ANIMATION_SHOW_PERCENT);
        } else {
            // move to target position
            drawStarAnimationSettle(batch, parentAlpha,
                    (clampTime - STAR_ANIMATION_SHOW_PERCENT) / (1 - STAR_ANIMATION_SHOW_PERCENT));
        }

    }

    /**
     * The start point is the middle of the parent's visible area in local coordinates, fixed on
     * the first draw after start() set both values to -1.
     */
    private void setupStarAnimationStartPosition() {
        if (starAnimationData.startX == -1 && starAnimationData.startY == -1) {
            starAnimationData.startX = getWidth() / 2;
            starAnimationData.startY = getParent().getHeight() / 2 - getY();
        }
    }

    /**
     * Moves the big star from the screen centre to its slot with smooth interpolation while
     * shrinking it to 0.08 scale.
     */
    private void drawStarAnimationSettle(Batch batch, float parentAlpha, float clampAnimationTime) {
        batch.setColor(1, 1, 1, parentAlpha);
        int levelIndex = starAnimationData.starLevel;
        boolean bossLevel = adapter.isBossLevel(levelIndex);
        float textWidth = levelTextCaches[levelIndex].getLayouts().first().width;
        float starOffset = STAR_TEXT_MARGIN + textWidth;
        // Same x as the slot drawStars uses for this star, plus 20 to reach its centre since the
        // big star is drawn around its centre.
        float x = coordinates.getLevelX(levelIndex) + starOffset + starAnimationData.starId * STAR_BETWEEN_MARGIN + 20;
        float lineStartX = getBottomLineStartX(levelIndex, 3, bossLevel);
        x += lineStartX;
        float y = coordinates.getNodeAbsoluteY(STAR_TAGS[starAnimationData.starId], bossLevel, true, levelIndex);
        float t = Interpolation.smooth.apply(clampAnimationTime);
        x = MathUtils.lerp(starAnimationData.startX, x, t);
        y = MathUtils.lerp(starAnimationData.startY, y, t);
        float scale = MathUtils.lerp(1f, STAR_SIZE / BIG_STAR_SIZE, t);

        batch.draw(bigStarRegion,
                getX() + x - BIG_STAR_SIZE / 2, getY() + y - BIG_STAR_SIZE / 2,
                BIG_STAR_SIZE / 2, BIG_STAR_SIZE / 2,
                BIG_STAR_SIZE, BIG_STAR_SIZE,
                scale, scale,
                0);
    }

    /**
     * Grows the big star in place; at t = 0.5 alpha is 0.5 * parentAlpha and scale is pow2Out(0.5)
     * = 1 - 0.5 * 0.5 = 0.75.
     */
    private void drawStarAnimationShow(Batch batch, float parentAlpha, float clampAnimationTime) {
        batch.setColor(1, 1, 1, clampAnimationTime * parentAlpha);
        float x = starAnimationData.startX - BIG_STAR_SIZE / 2;
        float y = starAnimationData.startY - BIG_STAR_SIZE / 2;
        float t = clampAnimationTime;
        float scale = MathUtils.lerp(0, 1, Interpolation.pow2Out.apply(t));
        batch.draw(bigStarRegion, x + getX(), y + getY(),
                BIG_STAR_SIZE / 2, BIG_STAR_SIZE / 2,
                BIG_STAR_SIZE, BIG_STAR_SIZE,
                scale, scale,
                0);
    }

    /**
     * Draws the pulse on the newest unlocked level only if the adapter allows it and the level
     * lies in the visible range, choosing the boss or normal variant.
     */
    private void drawNewestUnlockedEffect(Batch batch, float parentAlpha, int lowerLevel, int upperLevel) {
        if (!adapter.shouldDrawNewestUnlockedEffect()) {
            return;
        }
        int level = adapter.getNewestUnlockedLevel();
        if (level < lowerLevel || level > upperLevel) {
            return;
        }

        boolean bossLevel = adapter.isBossLevel(level);

        float x = coordinates.getNodeAbsoluteX(0, bossLevel, true, level);
        float y = coordinates.getNodeAbsoluteY(0, bossLevel, true, level);

        tmpColor.set(1, 1, 1, parentAlpha);
        if (bossLevel) {
            newestUnlockedBoss.draw(((CpuPolygonSpriteBatch) batch), GalaxyAttackGame.getSkeletonRenderer(),
                    x + getX(), y + getY(), tmpColor);
        } else {
            newestUnlockedNormal.draw(((CpuPolygonSpriteBatch) batch), GalaxyAttackGame.getSkeletonRenderer(),
                    x + getX(), y + getY(), tmpColor);
        }
    }

    /**
     * A last played level or boss of -1 means none; the level arrow is drawn only if its tag 5
     * node overlaps the visible y range.
     */
    private void checkDrawCurrentArrow(Batch batch, float parentAlpha, float startY, float endY) {
        int level = adapter.getLastPlayedLevel();
        if (level != -1) {
            boolean bossLevel = adapter.isBossLevel(level);
            float y = coordinates.getNodeAbsoluteY(5, bossLevel, false, level);
            // if the level item is in the view
            if (startY < y + coordinates.getNodeHeight(5, bossLevel) && endY > y) {
                drawCurrentArrow(batch, parentAlpha,
                        coordinates.getNodeAbsoluteX(5, bossLevel, true, level),
                        coordinates.getNodeAbsoluteY(5, bossLevel, true, level));
            }
        }

        level = adapter.getLastPlayedBoss();
        if (level != -1) {
            drawCurrentArrow(batch, parentAlpha,
                    coordinates.getBossNodeAbsoluteX(7, true, level),
                    coordinates.getBossNodeAbsoluteY(7, true, level)
                            + getBossRegion(level).getRegionHeight());
        }
    }

    /**
     * Casts to CpuPolygonSpriteBatch, so the same batch type rule as the boss animations applies.
     */
    private void drawCurrentArrow(Batch batch, float parentAlpha, float x, float y) {
        tmpColor.set(1, 1, 1, parentAlpha);
        arrowAnimation.draw(((CpuPolygonSpriteBatch) batch), GalaxyAttackGame.getSkeletonRenderer(),
                x + getX(), y + getY(), tmpColor);
    }

    /**
     * The shared skeleton is posed, placed and transformed for each level in turn before drawing,
     * so these steps must stay together per level.
     */
    private void drawTouchEffects(Batch batch, float parentAlpha, int lowerLevel, int upperLevel) {
        tmpColor.set(1, 1, 1, parentAlpha);
        touchEffectSkeleton.setColor(tmpColor);
        for (int i = lowerLevel; i <= upperLevel; i++) {
            if (touchEffectAnimationStates[i] != null) {
                boolean bossLevel = adapter.isBossLevel(i);
                float x = coordinates.getNodeAbsoluteX(0, bossLevel, true, i);
                float y = coordinates.getNodeAbsoluteY(0, bossLevel, true, i);

                touchEffectAnimationStates[i].apply(touchEffectSkeleton);
                touchEffectSkeleton.setPosition(getX() + x, getY() + y);
                touchEffectSkeleton.updateWorldTransform();
                GalaxyAttackGame.getSkeletonRenderer().draw(batch, touchEffectSkeleton);
            }
        }
    }


    /**
     * Goes one level past the visible range so the line into the first level above the view is
     * drawn, clamped to the last planet.
     */
    private void drawLevelLines(Batch batch, float parentAlpha, int lowerLevel, int upperLevel) {
        int minLevel = Math.min(planetCount - 1, upperLevel + 1);
        for (int i = lowerLevel; i <= minLevel; i++) {
            drawLevelLine(batch, parentAlpha, i);
        }
    }

    // to get the actual draw position, means the position inside the level item
    private float getBottomLineStartX(int level, int starCount, boolean bossLevel) {
        // With three stars the row is textWidth + 100 wide; the result centres it in the level
        // item, e.g. a 300-wide item and 40-wide text give (300 - 140) / 2 = 80.
        float w = levelTextCaches[level].getLayouts().first().width;
        if (starCount > 0) {
            w += STAR_TEXT_MARGIN + (starCount - 1) * STAR_BETWEEN_MARGIN + STAR_SIZE;
        }
        w = (bossLevel ? LevelPlaneData.BOSS_LEVEL.SIZE[0]
                : LevelPlaneData.NORMAL_LEVEL.SIZE[0]) - w;
        w = w / 2;
        return w;
    }

    /**
     * Numbers are drawn only for unlocked levels, each cache moved to the level's left edge plus
     * the centring offset.
     */
    private void drawLevelNumbers(Batch batch, float parentAlpha, int lowerLevel, int upperLevel) {
        batch.setColor(1, 1, 1, parentAlpha);
        for (int i = lowerLevel; i <= upperLevel; i++) {
            if (!adapter.isLevelLocked(i)) {
                float x = coordinates.getLevelX(i);
                float y = coordinates.getLevelY(i);
                x += getBottomLineStartX(i, 3, adapter.isBossLevel(i));
                // The caches keep their layout from construction; only alpha and position change
                // per frame.
                levelTextCaches[i].setAlphas(parentAlpha);
                levelTextCaches[i].setPosition(getX() + x, getY() + y);
                levelTextCaches[i].draw(batch);
            }
        }
    }

    /**
     * Per level: planet, then ring and boss icon for boss levels, then stars for unlocked levels,
     * so later layers cover earlier ones.
     */
    private void drawLevelBaseLayers(Batch batch, float parentAlpha, int lowerLevel, int upperLevel) {
        for (int i = lowerLevel; i <= upperLevel; i++) {
            boolean bossLevel = adapter.isBossLevel(i);
            boolean levelLocked = adapter.isLevelLocked(i);
            int stars = adapter.getLevelStars(i);

            drawPlanet(batch, parentAlpha, i);

            if (bossLevel) {
                drawPlanetRing(batch, parentAlpha, levelLocked, i);
                drawBossIcon(batch, parentAlpha, i);
            }
            if (!levelLocked) {
                drawStars(batch, parentAlpha, i, stars, bossLevel);
            }
        }
    }

    /**
     * Line images repeat every 20 levels: level 23 uses index 3 and region "level_screen_line4".
     */
    private TextureRegion getLevelLineRegion(int level) {
        int index = level % 20;
        if (lineRegions[index] == null) {
            lineRegions[index] = atlas.findRegion("level_screen_line" + (index + 1));
        }

        return lineRegions[index];
    }

    private void drawLevelLine(Batch batch, float parentAlpha, int level) {
        if (level == 0) {
            return;
        }
        level = level - 1;
        TextureRegion region = getLevelLineRegion(level);
        float lineX = coordinates.getLineX(level);
        float lineY = coordinates.getLineY(level);
        batch.setColor(1, 1, 1, parentAlpha);
        batch.draw(region,
                lineX + getX(),
                lineY + getY(),
                0, 0,
                region.getRegionWidth(), region.getRegionHeight(),
                LINE_SCALE, LINE_SCALE, 0);
    }

    /**
     * Draws background slots for all three stars and fills those below the level's star count,
     * except the one star currently flying in.
     */
    private void drawStars(Batch batch, float parentAlpha, int level, int stars, boolean bossLevel) {
        batch.setColor(1, 1, 1, parentAlpha);
        float textWidth = levelTextCaches[level].getLayouts().first().width;
        float lineStartX = getBottomLineStartX(level, 3, bossLevel);
        float x = STAR_TEXT_MARGIN + textWidth + coordinates.getLevelX(level) + lineStartX;
        float levelY = coordinates.getLevelY(level);
        for (int i = 0; i < MAX_STARS; i++) {
            float animationOffsetY = coordinates.getNodeY(STAR_TAGS[i], bossLevel, false);
            float y = levelY + animationOffsetY;
            batch.draw(starBgRegion, x + getX(), y + getY());
            if (i < stars) {
                // The flying big star stands in for this slot until the star animation ends.
                if (!starAnimationData.isPlaying || starAnimationData.starLevel != level || starAnimationData.starId != i) {
                    batch.draw(starRegion, x + getX(), y + getY());
                }
            }
            x += STAR_BETWEEN_MARGIN;
        }
    }

    /**
     * Icon and ring use tags 7 and 6 of the boss-level layout, sized from the table rather than
     * the region.
     */
    private void drawBossIcon(Batch batch, float parentAlpha, int level) {
        batch.setColor(1, 1, 1, parentAlpha);
        float x = coordinates.getNodeAbsoluteX(7, true, false, level);
        float y = coordinates.getNodeAbsoluteY(7, true, false, level);
        float width = coordinates.getNodeWidth(7, true);
        float height = coordinates.getNodeHeight(7, true);
        batch.draw(bossIconRegion, x + getX(), y + getY(), width, height);
    }

    private void drawPlanetRing(Batch batch, float parentAlpha, boolean levelLocked, int level) {
        batch.setColor(1, 1, 1, parentAlpha);
        TextureRegion ringRegion = levelLocked ? lockedBossPlanetRingRegion : bossPlanetRingRegion;
        float x = coordinates.getNodeAbsoluteX(6, true, false, level);
        float y = coordinates.getNodeAbsoluteY(6, true, false, level);
        float width = coordinates.getNodeWidth(6, true);
        float height = coordinates.getNodeHeight(6, true);
        batch.draw(ringRegion, x + getX(), y + getY(), width, height);
    }

    /**
     * Planet image stretched to tag 0 size of the matching layout; getPlanetRegion decides locked,
     * boss or numbered planet.
     */
    private void drawPlanet(Batch batch, float parentAlpha, int level) {
        batch.setColor(1, 1, 1, parentAlpha);
        TextureRegion planetRegion = getPlanetRegion(level);
        boolean bossLevel = adapter.isBossLevel(level);
        float x = coordinates.getNodeAbsoluteX(0, bossLevel, false, level);
        float y = coordinates.getNodeAbsoluteY(0, bossLevel, false, level);
        float width = coordinates.getNodeWidth(0, bossLevel);
        float height = coordinates.getNodeHeight(0, bossLevel);
        batch.draw(planetRegion, x + getX(), y + getY(), width, height);
    }

    /**
     * Last level whose bottom is below yPosition within one cycle: y 3584 gives cycle (3584 - 100)
     * / 3484 = 1, so levels 39 down to 20 are tried; if none qualify, 19 is returned.
     */
    private int getEndIndex(float yPosition) {
        int lowerLevel = Math.max(0, MathUtils.floor(
                (yPosition - BOTTOM_PADDING) / 3484f) * 20);
        int upperPoint = Math.min(planetCount - 1, lowerLevel + 19);
        for (int i = upperPoint; i >= lowerLevel; i--) {
            if (yPosition > coordinates.getLevelY(i)) {
                return i;
            }
        }
        return MathUtils.clamp(lowerLevel - 1, 0, planetCount - 1);
    }

    /**
     * Bosses come five per cycle; a boss counts as visible once yPosition is more than 200 below
     * its y.
     */
    private int getBossEndIndex(float yPosition) {
        int lowerLevel = Math.max(0, MathUtils.floor(
                (yPosition - BOTTOM_PADDING) / 3484f) * 5);
        int upperPoint = Math.min(bossLevelCount - 1, lowerLevel + 4);
        for (int i = upperPoint; i >= lowerLevel; i--) {
            if (yPosition > coordinates.getBossY(i) - 200) {
                return i;
            }
        }
        return MathUtils.clamp(lowerLevel - 1, 0, bossLevelCount - 1);
    }

    /**
     * Starts one level before the cycle, since that level's planet can extend into it; y 3584
     * scans from 19 to 39 for the first level whose top is above yPosition.
     */
    private int getStartIndex(float yPosition) {
        int lowerLevel = Math.max(0, MathUtils.floor(
                (yPosition - BOTTOM_PADDING) / 3484f) * 20 - 1);
        int upperPoint = Math.min(planetCount - 1, lowerLevel + 20);
        for (int i = lowerLevel; i <= upperPoint; i++) {
            boolean bossLevel = adapter.isBossLevel(i);
            if (yPosition < coordinates.getLevelY(i) + coordinates.getLevelHeight(bossLevel)) {
                return i;
            }
        }
        return MathUtils.clamp(upperPoint + 1, 0, planetCount - 1);
    }

    /**
     * First boss whose top plus 200 lies above yPosition, scanning the five bosses of the cycle.
     */
    private int getBossStartIndex(float yPosition) {
        int lowerLevel = Math.max(0, MathUtils.floor(
                (yPosition - BOTTOM_PADDING) / 3484f) * 5);
        int upperPoint = Math.min(bossLevelCount - 1, lowerLevel + 4);
        for (int i = lowerLevel; i <= upperPoint; i++) {
            if (yPosition < coordinates.getBossY(i) + coordinates.getBossLevelHeight() + 200) {
                return i;
            }
        }
        return MathUtils.clamp(upperPoint + 1, 0, bossLevelCount - 1);
    }

    /**
     * State of the one-shot flight animation from a level to the next; positions are filled lazily
     * by setupPlaneAnimationDatas.
     */
    private static class PlaneAnimationData {
        private float angle;
        private float endX;
        private float endY;

        PlaneAnimationData() {
            animation = new SpineWrapper(
                    Assets.instance.assetManager.get("animations/qieguan.json", SkeletonData.class));
        }

        private SpineWrapper animation;
        private int startLevel;
        private boolean isPlaying = false;
        private float startX;
        private float startY;

        /**
         * Track 0 is always set before isPlaying turns true, so getCurrent(0) has an entry here;
         * playback ends once the non-looping track completes.
         */
        void update(float delta) {
            if (isPlaying) {
                animation.state.update(delta);
                if (animation.state.getCurrent(0).isComplete()) {
                    isPlaying = false;
                }
            }
        }

        /**
         * Level 21 sits at position 1 of its cycle, table value 4, and plays "animation4"; value 0
         * keeps "animation".
         */
        void start(int startLevel) {
            isPlaying = true;
            this.startLevel = startLevel;
            String name = "animation";
            int type = startLevel % 20;
            if (type < PLANE_ANIMATION_TYPE.length) {
                type = PLANE_ANIMATION_TYPE[type];
                if (type != 0) {
                    name = "animation" + type;
                }
            }
            animation.state.setAnimation(0, name, false);
            startX = -1;
        }
    }

    /**
     * State of the single star flight; only one star animation runs at a time, and a new start
     * replaces the old.
     */
    private static class StarAnimationData {
        private float startX;
        private float startY;
        private float time = 0;
        private int starLevel = -1;
        private int starId = -1;
        private boolean isPlaying = false;
        private boolean startPlaneAnimation = false;

        /**
         * Returns true only on the frame the countdown reaches 0, which act() uses to run its
         * end-of-animation steps once.
         */
        boolean update(float delta) {
            if (isPlaying) {
                time -= delta;
                if (time <= 0) {
                    time = 0;
                    isPlaying = false;
                    return true;
                }
            }
            return false;
        }

        void start(int level, int starId, boolean startPlaneAnimation) {
            this.startPlaneAnimation = startPlaneAnimation;
            starLevel = level;
            this.starId = starId;
            time = STAR_ANIMATION_DURATION;
            startX = -1;
            startY = -1;
            isPlaying = true;
        }
    }

    /**
     * Wraps the parent ScrollPane so a star animation can jump it to the level and block flicking
     * until the star lands.
     */
    static class ScrollPaneController {
        private final ScrollPane scrollPane;

        ScrollPaneController(ScrollPane scrollPane) {
            this.scrollPane = scrollPane;
        }

        /**
         * Sets the scroll and its visual position at once so no smoothing runs, cancels touch
         * focus and any fling, then disables flick scrolling.
         */
        public void onStarAnimationStarted(float levelScrollY) {
            scrollPane.setScrollY(levelScrollY);
            scrollPane.updateVisualScroll();
            scrollPane.cancel();
            scrollPane.setFlickScroll(false);
        }

        public void endStarAnimation() {
            scrollPane.setFlickScroll(true);
        }
    }

    /**
     * Updates running touch effects and pools finished ones, then the star animation, Spine
     * animations and particles.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        for (int i = 0; i < touchEffectAnimationStates.length; i++) {
            AnimationState animationState = touchEffectAnimationStates[i];
            if (animationState != null) { // update animation state
                animationState.update(delta);
                if (animationState.getCurrent(0).isComplete()) {
                    animationStatePools.add(animationState);
                    touchEffectAnimationStates[i] = null;
                }
            }
        }
        // Kept in [0, 1) by the modulo, e.g. 1.25 becomes 0.25.
        lineAnimationTime += delta;
        if (lineAnimationTime >= LINE_ANIMATION_DURATION) {
            lineAnimationTime = lineAnimationTime % LINE_ANIMATION_DURATION;
        }
        // When the star lands, scrolling is released and, if requested, the flight from that level
        // starts.
        if (starAnimationData.update(delta)) {
            if (scrollPaneController != null) {
                scrollPaneController.endStarAnimation();
            }
            if (starAnimationData.startPlaneAnimation) {
                playPlaneAnimation(starAnimationData.starLevel);
            }
        }
        updateSpineAnimations(delta);
        updateTrackingPathParticles(delta);
    }

    protected void updateTrackingPathParticles(float delta) {
        if (Configuration.poor) {
            return;
        }
        for (PathTrackingParticle particle : pathTrackingParticles) {
            particle.update(delta);
        }
    }

    /**
     * Boss idles advance even in poor mode because they are created on demand; the other
     * animations exist only outside poor mode.
     */
    protected void updateSpineAnimations(float delta) {
        for (SpineWrapper boss : bossAnimations) {
            if (boss != null) {
                boss.state.update(delta);
            }
        }
        if (poor) {
            return;
        }
        arrowAnimation.state.update(delta);
        newestUnlockedNormal.state.update(delta);
        newestUnlockedBoss.state.update(delta);
        planeAnimationData.update(delta);
    }

    /**
     * A level needs a next level, so only 0 to planetCount - 2 starts a flight; other values and
     * poor mode are ignored.
     */
    public void playPlaneAnimation(int level) {
        if (poor) {
            return;
        }
        if (level >= 0 && level < planetCount - 1) {
            planeAnimationData.start(level);
        }
    }

    /**
     * Must be called after this actor is added to a ScrollPane and again after any re-parenting,
     * since setParent drops the controller.
     */
    public void takeControlOfParentScrollPane() {
        if (!(getParent() instanceof ScrollPane)) {
            throw new IllegalStateException("parent is not a ScrollPane");
        }
        scrollPaneController = new ScrollPaneController((ScrollPane) getParent());
    }

    /**
     * Any parent change, including removal, drops the controller so it never drives a ScrollPane
     * this actor left.
     */
    @Override
    protected void setParent(Group parent) {
        // the controller only belongs to the current parent
        if (getParent() != parent) {
            scrollPaneController = null;
        }
        super.setParent(parent);
    }

    /**
     * Fills the given vector with the planet's anchored position in this actor's local
     * coordinates, without adding getX() or getY().
     */
    public Vector2 getLevelPlanetPosition(int level, Vector2 position) {
        boolean bossLevel = adapter.isBossLevel(level);
        position.set(coordinates.getNodeAbsoluteX(0, bossLevel, true, level),
                coordinates.getNodeAbsoluteY(0, bossLevel, true, level));
        return position;
    }

    public Vector2 getBossIconPosition(int bossIndex, Vector2 position) {
        position.x = coordinates.getBossNodeAbsoluteX(7, true, bossIndex);
        position.y = coordinates.getBossNodeAbsoluteY(7, true, bossIndex);
        return position;
    }

    /**
     * Locked levels get no touch effect.
     */
    private void levelTouched(int level) {
        if (adapter.isLevelLocked(level)) {
            return;
        }
        showLevelTouchEffect(level);
    }

    /**
     * An effect already running for the level is restarted on the same state; boss levels play
     * "animation", normal ones "animation2".
     */
    private void showLevelTouchEffect(int level) {
        if (poor) {
            return;
        }
        if (touchEffectAnimationStates[level] == null) {
            touchEffectAnimationStates[level] = obtainTouchEffectState();
        }
        boolean bossLevel = adapter.isBossLevel(level);
        touchEffectAnimationStates[level].setAnimation(0, bossLevel ? "animation" : "animation2", false);
    }

    /**
     * The scroll jump happens at once; the star's start point is read on the next draw, after the
     * scroll is applied.
     */
    public void playStarAnimation(int level, int starId, boolean startPlaneAnimation) {
        starAnimationData.start(level, starId, startPlaneAnimation);
        if (scrollPaneController != null) {
            scrollPaneController.onStarAnimationStarted(getFocusLevelY(level));
        }
    }

    /**
     * ScrollPane scrollY counts from the top, hence maxScrollY minus the centre: height 14236,
     * parent 1280, level centre 5000 gives 12956 - (5000 - 640) = 8596, clamped to [0, 12956].
     */
    public float getFocusLevelY(int level) {
        boolean bossLevel = adapter.isBossLevel(level);
        float levelCenterY = coordinates.getLevelY(level) + coordinates.getLevelHeight(bossLevel) / 2
                - getParent().getHeight() / 2;
        float maxScrollY = getHeight() - getParent().getHeight();
        return MathUtils.clamp(maxScrollY - levelCenterY, 0, maxScrollY);
    }

    /**
     * Same conversion as getFocusLevelY using the boss node's y and height.
     */
    public float getBossFocusLevelY(int bossIndex) {
        float bossCenterY = coordinates.getBossY(bossIndex) + coordinates.getBossLevelHeight() / 2
                - getParent().getHeight() / 2;
        float maxScrollY = getHeight() - getParent().getHeight();
        return MathUtils.clamp(maxScrollY - bossCenterY, 0, maxScrollY);
    }

    /**
     * Source of all per-level and per-boss state; level and boss indexes are 0-based, and the last
     * played getters return -1 for none.
     */
    public interface Adapter {

        boolean isBossLevel(int level);

        int getLevelStars(int level);

        void onLevelClicked(int level);

        int getBossStars(int bossIndex);

        boolean isBossUnlocked(int bossIndex);

        int getBossColor(int bossIndex);

        int getBossSkinId(int bossIndex);

        boolean shouldBossShowPlaneIcon();

        int getBossPlaneId(int bossIndex);

        void onBossLevelClicked(int bossIndex);

        boolean isLevelLocked(int level);

        int getNewestUnlockedLevel();

        boolean shouldDrawNewestUnlockedEffect();

        int getLastPlayedLevel();

        int getLastPlayedBoss();
    }


    /**
     * Handles taps: press shows feedback, release within the tap square dispatches the click to a
     * boss or level.
     */
    class Listener extends ClickListener {

        Rectangle tmpRect = new Rectangle();

        Listener() {
            // Button -1 lets ClickListener accept any mouse button.
            super(-1);
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);

            // Boss nodes are checked first; a boss hit ends the click so an overlapping planet is
            // not also clicked.
            if (tryBossTouch(x, y)) {
                return;
            }

            int clampedLevel = findLevelAt(x, y);
            if (clampedLevel != -1) {
                adapter.onLevelClicked(clampedLevel);
            }
        }

        /**
         * Linear scan using tag 10 bounds of each boss; the lowest boss index containing the point
         * wins.
         */
        private boolean tryBossTouch(float x, float y) {
            for (int i = 0; i < bossLevelCount; i++) {
                tmpRect.x = coordinates.getBossNodeAbsoluteX(10, false, i);
                tmpRect.y = coordinates.getBossNodeAbsoluteY(10, false, i);
                tmpRect.width = coordinates.getBossNodeWidth(10);
                tmpRect.height = coordinates.getBossNodeHeight(10);
                if (tmpRect.contains(x, y)) {
                    adapter.onBossLevelClicked(i);
                    return true;
                }
            }
            return false;
        }

        /**
         * A click counts only while the pointer stays within the tap square, so a drag that
         * scrolls the parent does not click.
         */
        @Override
        public boolean isOver(Actor actor, float x, float y) {
            return inTapSquare(x, y);
        }

        /**
         * Vibration and sound play for any planet hit, locked or not, while levelTouched adds the
         * visual effect only for unlocked levels.
         */
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            boolean touchDown = super.touchDown(event, x, y, pointer, button);
            if (touchDown) {
                int clampedLevel = findLevelAt(x, y);
                if (clampedLevel != -1) {
                    levelTouched(clampedLevel);
                    VibrateManager.getInstance().onClickButton();
                    SoundManager.getInstance().onButtonTouched();
                }
            }
            return touchDown;
        }

        /**
         * Linear scan of tag 0 bounds of every planet; returns the lowest index containing the
         * point or -1.
         */
        private int findLevelAt(float x, float y) {
            for (int i = 0; i < planetCount; i++) {
                boolean bossLevel = adapter.isBossLevel(i);
                float left = coordinates.getNodeAbsoluteX(0, bossLevel, false, i);
                float bottom = coordinates.getNodeAbsoluteY(0, bossLevel, false, i);
                tmpRect.setPosition(left, bottom);
                float width = coordinates.getNodeWidth(0, bossLevel);
                float height = coordinates.getNodeHeight(0, bossLevel);
                tmpRect.setSize(width, height);
                if (tmpRect.contains(x, y)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Coordinate table with three layouts: boss level, normal level and boss node, chosen by the
     * type constants; level rows repeat every 20 levels and boss rows every 5.
     */
    private static class LevelPlanePrecomputedCoordinates extends PrecomputedCoordinates {
        private static final int BOSS_LEVEL_2 = 0;
        private static final int NORMAL_LEVEL_2 = 1;
        private static final int BOSS_3 = 2;
        private final int levelCount;
        private final int bossLevelCount;
        float[][] linePositions;
        float[][] bossPositions;
        float[][] bossLinePositions;

        LevelPlanePrecomputedCoordinates(int levelCount, int bossLevelCount) {
            super(levelCount, LevelPlaneData.TAGS, 3);
            this.levelCount = levelCount;
            this.bossLevelCount = bossLevelCount;
            linePositions = createLinePositions();
            bossPositions = createBossPositions();
            bossLinePositions = createBossLinePositions();
        }

        private float[][] createBossPositions() {
            float[][] result = new float[bossLevelCount][2];
            for (int i = 0; i < bossLevelCount; i++) {
                // Boss 7 is in cycle 7 / 5 = 1 and uses slot 7 % 5 = 2, so y = 3484 +
                // BOSS_POSITION[2][1] + 100.
                float y = (i / 5) * getCycleHeight();
                float[] position = LevelPlaneData.BOSS_POSITION[i % 5];
                result[i][0] = position[0];
                result[i][1] = y + position[1] + getBottomPadding();
            }
            return result;
        }

        private float[][] createBossLinePositions() {
            float[][] result = new float[bossLevelCount][3];
            for (int i = 0; i < bossLevelCount; i++) {
                float y = (i / 5) * getCycleHeight();
                float[] position = LevelPlaneData.BOSS_LINE_POSITION[i % 5];
                result[i][0] = position[0];
                result[i][1] = y + position[1] + getBottomPadding();
                // The third value is the line's rotation, passed straight to batch.draw.
                result[i][2] = position[2];
            }
            return result;
        }

        @Override
        protected int getCycleLevelCount() {
            return 20;
        }

        /**
         * The bossLevel flag picks the boss-level or normal-level layout for these node lookups.
         */
        public float getNodeX(int tag, boolean bossLevel, boolean includeAnchor) {
            return super.getNodeX(tag, bossLevel ? BOSS_LEVEL_2 : NORMAL_LEVEL_2, includeAnchor);
        }

        public float getNodeY(int tag, boolean bossLevel, boolean includeAnchor) {
            return super.getNodeY(tag, bossLevel ? BOSS_LEVEL_2 : NORMAL_LEVEL_2, includeAnchor);
        }

        public float getNodeAbsoluteX(int tag, boolean bossLevel, boolean includeAnchor, int level) {
            return super.getNodeAbsoluteX(tag, bossLevel ? BOSS_LEVEL_2 : NORMAL_LEVEL_2, includeAnchor, level);
        }

        public float getNodeAbsoluteY(int tag, boolean bossLevel, boolean includeAnchor, int level) {
            return super.getNodeAbsoluteY(tag, bossLevel ? BOSS_LEVEL_2 : NORMAL_LEVEL_2, includeAnchor, level);
        }

        @Override
        public float getLevelX(int level) {
            return super.getLevelX(level);
        }

        @Override
        public float getLevelY(int level) {
            return super.getLevelY(level);
        }

        public float getBossX(int bossIndex) {
            return bossPositions[bossIndex][0];
        }

        public float getBossY(int bossIndex) {
            return bossPositions[bossIndex][1];
        }

        public float getBossLineX(int index) {
            return bossLinePositions[index][0];
        }

        public float getBossLineY(int index) {
            return bossLinePositions[index][1];
        }

        public float getBossLineRotation(int index) {
            return bossLinePositions[index][2];
        }

        @Override
        protected float getBottomPadding() {
            return BOTTOM_PADDING;
        }

        @Override
        protected float[][] getRawLevelPositionsData() {
            return LevelPlaneData.PLANET_POSITION;
        }

        @Override
        protected float[][] positions(int type) {
            switch (type) {
                case BOSS_LEVEL_2:
                    return LevelPlaneData.BOSS_LEVEL.POSITIONS;
                case NORMAL_LEVEL_2:
                    return LevelPlaneData.NORMAL_LEVEL.POSITIONS;
                case BOSS_3:
                default:
                    return LevelPlaneData.BOSS.POSITIONS;
            }
        }

        @Override
        protected float[][] anchors(int type) {
            switch (type) {
                case BOSS_LEVEL_2:
                    return LevelPlaneData.BOSS_LEVEL.ANCHORS;
                case NORMAL_LEVEL_2:
                    return LevelPlaneData.NORMAL_LEVEL.ANCHORS;
                case BOSS_3:
                default:
                    return LevelPlaneData.BOSS.ANCHORS;
            }
        }

        @Override
        protected float[][] sizes(int type) {
            switch (type) {
                case BOSS_LEVEL_2:
                    return LevelPlaneData.BOSS_LEVEL.SIZES;
                case NORMAL_LEVEL_2:
                    return LevelPlaneData.NORMAL_LEVEL.SIZES;
                case BOSS_3:
                default:
                    return LevelPlaneData.BOSS.SIZES;
            }
        }

        public float getNodeWidth(int tag, boolean bossLevel) {
            return sizes(bossLevel ? BOSS_LEVEL_2 : NORMAL_LEVEL_2)[tag][0];
        }

        public float getNodeHeight(int tag, boolean bossLevel) {
            return sizes(bossLevel ? BOSS_LEVEL_2 : NORMAL_LEVEL_2)[tag][1];
        }

        public float getLevelWidth(boolean bossLevel) {
            return bossLevel ? LevelPlaneData.BOSS_LEVEL.SIZE[0] : LevelPlaneData.NORMAL_LEVEL.SIZE[0];
        }

        public float getLevelHeight(boolean bossLevel) {
            return bossLevel ? LevelPlaneData.BOSS_LEVEL.SIZE[1] : LevelPlaneData.NORMAL_LEVEL.SIZE[1];
        }

        /**
         * Same cycle rule as levels: level 25 uses row 5 at y + 3484 + 100; an empty LINE_POSITION
         * table gives zero offsets.
         */
        private float[][] createLinePositions() {
            float[][] result = new float[levelCount][2];
            float[][] lineData = LevelPlaneData.LINE_POSITION;
            float[] defaultData = {0, 0};
            for (int i = 0; i < levelCount; i++) {
                float y = (i / getCycleLevelCount()) * getCycleHeight();
                float[] data;
                if (lineData.length == 0) {
                    data = defaultData;
                } else {
                    data = lineData[i % getCycleLevelCount()];
                }
                result[i][0] = data[0];
                result[i][1] = y + data[1] + getBottomPadding();
            }
            return result;
        }

        public float getLineX(int index) {
            return linePositions[index][0];
        }

        public float getLineY(int index) {
            return linePositions[index][1];
        }

        @Override
        protected float getCycleHeight() {
            return 3484f;
        }

        public float getBossLevelHeight() {
            return LevelPlaneData.BOSS.SIZE[1];
        }

        public float getBossNodeX(int tag, boolean includeAnchor) {
            return super.getNodeX(tag, BOSS_3, includeAnchor);
        }

        public float getBossNodeY(int tag, boolean includeAnchor) {
            return super.getNodeY(tag, BOSS_3, includeAnchor);
        }

        /**
         * Absolute boss node position is the node's offset in the boss layout plus that boss's
         * stored position.
         */
        public float getBossNodeAbsoluteX(int tag, boolean includeAnchor, int bossLevelIndex) {
            return super.getNodeX(tag, BOSS_3, includeAnchor) + getBossX(bossLevelIndex);
        }

        public float getBossNodeAbsoluteY(int tag, boolean includeAnchor, int bossLevelIndex) {
            return super.getNodeY(tag, BOSS_3, includeAnchor) + getBossY(bossLevelIndex);
        }

        public float getBossNodeWidth(int tag) {
            return sizes(BOSS_3)[tag][0];
        }

        public float getBossNodeHeight(int tag) {
            return sizes(BOSS_3)[tag][1];
        }
    }

    /**
     * Standalone screen that shows an 80-level plane in a ScrollPane and acts as its own Adapter
     * with fixed rules, showing render calls in a label.
     */
    public static class TestScreen extends ScreenAdapter implements Adapter {

        private final Stage stage;
        private final Label label;
        private final LevelPlane content;

        public TestScreen(GalaxyAttackGame game) {
            stage = new Stage(game.getViewport(), GalaxyAttackGame.getBatch());
            label = new Label("FPS: " + 10, new Label.LabelStyle(Assets.instance.fontMap.get("general_36"), Color.WHITE));
            CCScene.parse(GalaxyAttackGame.getCocoStudioUIEditor(), "cocos/group/newLevelPlaneBossItemGroup.json");
            // 80 levels and 20 bosses make exactly four cycles of each.
            content = new LevelPlane(80, this, 20, Assets.instance.levelUI);
            ScrollPane scrollPane = new ScrollPane(content);
            scrollPane.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
            stage.addActor(scrollPane);
            stage.addActor(label);
            // Called after the ScrollPane wraps the content, when the parent check in
            // takeControlOfParentScrollPane passes.
            content.takeControlOfParentScrollPane();
            stage.addListener(new InputListener() {
                @Override
                public boolean keyDown(InputEvent event, int keycode) {
                    Gdx.app.log("LevelPlane", "keycode " + keycode);
                    // Key code 29 plays the star animation for level 5, star 1, followed by the
                    // flight to level 6.
                    if (keycode == 29) {
                        content.playStarAnimation(5, 1, true);
                        return true;

                    }
                    return false;
                }
            });

            GalaxyAttackGame.addInputProcessor(stage);
            GalaxyAttackGame.resumeInputProcessor();
        }

        @Override
        public void render(float delta) {
            super.render(delta);
            stage.act(delta);
            stage.draw();
            // Reads the render call count from the game batch, which must be a PolygonSpriteBatch.
            int renderCalls = ((PolygonSpriteBatch) GalaxyAttackGame.getBatch()).renderCalls;
            label.setText("RenderCalls " + renderCalls);
        }

        @Override
        public boolean isBossLevel(int level) {
            // Every fourth level is a boss level: 3, 7, 11 and so on.
            return (level + 1) % 4 == 0;
        }

        @Override
        public int getLevelStars(int level) {
            // Stars cycle 0, 3, 2, 1 for levels 0 to 3.
            return (level * 7) % 4;
        }

        @Override
        public void onLevelClicked(int level) {
            Gdx.app.log("LevelPlane", "level clicked " + level);
        }

        @Override
        public int getBossStars(int bossIndex) {
            return 0;
        }

        @Override
        public boolean isBossUnlocked(int bossIndex) {
            return false;
        }

        @Override
        public int getBossColor(int bossIndex) {
            return 0;
        }

        @Override
        public int getBossSkinId(int bossIndex) {
            return 0;
        }

        @Override
        public boolean shouldBossShowPlaneIcon() {
            return false;
        }

        @Override
        public int getBossPlaneId(int bossIndex) {
            return 0;
        }

        @Override
        public void onBossLevelClicked(int bossIndex) {

        }

        @Override
        public boolean isLevelLocked(int level) {
            // Levels 0 to 40 are unlocked, 41 and up locked.
            return level > 40;
        }

        @Override
        public int getNewestUnlockedLevel() {
            return 40;
        }

        @Override
        public boolean shouldDrawNewestUnlockedEffect() {
            return true;
        }

        @Override
        public int getLastPlayedLevel() {
            return 10;
        }

        @Override
        public int getLastPlayedBoss() {
            return 0;
        }
    }

    /**
     * One particle effect moved along the level path by a PathTracker, starting after a delay and
     * offset upward by its cycle's y.
     */
    static class PathTrackingParticle implements PathTracker.Listener {
        private final PathTracker pathTracker;
        private final float yOffset;
        private final ParticleEffect particle;
        private final float delay;
        private float time;

        PathTrackingParticle(float[] path, float yOffset, ParticleEffect particle, float delay) {
            pathTracker = new PathTracker(this, path, PATH_PARTICLE_SPEED, 1, null);
            this.yOffset = yOffset;
            // Copies the template so each particle keeps its own emitters, and keeps their blend
            // settings after drawing.
            this.particle = new ParticleEffect(particle);
            this.particle.setEmittersCleanUpBlendFunction(false);
            this.particle.start();
            this.delay = delay;
        }

        /**
         * With delay 6, time 5.9 and delta 0.2, time becomes 6.1 and only 0.1 is used for
         * movement, so no time is lost at the start.
         */
        public void update(float delta) {
            if (time < delay) {
                time += delta;
                if (time >= delay) {
                    delta = time - delay;
                } else {
                    return;
                }
            }
            pathTracker.updatePosition(delta);
            particle.setPosition(pathTracker.getPositionX(), pathTracker.getPositionY()
                    + yOffset);
            particle.update(delta);
            // The effect is restarted whenever it completes, so emission continues while it moves.
            if (particle.isComplete()) {
                particle.reset();
                particle.start();
            }
        }

        public void draw(Batch batch) {
            particle.draw(batch);
        }


        /**
         * Restarts the effect each time the tracker reports a new loop of the path.
         */
        @Override
        public void onLoopStarted() {
            particle.reset();
            particle.start();
        }
    }
}
