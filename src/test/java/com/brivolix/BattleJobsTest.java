/*
 * Plays the battle jobs as a player would, with each test starting from the screen and dialog the
 * previous test left behind, which is why the methods run in name order. One game is started once
 * in start(); the boss test reuses startOnLevels to start its own game. Game state is read and
 * changed only inside onGame or run, and the test thread polls with waitFor and its timeouts. Taps
 * are built as InputEvents and fired directly at an actor at stage coordinates, and player stock
 * such as coins and boosts is read through prop.
 */
package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.dialogs.AutoReviveDialog;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.BuyEnergyDialog;
import com.brivolix.dialogs.BuyItemsDialog;
import com.brivolix.dialogs.FinishDialogV2;
import com.brivolix.dialogs.PauseDialog;
import com.brivolix.dialogs.PrepareDialog;
import com.brivolix.dialogs.PreparePlaneDialog;
import com.brivolix.dialogs.SaveDialog;
import com.brivolix.dialogs.StarsRequiredDialog;
import com.brivolix.dialogs.TipDialog;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.gameGroup.GamePanel.GamePanelState;
import com.brivolix.managers.EnergyManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.StrengthProp;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.screen.MenuScreen;
import com.brivolix.ui.LevelPlane;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * The battle jobs as a player plays them from the menu (guide finished): level select, prepare,
 * a battle played to its finish, then pause, deaths, revives and a defeat in the next stage. Each test goes on from the last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {
	/**
	 * Set once by start() and shared by every test and helper; screen() and top(game) use it.
	 */
	static GalaxyAttackGame game;

	@BeforeClass
	public static void start() throws Exception {
		// The empty onMenu leaves the saved progress as the guide-finished start made it, so only
		// stage 1-1 is open.
		game = startOnLevels(() -> {
		});
	}

	/**
	 * A first start in its own process downloads the asset package; then the game starts on the menu with the guide finished,
	 * runs onMenu on the game thread and opens the level select through the menu's start button.
	 */
	static GalaxyAttackGame startOnLevels(Runnable onMenu) throws Exception {
		GalaxyAttackGame game = GameHarness.startAfterFirstStart();
		started(game, MenuScreen.class);
		// The menu's entry dialogs (daily reward and the like) are closed as a player would.
		for (BaseDialog dialog; (dialog = top(game)) != null; Thread.sleep(500)) {
			BaseDialog d = dialog;
			run(d::close);
		}
		// onMenu runs on the game thread after the entry dialogs are closed and before btn_start
		// is clicked, so its settingData changes are in place when the level select opens.
		run(onMenu);
		click(onGame(() -> ((BaseScreen) game.getScreen()).findActor("btn_start")));
		started(game, LevelScreenV2.class);
		return game;
	}

	@Test
	public void a_levelSelectTipsOnTheLockedBossTabAndStageAndOpensThePrepareOfAnOpenStage() throws Exception {
		// The boss tab is tapped through its click_handler child; with stage 4 not passed it only
		// raises a tip.
		click(onGame(() -> ((Group) screen().findActor("btn_boss")).findActor("click_handler")));
		assertTip("Please pass stage4\n to unlock");
		// Index 1 is the second planet, which stays locked until stage 1-1 is passed.
		tapLevel(1);
		assertTip("Please pass previous\nstage first");
		tapLevel(0);
		waitFor("the prepare dialog", () -> top(game) instanceof PrepareDialog, 5);
		assertEquals("STAGE 1-1", text("title_font_add"));
		// Scrolled, the map still draws where its taps land: its draw leaves the batch's matrix as it was.
		assertTrue(onGame(() -> {
			LevelPlane plane = findPlane(screen().getStage().getRoot());
			Batch batch = screen().getStage().getBatch();
			// cpy() is needed because getTransformMatrix returns the batch's own matrix, which the
			// draw could change in place.
			Matrix4 before = batch.getTransformMatrix().cpy();
			// The plane is moved back by the same 300 after the draw, so later tests see the map
			// where it was.
			plane.moveBy(0, -300);
			batch.begin();
			plane.draw(batch, 1);
			batch.end();
			plane.moveBy(0, 300);
			// Compares all 16 floats of the matrix, so any leftover translation or scale fails the
			// check.
			return Arrays.equals(before.val, batch.getTransformMatrix().val);
		}));
	}

	@Test
	public void b_prepareAsksStarsForHardBuysAndSpendsABoostAndSpendsEnergy() throws Exception {
		// The prepare dialog is kept so that closeTopUntil can close everything stacked above it.
		BaseDialog prepare = top(game);
		click(find("hard_tab"));
		click(find("btn_start"));
		// Hard stage 1 (id 2001) asks for 6 stars.
		waitFor("the stars dialog", () -> top(game) instanceof StarsRequiredDialog, 5);
		// requiredCount is a static field of the dialog, so it can be read without going into its
		// actor tree.
		assertEquals(6, StarsRequiredDialog.requiredCount);
		closeTopUntil(prepare);
		click(find("normal_tab"));
		// propGroup6 opens the plane choice; it is closed without a choice so the prepare state
		// stays unchanged.
		click(find("propGroup6"));
		waitFor("the plane choice", () -> top(game) instanceof PreparePlaneDialog, 5);
		closeTopUntil(prepare);
		// None owned: the level-up boost is bought with coins, then chosen.
		int coins = prop(1);
		click(find("propGroup1"));
		waitFor("the buy dialog", () -> top(game) instanceof BuyItemsDialog, 5);
		click(find("btn_buy"));
		// Prop id 6 is the level-up boost as this test counts it; buying one raises the count from
		// 0 to 1.
		waitFor("the level-up boost", () -> prop(6) == 1, 5);
		assertTrue(prop(1) < coins);
		closeTopUntil(prepare);
		// The second tap on the same slot selects the boost that is now owned instead of opening
		// the buy dialog.
		click(find("propGroup1"));
		int energy = onGame(() -> EnergyManager.getInstance().getCurrentEnergy());
		// Stays on through test c and is switched off there once the finish shows.
		Configuration.invincible = true; // the debug panel's switch: the plane of this battle cannot die
		click(find("btn_start"));
		started(game, GameScreen.class);
		assertEquals(1001, GameInfo.startId);
		assertEquals(energy - GameInfo.levelBean.getEnergyCost(), (int) onGame(() -> EnergyManager.getInstance().getCurrentEnergy()));
		// Back to 0 because the selected boost is spent when the battle starts.
		assertEquals(0, prop(6));
	}

	@Test
	public void c_theBattleFiresMovesPicksTheBoostClearsItsWavesAndTheFinishPassesAndSavesTheLevel() throws Exception {
		GamePanel panel = onGame(GameScreen::getGamePanel);
		waitFor("the plane to fire", () -> onGame(() -> count(Bullet.class) > 0), 10);
		// The dropped level-up boost is caught by dragging the plane under it.
		Actor touch = onGame(() -> panel.getTouchPanel().actor);
		run(() -> touch(touch, InputEvent.Type.touchDown, 0, 0));
		// Holds the total drag offset; each check adds the current gap between the prop and the
		// plane. For example, a prop 40 to the right gives 40; if the plane then trails by 5, the
		// offset becomes 45.
		float[] at = {0, 0};
		waitFor("the plane to pick the level-up", () -> onGame(() -> {
			for (BaseCollision o : panel.getObjects()) {
				if (o instanceof StrengthProp && o.alive) {
					at[0] += o.getX(Align.center) - panel.getPlayerPlane().getX(Align.center);
					at[1] += o.getY(Align.center) - panel.getPlayerPlane().getY(Align.center);
					touch(touch, InputEvent.Type.touchDragged, at[0], at[1]);
				}
			}
			// Level 2 is the sign that the plane has picked up the dropped boost.
			return panel.getPlayerPlane().getLevel() == 2;
		}), 10);
		// The finger lifts where the last drag left it so no jump is registered.
		run(() -> touch(touch, InputEvent.Type.touchUp, at[0], at[1]));
		int coins = prop(1);
		// The waves of the stage data come and end; the test's hits speed their mobs up.
		waitFor("the finish", () -> onGame(() -> {
			// Each check hits every live on-screen mob for 100000, so the waves end quickly; the
			// 50 s timeout covers the stage's timed waves.
			for (BaseCollision o : panel.getObjects()) {
				if (o instanceof MobPlane && o.alive && o.inScreen()) {
					((MobPlane) o).bloodLoss(100000);
				}
			}
			return screen().getTopDialog() instanceof FinishDialogV2;
		}), 50);
		// Switched off after the finish so that the deaths in test e can happen.
		Configuration.invincible = false;
		assertEquals(GamePanelState.success, onGame(panel::getGamePanelState));
		assertTrue(onGame(() -> Configuration.settingData.checkPass(1001)));
		// The first-pass coins are granted (coins the plane picked up in the battle come on top).
		assertTrue(prop(1) >= coins + GameInfo.levelBean.getCoin_num_first());
		assertEquals("NORMAL", text("difficulty_label"));
		click(find("btn_next"));
		started(game, LevelScreenV2.class);
		// Leaving saved the state, and the next stage's prepare dialog opens.
		Properties saved = new Properties();
		// The saved file lives under the galaxy.content system property as an XML Properties file
		// whose "data" entry holds the SettingData as JSON.
		try (InputStream in = new FileInputStream(new File(System.getProperty("galaxy.content"), "prefs/settingData"))) {
			saved.loadFromXML(in);
		}
		// Parses that JSON with the game's own Json on the game thread and checks that 1001 is
		// marked passed in the stored copy, not only in memory.
		assertTrue(onGame(() -> GalaxyAttackGame.getJson().fromJson(SettingData.class, saved.getProperty("data")).checkPass(1001)));
		waitFor("the prepare dialog of 1-2", () -> top(game) instanceof PrepareDialog, 5);
		assertEquals("STAGE 1-2", text("title_font_add"));
	}

	@Test
	public void d_pauseHoldsTheBattleAndResumeGoesOn() throws Exception {
		click(find("btn_start"));
		started(game, GameScreen.class);
		GamePanel panel = onGame(GameScreen::getGamePanel);
		// The running state is stored so resume can be checked to restore exactly it.
		GamePanelState state = onGame(panel::getGamePanelState);
		click(find("btn_pause"));
		waitFor("the pause dialog", () -> top(game) instanceof PauseDialog, 5);
		assertEquals(GamePanelState.pause, onGame(panel::getGamePanelState));
		click(find("btn_resume"));
		// Resume must both close every dialog and bring back the state from before the pause.
		waitFor("the battle to go on", () -> top(game) == null && onGame(panel::getGamePanelState) == state, 5);
	}

	@Test
	public void e_deathsReviveByVipThenForCoinsThenGivingUpFailsTheStage() throws Exception {
		GamePanel panel = onGame(GameScreen::getGamePanel);
		// VIP 1 revives once for free in the first waves, after a count-down.
		run(() -> panel.getPlayerPlane().goDie());
		waitFor("the VIP revive", () -> top(game) instanceof AutoReviveDialog, 5);
		waitFor("the plane back", () -> top(game) == null && onGame(() -> panel.getPlayerPlane().alive), 6);
		assertEquals(1, GameInfo.reviveTimes);
		run(() -> panel.getPlayerPlane().goDie());
		waitFor("the save dialog", () -> top(game) instanceof SaveDialog, 5);
		// The revive price is read from the dialog's money_font label, so the coin check follows
		// whatever price is shown.
		int coins = prop(1), price = Integer.parseInt(text("money_font"));
		click(find("btn_money"));
		waitFor("the plane back", () -> top(game) == null && onGame(() -> panel.getPlayerPlane().alive), 5);
		// Coins must drop by exactly that price, which also shows no coins were picked up during
		// the revive.
		assertEquals(coins - price, prop(1));
		assertEquals(2, GameInfo.reviveTimes);
		run(() -> panel.getPlayerPlane().goDie());
		waitFor("the save dialog", () -> top(game) instanceof SaveDialog, 5);
		// With both revives used, giving up ends the stage as a failure, and 1002 must stay
		// unpassed.
		click(find("btn_giveUp"));
		waitFor("the finish", () -> top(game) instanceof FinishDialogV2, 5);
		assertEquals(GamePanelState.failure, onGame(panel::getGamePanelState));
		assertFalse(onGame(() -> Configuration.settingData.checkPass(1002)));
		Actor defeat = find("defeat_buttons");
		assertTrue(onGame(defeat::isVisible));
		// Restart offers the same stage's prepare dialog again.
		click(find("btn_restart"));
		waitFor("the prepare dialog", () -> top(game) instanceof PrepareDialog, 5);
		assertEquals("STAGE 1-2", text("title_font_add"));
	}

	@Test
	public void f_pauseQuitsToTheLevelsWhereStartWithoutEnergyOffersEnergy() throws Exception {
		click(find("btn_start"));
		// Waits for reviveTimes to be reset to 0 and the new GameScreen to be started, so the
		// earlier battle's screen is not mistaken for the new one.
		waitFor("the new battle", () -> onGame(() -> GameInfo.reviveTimes == 0 && ((BaseScreen) game.getScreen()).getState() == BaseScreen.ScreenState.start
				&& game.getScreen() instanceof GameScreen), 30);
		click(find("btn_pause"));
		waitFor("the pause dialog", () -> top(game) instanceof PauseDialog, 5);
		click(find("btn_menu"));
		started(game, LevelScreenV2.class);
		waitFor("the prepare dialog", () -> top(game) instanceof PrepareDialog, 5);
		// Decreases energy by its full current amount, leaving 0, so the next start cannot pay.
		run(() -> EnergyManager.getInstance().decreaseEnergy(EnergyManager.getInstance().getCurrentEnergy()));
		click(find("btn_start"));
		waitFor("the energy dialog", () -> top(game) instanceof BuyEnergyDialog, 5);
		// Without energy the start offers the energy dialog and the level screen stays in place.
		assertTrue(onGame(() -> game.getScreen() instanceof LevelScreenV2));
	}

	static BaseScreen screen() {
		// Assumes start() has set game; before that it throws NullPointerException.
		return (BaseScreen) game.getScreen();
	}

	static BaseDialog top(GalaxyAttackGame game) throws Exception {
		// Null when no dialog is open; many waits rely on this to detect that all dialogs are
		// closed.
		return onGame(() -> ((BaseScreen) game.getScreen()).getTopDialog());
	}

	static void started(GalaxyAttackGame game, Class<?> screen) throws Exception {
		// Requires both the screen class and the start state, so a screen still in its opening
		// transition does not count; waits up to 30 s.
		waitFor(screen.getSimpleName(), () -> onGame(() -> screen.isInstance(game.getScreen())
				&& ((BaseScreen) game.getScreen()).getState() == BaseScreen.ScreenState.start), 30);
	}

	static int prop(int id) throws Exception {
		// Reads the stock count of a prop id from settingData on the game thread; the tests use id
		// 1 as coins.
		return onGame(() -> Configuration.settingData.getProp(id));
	}

	/** The named actor in the top dialog, else in the screen. */
	<T extends Actor> T find(String name) throws Exception {
		// Looks in the top dialog's group, read by reflection from BaseDialog's group field, then
		// falls back to the screen; null if neither holds the name.
		return onGame(() -> {
			BaseDialog dialog = screen().getTopDialog();
			if (dialog != null) {
				java.lang.reflect.Field group = BaseDialog.class.getDeclaredField("group");
				group.setAccessible(true);
				// The unchecked cast to T means a wrong actor type fails only where the caller
				// uses it.
				T actor = ((Group) group.get(dialog)).findActor(name);
				if (actor != null) {
					return actor;
				}
			}
			return screen().findActor(name);
		});
	}

	private String text(String name) throws Exception {
		Label label = find(name);
		return onGame(() -> label.getText().toString());
	}

	private void assertTip(String message) throws Exception {
		waitFor("a tip", () -> top(game) instanceof TipDialog, 5);
		// TipDialog.message is static and holds the text of the last tip shown.
		assertEquals(message, TipDialog.message);
		BaseDialog tip = top(game);
		run(tip::close);
		// Waits until this tip instance is no longer on top, so the next tap does not land on it.
		waitFor("the tip to close", () -> top(game) != tip, 5);
	}

	private void closeTopUntil(BaseDialog dialog) throws Exception {
		// Closes the top dialog, waits 300 ms and checks again, until the given dialog is on top.
		for (BaseDialog d; (d = top(game)) != dialog; Thread.sleep(300)) {
			BaseDialog close = d;
			run(close::close);
		}
	}

	/** Taps the planet of the level (0-based) on the level map, as a finger would. */
	private void tapLevel(int level) throws Exception {
		run(() -> {
			LevelPlane plane = findPlane(screen().getStage().getRoot());
			// Converts the planet's position from the plane's local space to stage space, which is
			// what touch expects.
			Vector2 at = plane.localToStageCoordinates(plane.getLevelPlanetPosition(level, new Vector2()));
			touch(plane, InputEvent.Type.touchDown, at.x, at.y);
			// A touchDown followed by a touchUp at the same point forms the tap.
			touch(plane, InputEvent.Type.touchUp, at.x, at.y);
		});
	}

	private static LevelPlane findPlane(Group group) {
		for (Actor actor : group.getChildren()) {
			// Depth-first search that returns the first LevelPlane it finds, or null if the tree
			// has none.
			LevelPlane plane = actor instanceof LevelPlane ? (LevelPlane) actor : actor instanceof Group ? findPlane((Group) actor) : null;
			if (plane != null) {
				return plane;
			}
		}
		return null;
	}

	private static int count(Class<?> type) {
		int n = 0;
		for (BaseCollision o : GameScreen.getGamePanel().getObjects()) {
			// Counts only live objects, so dead objects not yet removed are not counted.
			n += type.isInstance(o) && o.alive ? 1 : 0;
		}
		return n;
	}

	static void touch(Actor actor, InputEvent.Type type, float stageX, float stageY) {
		InputEvent event = new InputEvent();
		event.setType(type);
		// The stage is set so listeners that convert coordinates can work; the event goes to this
		// actor and bubbles up its parents, with no hit test on what lies under the point.
		event.setStage(actor.getStage());
		event.setStageX(stageX);
		event.setStageY(stageY);
		actor.fire(event);
	}
}
