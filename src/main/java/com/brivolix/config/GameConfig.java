package com.brivolix.config;

import com.badlogic.gdx.utils.ArrayMap;
import com.brivolix.config.dailyads.DailyAdsConfig;
import com.brivolix.config.droneevolve.DroneEvolveConfig;
import com.brivolix.config.evolve.EvolveConfig;
import com.brivolix.config.mission.MissionConfig;
import com.brivolix.config.packs.PacksConfig;
import com.brivolix.config.popup.PopupConfig;
import com.brivolix.config.shop.ShopConfig;
import com.brivolix.config.vip.VIPConfig;
import com.brivolix.loader.SupplyLoader;
import com.brivolix.loader.beans.EnergyConfig;
import com.brivolix.loader.beans.ReviveConfig;
import com.brivolix.loader.beans.SupplyConfigBean;
import com.brivolix.loader.beans.SupplyDepotBean;
import com.brivolix.loader.beans.SupplyPriceBean;

/**
 * The game settings read by JsonLoader from csv/json_config/game_config.json; each key of the
 * file fills the field of the same name.
 */
public class GameConfig {
	private EnergyConfig energyConfig;
	private DroneEvolveConfig droneEvolveConfig;
	private EvolveConfig evolveConfig;
	private PopupConfig popupConfig;
	private AdsLimitConfig adsLimitConfig;
	private BattleConfig battleConfig;
	private DailyAdsConfig dailyAdsConfig;
	private MissionConfig missionConfig;
	private ReviveConfig reviveConfig;
	private ShopConfig shopConfig;
	private VIPConfig vipConfig;
	private PacksConfig packsConfig;
	private SupplyDepotConfig supplyDepotConfig;

	public EnergyConfig getEnergyConfig() {
		return energyConfig;
	}

	public DroneEvolveConfig getDroneEvolveConfig() {
		return droneEvolveConfig;
	}

	public EvolveConfig getEvolveConfig() {
		return evolveConfig;
	}

	public PopupConfig getPopupConfig() {
		return popupConfig;
	}

	public AdsLimitConfig getAdsLimitConfig() {
		return adsLimitConfig;
	}

	public BattleConfig getBattleConfig() {
		return battleConfig;
	}

	public DailyAdsConfig getDailyAdsConfig() {
		return dailyAdsConfig;
	}

	public MissionConfig getMissionConfig() {
		return missionConfig;
	}

	public ReviveConfig getReviveConfig() {
		return reviveConfig;
	}

	public ShopConfig getShopConfig() {
		return shopConfig;
	}

	public VIPConfig getVIPConfig() {
		return vipConfig;
	}

	public PacksConfig getPacksConfig() {
		return packsConfig;
	}

	public SupplyLoader.SupplyBeans getSupplyDepotConfig() {
		return supplyDepotConfig.getSupplyBeans();
	}

	/**
	 * Reward video limits per ad place (1 to 5): how many a day and the seconds between two.
	 * Index 0 is the limit over all places.
	 */
	public static class AdsLimitConfig {
		private int[] dailyLimits;
		private int[] intervals;

		public int[] getDailyLimits() {
			return dailyLimits;
		}

		public int[] getIntervals() {
			return intervals;
		}
	}

	/**
	 * How mobs react to hits (seconds, pixels) and the chance that a killed mob drops a drone.
	 */
	public static class BattleConfig {
		private float mobPainDuration;
		private float mobPainDistance;
		private float droneDropRate;

		public float getMobPainDuration() {
			return mobPainDuration;
		}

		public float getMobPainDistance() {
			return mobPainDistance;
		}

		public float getDroneDropRate() {
			return droneDropRate;
		}
	}

	/**
	 * The supply depot's settings, its depots by player level and its price tiers, handed to
	 * SupplyDepotManager with the depots and tiers keyed by their ids.
	 */
	public static class SupplyDepotConfig {
		private SupplyConfigBean config;
		private SupplyDepotBean[] depots;
		private SupplyPriceBean[] prices;
		private transient SupplyLoader.SupplyBeans supplyBeans;

		public SupplyLoader.SupplyBeans getSupplyBeans() {
			if (supplyBeans == null) {
				supplyBeans = new SupplyLoader.SupplyBeans();
				supplyBeans.config = config;
				supplyBeans.depots = new ArrayMap<>();
				for (SupplyDepotBean depot : depots) {
					supplyBeans.depots.put(depot.getId(), depot);
				}
				supplyBeans.prices = new ArrayMap<>();
				for (SupplyPriceBean price : prices) {
					supplyBeans.prices.put(price.getId(), price);
				}
			}
			return supplyBeans;
		}
	}
}
