/*
 * Base for a level-select wheel. Subclasses build rings of planet slots, which are arranged around
 * a common centre 2000 units from a container group, and horizontal drags rotate the container to
 * swing each ring into view. A drag applies rotation directly and feeds a smoothed speed; once the
 * finger lifts, act keeps rotating by that speed, which decays every frame. Both paths clamp
 * rotation between -totalRotation and 0. Subclasses supply the ring template, fill each slot,
 * animate the planets list and run guideLevel once setup finishes.
 */
package com.brivolix.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brivolix.PendingAction;
import com.brivolix.assets.Configuration;
import com.brivolix.screen.LevelScreen;

/**
 * 选关基础类
 * 关卡选择界面 基类
 */
public abstract class LevelBaseGroup extends Group {
    /**
     * 主element
     */
    private Group group;
    /**
     * 关卡星球列表
     */
    protected Array<Group> planets;
    /**
     * 拖动会控制速度变化
     */
    protected float speed;
    /**
     * 是否在触屏拖动
     */
    private boolean forceCtrl = false;
    /**
     * 每个圈圈的旋转角度
     */
    private float groupRotation;
    /**
     * 总共能转多远
     */
    private float totalRotation;
    /**
     * 难度等级
     */
    protected int difficulty;
    /**
     * 总关卡数
     */
    protected float levelNum;
    /**
     * 每一圈的元素个数
     */
    private int groupSonsNum;
    /**
     * 多少圈
     */
    private int groupNum;
    /**
     * LevelScreen对象引用
     */
    protected LevelScreen levelScreen;

    /**
     * @param levelScreen   LevelScreen
     * @param difficulty    难度值
     * @param groupRotation 每一圈旋转角度group
     * @param groupSonsNum  每一圈个数
     * @param levelNum      总关卡数
     */
    public LevelBaseGroup(LevelScreen levelScreen, int difficulty, int groupRotation, int groupSonsNum, int levelNum) {
        this.groupRotation = groupRotation;
        this.groupSonsNum = groupSonsNum;
        this.levelScreen = levelScreen;
        this.difficulty = difficulty;
        this.levelNum = levelNum;
        setWidth(Configuration.adjustScreenWidth);
        setHeight(Configuration.adjustScreenHeight);
        // levelNum is a float, so the division is not truncated. For example, 50 levels at 12 per
        // ring gives ceil(4.17) = 5 rings and totalRotation = 4·groupRotation.
        this.groupNum = MathUtils.ceil(this.levelNum / this.groupSonsNum);
        this.planets = new Array<>();
        this.totalRotation = (this.groupNum - 1) * groupRotation;
        // initGroup calls the abstract hooks from this constructor, before any subclass field
        // initialisers run, so overrides cannot rely on subclass fields.
        initGroup();
    }

    private void initGroup() {
        group = new Group();

        //group起始状态
        group.setPosition(Configuration.adjustScreenWidth / 2f, Configuration.adjustScreenHeight / 2f + 2000 + 120);

        // Ring i sits at angle i·groupRotation on a circle of radius 2000 around the container.
        // Because the container starts 2120 above screen centre, ring 0 ends up 120 above the
        // centre at zero rotation.
        for (int i = 0; i < groupNum; i++) {
            Group pieceGroup = getPieceGroup();
            for (int j = 0; j < groupSonsNum; j++) {
                // Slots are numbered from 1 across rings, and each template needs children named
                // group1 to groupN. The last ring can receive indices above levelNum, up to 60 for
                // 50 levels at 12 per ring, and initPlanet is called for those too.
                int planetIndex = groupSonsNum * i + j + 1;
                Group planet = pieceGroup.findActor("group" + (j + 1));
                initPlanet(planet, planetIndex);
            }
            group.addActor(pieceGroup);
            initTemp(pieceGroup, i);
        }
        initListener();

        addActor(group);

        guideLevel();
    }

    /**
     * 初始化一圈Element
     *
     * @param pieceGroup
     * @param i
     */
    private void initTemp(Group pieceGroup, int i) {
        pieceGroup.setOrigin(Align.center);
        pieceGroup.setRotation(i * groupRotation);

        // Placing each ring on the circle and rotating it by the same angle keeps every ring
        // facing the shared centre.
        pieceGroup.setPosition(2000 * MathUtils.sin(i * groupRotation * MathUtils.PI / 180f), -2000 * MathUtils.cos(i * groupRotation * MathUtils.PI / 180f), Align.center);
    }

    private void initListener() {
        addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                // Suspends inertia rotation in act while a finger is down.
                forceCtrl = true;
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                super.pan(event, x, y, deltaX, deltaY);
                final float sign = 20f;
                // Converts drag pixels to degrees: 720 px equals 20°, so a 36 px pan turns 1°.
                float realX = deltaX / 720f * sign;
                group.rotateBy(realX);
                // speed moves a fifth of the way toward this pan step, giving act a smoothed fling
                // velocity once the finger lifts.
                speed = speed + (realX - speed) / 5f;
                if (group.getRotation() < -totalRotation) {
                    //rotation整合完后是反向转动,不过没关系
                    group.setRotation(-totalRotation);
                }
                if (group.getRotation() > 0) {
                    group.setRotation(0);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                forceCtrl = false;
            }
        });
    }

    /**
     * 初始化关卡Actor
     *
     * @param planet
     * @param levelNum
     */
    protected abstract void initPlanet(Group planet, int levelNum);

    /**
     * 动画表现
     *
     * @param planet
     */
    protected abstract void actPlanet(Group planet);

    /**
     * 获取一圈关卡的Group
     *
     * @return
     */
    protected abstract Group getPieceGroup();

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!isVisible()) {
            return;
        }
        // The decay is applied per frame rather than scaled by delta, so inertia lasts longer in
        // seconds at lower frame rates. It is skipped while the group is hidden.
        speed = speed / 1.03f;
        if (!forceCtrl) {
            group.rotateBy(speed);
            if (group.getRotation() < -totalRotation) {
                //rotation整合完后是反向转动,不过没关系
                group.setRotation(-totalRotation);
            }
            if (group.getRotation() > 0) {
                group.setRotation(0);
            }
        }
        actPlanet(delta);
    }

    /**
     * planets starts empty here; only entries that subclasses add are animated.
     */
    protected void actPlanet(float delta) {
        for (Group planet : planets) {
            actPlanet(planet);
        }
    }

    /**
     * @param action
     */
    public void handleVideoPendingAction(PendingAction action) {

    }

    /**
     * Called once, at the end of setup, after the container has been added to this group.
     */
    protected abstract void guideLevel();
}
