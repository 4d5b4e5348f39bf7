package com.brivolix.ui;

/**
 * Wraps fixed layout positions and other configuration data of the Level Planets UI
 */
interface LevelPlaneData {

    // cycle parameters
    int CYCLE_PLANET_COUNT = 16;
    /**
     * x, y of each planet within one cycle. Entries are not sorted by y; 15 sits below 14.
     * CYCLE_PLANET_COUNT must equal this length, 16.
     */
    float[][] PLANET_POSITION = {
            new float[]{496.9992f, 0f},  // 1--
            new float[]{21.9997f, 166.9998f}, // 2--
            new float[]{274f, 329f}, // 3--
            new float[]{472.0002f, 679f}, // 4--
            new float[]{162.5871f, 646.6021f}, // 5--
            new float[]{-18f, 814.0003f}, // 6--
            new float[]{378.9999f, 1051f}, // 7--
            new float[]{4.5042f, 1204.8541f}, // 8--
            new float[]{227.5032f, 1434.5293f}, //  9--
            new float[]{516.0001f, 1542.0011f}, // 10--
            new float[]{52f, 1666.9999f}, // 11--
            new float[]{195f, 1876.0012f}, // 12--
            new float[]{494.9999f, 2081.9998f}, // 13--
            new float[]{347.3038f, 2299.1333f}, // 14--
            new float[]{18f, 2171f}, // 15--
            new float[]{124f, 2478.9998f} // 16--
    };
    /**
     * Exceeds the highest y above (2478.9998).
     */
    float CYCLE_HEIGHT = 2727;
    // TAGS
    int TAG_PLANET = 0;
    /**
     * Tag values double as row indices into POSITIONS, SIZES and ANCHORS. TAGS lists them in that
     * order, 0 to 10.
     */
    int TAG_LEVEL = 1;
    int TAG_STAR_1 = 2;
    int TAG_STAR_2 = 3;
    int TAG_STAR_3 = 4;
    int TAG_CURRENT_ARROW = 5;
    int TAG_PLANET_RING = 6;
    int TAG_BOSS_ICON = 7;
    int TAG_BAT = 8;
    int TAG_PLANE_ICON = 9;
    int TAG_TOUCH = 10;
    int[] TAGS = {
            TAG_PLANET,
            TAG_LEVEL,
            TAG_STAR_1,
            TAG_STAR_2,
            TAG_STAR_3,
            TAG_CURRENT_ARROW,
            TAG_PLANET_RING,
            TAG_BOSS_ICON,
            TAG_BAT,
            TAG_PLANE_ICON,
            TAG_TOUCH
    };

    /**
     * Rows follow the tag order. Ring, boss icon and bat are null here, so readers must skip null
     * rows.
     */
    interface NORMAL_LEVEL {
        //-----normal_level_infos-----
        //TAG_PLANET
        float[] SIZE = {200f, 200f};
        /**
         * The planet is centred in the SIZE box: 45 + 110 / 2 = 100, half of 200. The star x
         * values step by 31.
         */
        float[][] POSITIONS = {
                new float[]{45f, 45f},
                new float[]{41f, -3.5001f},
                new float[]{63f, 6f},
                new float[]{94f, 6f},
                new float[]{125f, 6f},
                new float[]{80f, 163f},
                null, //TAG_PLANET_RING
                null, //TAG_BOSS_ICON
                null, //TAG_BAT
                null, //TAG_PLANE_ICON
                null, //TAG_TOUCH
        };
        float[][] SIZES = {
                new float[]{110f, 110f},
                new float[]{19f, 53f},
                new float[]{40f, 40f},
                new float[]{40f, 40f},
                new float[]{40f, 40f},
                new float[]{40f, 70f},
                null, //TAG_PLANET_RING
                null, //TAG_BOSS_ICON
                null, //TAG_BAT
        };
        /**
         * Planets and stars anchor at their centres, e.g. 110 → 55 and 40 → 20. The level label
         * anchors at its full width and half its height (19, 26.5). The arrow anchors at its
         * bottom centre (20, 0).
         */
        float[][] ANCHORS = {
                new float[]{55f, 55f},
                new float[]{19f, 26.5f},
                new float[]{20f, 20f},
                new float[]{20f, 20f},
                new float[]{20f, 20f},
                new float[]{20f, 0},
                null, //TAG_PLANET_RING
                null, //TAG_BOSS_ICON
                null, //TAG_BAT
        };
    }

    //-----boss_level_infos-----
    interface BOSS_LEVEL {
        //TAG_PLANET
        float[] SIZE = {250f, 250f};
        /**
         * Centred again: 56 + 138 / 2 = 125, half of 250. The star x values step by 30.
         */
        float[][] POSITIONS = {
                new float[]{56f, 56f},
                new float[]{53f, 4.5f},
                new float[]{85f, 13f},
                new float[]{115f, 13f},
                new float[]{145f, 13f},
                new float[]{105f, 200f},
                new float[]{20.5f, 59f}, //TAG_PLANET_RING
                new float[]{62f, 67f}, //TAG_BOSS_ICON
                new float[]{33f, 186f}, //TAG_BAT
                null, //TAG_PLANE_ICON
                null, //TAG_TOUCH
        };
        float[][] SIZES = {
                new float[]{138f, 138f},
                new float[]{32f, 53f},
                new float[]{40f, 40f},
                new float[]{40f, 40f},
                new float[]{40f, 40f},
                new float[]{40f, 70f},
                new float[]{221f, 112f}, //TAG_PLANET_RING
                new float[]{126f, 116f}, //TAG_BOSS_ICON
                new float[]{184f, 60f}, //TAG_BAT
        };
        /**
         * Ring, icon and bat anchor at their centres, e.g. 221 × 112 → 110.5, 56.
         */
        float[][] ANCHORS = {
                new float[]{69f, 69f},
                new float[]{32f, 26.5f},
                new float[]{20f, 20f},
                new float[]{20f, 20f},
                new float[]{20f, 20f},
                new float[]{20f, 0},
                new float[]{110.5f, 56f}, //TAG_PLANET_RING
                new float[]{63f, 58f}, //TAG_BOSS_ICON
                new float[]{92f, 30f}, //TAG_BAT
        };
    }


    //-----lines and standalone bosses of the level map-----
    /**
     * Where the line image from level i to level i + 1 is drawn (its lower left corner): the
     * midpoint of the two planet centres (PLANET_POSITION + 100); the last one reaches the next
     * cycle's first planet.
     */
    float[][] LINE_POSITION = {
            new float[]{359.5f, 183.5f}, new float[]{248f, 348f}, new float[]{473f, 604f}, new float[]{417.3f, 762.8f},
            new float[]{172.3f, 830.3f}, new float[]{280.5f, 1032.5f}, new float[]{291.8f, 1227.9f}, new float[]{216f, 1419.7f},
            new float[]{471.8f, 1588.3f}, new float[]{384f, 1704.5f}, new float[]{223.5f, 1871.5f}, new float[]{445f, 2079f},
            new float[]{521.2f, 2290.6f}, new float[]{282.7f, 2335.1f}, new float[]{171f, 2425f}, new float[]{410.5f, 3081.5f},
    };
    /** Length and thickness of the line from a planet centre to its boss centre. */
    float[] BOSS_LINE_SIZE = {260f, 8f};
    /**
     * Bosses 1 to 4 of a cycle sit BOSS_LINE_SIZE[0] away from the planets of levels 4, 8, 12
     * and 16 (boss 5 beside level 16 too), where the map has room; the box is BOSS.SIZE.
     */
    float[][] BOSS_POSITION = {
            new float[]{447f, 394f}, new float[]{109.5f, 954.7f}, new float[]{421.1f, 1783.7f},
            new float[]{350.1f, 2521.3f}, new float[]{31.7f, 2705.1f},
    };
    /** Start (the planet centre) and rotation in degrees of each boss line. */
    float[][] BOSS_LINE_POSITION = {
            new float[]{572f, 779f, 270f}, new float[]{104.5f, 1304.9f, 300f}, new float[]{295f, 1976f, 345f},
            new float[]{224f, 2579f, 15f}, new float[]{224f, 2579f, 105f},
    };

    //-----standalone_boss_infos-----
    /**
     * A boss beside the level path: the boss level box with the plane icon left of the stars
     * (the stars move left by half its width when it is hidden) and the whole box as touch area.
     */
    interface BOSS {
        float[] SIZE = BOSS_LEVEL.SIZE;
        float[][] POSITIONS = {
                BOSS_LEVEL.POSITIONS[0], BOSS_LEVEL.POSITIONS[1], BOSS_LEVEL.POSITIONS[2], BOSS_LEVEL.POSITIONS[3],
                BOSS_LEVEL.POSITIONS[4], BOSS_LEVEL.POSITIONS[5], BOSS_LEVEL.POSITIONS[6], BOSS_LEVEL.POSITIONS[7],
                BOSS_LEVEL.POSITIONS[8],
                new float[]{45f, 13f}, //TAG_PLANE_ICON
                new float[]{0f, 0f}, //TAG_TOUCH
        };
        float[][] SIZES = {
                BOSS_LEVEL.SIZES[0], BOSS_LEVEL.SIZES[1], BOSS_LEVEL.SIZES[2], BOSS_LEVEL.SIZES[3],
                BOSS_LEVEL.SIZES[4], BOSS_LEVEL.SIZES[5], BOSS_LEVEL.SIZES[6], BOSS_LEVEL.SIZES[7],
                BOSS_LEVEL.SIZES[8],
                new float[]{40f, 40f}, //TAG_PLANE_ICON
                SIZE, //TAG_TOUCH
        };
        float[][] ANCHORS = {
                BOSS_LEVEL.ANCHORS[0], BOSS_LEVEL.ANCHORS[1], BOSS_LEVEL.ANCHORS[2], BOSS_LEVEL.ANCHORS[3],
                BOSS_LEVEL.ANCHORS[4], BOSS_LEVEL.ANCHORS[5], BOSS_LEVEL.ANCHORS[6], BOSS_LEVEL.ANCHORS[7],
                BOSS_LEVEL.ANCHORS[8],
                new float[]{20f, 20f}, //TAG_PLANE_ICON
                new float[]{0f, 0f}, //TAG_TOUCH
        };
    }
}
