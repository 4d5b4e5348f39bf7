/*
 * Drives a boss plane's position, rotation and timed skill actions once per frame from a flat
 * array of x,y pairs. Move type 0 to 2 walk the points in order at a fixed speed, and type 3 eases
 * toward randomly picked points while turning to face the player. actPosition computes an absolute
 * position and applies only the change since the last frame, so other actions on the plane add to
 * it. While paused, those changes pile up as an offset instead, and bossMoveResume replays that
 * offset as a move action. setToNewPath interrupts all of this with a timed linear glide onto the
 * new path's first point.
 */
package com.brivolix.objects.boss;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.brivolix.exception.ZybRuntimeException;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.boss.BossBean;

public class BossMove {

    /**
     * Last absolute position handed to the plane; each frame applies positionX/positionY minus
     * these, so only the per-frame change is added.
     */
    private float lastX = 0;
    private float lastY = 0;

    /**
     * Distance still to travel on the current segment; currentLength is that segment's full
     * length, and currentPoint (-1 before the first segment) is its starting pair index.
     */
    private float leftLength = 0;
    private float currentLength = 0;
    private int currentPoint = -1;
    private float positionX;
    private float positionY;
    private BossPlane bossPlane;
    private BossBean bossBean;
    private int[] path;
    private int cycleType;
    private float speed;
    private boolean beginMove = false;
    /**
     * Counts delayed resumes whose move action has not yet run its completion callback.
     */
    private int pendingResume = 0;
    private final PhaseMove phaseMove = new PhaseMove();

    private boolean timeStop = false;
    private float pauseOffsetX = 0;
    private float pauseOffsetY = 0;

    private static class PhaseMove {
        public boolean moving;
        public float time;
        public float duration;
        public float fromX;
        public float fromY;
        public float toX;
        public float toY;
    }


    /**
     * The -1,-1 pair marks "no target yet" for the random point-tracking mode.
     */
    private float targetPositionX = -1;
    private float targetPositionY = -1;
    private DelayedRemovalArray<BossSkillAction> bossSkillActions;

    public BossMove(BossPlane bossPlane) {
        this.bossPlane = bossPlane;
        bossBean = bossPlane.bossBean;
        path = bossBean.getPosition();

        this.cycleType = bossBean.getMoveType();
        this.speed = bossBean.getSpeed();
    }

    public void addSkillAction(BossSkillAction bossSkillAction) {
        if (bossSkillActions == null) {
            bossSkillActions = new DelayedRemovalArray<BossSkillAction>();
        }
        bossSkillActions.add(bossSkillAction);
    }

    public boolean isPhaseMoving() {
        return phaseMove.moving;
    }

    public void actPosition(float delta) {
        if (delta <= 0) return;

        // The first call takes the plane's current center as the baseline, so the first frame's
        // difference starts from where the plane actually is.
        if (!beginMove) {
            lastX = bossPlane.getX(Align.center);
            lastY = bossPlane.getY(Align.center);
            beginMove = true;
        }

        // einfacher Phasenwechsel: Lerp von bisheriger Position zum Ziel über duration
        if (phaseMove.moving) {
            phaseMove.time += delta;
            // k is the elapsed fraction clamped to 0..1; with duration 2 and time 0.5 the boss
            // sits a quarter of the way from the start point to the target.
            float k = MathUtils.clamp(phaseMove.time / phaseMove.duration, 0f, 1f);
            positionX = MathUtils.lerp(phaseMove.fromX, phaseMove.toX, k);
            positionY = MathUtils.lerp(phaseMove.fromY, phaseMove.toY, k);
            if (phaseMove.time >= phaseMove.duration) {
                phaseMove.moving = false;
            }
        } else {
            switch (cycleType) {
                case 0:
                case 1:
                case 2:
                    pathPlanePosition(delta);
                    break;
                case 3:
                    pointPlanePosition(delta);
                    break;
            }
        }

        // While paused the plane stays still, but the path keeps advancing and its movement is
        // stored so that resuming can catch up.
        if (!timeStop) {
            bossPlane.moveBy(positionX - lastX, positionY - lastY);
        } else {
            pauseOffsetX += positionX - lastX;
            pauseOffsetY += positionY - lastY;
        }
        lastX = positionX;
        lastY = positionY;
    }

    public void actRotation(float delta) {
        // 跟踪玩家旋转
        if (cycleType == 3) {
            float bossRotation = bossPlane.getRotation() + 90;
            // Wraps the heading error and turns at twice that error per second; with an aim angle
            // of 0 and a rotation of 180 (270 after the +90), (0-270+360)%360-180 gives -90.
            float angleDif = ((this.getAimAngle() - bossRotation + 360) % 360) - 180;
            bossPlane.rotateBy(angleDif * delta * 2f);
        }
    }

    public void actSkillAction(float delta) {
        if (bossSkillActions != null) {
            // begin/end on the DelayedRemovalArray defer removals until the loop ends, so finished
            // actions can be dropped while iterating; a finished action is removed instead of
            // being acted on.
            bossSkillActions.begin();
            for (BossSkillAction bossSkillAction : bossSkillActions) {
                if (!bossSkillAction.isFinish()) {
                    bossSkillAction.act(delta);
                } else {
                    bossSkillActions.removeValue(bossSkillAction, true);
                }
            }
            bossSkillActions.end();
        }
    }


    /**
     * 开启暂停boss移动
     */
    public void bossMovePause() {
        // The offset restarts at zero so that only movement from this pause is replayed.
        timeStop = true;
        pauseOffsetX = 0;
        pauseOffsetY = 0;
    }

    /**
     * 关闭暂停boss移动
     */
    public void bossMoveResume(float delay) {
        timeStop = false;
        // With no delay the stored offset is applied as an instant move; otherwise it is spread
        // over the delay and pendingResume stays raised until the sequence finishes.
        if (delay <= 0) {
            bossPlane.addAction(Actions.moveBy(pauseOffsetX, pauseOffsetY));
            return;
        }
        pendingResume++;
        bossPlane.addAction(Actions.sequence(
                Actions.moveBy(pauseOffsetX, pauseOffsetY, delay),
                Actions.run(() -> {
                    if (pendingResume > 0) pendingResume--;
                    else Gdx.app.log("BossMove", "unmatched pending resume");
                })
        ));
    }

    public boolean isPendingResume() {
        return pendingResume > 0;
    }

    /**
     * 添加boss移动偏移量
     * 需要注意的是一定要在timeStop=true的时候使用,否则会抛出异常
     */
    public void addPauseOffset(float x, float y) {
        // Offsets are only collected during a pause, because bossMoveResume is what turns them
        // into real movement.
        if (!timeStop) throw new ZybRuntimeException("add offset must timeStop = true");
        pauseOffsetX += x;
        pauseOffsetY += y;
    }

    public boolean isMovePause() {
        return timeStop;
    }



    //随机跟踪位置
    private void pointPlanePosition(float delta) {
        // On first use the target is the current spot, which is within 10 on both axes, so a
        // random point is picked right away.
        if (targetPositionX == -1 && targetPositionY == -1) {
            targetPositionX = lastX;
            targetPositionY = lastY;
        }

        if (Math.abs(targetPositionX - lastX) < 10 && Math.abs(targetPositionY - lastY) < 10) {
            // path holds x,y pairs, so path.length / 2 is the number of points; a random point
            // index is doubled to reach its x.
            int randomIndex = MathUtils.random(0, path.length / 2 - 1);
            targetPositionX = path[randomIndex * 2];
            targetPositionY = path[randomIndex * 2 + 1];
        }
        // Each frame covers delta*speed/100 of the remaining gap, so the boss slows as it nears
        // the target; with speed 100 and delta 0.5 it covers half the gap.
        positionX = lastX + delta * (targetPositionX - lastX) * speed / 100f;
        positionY = lastY + delta * (targetPositionY - lastY) * speed / 100f;
    }


    //按路径移动
    private void pathPlanePosition(float delta) {
        // Spends the frame's travel distance across as many segments as it reaches, carrying the
        // remainder into the next segment.
        float offLength = speed * delta;
        // A zero distance is raised to the smallest float so the loop still sets up the first
        // segment and computes a position when speed is zero.
        if (offLength == 0) offLength = Float.MIN_VALUE;
        while (offLength > 0) {
            if (offLength <= leftLength) {
                leftLength -= offLength;
                // The Math.min clamps keep the four indices inside the array and pin them to the
                // last segment.
                int index1 = Math.min(currentPoint * 2, path.length - 4);
                int index2 = Math.min(currentPoint * 2 + 1, path.length - 3);
                int index3 = Math.min(currentPoint * 2 + 2, path.length - 2);
                int index4 = Math.min(currentPoint * 2 + 3, path.length - 1);
                // The position is interpolated by the travelled fraction; on a segment from (0,0)
                // to (0,100) with leftLength 98.4, y is 0 + 100*1.6/100 = 1.6.
                positionX = path[index1] + (path[index3] - path[index1]) * (currentLength - leftLength) / currentLength;
                positionY = path[index2] + (path[index4] - path[index2]) * (currentLength - leftLength) / currentLength;
                offLength = 0;
            } else {
                offLength = offLength - leftLength;
                currentPoint++;
                if (currentPoint < path.length / 2 - 1) {
                    int index1 = Math.min(currentPoint * 2, path.length - 4);
                    int index2 = Math.min(currentPoint * 2 + 1, path.length - 3);
                    int index3 = Math.min(currentPoint * 2 + 2, path.length - 2);
                    int index4 = Math.min(currentPoint * 2 + 3, path.length - 1);
                    currentLength = leftLength = calculateLength(path[index1], path[index2], path[index3], path[index4]);
                } else {
                    // Past the last segment the boss snaps to the final point; type 0 reports the
                    // end, type 1 starts over from the first point, and type 2 reverses the points
                    // so that it travels back.
                    positionX = path[path.length - 2];
                    positionY = path[path.length - 1];
                    switch (cycleType) {
                        case 0:
                            bossPlane.onPathFinished();
                            break;
                        case 1:
                            currentPoint = -1;
                            leftLength = 0;
                            break;
                        case 2:
                            currentPoint = -1;
                            leftLength = 0;
                            pathTurn();
                            break;
                    }
                    break;
                }
            }
        }
    }

    private float calculateLength(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void pathTurn() {
        // Swaps point i with point length-1-i, keeping each x,y pair together, which reverses the
        // point order inside the array itself.
        int length = path.length / 2;
        for (int i = 0; i < length / 2; i++) {
            int index1 = i * 2;
            int index2 = (length - 1 - i) * 2;
            int oldX1 = path[index2];
            int oldY1 = path[index2 + 1];
            path[index2] = path[index1];
            path[index2 + 1] = path[index1 + 1];
            path[index1] = oldX1;
            path[index1 + 1] = oldY1;
        }
    }

    private float getAimAngle() {
        PlayerPlane playerPlane = GameScreen.getGamePanel().getPlayerPlane();
        float x1 = bossPlane.getX(Align.center);
        float y1 = bossPlane.getY(Align.center);
        float x2 = playerPlane.getX(Align.center);
        float y2 = playerPlane.getY(Align.center);
        // Gives the direction from the boss center to the player center in degrees, measured from
        // the positive x axis.
        return MathUtils.atan2(y2 - y1, x2 - x1) * MathUtils.radDeg;
    }

    public void setToNewPath(int[] path, int cycleType, float duration) {
        this.path = path;
        this.cycleType = cycleType;
        // Resets path progress so that walking restarts at the first segment, which the glide
        // below reaches first, so walking continues without a jump.
        leftLength = 0;
        currentLength = 0;
        currentPoint = -1;
        pendingResume = 0;
        phaseMove.duration = duration;
        phaseMove.time = 0f;
        // The glide starts from the last computed position, not the plane's drawn position.
        phaseMove.fromX = positionX;
        phaseMove.fromY = positionY;
        phaseMove.toX = path[0];
        phaseMove.toY = path[1];
        phaseMove.moving = true;
    }


}
