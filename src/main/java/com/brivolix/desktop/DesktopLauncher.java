/*
 * Starts the game on the desktop and answers its LauncherListener calls. main first starts a local
 * server, then builds the window configuration, then builds the launcher and the game and hands
 * both to the application. Video ads and purchases are answered by runnables posted to the render
 * thread. showVideoAds keeps the pending action visible through getPendingAction until its
 * runnable has passed it to the current BaseScreen. buy reports a failure back to the game.
 * Analytics events are collected in LogEvent parameter maps and logged whole when recorded.
 */
package com.brivolix.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.LauncherListener;
import com.brivolix.PendingAction;
import com.brivolix.UserEventTracker;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.stubs.LocalServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Desktop start. Its platform services are plain stand-ins: a video ad counts as watched on the
 * next frame, billing answers unpaid, and rate, review, FAQ, banner, interstitial, toast and
 * analytics write to the log. The content folder comes from the setting galaxy.content, the
 * server address from galaxy.server.
 */
public class DesktopLauncher implements LauncherListener {
	private GalaxyAttackGame game;
	private PendingAction pendingAction = PendingAction.none;

	/**
	 * The server port comes from the galaxy.server address, 8080 when the setting is absent, and
	 * the server is given the working directory.
	 */
	public static void main(String[] args) throws IOException {
		// The local stand-in for the game, package, stage and time servers.
		LocalServer.start(URI.create(System.getProperty("galaxy.server", "http://127.0.0.1:8080")).getPort(), new File("."));
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Galaxy Attack");
		config.setWindowedMode(540, 960);
		config.setForegroundFPS(60);
		// Saved data lives beside the downloaded content, so one setting moves both.
		config.setPreferencesConfig(contentFolder().getAbsolutePath() + "/prefs", Files.FileType.Absolute);
		// Lwjgl3Application's constructor runs the main loop and returns only when the window
		// closes, so game must be assigned before it is called; every callback reads that field.
		DesktopLauncher launcher = new DesktopLauncher();
		launcher.game = new GalaxyAttackGame(launcher);
		new Lwjgl3Application(launcher.game, config);
	}

	private static void log(String message) {
		Gdx.app.log("DesktopLauncher", message);
	}

	@Override
	public void rate() {
		log("rate");
	}

	@Override
	public void inAppReview() {
		log("inAppReview");
	}

	@Override
	public DDNAManager.Logger getDDNALogger() {
		return new LogDDNALogger();
	}

	@Override
	public void showInterstitial(float interval) {
		log("showInterstitial " + interval);
	}

	@Override
	public void showVideoAds(PendingAction action) {
		// The action stays readable through getPendingAction from now until the posted runnable
		// finishes, and only then returns to none.
		pendingAction = action;
		// Posted so the handler runs on the render thread in a later frame. If the current screen
		// is not a BaseScreen, the action is dropped but still reset to none.
		Gdx.app.postRunnable(() -> {
			Screen screen = game.getScreen();
			if (screen instanceof BaseScreen) {
				((BaseScreen) screen).handleVideoPendingAction(action);
			}
			pendingAction = PendingAction.none;
		});
	}

	@Override
	public boolean isLowEndDevices() {
		return false;
	}

	@Override
	public boolean isDebug() {
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case,
		// for example -Dgalaxy.debug=true; any other value or no value gives false.
		return Boolean.getBoolean("galaxy.debug");
	}

	@Override
	public UserEventTracker getUserEventTracker() {
		return new UserEventTracker() {
			@Override
			public void logEvent(String eventName, Map<String, String> parameterMap) {
				log("event " + eventName + " " + parameterMap);
			}

			@Override
			public void logUserAction(String action, String value) {
				log("action " + action + " " + value);
			}

			@Override
			public void logError(String msg, String reason, String stackTrace) {
				Gdx.app.error("DesktopLauncher", msg + " " + reason + " " + stackTrace);
			}
		};
	}

	@Override
	public void showBanner(boolean show) {
		log("showBanner " + show);
	}

	@Override
	public boolean isVideoAdReady() {
		return true;
	}

	@Override
	public int getVersionCode() {
		return 1;
	}

	@Override
	public void showToastMessage(String msg) {
		log("toast " + msg);
	}

	@Override
	public NotificationManager getNotificationManager() {
		return new NotificationManager() {
			@Override
			public void cancelAllNotifications() {
				log("cancelAllNotifications");
			}

			@Override
			public void deleteOldAlarms() {
				log("deleteOldAlarms");
			}

			@Override
			public void addRecallNotification() {
				log("addRecallNotification");
			}

			@Override
			public void startEnergyAlarm(long waitTime) {
				log("startEnergyAlarm " + waitTime);
			}

			@Override
			public void startJackpotAlarm(long waitTime) {
				log("startJackpotAlarm " + waitTime);
			}
		};
	}

	@Override
	public SoundManager.MassiveSoundPlayer getMassiveSoundPlayer() {
		// Each sound is played directly with Sound.play at the requested volume.
		return (sound, volume) -> sound.play(volume);
	}

	@Override
	public void connectionNet() {
		log("connectionNet");
	}

	@Override
	public void buy(int code) {
		// The failure arrives on a later frame with the code as text as the reason: buy(11) leads
		// to onPurchaseFailed("11").
		Gdx.app.postRunnable(() -> game.onPurchaseFailed(Integer.toString(code)));
	}

	@Override
	public PendingAction getPendingAction() {
		return pendingAction;
	}

	@Override
	public boolean isFullScreenAdReady() {
		return false;
	}

	@Override
	public void startFAQ() {
		log("startFAQ");
	}

	@Override
	public long getElapsedRealTime() {
		// nanoTime is monotonic, so the result does not jump when the wall clock changes. Its
		// origin is arbitrary, so only differences between calls mean anything: 2,500,000,000 ns
		// becomes 2500 ms.
		return System.nanoTime() / 1000000L;
	}

	@Override
	public boolean checkDailyBonus() {
		return false;
	}

	@Override
	public boolean isInAppReviewSupported() {
		return false;
	}

	@Override
	public File getLocalContentPath() {
		return contentFolder();
	}

	/**
	 * The galaxy.content property is read again on each call. When it is unset, the folder is
	 * .galaxy-attack in the user's home directory. main's preferences path and getLocalContentPath
	 * both go through here, so they always agree. mkdirs changes nothing when the folder already
	 * exists.
	 */
	private static File contentFolder() {
		File folder = new File(System.getProperty("galaxy.content", System.getProperty("user.home") + "/.galaxy-attack"));
		folder.mkdirs();
		return folder;
	}

	@Override
	public boolean useClearText() {
		return true;
	}

	@Override
	public float getTopInset() {
		return 0;
	}

	@Override
	public long getInitBonusTime() {
		return 0;
	}

	@Override
	public void recordDoodleBIInAppPurchase(int price, float money, String currency, String signatureData) {
		log("purchase " + price + " " + money + " " + currency);
	}

	@Override
	public boolean isNetworkAvailable() {
		return true;
	}

	@Override
	public String getADID() {
		return "desktop";
	}

	/**
	 * Writes each analytics event to the log; engagements answer with no result.
	 */
	private static class LogDDNALogger implements DDNAManager.Logger {
		/**
		 * A single class fills the event, product, transaction and engagement roles, so every
		 * builder below can return it. params is a HashMap, so the log does not keep the order in
		 * which parameters were added.
		 */
		private static class LogEvent implements DDNAManager.Transaction, DDNAManager.Engagement, DDNAManager.Product {
			final String name;
			final Map<String, Object> params = new HashMap<>();

			LogEvent(String name) {
				this.name = name;
			}

			@Override
			public void putParam(String key, Object value) {
				params.put(key, value);
			}

			@Override
			public void setId(String transactionID) {
				params.put("transactionID", transactionID);
			}

			@Override
			public void setProductId(String productId) {
				params.put("productID", productId);
			}

			@Override
			public void setServer(String server) {
				params.put("server", server);
			}

			@Override
			public void setTransactionReceipt(String transactionReceipt) {
				params.put("receipt", transactionReceipt);
			}

			@Override
			public void setTransactionReceiptSignature(String transactionReceiptSignature) {
				params.put("receiptSignature", transactionReceiptSignature);
			}

			@Override
			public void addItem(String itemName, String itemType, int itemAmount) {
				// Items are keyed by name, so a second addItem with the same name replaces the
				// first.
				params.put("item " + itemName, itemType + " x" + itemAmount);
			}

			@Override
			public void addVirtualCurrency(String virtualCurrencyName, String virtualCurrencyType, int virtualCurrencyAmount) {
				params.put("currency " + virtualCurrencyName, virtualCurrencyType + " x" + virtualCurrencyAmount);
			}

			@Override
			public void setRealCurrency(String realCurrencyType, int realCurrencyAmount) {
				// Keyed by currency type, so setting the same type again overwrites the earlier
				// amount.
				params.put("realCurrency " + realCurrencyType, realCurrencyAmount);
			}

			@Override
			public String toString() {
				return name + " " + params;
			}
		}

		@Override
		public DDNAManager.Event newEvent(String eventName) {
			return new LogEvent(eventName);
		}

		@Override
		public DDNAManager.Product newProduct() {
			return new LogEvent("product");
		}

		@Override
		public DDNAManager.Transaction newTransaction(String transactionName, String transactionType, DDNAManager.Product product, DDNAManager.Product cost) {
			LogEvent event = new LogEvent(transactionName);
			event.putParam("transactionType", transactionType);
			// The product objects are stored as they are. Their toString runs only when the
			// transaction is logged, so anything added to them before recordEvent still shows.
			event.putParam("productsReceived", product);
			event.putParam("productsSpent", cost);
			return event;
		}

		@Override
		public void recordEvent(DDNAManager.Event event) {
			log("ddna " + event);
		}

		@Override
		public DDNAManager.Engagement newEngagement(String engagementName) {
			return new LogEvent(engagementName);
		}

		@Override
		public void requestEngagement(DDNAManager.Engagement engagement, DDNAManager.EngagementListener listener) {
			log("engagement " + engagement);
			// The listener is called at once on the caller's stack with false and no result. Code
			// after requestEngagement therefore runs after the listener has already finished.
			listener.onCompleted(false, null);
		}

		@Override
		public String getUserId() {
			return "desktop-user";
		}
	}
}
