package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.BuyEnergyDialog;
import com.brivolix.dialogs.BuyItemsDialog;
import com.brivolix.dialogs.ConfirmDialog;
import com.brivolix.dialogs.ItemObtainedDialog;
import com.brivolix.dialogs.SaleDialog;
import com.brivolix.dialogs.TipDialog;
import com.brivolix.dialogs.VipUpDialog;
import com.brivolix.loader.beans.SaleBean;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.GainEnergyManager;
import com.brivolix.managers.PacksManager;
import com.brivolix.managers.ShopAdManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.dialogs.ShopDialog;
import com.brivolix.screen.AniMenuScreen;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.MenuScreen;
import com.brivolix.screen.VipScreen;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

/** The shop, the market tabs, sales, VIP and energy, on a later start (guide finished). */
public class ShopJobsTest {
	private static GalaxyAttackGame game;

	@BeforeClass
	public static void startWithGuideFinished() throws Exception {
		// The depot guide, done on the menu, would hold back the home entry popups.
		game = startLater("{guideFinished:true,finishedNamedGuide:[depotSupply]}", false);
	}

	/** Home -> coin bar; dollars go to billing (unpaid) until a paid launcher grants; diamonds and an ad buy coins. */
	@Test
	public void shopSendsDollarsToBillingAndSellsCoinsForDiamondsAndAds() throws Exception {
		toScreen(HomeScreen.class, HomeScreen.class);
		tap("coin");
		ShopDialog shop = waitTop(ShopDialog.class);
		int diamonds = prop(2);
		click(itemButton(shop, 101));
		Thread.sleep(300);
		assertEquals(diamonds, prop(2));
		run(() -> game.handleRechargePendingAction(101, "t1", "60 crystals", "", "USD", ""));
		assertEquals(diamonds + 60, prop(2));

		int coins = prop(1);
		click(itemButton(shop, 202));
		waitTop(ConfirmDialog.class);
		tap("btn_yes");
		assertEquals(diamonds + 10, prop(2));
		assertEquals(coins + 10000, prop(1));

		click(itemButton(shop, 201));
		waitFor("the ad's coins", () -> prop(1) > coins + 10000, 5);
		// paid once: the market's shop page behind the dialog did not ask for this video
		assertEquals(coins + 10000 + onGame(() -> ShopAdManager.getInstance().getRewardCount()), prop(1));
	}

	/** The shop's rules: the top bar's coin and diamond scroll to gold and crystal; a bought one-time package leaves the shop; too few diamonds open BuyItemsDialog for the shortfall. */
	@Test
	public void shopDropsABoughtOneTimePackageAndAsksForMissingDiamonds() throws Exception {
		toScreen(MenuScreen.class, AniMenuScreen.class);
		tap("btn_sale");
		ShopDialog shop = waitTop(ShopDialog.class);
		tap("coin");
		assertEquals(sectionScrollY(shop, 2), (float) onGame(() -> ((ScrollPane) field(shop, "pane")).getScrollY()), 1f);
		tap("diamond");
		assertEquals(sectionScrollY(shop, 1), (float) onGame(() -> ((ScrollPane) field(shop, "pane")).getScrollY()), 1f);
		run(() -> game.handleRechargePendingAction(401, "t5", "package", "", "USD", ""));
		assertTrue(onGame(() -> ((com.badlogic.gdx.utils.ArrayMap<Integer, ?>) field(shop, "shopItemMap")).get(401) == null
				|| groupOf(((com.badlogic.gdx.utils.ArrayMap<Integer, ?>) field(shop, "shopItemMap")).get(401)).getStage() == null));
		run(() -> Configuration.settingData.subProp(2, Configuration.settingData.getProp(2) - 20));
		click(itemButton(shop, 202));
		waitTop(BuyItemsDialog.class);
		assertEquals(30, BuyItemsDialog.propsCount);
		assertEquals(20, prop(2));
	}

	/** Home -> market tab; each tab shows its view; a chest is bought with diamonds and a supply slot with its price. */
	@Test
	public void marketTabsShowTheirViewsAndSellChestsAndSupplies() throws Exception {
		toScreen(HomeScreen.class, HomeScreen.class);
		tap("item_4");
		Object market = onGame(() -> field(screen(), "marketView"));
		for (String[] tab : new String[][]{{"btn_chest", "chestGroup"}, {"btn_supplies", "supplyShopGroup"}, {"btn_pack", "packageGroup"}, {"btn_rewards", "shopGroup"}}) {
			click(onGame(() -> ((Group) field(market, "group")).findActor(tab[0])));
			assertTrue(tab[0], onGame(() -> ((Group) field(market, tab[1])).isVisible()));
		}
		run(() -> Configuration.settingData.addProp(2, 1000));
		int diamonds = prop(2);
		int chests = onGame(() -> ChestManager.getInstance().getChestCount(1));
		click(onGame(() -> ((Group) field(market, "group")).findActor("btn_chest")));
		click(onGame(() -> ((Group) field(market, "chestGroup")).findActor("btn_open")));
		assertEquals(diamonds - onGame(() -> ChestManager.getInstance().getChestPrice(1)), prop(2));
		assertEquals(chests + 1, (int) onGame(() -> ChestManager.getInstance().getChestCount(1)));

		click(onGame(() -> ((Group) field(market, "group")).findActor("btn_supplies")));
		click(onGame(() -> ((Group) field(market, "supplyShopGroup")).findActor("btn_buy")));
		assertTrue(onGame(() -> screen().getTopDialog() != null));
		// the ad card shows the VIP bonus, and the third card bag is sold too
		assertTrue(onGame(() -> ((Label) ((Group) field(market, "shopGroup")).findActor("modification")).getText().toString()).endsWith("%"));
		Object thirdBag = onGame(() -> ((Object[]) field(field(market, "chestView"), "cardBagItems"))[2]);
		int left = prop(2);
		click(onGame(() -> (Actor) field(thirdBag, "btnOpen")));
		assertTrue(prop(2) < left);
		// too few diamonds for a card bag: the buy dialog asks for the shortfall
		run(() -> Configuration.settingData.subProp(2, Configuration.settingData.getProp(2) - 10));
		click(onGame(() -> (Actor) field(thirdBag, "btnOpen")));
		waitTop(BuyItemsDialog.class);
		assertEquals(onGame(() -> PacksManager.getInstance().getPackItemById(5).getPrice()) - 10, BuyItemsDialog.propsCount);
	}

	/** Menu -> btn_special_sale; billing answers unpaid (a tip, the sale stays); a paid purchase grants its items. */
	@Test
	public void saleGoesToBillingAndAPaidSaleGrantsItsItems() throws Exception {
		toScreen(MenuScreen.class, AniMenuScreen.class);
		tap("btn_special_sale");
		SaleDialog sale = waitTop(SaleDialog.class);
		SaleBean bean = onGame(() -> (SaleBean) field(sale, "mSaleBean"));
		int item = bean.getItemId()[0];
		int before = prop(item);
		tap("btn_buy");
		// The failure path tells the player with a tip over the sale.
		TipDialog tip = waitTop(TipDialog.class);
		run(tip::close);
		assertEquals(before, prop(item));
		assertTrue(onGame(() -> screen().getTopDialog() == sale));
		run(() -> game.handleRechargePendingAction(bean.getId(), "t2", "sale", "", "USD", ""));
		waitTop(ItemObtainedDialog.class);
		assertEquals(before + bean.getItemNum()[0], prop(item));
	}

	/** A purchase adds VIP points; home shows VipUpDialog; home -> btn_vip_group opens VipScreen. */
	@Test
	public void purchaseRaisesVipAndTheVipScreenGrantsItsRewardOnce() throws Exception {
		toScreen(MenuScreen.class, AniMenuScreen.class);
		int points = onGame(() -> VIPManager.getInstance().getVIPPoint());
		run(() -> game.handleRechargePendingAction(102, "t3", "330 crystals", "", "USD", ""));
		assertEquals(points + 499, (int) onGame(() -> VIPManager.getInstance().getVIPPoint()));
		assertTrue(onGame(() -> VIPManager.getInstance().getVIPLevel()) >= 1);
		run(() -> screen().end(HomeScreen.class));
		// The entry popups come first; each closed one opens the next, and VipUpDialog ends the chain.
		waitFor("VipUpDialog", () -> onGame(() -> {
			BaseDialog top = screen() instanceof HomeScreen ? screen().getTopDialog() : null;
			if (top != null && !(top instanceof VipUpDialog)) {
				top.close();
			}
			return top instanceof VipUpDialog;
		}), 20);
		toScreen(HomeScreen.class, HomeScreen.class);
		tap("btn_vip_group");
		waitFor("VipScreen", () -> onGame(() -> screen() instanceof VipScreen && screen().getState() == BaseScreen.ScreenState.start), 20);
		// the VIP box is the chosen level's, and a benefit shows its value in place of its mark
		Label box = (Label) find("box_opened"), benefit = (Label) find("item_label_info");
		assertEquals("VIP " + onGame(() -> VIPManager.getInstance().getVIPLevel()), onGame(() -> box.getText().toString()));
		assertFalse(onGame(() -> benefit.getText().toString()).contains("{"));
		int diamonds = prop(2);
		tap("btn_claim");
		int once = prop(2);
		assertTrue(once > diamonds);
		tap("btn_claim");
		assertEquals(once, prop(2));
	}

	/** Home -> energy bar -> BuyEnergyDialog; diamonds or a video buy energy; short of diamonds, BuyItemsDialog opens. */
	@Test
	public void diamondsOrAVideoBuyEnergyAndShortOfDiamondsOpensTheShop() throws Exception {
		toScreen(HomeScreen.class, HomeScreen.class);
		run(() -> Configuration.settingData.subProp(2, Configuration.settingData.getProp(2)));
		tap("energy");
		BuyEnergyDialog dialog = waitTop(BuyEnergyDialog.class);
		int energy = onGame(() -> EnergyManager.getInstance().getCurrentEnergy());
		int cost = onGame(() -> GainEnergyManager.getInstance().getDiamondPurchaseDiamondCost());
		int gain = onGame(() -> GainEnergyManager.getInstance().getDiamondPurchaseEnergyGain());
		tap("btn_diamond");
		waitTop(BuyItemsDialog.class);
		assertEquals(energy, (int) onGame(() -> EnergyManager.getInstance().getCurrentEnergy()));
		run(() -> screen().getTopDialog().close());
		waitTop(BuyEnergyDialog.class);

		run(() -> Configuration.settingData.addProp(2, cost));
		tap("btn_diamond");
		assertEquals(0, prop(2));
		assertEquals(energy + gain, (int) onGame(() -> EnergyManager.getInstance().getCurrentEnergy()));
		assertTrue(onGame(dialog::isClosed));
		waitFor("the dialog to leave", () -> onGame(() -> groupOf(dialog).getStage() == null), 5);

		int videoGain = onGame(() -> GainEnergyManager.getInstance().getAdPurchaseAdGain());
		tap("energy");
		BuyEnergyDialog video = waitTop(BuyEnergyDialog.class);
		tap("btn_video");
		waitFor("the video's energy", () -> onGame(() -> EnergyManager.getInstance().getCurrentEnergy() == energy + gain + videoGain && video.isClosed()), 5);
	}

	// ---- helpers ----

	/** A first start in its own process downloads the asset package; then the game starts on that saved state */
	static GalaxyAttackGame startLater(String save, boolean newDay) throws Exception {
		File content = Files.createTempDirectory("galaxy-test").toFile();
		int port;
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dgalaxy.content=" + content,
				"-Dgalaxy.server=http://127.0.0.1:" + port, "com.brivolix.desktop.DesktopLauncher")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		try {
			waitFor("the first start to download the package", () -> new File(content, "ex_assets").isDirectory(), 60);
		} finally {
			first.destroyForcibly().waitFor();
		}
		Properties saved = new Properties();
		saved.setProperty("data", save);
		try (OutputStream out = new FileOutputStream(new File(content, "prefs/settingData"))) {
			saved.storeToXML(out, null);
		}
		if (newDay) {
			// Without the last day seen, the start begins a new day: sign-in, daily missions.
			new File(content, "prefs/webtime").delete();
		}
		System.setProperty("galaxy.content", content.getPath());
		return GameHarness.start();
	}

	static BaseScreen screen() {
		return (BaseScreen) com.brivolix.utils.zlibgdx.ZGame.instance.getScreen();
	}

	/** Ends the current screen for the given one (as the back buttons do) and waits until it takes input. */
	static void toScreen(Class<?> target, Class<?> shown) throws Exception {
		if (!onGame(() -> shown.isInstance(screen()))) {
			run(() -> screen().end(target));
		}
		waitFor(shown.getSimpleName(), () -> onGame(() -> shown.isInstance(screen()) && screen().getState() == BaseScreen.ScreenState.start), 20);
		run(() -> {
			while (screen().getTopDialog() != null) {
				screen().getTopDialog().close();
			}
		});
	}

	static Group groupOf(Object owner) throws Exception {
		return (Group) field(owner, "group");
	}

	static Object field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The actor of that name in the top dialog, else on the screen. */
	static Actor find(String name) throws Exception {
		return onGame(() -> {
			BaseDialog top = screen().getTopDialog();
			Actor actor = top == null ? null : groupOf(top).findActor(name);
			return actor != null ? actor : screen().getStage().getRoot().findActor(name);
		});
	}

	static void tap(String name) throws Exception {
		Actor actor = find(name);
		assertTrue(name, actor != null);
		click(actor);
	}

	static <T extends BaseDialog> T waitTop(Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), () -> onGame(() -> type.isInstance(screen().getTopDialog())), 5);
		return onGame(() -> type.cast(screen().getTopDialog()));
	}

	static int prop(int id) throws Exception {
		return onGame(() -> Configuration.settingData.getProp(id));
	}

	/** Where the pane scrolls to put the shop's section title at the top (1 crystal, 2 gold), as far as it can scroll. */
	static float sectionScrollY(ShopDialog shop, int section) throws Exception {
		return onGame(() -> {
			ScrollPane pane = (ScrollPane) field(shop, "pane");
			float top = ((Group) field(shop, "tableTotal")).getHeight() - groupOf(shop).findActor("small_title" + section).getY(Align.top);
			return Math.max(0, Math.min(top, pane.getMaxY()));
		});
	}

	static Actor itemButton(ShopDialog shop, int id) throws Exception {
		return onGame(() -> {
			Object item = ((com.badlogic.gdx.utils.ArrayMap<Integer, ?>) field(shop, "shopItemMap")).get(id);
			return groupOf(item).findActor("item_price");
		});
	}
}
