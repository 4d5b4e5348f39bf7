package com.brivolix.handle;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.CollideAssets;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseEnemyPlane;
import com.brivolix.objects.baseObject.LaserCallBack;
import com.brivolix.objects.baseObject.PolygonCallBack;
import com.brivolix.screen.GameScreen;

import java.util.HashSet;
import java.util.Set;

/**
 * Collisions of the panel's objects. Each frame the living objects go into a quad tree over the
 * visible area; every touching pair is handled once, each side colliding when its touchAnother
 * accepts the other. Lasers are rays cut against the polygons, and a launched polygon is tested
 * against every object.
 */
public class CollideHandle {
    /** The tree reaches this far beyond the visible area, so objects coming in still collide. */
    private static final float TREE_MARGIN = 400f;
    private final DelayedRemovalArray<BaseCollision> objects;
    private final Set<BaseCollision> found = new HashSet<>();
    private final ObjectSet<BaseCollision> checked = new ObjectSet<>();
    private final ObjectMap<BaseCollision, PointWithOffset> points = new ObjectMap<>();
    private final Array<BaseEnemyPlane> candidates = new Array<>();
    private final Vector2 hit = new Vector2();
    private final Vector2 nearest = new Vector2();

    public CollideHandle(DelayedRemovalArray<BaseCollision> objects) {
        this.objects = objects;
    }

    /** Takes the objects marked dead off the panel (and back to their pools). */
    public void removeUnaliveObjects() {
        GamePanel panel = GameScreen.getGamePanel();
        objects.begin();
        for (int i = 0, n = objects.size; i < n; i++) {
            BaseCollision object = objects.get(i);
            if (!object.alive) {
                panel.removeObject(object);
            }
        }
        objects.end();
    }

    public void checkCollision() {
        Rectangle b = GameScreen.getGamePanel().getVisibleBounds();
        QuadTree tree = Pools.obtain(QuadTree.class).init(0, b.x - TREE_MARGIN, b.y - TREE_MARGIN,
                b.width + TREE_MARGIN * 2, b.height + TREE_MARGIN * 2);
        for (int i = 0; i < objects.size; i++) {
            BaseCollision object = objects.get(i);
            if (isShape(object)) {
                object.updatePolygon();
                tree.insert(object);
            }
        }
        objects.begin();
        for (int i = 0, n = objects.size; i < n; i++) {
            BaseCollision a = objects.get(i);
            if (!isShape(a)) {
                continue;
            }
            found.clear();
            tree.retrieve(found, a);
            for (BaseCollision o : found) {
                if (!a.alive) {
                    break;
                }
                if (o == a || !isShape(o) || checked.contains(o)) {
                    continue;
                }
                collide(a, o);
            }
            checked.add(a);
        }
        objects.end();
        checked.clear();
        found.clear();
        tree.clear();
    }

    /** Living touchable objects collide by shape; laser beams hit only along their guns' rays. */
    private static boolean isShape(BaseCollision object) {
        return object.alive && object.canTouch && (object.collideType.getType() & CollideAssets.playerLaser.getType()) == 0;
    }

    private void collide(BaseCollision a, BaseCollision b) {
        boolean ab = a.touchAnother(b);
        boolean ba = b.touchAnother(a);
        if ((ab || ba) && a.polygon.overlaps(b.polygon)) {
            if (ab) {
                a.doCollision(b);
            }
            if (ba) {
                b.doCollision(a);
            }
        }
    }

    /** Calls back with every living object that accepts the object and overlaps its polygon. */
    public void launchPolygon(PolygonCallBack callBack, BaseCollision object) {
        object.updatePolygon();
        objects.begin();
        for (int i = 0, n = objects.size; i < n; i++) {
            BaseCollision other = objects.get(i);
            if (other == object || !other.alive || !other.touchAnother(object)
                    || (object.collideType.getFear() & other.collideType.getType()) == 0) {
                continue;
            }
            other.updatePolygon();
            if (other.polygon.overlaps(object.polygon)) {
                callBack.callBack(other);
            }
        }
        objects.end();
    }

    /**
     * Casts the ray (x0, y0) to (x1, y1) for a shot of the collide type: every living object the
     * type hits and the ray enters is reported with its entry point and distance, and the nearest
     * is the target.
     */
    public void launchLaser(LaserCallBack callBack, float x0, float y0, float x1, float y1, CollideType collideType) {
        Pool<PointWithOffset> pool = Pools.get(PointWithOffset.class);
        for (PointWithOffset point : points.values()) {
            pool.free(point);
        }
        points.clear();
        float length = Vector2.dst(x0, y0, x1, y1);
        float best = length;
        BaseCollision target = null;
        nearest.set(x1, y1);
        float minX = Math.min(x0, x1), maxX = Math.max(x0, x1), minY = Math.min(y0, y1), maxY = Math.max(y0, y1);
        for (int i = 0; i < objects.size; i++) {
            BaseCollision object = objects.get(i);
            if (!object.alive || !object.canTouch
                    || (object.collideType.getType() & collideType.getFear()) == 0
                    || (object.collideType.getFear() & collideType.getType()) == 0) {
                continue;
            }
            object.updatePolygon();
            Rectangle r = object.polygon.getBoundingRectangle();
            if (r.x > maxX || r.x + r.width < minX || r.y > maxY || r.y + r.height < minY) {
                continue;
            }
            float distance = entry(object, x0, y0, x1, y1);
            if (distance < 0) {
                continue;
            }
            PointWithOffset point = pool.obtain();
            point.set(hit.x, hit.y, distance);
            points.put(object, point);
            if (distance < best) {
                best = distance;
                target = object;
                nearest.set(hit);
            }
        }
        callBack.callBack(target, points, nearest.x, nearest.y, best);
    }

    /** Distance along the ray to where it enters the object's polygon, or -1; the point is left in hit. */
    private float entry(BaseCollision object, float x0, float y0, float x1, float y1) {
        if (object.polygon.contains(x0, y0)) {
            hit.set(x0, y0);
            return 0;
        }
        float[] v = object.polygon.getTransformedVertices();
        float best = -1, bx = 0, by = 0;
        for (int i = 0; i + 1 < v.length; i += 2) {
            int j = (i + 2) % v.length;
            if (Intersector.intersectSegments(x0, y0, x1, y1, v[i], v[i + 1], v[j], v[j + 1], hit)) {
                float d = Vector2.dst(x0, y0, hit.x, hit.y);
                if (best < 0 || d < best) {
                    best = d;
                    bx = hit.x;
                    by = hit.y;
                }
            }
        }
        hit.set(bx, by);
        return best;
    }

    /**
     * A random living enemy plane within range of the given one's centre that is not in the
     * excluded list, or null.
     */
    public BaseEnemyPlane getRandomEnemy(BaseEnemyPlane from, float range, Array<BaseEnemyPlane> except) {
        candidates.clear();
        float x = from.getX(1), y = from.getY(1);
        for (int i = 0; i < objects.size; i++) {
            BaseCollision object = objects.get(i);
            if (object instanceof BaseEnemyPlane && object.alive && object.canTouch && !except.contains((BaseEnemyPlane) object, true)
                    && Vector2.dst2(x, y, object.getX(1), object.getY(1)) <= range * range) {
                candidates.add((BaseEnemyPlane) object);
            }
        }
        return candidates.size == 0 ? null : candidates.get(MathUtils.random(candidates.size - 1));
    }

    /** Where a ray entered an object and its distance from the ray's start. */
    public static class PointWithOffset implements Pool.Poolable {
        public float x, y, offset;

        public void set(float x, float y, float offset) {
            this.x = x;
            this.y = y;
            this.offset = offset;
        }

        public void set(PointWithOffset other) {
            set(other.x, other.y, other.offset);
        }

        @Override
        public void reset() {
            set(0, 0, 0);
        }
    }
}
