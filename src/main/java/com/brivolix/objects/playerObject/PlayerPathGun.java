/*
 * Fires bullets that follow precomputed curves instead of straight lines. The constructor builds
 * one or more paths from the bullet's extra string, each path holding 200 sampled x,y points
 * relative to the start. postProcessBullet gives each new PlayerPathBullet one of these paths at
 * random.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.playerBullet.PlayerPathBullet;

/**
 * 不是普通的直线移动子弹
 * 该类不提供实时修改路径的方式
 * 
 * 
 */
public class PlayerPathGun extends PlayerGun {
  private static final int POINTS_COUNT = 200; // 每条路径的采样点数
  /**
   * Four default cubic Bézier curves, each starting at the origin.
   */
  private static final float[][][] POINTS = { // 贝赛尔曲线的控制点
      { { 0f, 0f }, { -200f, 0f }, { -200f, 1000f }, { -200f, 1100f } },
      { { 0f, 0f }, { -100f, 0f }, { -100f, 1000f }, { -100f, 1100f } },
      { { 0f, 0f }, { 100f, 0f }, { 100f, 1000f }, { 100f, 1100f } },
      { { 0f, 0f }, { 200f, 0f }, { 200f, 1000f }, { 200f, 1100f } },
  };
  private float[][] paths;

  public PlayerPathGun(BaseObject plane, int placement, float delay, float offsetX, float offsetY, float speedRate, float damageRate) {
    super(plane, placement, delay, offsetX, offsetY, speedRate, damageRate);
    initPoints(playerBulletBean.getExtra());
  }

  private void initPoints(String extra) { // 初始化控制点信息
    int type = 0; // 默认值
    // A leading "C" gives type 4, which goes to parsePathes, as does any number other than 0, 1 or
    // 2. Text that does not parse leaves type 0, which uses the default curves.
    if (extra.startsWith("C")) {
      type = 4;
    } else {
      try {
        type = Integer.parseInt(extra);
      } catch (NumberFormatException e) {

      }
    }

    switch (type) {
      case 1:
        generateSinePath(1300, 300, 1);
        break;
      case 2:
        generateSinePath(1300, 300, -1);
        break;
      case 0:
        genereatePathes(POINTS);
        break;
      default:
        parsePathes(extra);
        break;
    }
  }

  private void parsePathes(String extra) {
    String[] ps = extra.split(";");
    paths = new float[ps.length][];
    for (int i = 0; i < ps.length; i++) {
      String temp = ps[i];
      paths[i] = parseCurve(temp);
    }
  }

  /**
   * The first token is skipped, and the next six are scaled by 100 with y negated. For example, "C
   * 1 2 3 4 5 6" gives control points (100,-200), (300,-400) and (500,-600) after the origin.
   * Fewer than seven tokens throws.
   */
  private float[] parseCurve(String path) {
    String[] temp = path.split(" ");
    float[][] p = new float[4][2];
    p[0][0] = 0f;
    p[0][1] = 0f;
    for (int i = 1; i < p.length; i++) {
      p[i][0] = Float.parseFloat(temp[i * 2 - 1]) * 100f;
      p[i][1] = -Float.parseFloat(temp[i * 2]) * 100f;
    }

    return generatePath(p);
  }

  private void genereatePathes(float[][][] p) {
    paths = new float[p.length][];
    for (int i = 0; i < p.length; i++) {
      float[][] temp = p[i];
      paths[i] = generatePath(temp);
    }
  }

  private float[] generatePath(float[][] p) {
    // Points are stored interleaved as x,y pairs. t runs from 1/200 to 1, so the origin is left
    // out and the last sample equals the final control point.
    float[] temp = new float[POINTS_COUNT << 1];
    float t;
    for (int i = 1; i <= POINTS_COUNT; i++) {
      t = i * (1f / POINTS_COUNT);
      temp[(i - 1) << 1] = calculate(p, 0, t);
      temp[((i - 1) << 1) + 1] = calculate(p, 1, t);
    }

    return temp;
  }

  /**
   * Cubic Bézier in Bernstein form, for one coordinate at a time.
   */
  private float calculate(float[][] p, int index, float t) {
    return p[0][index] * (1 - t) * (1 - t) * (1 - t) + 3 * p[1][index] * (1 - t) * (1 - t) * t + 3 * p[2][index] * (1 - t) * t * t + p[3][index] * t * t
        * t;
  }

  /**
   * One full sine period over the height. With height 1300 and t = 0.25, x is width × direction
   * and y is 325.
   */
  private void generateSinePath(float height, float width, int direction) { // direction 为1或-1，决定正弦的方向
    paths = new float[1][];
    paths[0] = new float[POINTS_COUNT << 1];
    float t;
    for (int i = 1; i <= POINTS_COUNT; i++) {
      t = i * (1f / POINTS_COUNT);
      paths[0][(i - 1) << 1] = MathUtils.sin(MathUtils.PI2 * t) * width * direction;
      paths[0][((i - 1) << 1) + 1] = t * height;
    }
  }

  @Override
  protected void initPool() {
    bulletClazz = PlayerPathBullet.class;
  }

  @Override
  protected void postProcessBullet(Bullet bullet) {
    super.postProcessBullet(bullet);

    if (bullet instanceof PlayerPathBullet) {
      // MathUtils.random(int) includes its bound, so every path from index 0 to length-1 can be
      // picked.
      float[] p = paths[MathUtils.random(paths.length - 1)];// 随机选择一条
      ((PlayerPathBullet) bullet).initPath(p);
    }
    
  }
}
