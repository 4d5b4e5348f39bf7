/*
 * Draws a tall scrollable column of boss levels and reports taps on a level's click area to its
 * Adapter. Even-indexed levels use the RIGHT layout data and odd-indexed ones use the LEFT layout
 * data. The constructor does the layout work once: it builds per-level font caches, boss
 * animations and text offsets relative to each level's origin, then sizes the actor. Each draw
 * finds the levels overlapping the parent's height and draws them in layers, adding the level
 * origin and actor position at draw time; act() advances every boss animation.
 */
package com.brivolix.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.CpuPolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.BossConstant;
import com.brivolix.constants.Constant;
import com.brivolix.utils.LayerUtils;
import com.brivolix.utils.PrecomputedCoordinates;
import com.brivolix.utils.SpineWrapper;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

import static com.brivolix.ui.LevelBossPlaneData.*;

/**
 * Boss关关卡平面图
 */
public class LevelBossPlane extends Actor {

  /**
   * Number of levels; every per-level array below has this length, indexed 0 to levelCount - 1.
   */
  private final int levelCount;
  /**
   * Supplies name, stars, skin and lock state per level and receives clicks; lock state and stars
   * are read on every draw, so changes show without rebuilding.
   */
  private final Adapter adapter;
  /**
   * Fixed end caps of 102 and 10 pixels (mirrored on the right arrow), so widening by
   * arrowWidthExtra stretches only the middle column.
   */
  private NinePatch leftArrowPatch;
  private NinePatch rightArrowPatch;
  private SpineWrapper[] bossAnimations;
  /*********************** Precalculated data ***************************/
  private BitmapFontCache[] levelCaches;
  /**
   * Extra arrow width per level when the number and stars do not fit in the info area; 0 when they
   * fit.
   */
  private float[] arrowWidthExtra;
  /**
   * X of the level number relative to the level's origin; drawStars and drawLevels add
   * getLevelX(i) and getX().
   */
  private float[] levelTextX;
  private BitmapFontCache[] nameCaches;
  /********************************************************************/
  private TextureAtlas.AtlasRegion starRegion;
  private TextureAtlas.AtlasRegion starBgRegion;
  private TextureAtlas.AtlasRegion questionMarkRegion;
  private final Color tmpColor;
  /**
   * Per-level flag taken from BossConstant.loadABoss by skin id; flagged bosses are drawn in the
   * second pass.
   */
  private boolean[] isABoss;
  private final LevelBossPlanePrecomputedCoordinates coordinates;
  private static final float BOSS_SCALE = 0.7f;
  private static final float LEVEL_FONT_SCALE = 0.6f;
  private static final float NAME_FONT_SCALE = 0.9f;
  /**
   * Stars are STAR_DIST apart but STAR_WIDTH wide, so neighbours overlap by 4 pixels and three
   * stars span 2 × 48 + 52 = 148.
   */
  private static final float TEXT_STAR_MARGIN = 14.28f;
  private static final float STAR_WIDTH = 52;
  private static final float STAR_HEIGHT = 51;
  private static final float STAR_DIST = 48;
  private static final int MAX_STARS = 3;
  /**
   * Slack above and below the visible band when picking levels to draw, so levels only partly in
   * view are still drawn.
   */
  private static final float VERTICAL_EXTEND_MARGIN = 50f;
  /**
   * BOTTOM_PADDING is also handed to the coordinates class through getBottomPadding, so both agree
   * on the bottom offset.
   */
  private static final float TOP_PADDING = 100;
  private static final float BOTTOM_PADDING = 270;
  private static final float INFO_AREA_HORIZONTAL_PADDING = 12;

  /**
   * Order matters: generateLevelCaches must precede precalculateLevelTextAndStarsPosition, which
   * reads the cached text widths, and the assets and caches must exist before any draw.
   */
  public LevelBossPlane(int levelCount, Adapter adapter) {
    this.levelCount = levelCount;
    this.coordinates = new LevelBossPlanePrecomputedCoordinates(this.levelCount);
    this.adapter = adapter;
    this.tmpColor = new Color();
    fetchAssets();
    loadBossSkeletons();
    generateNameCaches(); //要放在setHeight()前
    setWidth(Constant.BASE_WIDTH);
    setupHeight();
    generateLevelCaches();
    precalculateLevelTextAndStarsPosition();
    addListener(new Listener());
  }

  /**
   * Lays out each level number once at LEVEL_FONT_SCALE, at x 0 and a y centred in the info area,
   * so drawing only needs setPosition. The shared "zi_50" font's scale is restored afterwards, so
   * other users of the font keep their scale.
   */
  private void generateLevelCaches() {
    levelCaches = new BitmapFontCache[levelCount];
    BitmapFont font = Assets.instance.fontMap.get("zi_50");

    float scaleX = font.getScaleX();
    float scaleY = font.getScaleY();
    font.getData().setScale(LEVEL_FONT_SCALE);
    for (int i = 0; i < levelCount; i++) {

      boolean isLeft = isLeft(i);
      BitmapFontCache levelCache = font.newFontCache();
      float infoAreaHeight = coordinates.getNodeHeight(TAG_INFO_AREA, isLeft);
      float textHeight = font.getCapHeight();//用大写字母的高度代替坐标的高度
      // Font caches place text by its top, so adding the cap height after centring the cap height
      // puts the digits' top at this y.
      float y = coordinates.getNodeY(TAG_INFO_AREA, isLeft, false) + (infoAreaHeight - textHeight) / 2 + font.getCapHeight();
      levelCache.setText(Integer.toString(i + 1), 0, y);
      levelCaches[i] = levelCache;
    }
    font.getData().setScale(scaleX, scaleY);
  }

  /**
   * Chooses per level where the number sits and how wide the arrow gets. The number plus stars is
   * text width + 2 × 48 + 14.28 + 52; a 30-wide number gives 192.28, plus 12 padding = 204.28. If
   * the info area is wider, the block is centred in the spare space. Otherwise the arrow grows by
   * the shortfall (204.28 − 95 = 109.28 on the left layout). The text then starts 12 in from the
   * left edge (left layout) or ends 12 in from the right edge, spilling leftwards (right layout).
   */
  private void precalculateLevelTextAndStarsPosition() {
    arrowWidthExtra = new float[levelCount];
    levelTextX = new float[levelCount];
    for (int i = 0; i < levelCount; i++) {
      boolean isLeft = isLeft(i);
      float levelTextWidth = levelCaches[i].getLayouts().first().width;
      float textAndStarsWidth = levelTextWidth + (MAX_STARS - 1) * STAR_DIST + TEXT_STAR_MARGIN + STAR_WIDTH;
      float infoAreaWidth = coordinates.getNodeWidth(TAG_INFO_AREA, isLeft);
      if (infoAreaWidth > textAndStarsWidth + INFO_AREA_HORIZONTAL_PADDING) {
        arrowWidthExtra[i] = 0;
        float extraWidth = infoAreaWidth - textAndStarsWidth - INFO_AREA_HORIZONTAL_PADDING;
        levelTextX[i] = coordinates.getNodeX(TAG_INFO_AREA, isLeft, false) + INFO_AREA_HORIZONTAL_PADDING + extraWidth / 2;
      } else {
        arrowWidthExtra[i] = textAndStarsWidth + INFO_AREA_HORIZONTAL_PADDING - infoAreaWidth;
        if (isLeft) {
          levelTextX[i] = coordinates.getNodeX(TAG_INFO_AREA, isLeft, false) + INFO_AREA_HORIZONTAL_PADDING;
        } else {
          levelTextX[i] = coordinates.getNodeX(TAG_INFO_AREA, isLeft, false) + infoAreaWidth - INFO_AREA_HORIZONTAL_PADDING - textAndStarsWidth;
        }
      }
    }
  }

  /**
   * Looks up arrow, star and question-mark regions in the levelUI atlas; every draw method relies
   * on these fields.
   */
  private void fetchAssets() {
    TextureAtlas.AtlasRegion leftArrowRegion = Assets.instance.levelUI.findRegion("new_level_boss_plane_left_arrow");
    TextureAtlas.AtlasRegion rightArrowRegion = Assets.instance.levelUI.findRegion("new_level_boss_plane_right_arrow");
    leftArrowPatch = new NinePatch(leftArrowRegion, 102, 10, 1, 1);
    rightArrowPatch = new NinePatch(rightArrowRegion, 10, 102, 1, 1);

    starRegion = Assets.instance.levelUI.findRegion("new_level_boss_plane_star");
    starBgRegion = Assets.instance.levelUI.findRegion("new_level_boss_plane_star_bg");
    questionMarkRegion = Assets.instance.levelUI.findRegion("level_boss_wenhao");
  }

  /**
   * Lays out each adapter-supplied name at NAME_FONT_SCALE, centred (align 1) without wrapping
   * inside the name node's width. Because this runs before setupHeight, getHeight() is still the
   * Actor default 0, so y comes out as the node's y plus half the cap height. The shared font's
   * scale is restored at the end.
   */
  private void generateNameCaches() {
    nameCaches = new BitmapFontCache[levelCount];
    BitmapFont font = Assets.instance.fontMap.get("blueLight_40");
    float scaleX = font.getScaleX();
    float scaleY = font.getScaleY();
    font.getData().setScale(NAME_FONT_SCALE);
    for (int i = 0; i < levelCount; i++) {
      BitmapFontCache nameCache = font.newFontCache();
      String levelName = adapter.getLevelName(i);
      boolean isLeft = isLeft(i);
      float x = coordinates.getNodeX(TAG_NAME, isLeft, false);
      float nodeWidth = coordinates.getNodeWidth(TAG_NAME, isLeft);
      float y = coordinates.getNodeY(TAG_NAME, isLeft, false) + (getHeight() - font.getCapHeight()) / 2 + font.getCapHeight();
      nameCache.setText(levelName, x, y, nodeWidth, 1, false);
      nameCaches[i] = nameCache;
    }
    font.getData().setScale(scaleX, scaleY);
  }

  /**
   * With an odd count the height ends TOP_PADDING above the last level's top. With an even count
   * it is made of whole cycles: 20 levels give 270 + 100 + 10 × 687 = 7240.
   */
  private void setupHeight() {
    float height;
    if (levelCount % 2 != 0) {
      height = coordinates.getLevelY(levelCount - 1) + coordinates.getLevelHeight(levelCount - 1) + TOP_PADDING;
    } else {
      height = BOTTOM_PADDING + TOP_PADDING + levelCount / 2 * CYCLE_HEIGHT;
    }
    setHeight(height);
  }

  /**
   * Builds one looping "idle" Spine animation per level. The skeleton data must already be loaded
   * in the asset manager as animations/boss_<skin id>.json, since AssetManager.get throws
   * otherwise. The skin id also indexes BossConstant.loadABoss.
   */
  private void loadBossSkeletons() {
    bossAnimations = new SpineWrapper[levelCount];
    isABoss = new boolean[levelCount];
    for (int i = 0; i < levelCount; i++) {
      int levelBossSkinId = adapter.getLevelBossSkinId(i);
      SkeletonData skeletonData = Assets.instance.assetManager.get("animations/boss_" + levelBossSkinId + ".json", SkeletonData.class);
      bossAnimations[i] = new SpineWrapper(skeletonData);
      bossAnimations[i].state.setAnimation(0, "idle", true);
      //是否是大boss 影响绘制顺序
      isABoss[i] = BossConstant.loadABoss[levelBossSkinId];
    }
  }

  /**
   * Draw order sets the layering: bosses at the bottom, then question marks, names and arrows,
   * with stars and level numbers on top of the arrow.
   */
  @Override
  public void draw(Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);
    // The visible band runs from -getY() over the parent's height in this actor's coordinates, so
    // the parent's height is treated as the visible span.
    float viewportTop = -getY();
    float viewportBottom = viewportTop + getParent().getHeight();

    int startIndex = getStartIndex(viewportTop);
    int endIndex = getEndIndex(viewportBottom);

    // Blend functions are saved before the Spine pass so the exact previous state can be put back.
    int srcFuncColor = batch.getBlendSrcFunc();
    int dstFuncColor = batch.getBlendDstFunc();
    int srcFuncAlpha = batch.getBlendSrcFuncAlpha();
    int dstFuncAlpha = batch.getBlendDstFuncAlpha();
    drawBossIcons(batch, parentAlpha, startIndex, endIndex);
    // boss画完之后会修改spine batch的混合模式。只能手动修改回正确模式
    batch.setBlendFunctionSeparate(srcFuncColor, dstFuncColor, srcFuncAlpha, dstFuncAlpha);

    drawQuestionMarks(batch, parentAlpha, startIndex, endIndex);
    drawNames(batch, parentAlpha, startIndex, endIndex);
    drawArrows(batch, parentAlpha, startIndex, endIndex);
    drawStars(batch, parentAlpha, startIndex, endIndex);
    drawLevels(batch, parentAlpha, startIndex, endIndex);
  }

  /**
   * Only locked levels get a question mark, drawn at the unanchored node position and its stored
   * size, tinted white with the parent alpha.
   */
  private void drawQuestionMarks(Batch batch, float parentAlpha, int startLevel, int endLevel) {
    batch.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, parentAlpha);
    for (int i = startLevel; i <= endLevel; i++) {
      if (adapter.isLevelLocked(i)) {
        boolean isLeft = isLeft(i);
        float x = coordinates.getNodeAbsoluteX(TAG_QUESTION_MARK, false, i);
        float y = coordinates.getNodeAbsoluteY(TAG_QUESTION_MARK, false, i);
        float width = coordinates.getNodeWidth(TAG_QUESTION_MARK, isLeft);
        float height = coordinates.getNodeHeight(TAG_QUESTION_MARK, isLeft);
        batch.draw(questionMarkRegion, x + getX(), y + getY(), width, height);

      }
    }
  }

  /**
   * For unlocked levels, draws MAX_STARS backgrounds in a row starting TEXT_STAR_MARGIN right of
   * the level number. A filled star is drawn over the first getLevelStars(i) of them, so 0 shows
   * only backgrounds and counts above 3 still show three.
   */
  private void drawStars(Batch batch, float parentAlpha, int startLevel, int endLevel) {
    batch.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, parentAlpha);
    for (int i = startLevel; i <= endLevel; i++) {
      if (!adapter.isLevelLocked(i)) {
        boolean isLeftArea = isLeft(i);
        int starCount = adapter.getLevelStars(i);
        float startX = levelTextX[i] + levelCaches[i].getLayouts().first().width + TEXT_STAR_MARGIN + coordinates.getLevelX(i);
        // Stars are centred vertically in the info area: (48 − 51) / 2 = −1.5, so they overhang it
        // by 1.5 pixels top and bottom.
        float startY = coordinates.getNodeAbsoluteY(TAG_INFO_AREA, false, i) + (coordinates.getNodeHeight(TAG_INFO_AREA, isLeftArea) - STAR_HEIGHT) / 2;
        for (int j = 0; j < MAX_STARS; j++) {
          batch.draw(starBgRegion, startX + getX(), startY + getY(), STAR_WIDTH, STAR_HEIGHT);
          if (j < starCount) {
            batch.draw(starRegion, startX + getX(), startY + getY(), STAR_WIDTH, STAR_HEIGHT);
          }
          startX += STAR_DIST;
        }
      }
    }
  }

  /**
   * On the right layout, x moves back by the extra width so the arrow grows leftwards, matching
   * the text that spills left there; on the left layout it grows rightwards.
   */
  private void drawArrows(Batch batch, float parentAlpha, int startLevel, int endLevel) {
    batch.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, parentAlpha);
    for (int i = startLevel; i <= endLevel; i++) {
      if (!adapter.isLevelLocked(i)) {
        boolean isLeft = isLeft(i);
        float x = coordinates.getNodeAbsoluteX(TAG_ARROW, false, i);
        float y = coordinates.getNodeAbsoluteY(TAG_ARROW, false, i);
        if (!isLeft) {
          x -= arrowWidthExtra[i];
        }
        float width = coordinates.getNodeWidth(TAG_ARROW, isLeft) + arrowWidthExtra[i];
        float height = coordinates.getNodeHeight(TAG_ARROW, isLeft);
        NinePatch patch = isLeft ? leftArrowPatch : rightArrowPatch;
        patch.draw(batch, x + getX(), y + getY(), width, height);
      }
    }
  }

  /**
   * The cached digits were laid out at x 0 relative to the level, so the offset is levelTextX plus
   * the level origin. setPosition replaces the previous offset, so reusing the cache each frame
   * does not accumulate.
   */
  private void drawLevels(Batch batch, float parentAlpha, int startLevel, int endLevel) {
    for (int i = startLevel; i <= endLevel; i++) {
      if (!adapter.isLevelLocked(i)) {
        BitmapFontCache cache = levelCaches[i];
        cache.setPosition(levelTextX[i] + coordinates.getLevelX(i) + getX(), coordinates.getLevelY(i) + getY());
        cache.setAlphas(parentAlpha);
        cache.draw(batch);
      }
    }
  }

  private void drawNames(Batch batch, float parentAlpha, int startLevel, int endLevel) {
    for (int i = startLevel; i <= endLevel; i++) {
      if (!adapter.isLevelLocked(i)) {
        BitmapFontCache cache = nameCaches[i];
        cache.setPosition(coordinates.getLevelX(i) + getX(), coordinates.getLevelY(i) + getY());
        cache.setAlphas(parentAlpha);
        cache.draw(batch);
      }
    }
  }

  /**
   * Fills each level's bounds widened by VERTICAL_EXTEND_MARGIN in pink, the bare bounds in white
   * and the info area in green, showing the rectangles used for visibility and layout.
   */
  protected void debugRegionDraw(Batch batch, int startLevel, int endLevel) {
    TextureAtlas.AtlasRegion whiteRegion = Assets.instance.ui.findRegion("white");
    for (int i = startLevel; i <= endLevel; i++) {
      batch.setColor(1, 0.8f, 0.8f, 1);
      batch.draw(whiteRegion, getX() + coordinates.getLevelX(i), getY() + coordinates.getLevelY(i) - VERTICAL_EXTEND_MARGIN,
                 coordinates.getLevelWidth(i), coordinates.getLevelHeight(i) + VERTICAL_EXTEND_MARGIN * 2);
      batch.setColor(Color.WHITE);
      batch.draw(whiteRegion, getX() + coordinates.getLevelX(i), getY() + coordinates.getLevelY(i),
                 coordinates.getLevelWidth(i), coordinates.getLevelHeight(i));
      batch.setColor(0.8f, 1, 0.8f, 1);
      batch.draw(whiteRegion, getX() + coordinates.getNodeAbsoluteX(TAG_INFO_AREA, false, i),
                 getY() + coordinates.getNodeAbsoluteY(TAG_INFO_AREA, false, i),
                 coordinates.getNodeWidth(TAG_INFO_AREA, isLeft(i)), coordinates.getNodeHeight(TAG_INFO_AREA, isLeft(i)));
    }
  }

  /**
   * Scans from the last level down and returns the first whose y minus the margin lies below
   * viewportBottom; returns the last index if none does.
   */
  private int getEndIndex(float viewportBottom) {
    for (int i = levelCount - 1; i >= 0; i--) {
      float levelY = coordinates.getLevelY(i);
      if (viewportBottom > levelY - VERTICAL_EXTEND_MARGIN) {
        return i;
      }
    }
    return levelCount - 1;
  }

  /**
   * Returns the first level whose top plus the margin is above viewportTop; returns 0 if none is.
   */
  private int getStartIndex(float viewportTop) {
    for (int i = 0; i < levelCount; i++) {
      float levelY = coordinates.getLevelY(i);
      float levelHeight = coordinates.getLevelHeight(i);
      if (viewportTop < levelY + levelHeight + VERTICAL_EXTEND_MARGIN) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Two passes over the visible range draw unflagged levels first and flagged ones second, so
   * flagged bosses overlap the others. Locked levels are tinted black. The batch is cast to
   * CpuPolygonSpriteBatch, so any other batch type throws ClassCastException.
   */
  private void drawBossIcons(Batch batch, float parentAlpha, int startLevel, int endLevel) {
    for (int zOrder = 0; zOrder < 2; zOrder++) {
      // This local shadows the field: it is true in pass 0, and a level is drawn when its flag
      // differs from it.
      boolean isABoss = zOrder == 0;
      for (int i = startLevel; i <= endLevel; i++) {
        //其他Boss先画，大Boss后画
        if (this.isABoss[i] != isABoss) {
          SkeletonRenderer skeletonRenderer = GalaxyAttackGame.getSkeletonRenderer();
          // Unlike the other nodes, the boss uses anchored coordinates, the same point
          // getLevelBossPosition returns.
          float x = coordinates.getNodeAbsoluteX(TAG_BOSS_ICON, true, i);
          float y = coordinates.getNodeAbsoluteY(TAG_BOSS_ICON, true, i);

          if (adapter.isLevelLocked(i)) {
            tmpColor.set(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, parentAlpha);
          } else {
            tmpColor.set(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, parentAlpha);
          }

          bossAnimations[i].draw((CpuPolygonSpriteBatch) batch, skeletonRenderer, x + getX(), y + getY(), tmpColor, BOSS_SCALE, BOSS_SCALE);
        }
      }
    }
  }

  /**
   * Advances every level's boss animation, not only those in the visible range.
   */
  @Override
  public void act(float delta) {
    super.act(delta);
    for (SpineWrapper bossAnimation : bossAnimations) {
      bossAnimation.state.update(delta);
    }
  }

  private void onLevelClicked(int i) {
    adapter.onLevelClicked(i);
  }

  /**
   * Turns a level's centre into a scroll offset measured from the top. For a 7240-high plane in a
   * 1280-high parent, maxFocusY is 5960. A level centre of 160 gives 160 − 640 = −480, flipped to
   * 6440 and clamped to 5960. Needs a parent.
   */
  public float getFocusLevelY(int level) {
    float levelCenterY = coordinates.getLevelY(level) + coordinates.getLevelHeight(level) / 2 - getParent().getHeight() / 2;
    float maxFocusY = getHeight() - getParent().getHeight();
    levelCenterY = maxFocusY - levelCenterY;
    levelCenterY = MathUtils.clamp(levelCenterY, 0, maxFocusY);
    return levelCenterY;
  }

  /**
   * The boss icon's anchor of the level, in this actor's coordinates.
   */
  public Vector2 getLevelBossPosition(int level, Vector2 position) {
    return position.set(coordinates.getNodeAbsoluteX(TAG_BOSS_ICON, true, level), coordinates.getNodeAbsoluteY(TAG_BOSS_ICON, true, level));
  }

  /**
   * Odd indices use the LEFT layout, matching LEFT_2 = 1 and the level & 1 used in the coordinates
   * class.
   */
  private boolean isLeft(int i) {
    return (i & 1) == 1;
  }

  /**
   * Level indices are 0-based; names and skin ids are read once during construction, lock state
   * and stars on every draw.
   */
  public interface Adapter {

    String getLevelName(int level);

    int getLevelStars(int level);

    int getLevelBossSkinId(int level);

    void onLevelClicked(int level);

    boolean isLevelLocked(int level);
  }

  /**
   * Standalone screen putting a 20-level plane in a ScrollPane over a coloured layer, with made-up
   * data. Levels above 10 are locked, and stars follow level × 7 mod 4 (level 1 gives 3, level 2
   * gives 2). The label shows the batch's render calls each frame.
   */
  public static class TestScreen extends ScreenAdapter implements Adapter {
    private final Stage stage;
    private final Label label;
    private final LevelBossPlane content;

    public TestScreen(GalaxyAttackGame g) {
      stage = new Stage(g.getViewport(), GalaxyAttackGame.getBatch());
      label = new Label("FPS: 10", new Label.LabelStyle(Assets.instance.fontMap.get("blueLight_40"), Color.WHITE));
      CCScene.parse(GalaxyAttackGame.getCocoStudioUIEditor(), "cocos/group/newLevelBossPlaneItemRightGroup.json");
      content = new LevelBossPlane(20, this);
      ScrollPane scrollPane = new ScrollPane(content);
      scrollPane.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
      Image img = LayerUtils.createLayer(1f);
      img.setColor(0.3f, 0.3f, 0.6f, 1f);
      stage.addActor(img);
      stage.addActor(scrollPane);
      stage.addActor(label);
      stage.addListener(new InputListener());
      GalaxyAttackGame.addInputProcessor(stage);
      GalaxyAttackGame.resumeInputProcessor();
    }

    @Override
    public void render(float delta) {
      super.render(delta);
      stage.act(delta);
      stage.draw();

      // The cast requires the game batch to be a PolygonSpriteBatch.
      int renderCalls = ((PolygonSpriteBatch) GalaxyAttackGame.getBatch()).renderCalls;
      label.setText("RenderCalls " + renderCalls);
    }

    @Override
    public String getLevelName(int level) {
      // Bean ids are offset by 101, so level 0 reads bean 101.
      return Assets.instance.levelBossBeans.get(level + 100 + 1).getName();
    }

    @Override
    public int getLevelStars(int level) {
      return level * 7 % 4;
    }

    @Override
    public int getLevelBossSkinId(int level) {
      return Assets.instance.levelBossBeans.get(level + 100 + 1).getSkin_id()[0];
    }

    @Override
    public void onLevelClicked(int level) {
      Gdx.app.log("LevelBossPlane", "clicked: " + level);
    }

    @Override
    public boolean isLevelLocked(int level) {
      return level > 10;
    }
  }

  /**
   * Tests the tap, in this actor's coordinates, against each level's click rectangle (unanchored
   * position, stored size). Every level is checked, not just visible ones, and only the first hit
   * is reported.
   */
  public class Listener extends ClickListener {
    /**
     * Reused for every click so no rectangle is allocated per tap.
     */
    private Rectangle tmpRect = new Rectangle();

    @Override
    public void clicked(InputEvent event, float x, float y) {
      for (int i = 0; i < levelCount; i++) {
        tmpRect.x = coordinates.getNodeAbsoluteX(TAG_CLICK_AREA, false, i);
        tmpRect.y = coordinates.getNodeAbsoluteY(TAG_CLICK_AREA, false, i);
        boolean isLeft = isLeft(i);
        tmpRect.width = coordinates.getNodeWidth(TAG_CLICK_AREA, isLeft);
        tmpRect.height = coordinates.getNodeHeight(TAG_CLICK_AREA, isLeft);
        if (tmpRect.contains(x, y)) {
          onLevelClicked(i);
          break;
        }
      }
    }
  }

  /**
   * Adapts PrecomputedCoordinates to this plane: position index 1 selects the LEFT tables and 0
   * the RIGHT ones, matching level parity. Node widths and heights are read straight from the
   * SIZES tables.
   */
  static class LevelBossPlanePrecomputedCoordinates extends PrecomputedCoordinates {

    private static final int LEFT_2 = 1;
    private static final int RIGHT_2 = 0;

    protected LevelBossPlanePrecomputedCoordinates(int levelCount) {
      super(levelCount, TAGS, CYCLE_PLANET_COUNT);
    }

    @Override
    protected float[][] getRawLevelPositionsData() {
      return PLANET_POSITION;
    }

    @Override
    protected float[][] positions(int position) {
      return position == LEFT_2 ? LEFT.POSITIONS : RIGHT.POSITIONS;
    }

    @Override
    protected float[][] anchors(int position) {
      return position == LEFT_2 ? LEFT.ANCHORS : RIGHT.ANCHORS;
    }

    @Override
    protected float[][] sizes(int position) {
      return position == LEFT_2 ? LEFT.SIZES : RIGHT.SIZES;
    }

    @Override
    protected float getBottomPadding() {
      return BOTTOM_PADDING;
    }

    @Override
    protected int getCycleLevelCount() {
      return CYCLE_PLANET_COUNT;
    }

    @Override
    protected float getCycleHeight() {
      return CYCLE_HEIGHT;
    }

    public float getNodeX(int tag, boolean isLeft, boolean includeAnchor) {
      return super.getNodeX(tag, isLeft ? LEFT_2 : RIGHT_2, includeAnchor);
    }

    public float getNodeY(int tag, boolean isLeft, boolean includeAnchor) {
      return super.getNodeY(tag, isLeft ? LEFT_2 : RIGHT_2, includeAnchor);
    }

    public float getNodeWidth(int tag, boolean isLeft) {
      return sizes(isLeft ? LEFT_2 : RIGHT_2)[tag][0];
    }

    public float getNodeHeight(int tag, boolean isLeft) {
      return sizes(isLeft ? LEFT_2 : RIGHT_2)[tag][1];
    }

    /**
     * The position index is taken from the level's parity, so callers pass only the level.
     */
    public float getNodeAbsoluteX(int tag, boolean includeAnchor, int level) {
      return super.getNodeAbsoluteX(tag, level & 1, includeAnchor, level);
    }

    public float getNodeAbsoluteY(int tag, boolean includeAnchor, int level) {
      return super.getNodeAbsoluteY(tag, level & 1, includeAnchor, level);
    }

    /**
     * Both layouts are 560 × 320 in the data, so either parity gives the same size.
     */
    public float getLevelWidth(int level) {
      return ((level & 1) == 1) ? LEFT.SIZE[0] : RIGHT.SIZE[0];
    }

    public float getLevelHeight(int level) {
      return ((level & 1) == 1) ? LEFT.SIZE[1] : RIGHT.SIZE[1];
    }
  }
}
