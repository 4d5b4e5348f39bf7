/*
 * Drives the battle screen end to end on a running game: each test posts work to the game thread
 * through GameHarness and polls until the screen reaches the expected state. All tests share one
 * static game, and NAME_ASCENDING order runs the tutorial test before any other test replaces the
 * screen. The battle helper swaps in a new GameScreen by setting the static GameScreen.battleInfo
 * and ending the current screen, so each later test works on a fresh panel. Touches go either
 * through the stage or straight to an actor, and the background's position is read by catching
 * SpriteBatch.draw calls.
 */
package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.EmergencyDialog;
import com.brivolix.dialogs.GuideDialog;
import com.brivolix.gameGroup.AbstractGameBg;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.gameGroup.GamePanel.GamePanelState;
import com.brivolix.gameGroup.GamePanel.PropState;
import com.brivolix.gameGroup.GuideLayerLabelGroup;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.StrengthProp;
import com.brivolix.objects.boss.BossPlane;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The battle screen's parts as GameScreen and GamePanel join them. The tutorial runs first (a first start opens it). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleScreenTest {
	/**
	 * Set once by GameHarness.start and shared by every test; screen() and battle() read its
	 * current screen.
	 */
	private static GalaxyAttackGame game;

	@BeforeClass
	public static void start() throws Exception {
		game = GameHarness.start();
	}

	@Test
	public void a_tutorialHoldsTheBattleInItsFirstGuideUntilBothDialogsClose() throws Exception {
		// The harness starts on a fresh content folder, so the game must open stage 1999; any
		// other start id means the steps below are not on the tutorial.
		assertEquals(1999, GameInfo.startId);
		waitFor("the emergency dialog", () -> onGame(() -> screen().getTopDialog() instanceof EmergencyDialog), 20);
		// The first guide holds the panel while its dialogs are open.
		assertEquals(GamePanelState.guide, onGame(() -> panel().getGamePanelState()));
		// A tap shows the whole text, the next closes the dialog; the guide dialog follows.
		waitFor("the guide dialog", () -> {
			// Each poll is one tap: tapDialog waits 300 ms, taps the stage centre, then returns
			// whatever dialog is on top afterwards.
			Object top = tapDialog();
			// EmergencyDialog instances are excluded, so the wait ends only when a GuideDialog
			// other than the emergency one is on top.
			return top instanceof GuideDialog && !(top instanceof EmergencyDialog);
		}, 10);
		waitFor("the launch", () -> tapDialog() == null && onGame(() -> panel().getGamePanelState() == GamePanelState.start), 10);
		// The player touches (which ends the finger guide) and downs the mobs; the first level-up drop shows the props guide,
		// whose text stays inside the window, also for a prop at the left edge.
		Actor touch = onGame(() -> panel().getTouchPanel().actor);
		// One-element array so the lambdas, which can only capture effectively final locals, can
		// store the label and hand it to the assertion at the end.
		Actor[] text = {null};
		waitFor("the props guide", () -> onGame(() -> {
			for (Actor actor : screen().getStage().getRoot().getChildren()) {
				// peek returns the group's last child; when no GuideLayerLabelGroup is on the
				// root, text[0] keeps its earlier value.
				text[0] = actor instanceof GuideLayerLabelGroup ? ((Group) actor).getChildren().peek() : text[0];
			}
			if (text[0] == null) {
				// Touch down and up at stage point (270, 300), fired straight at the touch panel
				// actor.
				touch(touch, InputEvent.Type.touchDown, 270, 300);
				touch(touch, InputEvent.Type.touchUp, 270, 300);
				// 100000 damage on each live on-screen mob, repeated each poll for up to 40
				// seconds until the props guide text appears.
				onScreenMobs().forEach(mob -> mob.bloodLoss(100000));
			}
			return text[0] != null;
		}), 40);
		// Every StrengthProp moves to x = 0 and all other objects keep their x, so the label is
		// checked against the left edge; the check follows in a separate onGame call.
		run(() -> {
			for (BaseCollision object : panel().getObjects()) {
				object.setX(object instanceof StrengthProp ? 0 : object.getX());
			}
		});
		// The label must start at x >= 0 and end at or before the stage width.
		assertTrue(onGame(() -> text[0].getX() >= 0 && text[0].getRight() <= screen().getStage().getWidth()));
	}

	@Test
	public void b_hpBarFollowsTheBossHitPoints() throws Exception {
		// The debug panel's invincible switch keeps the plane alive while the boss is awaited (a downed plane locks the boss's hit points).
		Configuration.invincible = true;
		battle(101, false, false);
		// Cleared as soon as battle returns, so no later test inherits the switch.
		Configuration.invincible = false;
		BossPlane boss = null;
		// A 40-second deadline; each pass downs every live mob it meets and sleeps 100 ms before
		// looking again.
		long end = System.currentTimeMillis() + 40000;
		while (boss == null && System.currentTimeMillis() < end) {
			// The player clears the waves before the boss.
			boss = onGame(() -> {
				for (BaseCollision object : panel().getObjects()) {
					// A boss in its invincible state is passed over, so the boss returned can take
					// the damage below.
					if (object instanceof BossPlane && object.alive && !((BossPlane) object).isInvincibleState()) {
						return (BossPlane) object;
					}
					if (object instanceof MobPlane && object.alive) {
						((MobPlane) object).bloodLoss(100000);
					}
				}
				return null;
			});
			Thread.sleep(100);
		}
		assertTrue("a boss appears", boss != null);
		// Found by name anywhere under the stage root.
		Actor bar = onGame(() -> screen().getStage().getRoot().findActor("hp_bar"));
		// Width at full hit points, read before any damage.
		float full = onGame(bar::getWidth);
		// Effectively final copy of boss for the lambdas below.
		BossPlane b = boss;
		run(() -> b.bloodLoss(b.getMaxHp() / 2));
		// Width and hit-point ratio are read in one game-thread call, so both come from the same
		// frame.
		float[] seen = onGame(() -> new float[]{bar.getWidth(), b.getHitPoint() / b.getMaxHp()});
		assertTrue(seen[1] <= 0.5f);
		// The bar scales linearly: a full width of 400 and a ratio of 0.5 expect 200, within 1
		// pixel.
		assertEquals(full * seen[1], seen[0], 1f);
	}

	@Test
	public void c_propButtonsSpendTheBombAndShieldAndFireThem() throws Exception {
		battle(1001, true, true);
		waitFor("mobs on screen", () -> onGame(() -> onScreenMobs().size >= 2), 20);
		// Snapshot of the mobs on screen just before the bomb; the wait below watches only these.
		Array<MobPlane> mobs = onGame(this::onScreenMobs);
		click(onGame(() -> screen().getPropActor(PropState.bomb)));
		assertFalse(onGame(() -> panel().getPropState().contains(PropState.bomb)));
		// Once used, the prop leaves the panel's prop state and the screen no longer returns a
		// button for it.
		assertNull(onGame(() -> screen().getPropActor(PropState.bomb)));
		// The bomb hits every plane on screen within a second.
		waitFor("the bomb to destroy the mobs on screen", () -> onGame(() -> {
			for (MobPlane mob : mobs) {
				if (mob.alive) {
					return false;
				}
			}
			return true;
		}), 3);

		// The shield is off before the click, so the true reading afterwards comes from the click.
		assertFalse(onGame(() -> panel().getPlayerPlane().isPropsShieldOperating()));
		click(onGame(() -> screen().getPropActor(PropState.shield)));
		assertTrue(onGame(() -> panel().getPlayerPlane().isPropsShieldOperating()));
		assertFalse(onGame(() -> panel().getPropState().contains(PropState.shield)));
	}

	@Test
	public void d_backgroundScrollsAndStopsWhileTheGameIsPaused() throws Exception {
		battle(1001, false, false);
		AbstractGameBg bg = onGame(() -> {
			for (Actor actor : screen().getStage().getRoot().getChildren()) {
				if (actor instanceof AbstractGameBg) {
					return (AbstractGameBg) actor;
				}
			}
			return null;
		});
		// backLayerY draws without acting and actThenY advances 0.1 s first; while running, the
		// two y values must differ by more than 0.5.
		float[] running = onGame(() -> new float[]{backLayerY(bg), actThenY(bg)});
		assertNotEquals(running[0], running[1], 0.5f);
		click(onGame(() -> screen().findActor("btn_pause")));
		// The same pair after pausing: advancing 0.1 s must then leave the y unchanged within
		// 0.001.
		float[] paused = onGame(() -> new float[]{backLayerY(bg), actThenY(bg)});
		assertEquals(paused[0], paused[1], 0.001f);
	}

	@Test
	public void e_draggingMovesThePlaneWithinItsBounds() throws Exception {
		battle(1001, false, false);
		Actor touch = onGame(() -> panel().getTouchPanel().actor);
		PlayerPlane plane = onGame(() -> panel().getPlayerPlane());
		// Everything runs in one game-thread call, so no frame runs between the drag and the
		// reading.
		float[] moved = onGame(() -> {
			float x = plane.getX(Align.center), y = plane.getY(Align.center);
			touch(touch, InputEvent.Type.touchDown, 360, 300);
			// A drag from (360, 300) to (390, 340) is an offset of (30, 40); the plane's centre
			// must move by exactly that.
			touch(touch, InputEvent.Type.touchDragged, 390, 340);
			return new float[]{plane.getX(Align.center) - x, plane.getY(Align.center) - y};
		});
		assertEquals(30, moved[0], 0.01f);
		assertEquals(40, moved[1], 0.01f);
		assertTrue(onGame(() -> {
			// A point far outside the stage; the plane's centre must still end up inside
			// getMovableBounds.
			touch(touch, InputEvent.Type.touchDragged, 5000, -5000);
			Rectangle bounds = panel().getMovableBounds();
			return bounds.contains(plane.getX(Align.center), plane.getY(Align.center));
		}));
		// Releases pointer 0 on the touch panel, ending the drag.
		run(() -> touch(touch, InputEvent.Type.touchUp, 5000, -5000));
	}

	private static GameScreen screen() {
		return (GameScreen) game.getScreen();
	}

	/**
	 * Static on GameScreen, not read from the current screen, and null before a panel exists,
	 * which battle checks for.
	 */
	private static GamePanel panel() {
		return GameScreen.getGamePanel();
	}

	/** Starts a battle as the prepare dialog does, with the bomb and shield boosts chosen, and waits for the launch to end. */
	private static void battle(int id, boolean bomb, boolean shield) throws Exception {
		// The old screen is returned so the wait can tell the new GameScreen from it.
		Object old = onGame(() -> {
			GameInfo.BattlePrepareInfo info = new GameInfo.BattlePrepareInfo(id);
			info.bomb = bomb;
			info.shield = shield;
			info.freeBoosts = true;
			// battleInfo is static and must be set before end, which receives only the class of
			// the next screen.
			GameScreen.battleInfo = info;
			screen().end(GameScreen.class);
			return screen();
		});
		// The launch is over once a new screen's panel has left the start state.
		waitFor("battle " + id, () -> onGame(() -> game.getScreen() != old && panel() != null
				&& panel().getGamePanelState() != GamePanelState.start), 30);
	}

	private Array<MobPlane> onScreenMobs() {
		Array<MobPlane> mobs = new Array<>();
		for (BaseCollision object : panel().getObjects()) {
			// Only live mobs whose inScreen is true; ones still off screen are left out.
			if (object instanceof MobPlane && object.alive && object.inScreen()) {
				mobs.add((MobPlane) object);
			}
		}
		return mobs;
	}

	/** Taps the top dialog through the stage, as a finger would. */
	private static Object tapDialog() throws Exception {
		Thread.sleep(300);
		run(() -> {
			// The window centre in screen pixels; Stage.touchDown unprojects screen coordinates,
			// with pointer 0 and button 0.
			int x = com.badlogic.gdx.Gdx.graphics.getWidth() / 2, y = com.badlogic.gdx.Gdx.graphics.getHeight() / 2;
			screen().getStage().touchDown(x, y, 0, 0);
			screen().getStage().touchUp(x, y, 0, 0);
		});
		// Read in a separate call after the tap, so the result reflects the tap.
		return onGame(() -> screen().getTopDialog());
	}

	/**
	 * Fires the event straight at the actor with no stage hit test, so the point need not lie over
	 * the actor; pointer 0 ties down, drag and up to one finger.
	 */
	private static void touch(Actor actor, InputEvent.Type type, float stageX, float stageY) {
		InputEvent event = new InputEvent();
		event.setType(type);
		event.setStage(actor.getStage());
		event.setStageX(stageX);
		event.setStageY(stageY);
		event.setPointer(0);
		actor.fire(event);
	}

	private static float actThenY(AbstractGameBg bg) {
		bg.act(0.1f);
		return backLayerY(bg);
	}

	/** The y where the background draws its back layer's first tile. */
	private static float backLayerY(AbstractGameBg bg) {
		// NaN marks that nothing has been drawn yet, so only the first draw's y is kept; it stays
		// NaN if the background never calls this draw overload.
		float[] y = {Float.NaN};
		// Building a SpriteBatch needs the GL context, so this runs only inside onGame; only the
		// five-float region overload is overridden and draws nothing.
		SpriteBatch batch = new SpriteBatch(10) {
			@Override
			public void draw(TextureRegion region, float x, float ry, float width, float height) {
				if (Float.isNaN(y[0])) {
					y[0] = ry;
				}
			}
		};
		bg.draw(batch, 1);
		// Frees the throwaway batch's GL resources.
		batch.dispose();
		return y[0];
	}
}
