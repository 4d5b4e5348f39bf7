/*
 * Indexes collision objects by position, so collision checks only compare objects that share a
 * region. insert stores objects in leaf nodes. A leaf that already holds 50 objects and sits at a
 * level below 5 splits into four quadrant children and pushes its objects into every child they
 * overlap, so one object can sit in several leaves. retrieve walks the children overlapping the
 * query object and adds the leaves' objects to the caller's Set, which drops those duplicates.
 * Nodes come from the libGDX Pools pool and clear returns them, so each round the tree is cleared,
 * re-bounded with init, filled and then queried.
 */
package com.brivolix.handle;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class QuadTree {
    /**
     * A global switch for all trees. When true, small Bullets are treated as a single point at
     * getX(1), getY(1) instead of their bounding box.
     */
    public static boolean needSimplify;
    private static final int MAX_OBJECTS = 50; //子树最大容纳子弹数量
    private static final int MAX_LEVELS = 5; //最深层级
    /**
     * A bullet counts as small when its bounding box is narrower than 110 and lower than 60, both
     * compared strictly.
     */
    private static final float simplifyX = 110F;
    //子弹简化为点后宽
    private static final float simplifyY = 60F;//子弹简化为点后高
    private int level; //当前层级
    private List<BaseCollision> objects; //子树当前容纳子弹
    private Rectangle bounds; //四叉树边界范围
    //0 -> NE 上右,1 -> NW 上左,
    //2 -> SE 下右,3 -> SW 下左
    private QuadTree[] nodes;

    /**
     * Constructor
     */
    public QuadTree() {
        // Pools.obtain(QuadTree.class) builds new nodes through this no-arg constructor; init then
        // sets the real level and bounds.
        this(0, 0, 0, 100, 100);
    }

    /**
     * Constructor
     */
    public QuadTree(int pLevel, float pX, float pY, float pWidth, float pHeight) {
        objects = new ArrayList<BaseCollision>(MAX_OBJECTS);
        bounds = new Rectangle();
        nodes = new QuadTree[4];
        init(pLevel, pX, pY, pWidth, pHeight);
    }

    /**
     * Returns this so a pooled node can be obtained and set up in one expression.
     */
    public QuadTree init(int pLevel, float pX, float pY, float pWidth, float pHeight) {
        level = pLevel;
        bounds.set(pX, pY, pWidth, pHeight);
        return this;
    }

    /**
     * Clears the quadtree
     */
    public void clear() {
        objects.clear();
        // Frees this node, the root included, to the QuadTree pool, then clears, frees and unlinks
        // each child recursively.
        Pools.free(this);
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                nodes[i].clear();
                nodes[i] = null;
            }
        }
    }

    /**
     * 分裂子树
     */
    private void split() {
        float subWidth = (bounds.getWidth() / 2);
        float subHeight = (bounds.getHeight() / 2);
        float x = bounds.getX();
        float y = bounds.getY();
        // Example: bounds (0, 0, 100, 100) give children at (50, 50), (0, 50), (50, 0) and (0, 0),
        // each 50 by 50.
        nodes[0] = Pools.obtain(QuadTree.class).init(level + 1, x + subWidth, y + subHeight, subWidth, subHeight);
        nodes[1] = Pools.obtain(QuadTree.class).init(level + 1, x, y + subHeight, subWidth, subHeight);
        nodes[2] = Pools.obtain(QuadTree.class).init(level + 1, x + subWidth, y, subWidth, subHeight);
        nodes[3] = Pools.obtain(QuadTree.class).init(level + 1, x, y, subWidth, subHeight);
    }

    /**
     * 获取子弹所在子树的区域索引
     */
    private int getIndex(BaseCollision pCollisionObject) {
        int index = -1;
        float verticalMidpoint = bounds.getX() + bounds.getWidth() / 2;
        float horizontalMidpoint = bounds.getY() + bounds.getHeight() / 2;
        if (QuadTree.needSimplify && pCollisionObject instanceof Bullet) {
            if (canToPoint(pCollisionObject)) {
                float x = pCollisionObject.getX(1);
                float y = pCollisionObject.getY(1);
                // In the point case the index starts at 0, adds 1 when left of the middle and 2
                // when below it. Example: x 30 and y 70 in a 100 by 100 node give 1.
                index = 0;
                if (x < verticalMidpoint) {
                    index += 1;
                }
                if (y < horizontalMidpoint) {
                    index += 2;
                }
                return index;
            }
        }
        Rectangle objectRect = pCollisionObject.polygon.getBoundingRectangle();
        // True when the box straddles the vertical midline x; bottomQuadrant tests the horizontal
        // midline y the same way. Either one means the box spans more than one child.
        boolean topQuadrant = (objectRect.x < verticalMidpoint
                && objectRect.x + objectRect.width > verticalMidpoint);
        boolean bottomQuadrant = (objectRect.y < horizontalMidpoint
                && objectRect.y + objectRect.height > horizontalMidpoint);
        // 子弹跨越中线时索引设置为-1
        if (bottomQuadrant || topQuadrant) {
            index = -1;
        }
        // 0 -> NE 上右,1 -> NW 上左,2 -> SE 下右,3 -> SW 下左
        else {
            boolean left = (objectRect.x < verticalMidpoint);
            // True when the box lies below the horizontal midline, which maps to 3 or 2, the
            // children split builds at the lower y.
            boolean up = (objectRect.y < horizontalMidpoint);
            if (left) {
                index = up ? 3 : 1;
            } else {
                index = up ? 2 : 0;
            }
        }
        return index;
    }

    private boolean canToPoint(BaseCollision pCollisionObject) {
        Rectangle rect = pCollisionObject.polygon.getBoundingRectangle();
        return rect.width < simplifyX && rect.height < simplifyY;
    }

    /**
     * 插入碰撞物到相交的子树
     */
    private void insertIntoChildren(BaseCollision pCollisionObject) {
        for (QuadTree node : nodes) {
            if (isOverlap(pCollisionObject, node)) {
                node.insert(pCollisionObject);
            }
        }
    }

    /**
     * 判断子弹在子树中需要检查区域范围
     */
    private boolean isOverlap(BaseCollision pCollisionObject, QuadTree pNode) {
        Rectangle objectRect = pCollisionObject.polygon.getBoundingRectangle();

        boolean overlap = true;
        float x = pCollisionObject.getX(1);
        float y = pCollisionObject.getY(1);
        if (QuadTree.needSimplify) {
            // The point test is half-open: a point on a node's left or bottom edge belongs to it,
            // but one on its right or top edge does not.
            if (canToPoint(pCollisionObject)
                    && pCollisionObject instanceof Bullet) {
                // 点是否在包围盒内
                overlap = (pNode.bounds.x <= x && pNode.bounds.x + pNode.bounds.width > x
                        && pNode.bounds.y <= y && pNode.bounds.y + pNode.bounds.height > y);
            } else {
                // libGDX Rectangle.overlaps uses strict comparisons, so boxes that only touch at
                // an edge do not overlap.
                overlap = pNode.bounds.overlaps(objectRect);
            }
        } else {
            overlap = pNode.bounds.overlaps(objectRect);
        }
        return overlap;
    }

    /**
     * 插入碰撞物到四分树中
     */
    public void insert(BaseCollision pCollisionObject) {
        // 尚未分裂子树时
        if (nodes[0] == null) {
            // 如果要超过最大子弹数量并且以及没到最深层级那么分裂子树
            if (objects.size() > MAX_OBJECTS - 1 && level < MAX_LEVELS) {
                // Reached when the leaf already holds 50 objects. Leaves at level 5 never split
                // and keep growing.
                split();
                // 把已有碰撞物移入子树
                for (BaseCollision object : objects) {
                    insertIntoChildren(object);
                }
                objects.clear();
            }
        }
        // 已分裂子树则插入相交的子树
        if (nodes[0] != null) {
            // Once split, a node never stores objects itself.
            insertIntoChildren(pCollisionObject);
        }
        // 未达到分裂子树条件 则添加子弹
        else {
            objects.add(pCollisionObject);
        }
    }

    /**
     * 返回当前碰撞物相交的区域的所有碰撞物
     */
    public Set<BaseCollision> retrieve(Set<BaseCollision> returnObjects, BaseCollision pCollisionObject) {
        // 从相交的子树中收集
        if (nodes[0] != null) {
            // Only children overlapping the query object are searched, using the same point or box
            // rule as insert.
            for (QuadTree node : nodes) {
                if (isOverlap(pCollisionObject, node)) {
                    node.retrieve(returnObjects, pCollisionObject);
                }
            }
        }
        // 没有子树时返回当前节点的碰撞物
        else {
            // The result lists candidates that share a leaf, not confirmed collisions.
            returnObjects.addAll(objects);
        }
        return returnObjects;
    }
}
