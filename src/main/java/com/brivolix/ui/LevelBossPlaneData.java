/*
 * Layout tables for the boss level plane: each TAG_ constant indexes a row of POSITIONS, SIZES and
 * ANCHORS in both the LEFT and RIGHT layouts.
 */
package com.brivolix.ui;

/**
 * Boss关背景数据
 */
interface LevelBossPlaneData {

  int  TAG_BOSS_ICON      = 0;
  int  TAG_QUESTION_MARK  = 1;
  int  TAG_ARROW          = 2;
  int  TAG_NAME           = 3;
  int  TAG_INFO_AREA      = 4;
  int  TAG_CLICK_AREA     = 5;
  /**
   * A cycle is two levels, one per layout, repeating every CYCLE_HEIGHT; PLANET_POSITION holds one
   * entry per level of the cycle.
   */
  int  CYCLE_PLANET_COUNT = 2;
  int[] TAGS = new int[]{TAG_BOSS_ICON, TAG_QUESTION_MARK, TAG_ARROW, TAG_NAME, TAG_INFO_AREA, TAG_CLICK_AREA};

  float[][] PLANET_POSITION = new float[][] {{115,0},{60,351}};
  float CYCLE_HEIGHT = 687;

interface LEFT {

  float[] SIZE = new float[] {560, 320};

  float[][] POSITIONS = new float[][]{{-0.5000f,88.0000f},{158.5000f,132.0000f},{261.5000f,57.0000f},{98.5000f,-1.0000f},{341.9999f,72.0000f},{60,30}};

  float[][] SIZES = new float[][]{{361,160},{43,72},{185,88},{171,42},{95,48},{240,260}};

  /**
   * The click area's anchor is its own centre: 120, 130 from its 240 × 260 size.
   */
  float[][] ANCHORS = new float[][]{{180.5000f,80.0000f},{21.5000f,36.0000f},{0.0000f,44.0000f},{85.5000f,21.0000f},{0.0000f,24.0000f},{SIZES[TAG_CLICK_AREA][0]/2,SIZES[TAG_CLICK_AREA][1]/2}};

}

interface RIGHT {

  float[] SIZE = new float[] {560, 320};

          float[][] POSITIONS = new float[][]{{175.9993f,43.4998f},{345.5000f,124.0000f},{129.0000f,61.0000f},{282.4998f,2.0000f},{137.0000f,73.9999f},{247,30}};

          float[][] SIZES = new float[][]{{382,233},{43,72},{153,82},{171,42},{67,48},{240,260}};

          float[][] ANCHORS = new float[][]{{191.0000f,116.5000f},{21.5000f,36.0000f},{153.0000f,41.0000f},{85.5000f,21.0000f},{67.0000f,24.0000f},{SIZES[TAG_CLICK_AREA][0]/2,SIZES[TAG_CLICK_AREA][1]/2}};

}

}
