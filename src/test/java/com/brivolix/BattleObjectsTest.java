/*
 * Checks battle objects inside a real running battle, with each test using the state the previous
 * one left: test a starts the game into tutorial battle 1999, tests b to d continue it, and test e
 * restarts the game and switches to boss stage 101. All object work runs on the game thread
 * through onGame or run while the test thread polls. Input goes through Gdx's input processor,
 * with panel points converted to screen coordinates, so it goes through the same path as real
 * touches. farMob picks targets far to the side of the player plane, so hit-point changes come
 * from the test's own damage.
 */
package com.brivolix;

import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.CollideAssets;
import com.brivolix.dialogs.GuideDialog;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.gameGroup.GamePanel.GamePanelState;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.StrengthProp;
import com.brivolix.objects.boss.AniBossPlane;
import com.brivolix.objects.boss.BossPart;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.objects.playerBullet.PlayerBullet;
import com.brivolix.screen.GameScreen;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battle objects in a real battle, driven as GamePanel drives them. The tests share one
 * game: the tutorial battle 1999 first (bullet, collision, mob), then the boss stage 101.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleObjectsTest {
	/** The battle panel; called on the game thread. */
	private static GamePanel gp() {
		// Null before any GameScreen exists, which is why test e checks it for null while waiting.
		return GameScreen.getGamePanel();
	}

	/** Taps through the guide dialogs (a tap shows all the text, the next closes) and the finger guide. */
	private static void passGuides(GamePanelState until) throws Exception {
		// A 30 s deadline; the loop ends either at the wanted state or on timeout, and the assert
		// after it tells which.
		long end = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < end && onGame(() -> gp().getGamePanelState() != until)) {
			if (onGame(() -> gp().getGamePanelState() == GamePanelState.guide
					|| gp().getScreen().getTopDialog() instanceof GuideDialog)) {
				// A tap with no drag at panel point (360, 640); repeated taps move each guide
				// along, first showing its full text and then closing it.
				touch(360, 640, 0, 0);
			}
			Thread.sleep(200);
		}
		assertEquals(until, onGame(() -> gp().getGamePanelState()));
	}

	/** A finger goes down at panel point (x, y), drags by (dx, dy) and lifts. */
	private static void touch(float x, float y, float dx, float dy) throws Exception {
		run(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			if (input == null) {
				return; // a dialog is opening and takes no input yet
			}
			// Both points go through toScreen, and the int casts cut off fractions of a pixel.
			Vector2 from = toScreen(x, y), to = toScreen(x + dx, y + dy);
			input.touchDown((int) from.x, (int) from.y, 0, 0);
			input.touchDragged((int) to.x, (int) to.y, 0);
			// Down, drag and up happen in one game-thread run, so no frame runs between them; a
			// (0, 0) drag is a plain tap.
			input.touchUp((int) to.x, (int) to.y, 0, 0);
		});
	}

	private static Vector2 toScreen(float x, float y) {
		GamePanel panel = gp();
		// Converts panel-local to stage and then to screen coordinates; stageToScreenCoordinates
		// also flips y to the screen's downward axis.
		return panel.getStage().stageToScreenCoordinates(panel.localToStageCoordinates(new Vector2(x, y)));
	}

	/** The mob on screen farthest to the side of the plane, out of its fire; null when none. */
	private static MobPlane farMob() {
		MobPlane far = null;
		float x = gp().getPlayerPlane().getX(Align.center);
		for (MobPlane m : mobsOnScreen()) {
			// Keeps the mob with the largest horizontal distance from the plane's centre, and ties
			// keep the earlier one. For example, with the plane at x 360 and mobs at 300 and 600,
			// the distances are 60 and 240, so the mob at 600 is chosen.
			if (far == null || Math.abs(m.getX(Align.center) - x) > Math.abs(far.getX(Align.center) - x)) far = m;
		}
		return far;
	}

	private static Array<MobPlane> mobsOnScreen() {
		Array<MobPlane> mobs = new Array<>();
		for (BaseCollision o : gp().getObjects()) {
			// Only live, touchable, on-screen mobs count, and those still in their Appear or Begin
			// state are left out.
			if (o instanceof MobPlane && o.alive && o.canTouch && o.inScreen() && ((MobPlane) o).getEnemyState() != MobPlane.EnemyState.Appear
					&& ((MobPlane) o).getEnemyState() != MobPlane.EnemyState.Begin) {
				mobs.add((MobPlane) o);
			}
		}
		return mobs;
	}

	@Test
	public void a_bulletLeavingTheScreenReturnsToItsPool() throws Exception {
		GameHarness.start();
		waitFor("the first guide", () -> onGame(() -> gp().getScreen().getTopDialog() instanceof GuideDialog), 20);
		passGuides(GamePanelState.start); // the plane flies in and does not shoot yet
		Pool<PlayerBullet> pool = Pools.get(PlayerBullet.class);
		PlayerBullet b = onGame(() -> {
			// Obtained from the pool and added like a fired bullet, placed at (360, 900).
			PlayerBullet bullet = Pools.obtain(PlayerBullet.class);
			bullet.initRegion(Assets.instance.game.findRegion("bullet1"), 1);
			bullet.setPosition(360, 900, Align.center);
			bullet.initBullet(10, 1200, 90);
			gp().addPlayerBullet(bullet, 3);
			return bullet;
		});
		// The free count is taken after the bullet is added, so a rise shows this bullet went back
		// to the pool.
		int free = onGame(pool::getFree);
		waitFor("the bullet to leave", () -> onGame(() -> !gp().getObjects().contains(b, true)), 10);
		assertFalse(b.alive);
		// A bullet that left the screen is dead, removed from the panel and detached from its
		// parent.
		assertEquals(null, b.getParent());
		assertTrue(onGame(pool::getFree) > free);
	}

	@Test
	public void b_overlappingPolygonsCollideAndBoundingBoxesAloneDoNot() throws Exception {
		passGuides(GamePanelState.gaming);
		waitFor("a mob on screen", () -> onGame(() -> mobsOnScreen().size > 0), 20);
		MobPlane mob = onGame(BattleObjectsTest::farMob);
		float hp = onGame(() -> mob.hitPoint);
		// a still bullet on the mob is taken by the frame's collision check
		PlayerBullet b = onGame(() -> {
			PlayerBullet bullet = Pools.obtain(PlayerBullet.class);
			bullet.initRegion(Assets.instance.game.findRegion("bullet1"), 1);
			// A bullet placed on the mob's centre is hit by the next frame's collision check.
			bullet.setPosition(mob.getX(Align.center), mob.getY(Align.center), Align.center);
			bullet.initBullet(0.5f, 0, 90);
			gp().addPlayerBullet(bullet, 3);
			return bullet;
		});
		waitFor("the hit", () -> onGame(() -> !b.alive), 5);
		assertTrue(onGame(() -> mob.hitPoint < hp));
		// a triangle whose bounding box holds the mob but whose body is far from it
		Array<BaseCollision> hits = new Array<>();
		// Right triangle with corners (0, 0), (600, 0) and (0, 600); a local point is inside it
		// only when x + y is at most 600.
		BaseCollision triangle = new BaseCollision(null, new float[]{0, 0, 600, 0, 0, 600}, CollideAssets.playerBullet);
		run(() -> {
			// The mob's centre lands at local (500, 500): inside the 600 by 600 bounding box, but
			// 500 + 500 = 1000 is more than 600, so outside the triangle.
			triangle.setPosition(mob.getX(Align.center) - 500, mob.getY(Align.center) - 500);
			gp().launchPolygon(hits::add, triangle);
		});
		assertFalse(hits.contains(mob, true));
		run(() -> {
			// Now the centre is at local (150, 150): 150 + 150 = 300, which is at most 600, so it
			// is inside.
			triangle.setPosition(mob.getX(Align.center) - 150, mob.getY(Align.center) - 150);
			gp().launchPolygon(hits::add, triangle);
		});
		assertTrue(hits.contains(mob, true));
	}

	@Test
	public void c_aMobLosesHitPointsDiesAndDropsTheWaveLevelUp() throws Exception {
		passGuides(GamePanelState.gaming);
		int level = onGame(() -> gp().getPlayerPlane().getLevel());
		int killed = onGame(() -> gp().getKillMob());
		// A target is chosen only if the wave has fewer than 2 kills, because the drop checked
		// below comes at the second kill.
		MobPlane mob = onGame(() -> gp().getWaveKillMob() < 2 ? farMob() : null);
		assertNotNull("the wave's second kill came before the test", mob);
		// Half its hit points leaves the mob alive but hurt; the next call removes the rest.
		run(() -> mob.bloodLoss(mob.hitPoint / 2));
		assertTrue(onGame(() -> mob.alive && mob.hitPoint < mob.getMaxHp()));
		run(() -> mob.bloodLoss(mob.hitPoint));
		assertFalse(mob.alive);
		assertTrue(onGame(() -> gp().getKillMob()) > killed);
		waitFor("the dead mob to leave", () -> onGame(() -> !gp().getObjects().contains(mob, true)), 5);
		// stage 1999 wave 0 drops a level up at its second kill
		run(() -> {
			// If the wave has not yet reached its second kill, one more mob is killed to trigger
			// the drop.
			if (gp().getWaveKillMob() < 2) {
				MobPlane other = farMob();
				other.bloodLoss(other.hitPoint);
			}
		});
		waitFor("the level up prop", () -> onGame(() -> {
			for (BaseCollision o : gp().getObjects()) {
				if (o instanceof StrengthProp && ((StrengthProp) o).strengthType == StrengthProp.StrengthType.LevelUp) return true;
			}
			// The plane having already picked up the prop also passes the check.
			return gp().getPlayerPlane().getLevel() > level;
		}), 5);
		// the guide slows the battle until the plane is flown onto the prop
		long end = System.currentTimeMillis() + 20_000;
		// Steers the plane from its centre onto the first prop found, every 300 ms for up to 20 s.
		while (onGame(() -> gp().getPlayerPlane().getLevel() <= level) && System.currentTimeMillis() < end) {
			float[] move = onGame(() -> {
				for (BaseCollision o : gp().getObjects()) {
					if (o instanceof StrengthProp) {
						float px = gp().getPlayerPlane().getX(Align.center), py = gp().getPlayerPlane().getY(Align.center);
						return new float[]{px, py, o.getX(Align.center) - px, o.getY(Align.center) - py};
					}
				}
				return null;
			});
			if (move != null) {
				touch(move[0], move[1], move[2], move[3]);
			}
			Thread.sleep(300);
		}
		assertTrue(onGame(() -> gp().getPlayerPlane().getLevel() > level));
	}

	@Test
	public void d_aPlaneDropWithNoOtherPlaneAtHandDropsNothing() throws Exception {
		// A clone is kept so the finally block can restore ownership for later tests even if the
		// assert fails.
		boolean[] owned = onGame(() -> Configuration.settingData.getPlane().clone());
		try {
			// only the flown plane is owned, so no plane qualifies
			run(() -> {
				// Marks only the flown plane's type as owned.
				for (int i = 0; i < owned.length; i++) Configuration.settingData.getPlane()[i] = i == gp().getPlayerPlane().getType();
			});
			assertNull(onGame(() -> StrengthProp.getInstance(StrengthProp.StrengthType.Plane)));
		} finally {
			run(() -> System.arraycopy(owned, 0, Configuration.settingData.getPlane(), 0, owned.length));
		}
	}

	@Test
	public void e_aBossWingLosesHitPointsWhileTheBodyStaysInvincible() throws Exception {
		GalaxyAttackGame game = GameHarness.start();
		run(() -> {
			// Sets the boss stage's prepare info and ends the screen into a new GameScreen.
			GameScreen.battleInfo = new GameInfo.BattlePrepareInfo(101);
			gp().getScreen().end(GameScreen.class);
		});
		// Waits for the new panel of stage 101 to belong to the current screen, so the tutorial's
		// panel is not taken for it.
		waitFor("the boss stage", () -> onGame(() -> GameInfo.startId == 101 && gp() != null && gp().getScreen() == game.getScreen()), 20);
		run(() -> gp().getPlayerPlane().setEndInvincible(true)); // the plane outlives the waves before the boss
		long start = System.currentTimeMillis();
		AniBossPlane boss = null;
		// For up to 60 s, returns the boss once it can be hit, and until then kills every
		// on-screen mob to move the waves along.
		while (boss == null && System.currentTimeMillis() - start < 60_000) {
			boss = onGame(() -> {
				for (BaseCollision o : gp().getObjects()) {
					if (o instanceof AniBossPlane && o.alive && !((AniBossPlane) o).isInvincibleState()) return (AniBossPlane) o;
				}
				for (MobPlane mob : mobsOnScreen()) mob.bloodLoss(mob.hitPoint);
				return null;
			});
			Thread.sleep(500);
		}
		assertNotNull(boss);
		AniBossPlane b = boss;
		// Parts 0, 1 and 2 are taken as body, left wing and right wing; the slot name check
		// confirms part 1.
		BossPart body = onGame(() -> b.getParts().get(0)), left = onGame(() -> b.getParts().get(1)), right = onGame(() -> b.getParts().get(2));
		assertEquals("wing_l", left.getBean().getSlotName());
		float bossHp = onGame(b::getHitPoint), wingHp = onGame(left::getHitPoint);
		run(() -> {
			left.bloodLoss(10);
			body.bloodLoss(10);
		});
		assertTrue(onGame(() -> left.getHitPoint() < wingHp && body.isInvincible()));
		// A delta of 0: wing damage must not change the boss's hit points, and the invincible body
		// takes no damage.
		assertEquals(bossHp, onGame(b::getHitPoint), 0);
		// with both wings gone the body takes hits for the boss
		run(() -> {
			left.bloodLoss(left.getHitPoint());
			right.bloodLoss(right.getHitPoint());
		});
		// Once both wings are gone, the body stops being invincible within 5 s.
		waitFor("the body to open", () -> onGame(() -> !body.isInvincible()), 5);
		run(() -> body.bloodLoss(10));
		assertTrue(onGame(b::getHitPoint) < bossHp);
	}
}
