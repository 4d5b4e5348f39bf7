/*
 * Shows a looping Spine effect at one launcher of an animated boss plane for a limited time. The
 * skin is picked by looking up the skill's skin id in five colour tables, and "huang" is used when
 * the id is in none of them. The constructor registers the effect in the plane's slot for its
 * launcher id. act clears that slot once maxTime has passed. draw places the effect at the plane's
 * center plus that launcher's offset on each draw call.
 */
package com.brivolix.objects.boss;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.unityUtils.boss.BossSkill;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class BossNoGunAnimation extends BaseAnimation {

    public static final int COLOR_BLUE = 1;
    public static final int COLOR_YELLOW = 2;
    public static final int COLOR_RED = 3;
    public static final int COLOR_PURPLE = 4;
    public static final int COLOR_GREEN = 5;


    /**
     * Skin ids grouped by colour; the constructor checks the tables in the order blue, yellow,
     * red, purple, green, so an id listed in two tables takes the first match.
     */
    private static int[] blueColorInt = new int[]{10047, 10048, 10037, 10041, 10012, 10014, 10025, 10026, 10043, 10030, 10061, 10062, 10034};
    private static int[] yellowColorInt = new int[]{10001, 10002, 10006, 10007, 10008, 10010, 10011, 10013, 10017, 10018, 10024, 10029, 10032, 10033, 10038, 10045, 10049, 10052, 10055, 10058, 10059};
    private static int[] redColorInt = new int[]{10003, 10015, 10022, 10028, 10039, 10040, 10042, 10046, 10050, 10054, 10056, 10005};
    private static int[] purpleColorInt = new int[]{10009, 10016, 10020, 10021, 10031, 10051, 10053, 10057, 10060};
    private static int[] greenColorInt = new int[]{10027, 10004, 10019, 10023, 10044, 10068};


    private float time = 0;

    private float maxTime;

    private AniBossPlane bossPlane;

    private BossSkill bossSkill;

    private int launcherId;

    public BossNoGunAnimation(AniBossPlane aniBossPlane, BossSkill bossSkill, int launcherId, float maxTime) {
        // Every instance loads the same skeleton data, and the data must already be loaded by the
        // shared asset manager.
        super((SkeletonData) Assets.instance.assetManager.get("animations/startpoint.json"));
        this.bossPlane = aniBossPlane;
        this.bossSkill = bossSkill;
        this.launcherId = launcherId;
        this.maxTime = maxTime;
        aniBossPlane.setNoGunAnimations(this, launcherId);
        this.setAnimation(0, "animation", true);
        if (arrayInclude(blueColorInt, bossSkill.getSkinId())) {
            this.setSkin("lan");
        } else if (arrayInclude(yellowColorInt, bossSkill.getSkinId())) {
            this.setSkin("huang");
        } else if (arrayInclude(redColorInt, bossSkill.getSkinId())) {
            this.setSkin("red");
        } else if (arrayInclude(purpleColorInt, bossSkill.getSkinId())) {
            this.setSkin("zi");
        } else if (arrayInclude(greenColorInt, bossSkill.getSkinId())) {
            this.setSkin("green");
        } else {
            this.setSkin("huang");
        }
    }


    /**
     * Maps the COLOR_ constants to the same skin names the constructor uses; any other value falls
     * back to "huang".
     */
    public void setColor(int colorInt) {
        switch (colorInt) {
            case COLOR_BLUE: {
                this.setSkin("lan");
                break;
            }
            case COLOR_YELLOW: {
                this.setSkin("huang");
                break;
            }
            case COLOR_RED: {
                this.setSkin("red");
                break;
            }
            case COLOR_PURPLE: {
                this.setSkin("zi");
                break;
            }
            case COLOR_GREEN: {
                this.setSkin("green");
                break;
            }
            default: {
                this.setSkin("huang");
                break;
            }
        }
    }


    /**
     * Linear scan that returns true on the first element equal to dist and false for an empty
     * array.
     */
    private boolean arrayInclude(int[] ints, int dist) {
        for (int anInt : ints) {
            if (anInt == dist) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        // Once the elapsed time passes maxTime, the launcher slot is set to null; time keeps
        // growing, so this runs again on every later call.
        if (time > maxTime) {
            bossPlane.setNoGunAnimations(null, launcherId);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The launcher offset is read on each draw, so the effect follows the plane; point[0] and
        // point[1] are added to the plane's center as x and y.
        float[] point = bossPlane.getLauncherById(launcherId);
        this.setPosition(bossPlane.getX(Align.center) + point[0], bossPlane.getY(Align.center) + point[1], Align.center);
        super.draw(batch, parentAlpha);
    }
}
