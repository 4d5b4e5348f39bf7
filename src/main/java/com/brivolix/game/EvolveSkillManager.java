package com.brivolix.game;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.config.evolve.EvolveItem;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.managers.PlaneEvolveManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.PolygonCallBack;
import com.brivolix.objects.playerObject.AniPlayerPlane;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.skill.Plane2Skill;
import com.brivolix.skill.Plane3Skill;
import com.brivolix.skill.Plane4Skill;
import com.brivolix.skill.Plane5Skill;
import com.brivolix.skill.Plane6Skill;
import com.brivolix.skill.Plane7Skill;
import com.brivolix.skill.Plane8Skill;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * The evolve skill of the plane in battle. An evolved plane whose evolve item has a skill charges
 * it over time (the skill's "cooldown", in milliseconds); once charged, trigger() starts it and
 * it runs until its act reports it finished.
 */
public class EvolveSkillManager {
    private static final float DEFAULT_COOLDOWN = 15f;
    private static final IntMap<Skill.Factory> FACTORIES = new IntMap<>();

    static {
        FACTORIES.put(2, new Plane2Skill.Factory());
        FACTORIES.put(3, new Plane3Skill.Factory());
        FACTORIES.put(4, new Plane4Skill.Factory());
        FACTORIES.put(5, new Plane5Skill.Factory());
        FACTORIES.put(6, new Plane6Skill.Factory());
        FACTORIES.put(7, new Plane7Skill.Factory());
        FACTORIES.put(8, new Plane8Skill.Factory());
    }

    private final PlaneEvolveManager planeEvolveManager;
    private final GamePanel panel;
    private final AssetManager assetManager;
    private final EvolveContext context = new EvolveContext();

    private PlayerPlane playerPlane;
    private int planeType = -1;
    private Skill skill;
    private Skill running;
    private float cooldown;
    private float charge;

    public EvolveSkillManager(PlaneEvolveManager planeEvolveManager, GamePanel panel, AssetManager assetManager) {
        this.planeEvolveManager = planeEvolveManager;
        this.panel = panel;
        this.assetManager = assetManager;
    }

    public void onPlayerPlaneCreated(AniPlayerPlane plane, int type) {
        playerPlane = plane;
        onCurrentPlaneChanged(type);
    }

    /** Sets up the skill of the plane type now flown; a running skill is stopped. */
    public void onCurrentPlaneChanged(int type) {
        if (type == planeType) return;
        planeType = type;
        stopRunning();
        skill = null;
        charge = 0;
        EvolveItem item = planeEvolveManager.getCurrentEvolveItem(type);
        Skill.Factory factory = FACTORIES.get(type);
        JsonValue info = item == null ? null : item.getSkillInfo();
        if (factory != null && info != null) {
            skill = factory.create(context, info);
            cooldown = info.has("cooldown") ? info.getFloat("cooldown") / 1000f : DEFAULT_COOLDOWN;
        }
    }

    public void onPlayerDead() {
        stopRunning();
    }

    private void stopRunning() {
        if (running != null) {
            running.stop();
            running = null;
        }
    }

    public void act(float delta) {
        if (running != null) {
            if (running.act(delta)) {
                running = null;
            }
        } else if (skill != null && charge < cooldown) {
            charge = Math.min(cooldown, charge + Math.max(0, delta));
        }
    }

    public boolean hasSkill() {
        return skill != null;
    }

    /** 0 to 1; 1 when the skill can be triggered. */
    public float getChargeRatio() {
        return skill == null ? 0 : charge / cooldown;
    }

    public boolean isReady() {
        return skill != null && running == null && charge >= cooldown && context.canShoot();
    }

    /** Starts the charged skill; false when it is not ready. */
    public boolean trigger() {
        if (!isReady()) return false;
        charge = 0;
        running = skill;
        running.start();
        return true;
    }

    /** A skill of a plane: started when triggered, acted until it reports it finished. */
    public interface Skill {
        void start();

        /** Returns true when the skill has finished. */
        boolean act(float delta);

        void stop();

        interface Factory {
            Skill create(EvolveContext evolveContext, JsonValue extraInfo);
        }
    }

    /** What a skill may use of the battle. */
    public class EvolveContext {
        public PlayerPlane getPlayerPlane() {
            return playerPlane;
        }

        /** The plane's evolve power modifier times the VIP damage bonus. */
        public float getDamageMultiplier() {
            float modifier = planeEvolveManager.getPowerModifier(planeType);
            return (modifier > 0 ? modifier : 1f) * VIPManager.getInstance().getDamageMultiplier();
        }

        public boolean canShoot() {
            GamePanel.GamePanelState state = panel.getGamePanelState();
            return playerPlane != null && (state == GamePanel.GamePanelState.gaming || state == GamePanel.GamePanelState.showLogo);
        }

        public AssetManager getAssetManager() {
            return assetManager;
        }

        public void addBullet(Bullet bullet) {
            panel.addPlayerBullet(bullet);
        }

        public void addOtherPlayerObjects(BaseCollision object) {
            panel.addOtherPlayerObjects(object);
        }

        public void removeObject(BaseCollision object) {
            panel.removeObject(object);
        }

        public void addVisualObject(Actor actor) {
            panel.addVisualObject(actor);
        }

        /** Below the mobs and the player bullets. */
        public void addVisualUnderObject(Actor actor) {
            panel.addVisualUnderObject(actor);
        }

        /** Just below the player bullets, in the additive layer. */
        public void addPlayerBulletBelowAddObject(Actor actor) {
            panel.addPlayerBulletBelowAddObject(actor);
        }

        public void addAnimation(BaseAnimation animation) {
            panel.addAnimation(animation);
        }

        public DelayedRemovalArray<BaseCollision> getObjects() {
            return panel.getObjects();
        }

        public void launchPolygon(PolygonCallBack callBack, BaseCollision object) {
            panel.launchPolygon(callBack, object);
        }

        /**
         * The living, touchable object nearest to (x, y) that a collider of this type hits (both
         * masks match), other than except; null when there is none.
         */
        public BaseCollision findClosestObject(float x, float y, CollideType type, BaseCollision except) {
            BaseCollision closest = null;
            float best = Float.MAX_VALUE;
            for (BaseCollision object : panel.getObjects()) {
                if (object == except || !object.canTouch || !object.alive
                        || (object.collideType.getFear() & type.getType()) == 0
                        || (object.collideType.getType() & type.getFear()) == 0) continue;
                float dx = object.getX(1) - x;
                float dy = object.getY(1) - y;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    closest = object;
                }
            }
            return closest;
        }
    }
}
