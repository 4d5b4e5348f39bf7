package com.brivolix;

import static com.brivolix.BattleJobsTest.prop;
import static com.brivolix.BattleJobsTest.started;
import static com.brivolix.BattleJobsTest.top;
import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.BossPrepareDialog;
import com.brivolix.dialogs.FinishDialogV2;
import com.brivolix.dialogs.SaleDialog;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.boss.AniBossPlane;
import com.brivolix.objects.boss.BossPart;
import com.brivolix.objects.boss.BossPlane;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.screen.StageScreen;
import com.brivolix.ui.LevelBossPlane;

import org.junit.Test;

/** The boss guide and the boss stage (own JVM: stages 1-1 to 1-3 passed, as their finishes would, so home starts the boss guide). */
public class BattleJobsBossTest {
	@Test
	public void bossGuideLeadsToThePrepareWhoseDifficultySpendsEnergyAndTheBossBattleEndsPassed() throws Exception {
		GalaxyAttackGame game = BattleJobsTest.startOnLevels(() -> {
			for (int level = 1001; level <= 1003; level++) {
				Configuration.settingData.passLevel(level, false, false);
			}
		});
		// Stage 1-3 passed, home starts the boss guide: Play, the galaxy, then the level screen on its first boss.
		run(() -> ((BaseScreen) game.getScreen()).end(HomeScreen.class));
		started(game, HomeScreen.class);
		click(onGame(() -> ((BaseScreen) game.getScreen()).findActor("btn_play")));
		started(game, StageScreen.class);
		click(onGame(() -> ((Group) ((StageScreen) game.getScreen()).getLevelActor()).findActor("banner")));
		started(game, LevelScreenV2.class);
		// The guide's tap on the first boss of the list opens its prepare dialog.
		run(() -> {
			LevelBossPlane plane = find(((BaseScreen) game.getScreen()).getStage().getRoot());
			Vector2 at = plane.localToStageCoordinates(plane.getLevelBossPosition(0, new Vector2()));
			for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
				BattleJobsTest.touch(plane, type, at.x, at.y);
			}
		});
		waitFor("the boss prepare", () -> top(game) instanceof BossPrepareDialog, 5);
		BaseDialog prepare = top(game);
		int energy = onGame(() -> EnergyManager.getInstance().getCurrentEnergy());
		Configuration.invincible = true; // the debug panel's switch: the plane of this battle cannot die
		click(onGame(() -> {
			java.lang.reflect.Field group = BaseDialog.class.getDeclaredField("group");
			group.setAccessible(true);
			return ((Group) group.get(prepare)).findActor("normal_btn");
		}));
		started(game, GameScreen.class);
		assertEquals(101, GameInfo.startId);
		assertEquals(GameInfo.LevelType.boss, GameInfo.levelType);
		assertEquals(energy - GameInfo.bossBean.getEnergyCost(), (int) onGame(() -> EnergyManager.getInstance().getCurrentEnergy()));
		int coins = prop(1);
		// Every drop roll of this kill hits: a diamond for each chance, and a skin piece.
		java.util.Arrays.fill(GameInfo.bossBean.getCrystal_pro(), 1f);
		java.lang.reflect.Field skinChance = GameInfo.bossBean.getClass().getDeclaredField("skinPro");
		skinChance.setAccessible(true);
		skinChance.setFloat(GameInfo.bossBean, 1f);
		int skin = GameInfo.bossBean.getSkinItemId(), diamonds = prop(2), pieces = prop(skin);
		// The test's hits speed up the mobs and, once it can be hurt, the boss.
		GamePanel panel = onGame(GameScreen::getGamePanel);
		boolean[] bossSeen = {false};
		waitFor("the finish", () -> onGame(() -> {
			for (BaseCollision o : panel.getObjects()) {
				if (o instanceof MobPlane && o.alive && o.inScreen()) {
					((MobPlane) o).bloodLoss(100000);
				} else if (o instanceof BossPlane && o.alive && !((BossPlane) o).isInvincibleState()) {
					bossSeen[0] = true;
					for (int i = 0; i < ((AniBossPlane) o).getParts().size; i++) {
						BossPart part = ((AniBossPlane) o).getParts().get(i);
						part.bloodLoss(part.getHitPoint());
					}
				}
			}
			// The finish may offer a sale on top of it (ShowSaleManager); the player closes it.
			BaseDialog top = ((BaseScreen) game.getScreen()).getTopDialog();
			if (top instanceof SaleDialog) {
				top.close();
			}
			return top instanceof FinishDialogV2;
		}), 60);
		Configuration.invincible = false;
		assertTrue(bossSeen[0]);
		assertEquals(GamePanel.GamePanelState.success, onGame(panel::getGamePanelState));
		assertTrue(onGame(() -> Configuration.settingData.checkPass(101)));
		assertTrue(prop(1) >= coins + GameInfo.bossBean.getCoinBoss_first()); // plus coins picked up in the battle
		// The rolled drops are paid and counted for the boss prepare's bars.
		int rolled = GameInfo.bossBean.getCrystal_pro().length;
		assertEquals(rolled, (int) onGame(panel::getDiamondObtained));
		assertEquals(diamonds + rolled, prop(2));
		assertEquals(rolled, (int) onGame(() -> Configuration.settingData.getBossDiamondDrop(101)));
		assertEquals(pieces + 1, prop(skin));
		assertEquals(1, (int) onGame(() -> Configuration.settingData.getBossSkinPiecesDrop(101)));
		// The battle's damage filled the supply depot, and the finish shows the player's coins.
		assertTrue(onGame(() -> SupplyDepotManager.getInstance().getCoin()) > GameInfo.startSupplyDepotCoin);
		BaseDialog finish = top(game);
		Group shown = onGame(() -> {
			java.lang.reflect.Field group = BaseDialog.class.getDeclaredField("group");
			group.setAccessible(true);
			return (Group) group.get(finish);
		});
		assertNotEquals("0", onGame(() -> ((Label) shown.findActor("coin_font")).getText().toString()));
		// The missions the battle moved are rows of the finish, four of which fill their box.
		Group rows = onGame(() -> shown.findActor("mission_container"));
		assertTrue(onGame(rows::hasChildren));
		for (Actor row : onGame(() -> rows.getChildren().toArray())) {
			assertTrue(row.getWidth() <= rows.getWidth() && row.getHeight() * 4 <= rows.getHeight());
		}
	}

	private static LevelBossPlane find(Group group) {
		for (Actor actor : group.getChildren()) {
			LevelBossPlane plane = actor instanceof LevelBossPlane ? (LevelBossPlane) actor : actor instanceof Group ? find((Group) actor) : null;
			if (plane != null) {
				return plane;
			}
		}
		return null;
	}
}
