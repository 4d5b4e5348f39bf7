package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.AutoReviveDialog;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.BattleSpinDialog;
import com.brivolix.dialogs.FinishDialogV2;
import com.brivolix.dialogs.SaveDialog;
import com.brivolix.gameGroup.DailyLevelStartAnimation;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.gameGroup.GamePanel.GamePanelState;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseEnemyPlane;
import com.brivolix.objects.baseObject.StrengthProp;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.AniUpgradeScreen;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.DailyLevelScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.MenuScreen;
import com.brivolix.screen.MissionScreen;
import com.brivolix.screen.SpecialEventScreen;
import com.brivolix.screen.StageScreen;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.lang.reflect.Field;

/** The test flight, the daily battle and the special-event battle, on a later start (guide finished). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpecialBattlesTest {
	private static GalaxyAttackGame game;

	@BeforeClass
	public static void start() throws Exception {
		game = GameHarness.startAfterFirstStart();
	}

	@Test
	public void a_tryOnThePlaneUpgradeFliesAFreeTestBattleWithoutEventItemsAndReturnsThere() throws Exception {
		started(MenuScreen.class);
		click(onGame(() -> screen().findActor("btn_upgrade")));
		started(AniUpgradeScreen.class);
		Group plane = onGame(() -> ((AniUpgradeScreen) screen()).getPlaneUpgradeObject().getGroup());
		// The player pages to plane 2, not owned, and tries it.
		click(onGame(() -> plane.findActor("btn_right")));
		int energy = onGame(() -> EnergyManager.getInstance().getCurrentEnergy());
		click(onGame(() -> plane.findActor("btn_try")));
		started(GameScreen.class);
		assertEquals(GameInfo.LevelType.test, GameInfo.levelType);
		assertEquals(2, GameInfo.beginPlaneId);
		assertEquals(2, (int) onGame(() -> panel().getPlayerPlane().getType()));
		// No energy is spent and no event item drops in a test flight, though an event is running.
		assertEquals(energy, (int) onGame(() -> EnergyManager.getInstance().getCurrentEnergy()));
		assertTrue(onGame(() -> SpecialEventManager.getInstance().getCurrentActiveEventId()) != -1);
		assertEquals(-1, GameInfo.eventCollectPropId);
		// A death ends it at once, back on the screen it came from.
		waitFor("play", () -> onGame(() -> panel().getGamePanelState() == GamePanelState.gaming), 10);
		run(() -> panel().getPlayerPlane().bloodLoss(1e7f));
		started(AniUpgradeScreen.class);
	}

	@Test
	public void b_dailyBattleFromTheStageListPausesOnDeathAndItsVictoryGrantsTheDailyRewards() throws Exception {
		// The daily challenge opens at stage 1015; with the boss guide followed, the daily guide leads.
		run(() -> {
			for (int id = 1001; id <= 1015; id++) {
				Configuration.settingData.passLevel(id, false, false);
			}
			Configuration.settingData.markNamedGuideFinished("boss");
		});
		home();
		// Home -> Play -> the daily item of the stage list, where the guide points -> its first level -> Start.
		click(onGame(() -> screen().findActor("btn_play")));
		started(StageScreen.class);
		tap(onGame(() -> ((StageScreen) screen()).getEventDailyPlayButton()));
		started(DailyLevelScreen.class);
		click(onGame(() -> ((Group) screen().findActor("level_1")).findActor("btn_start")));
		int[] before = onGame(() -> props(1, 21));
		int events = onGame(() -> SpecialEventManager.getInstance().getCollectedItemsCount(1));
		tap(onGame(() -> ((Group) screen().findActor("btn_close").getParent()).findActor("btn_start")));
		started(GameScreen.class);
		assertEquals(GameInfo.LevelType.daily, GameInfo.levelType);
		assertEquals(4101, GameInfo.startId);
		// The intro names the daily level; the HUD counts the running event's item.
		waitFor("the daily intro", () -> onGame(() -> {
			for (Actor actor : ((Group) screen().findActor("center")).getChildren()) {
				if (actor instanceof DailyLevelStartAnimation) {
					return ((Label) ((Group) actor).findActor("font")).getText().toString().equals("Daily 1");
				}
			}
			return false;
		}), 10);
		assertEquals(99, GameInfo.eventCollectPropId);
		assertTrue(onGame(() -> screen().findActor("game_prop_collection_hud").isVisible()));

		// A death pauses the daily battle at once.
		waitFor("play", () -> onGame(() -> panel().getGamePanelState() == GamePanelState.gaming), 10);
		run(() -> panel().getPlayerPlane().bloodLoss(1e7f));
		waitFor("the death pause", () -> onGame(() -> panel().getGamePanelState() == GamePanelState.deadPause), 5);
		afterDeath("btn_video");
		waitFor("the revive", () -> onGame(() -> screen().getTopDialog() == null && panel().getPlayerPlane().alive), 10);

		clearWaves();
		assertTrue(onGame(() -> DailyLevelManager.getInstance().isLevelPassed(4101)));
		// A victory grants the bonus (300 coins, 3 chips) and the full progress bonus (3 coins, 1 chip); the event gets its 2 items.
		int[] after = onGame(() -> props(1, 21));
		assertEquals(before[0] + 303, after[0]);
		assertEquals(before[1] + 4, after[1]);
		assertEquals(events + 2 + onGame(() -> GameInfo.collectedItems.get(99, 0)), (int) onGame(() -> SpecialEventManager.getInstance().getCollectedItemsCount(1)));
		// NEXT: the day's first daily finish offers the spin; closed, it leads back to the daily levels.
		leaveFinish("btn_next");
		waitFor("the spin", () -> onGame(() -> screen().getTopDialog() instanceof BattleSpinDialog), 5);
		click(dialogActor("btn_close"));
		started(DailyLevelScreen.class);
	}

	@Test
	public void c_eventItemsOfALostBattleCountForTheEventShownFromHome() throws Exception {
		int events = onGame(() -> SpecialEventManager.getInstance().getCollectedItemsCount(1));
		// A stage started as the prepare dialog starts it.
		run(() -> {
			GameScreen.battleInfo = new GameInfo.BattlePrepareInfo(1001);
			screen().end(GameScreen.class);
		});
		started(GameScreen.class);
		assertEquals(99, GameInfo.eventCollectPropId);
		// Before the first wave's mobs come, so nothing else drops.
		waitFor("the first wave's intro", () -> onGame(() -> panel().getGamePanelState() == GamePanelState.showLogo), 10);
		// Level ups beyond the plane's top level each count one event item.
		int gained = 0;
		for (int i = 0; i < 12; i++) {
			int level = onGame(() -> panel().getPlayerPlane().getLevel());
			// A level-up prop dropped onto the plane.
			StrengthProp prop = onGame(() -> {
				PlayerPlane player = panel().getPlayerPlane();
				StrengthProp drop = StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
				drop.setPosition(player.getX(Align.center), player.getY(Align.center), Align.center);
				panel().addProp(drop);
				return drop;
			});
			waitFor("the plane to take the prop", () -> onGame(() -> !panel().getObjects().contains(prop, true)), 5);
			gained += onGame(() -> panel().getPlayerPlane().getLevel()) - level;
		}
		int collected = 12 - gained;
		assertTrue(gained > 0 && collected > 0);
		assertEquals(collected, GameInfo.collectedItems.get(99, 0));

		// Deaths until the save dialog comes (a VIP revive may come first); giving up ends the battle lost.
		do {
			waitFor("the plane", () -> onGame(() -> screen().getTopDialog() == null && panel().getPlayerPlane().alive), 10);
			run(() -> panel().getPlayerPlane().bloodLoss(1e7f));
		} while (afterDeath("btn_giveUp") != SaveDialog.class);
		waitFor("the finish", () -> onGame(() -> screen().getDialogs().get(0) instanceof FinishDialogV2), 10);
		assertEquals(events + collected, (int) onGame(() -> SpecialEventManager.getInstance().getCollectedItemsCount(1)));

		// Home's event progress opens the event's reward road.
		leaveFinish("btn_close");
		home();
		click(onGame(() -> screen().findActor("event_progress_group")));
		started(SpecialEventScreen.class);
		assertEquals(1, SpecialEventScreen.eventId);
		String count = String.valueOf(events + collected);
		waitFor("the event's count", () -> onGame(() -> ((Label) screen().findActor("collect_count")).getText().toString().equals(count)), 5);
	}

	/** Menu -> Missions -> back leads home; a home reached from elsewhere goes there by back. */
	/** A finger on the middle of the actor: what the stage shows there takes the touch. */
	private static void tap(Actor actor) throws Exception {
		click(onGame(() -> {
			Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			return actor.getStage().hit(at.x, at.y, true);
		}));
	}

	private static void home() throws Exception {
		started(BaseScreen.class);
		for (int i = 0; i < 5 && !onGame(() -> screen() instanceof HomeScreen); i++) {
			if (onGame(() -> screen() instanceof MenuScreen)) {
				click(onGame(() -> screen().findActor("btn_mission")));
				started(MissionScreen.class);
			}
			click(onGame(() -> screen().findActor("btn_back")));
			waitFor("the next screen", () -> onGame(() -> screen().getState() != BaseScreen.ScreenState.end), 10);
			started(BaseScreen.class);
		}
		started(HomeScreen.class);
	}

	/** After a death: a VIP revive revives by itself; the save dialog is answered with the given button. Returns the dialog's class. */
	private static Class<?> afterDeath(String saveButton) throws Exception {
		waitFor("a revive dialog", () -> onGame(() -> screen().getTopDialog() instanceof AutoReviveDialog || screen().getTopDialog() instanceof SaveDialog), 10);
		Class<?> type = onGame(() -> screen().getTopDialog().getClass());
		if (type == SaveDialog.class) {
			click(dialogActor(saveButton));
		}
		return type;
	}

	/** Closes the offers over the finish dialog, then leaves the finish by the button. */
	private static void leaveFinish(String button) throws Exception {
		while (onGame(() -> screen().getDialogs().size()) > 1) {
			int open = onGame(() -> screen().getDialogs().size());
			click(dialogActor("btn_close"));
			waitFor("the offer to close", () -> onGame(() -> screen().getDialogs().size() < open), 5);
		}
		click(dialogActor(button));
	}

	/** Kills every enemy as it comes, the plane invincible, until the finish dialog opens. */
	private static void clearWaves() throws Exception {
		Configuration.invincible = true;
		try {
			waitFor("the finish", () -> onGame(() -> {
				for (BaseCollision o : panel().getObjects()) {
					if (o instanceof BaseEnemyPlane && o.alive) {
						((BaseEnemyPlane) o).bloodLoss(1e7f);
					}
				}
				return screen().getTopDialog() instanceof FinishDialogV2;
			}), 50);
		} finally {
			Configuration.invincible = false;
		}
	}

	/** An actor of the top dialog's layout. */
	private static Actor dialogActor(String name) throws Exception {
		Field group = BaseDialog.class.getDeclaredField("group");
		group.setAccessible(true);
		return onGame(() -> ((Group) group.get(screen().getTopDialog())).findActor(name));
	}

	private static int[] props(int... ids) {
		int[] counts = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			counts[i] = Configuration.settingData.getProp(ids[i]);
		}
		return counts;
	}

	private static void started(Class<?> type) throws Exception {
		waitFor(type.getSimpleName(), () -> onGame(() -> type.isInstance(game.getScreen()) && screen().getState() == BaseScreen.ScreenState.start), 15);
	}

	private static BaseScreen screen() {
		return (BaseScreen) game.getScreen();
	}

	private static GamePanel panel() {
		return GameScreen.getGamePanel();
	}
}
