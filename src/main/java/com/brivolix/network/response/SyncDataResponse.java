/*
 * Holds a synced save read by the game's Json from a server record. read fills the fields named
 * after SettingData from the record's "data" object, then fills vip separately from "vip". Fields
 * the save lacks keep their Java defaults: null for arrays, maps and nested data, 0 for
 * dataVersion. The getters hand out the stored objects as they are. In each nested-data group, the
 * first getter reports a missing object (null, or Integer.MIN_VALUE for the depot), so callers
 * test it before the group's other getters, which read the object directly. The special-event
 * getters each check on their own.
 */
package com.brivolix.network.response;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.managers.DroneEvolveManager;
import com.brivolix.managers.PlaneEvolveManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.utils.IntLongMap;

/**
 * The saved game the server keeps for a player: the part of a SettingData save that a sync brings
 * back (the fields keep SettingData's names, so the saved JSON fills them), and the VIP data that
 * lives in ExDataManager. A part the save lacks reads as null.
 */
public class SyncDataResponse {
	/**
	 * 0 when the save holds no version.
	 */
	private int dataVersion;
	/**
	 * Indexed by prop id. getCrystal and getStar read fixed slots of it.
	 */
	private int[] props;
	private boolean[] plane, drone, bossAppear, salePurchased;
	private int[] planeBulletLevel, planeLevelMax, droneLevel;
	private boolean[][] planeSkinOwner, levelPass, bossPass;
	private int[][] planeSkinLevel, bossDiamond, bossSkinPieces, normalExtraItemClaimed, bossExtraItemClaimed;
	private IntSet purchasedOneTimeOfferShopItems;
	/**
	 * Each nested object stays null when its key is absent from the save.
	 */
	private DailyLevelManager.SettingDataStorage.Data dailyLevelData;
	private SpecialEventManager.SettingDataStorage.Data specialEventData;
	private SupplyDepotManager.SettingDataStorage.Data supplyDepotManagerData;
	private PlaneEvolveManager.SettingDataStorage.Data evolveData;
	private DroneEvolveManager.SettingDataStorage.Data droneEvolveData;
	private PopupManager.SettingDataStorage.Data popupData;
	/**
	 * Not part of the "data" object: only read sets it, from the record's "vip".
	 */
	private VIPManager.ExDataStorage.RemoteData vip;

	/** Reads a record the server sent: the save under "data", the VIP data under "vip". */
	public static SyncDataResponse read(JsonValue record) {
		// The shared game Json, the same instance SyncQueue.send uses to write the vip part.
		Json json = GalaxyAttackGame.getJson();
		// SyncQueue calls read only for records that have "data".
		SyncDataResponse response = json.readValue(SyncDataResponse.class, record.get("data"));
		// When the record has no "vip", get returns null and readValue yields null, so vip stays
		// null.
		response.vip = json.readValue(VIPManager.ExDataStorage.RemoteData.class, record.get("vip"));
		return response;
	}

	public int getDataVersion() { return dataVersion; }
	/**
	 * Needs props present with at least 25 entries, or the index fails.
	 */
	public int getCrystal() { return props[2]; }
	public int getStar() { return props[24]; }
	public int[] getProps() { return props; }
	public boolean[] getPlane() { return plane; }
	public int[] getPlaneBulletLevel() { return planeBulletLevel; }
	public int[] getPlaneLevelMax() { return planeLevelMax; }
	public boolean[][] getPlaneSkinOwner() { return planeSkinOwner; }
	public int[][] getPlaneSkinLevel() { return planeSkinLevel; }
	public boolean[] getDrone() { return drone; }
	public int[] getDroneLevel() { return droneLevel; }
	public boolean[][] getLevelPass() { return levelPass; }
	public int[][] getBossDiamond() { return bossDiamond; }
	public int[][] getBossSkinPieces() { return bossSkinPieces; }
	public boolean[][] getBossPass() { return bossPass; }
	public boolean[] getBossAppear() { return bossAppear; }
	public boolean[] getSalePurchased() { return salePurchased; }
	public IntSet getPurchasedOneTimeOfferShopItems() { return purchasedOneTimeOfferShopItems; }
	public int[][] getNormalExtraItemClaimed() { return normalExtraItemClaimed; }
	public int[][] getBossExtraItemClaimed() { return bossExtraItemClaimed; }
	/**
	 * Null when the save has no daily level data, as well as when its array is absent.
	 */
	public int[] getDailyLevelMaxUnlocked() { return dailyLevelData == null ? null : dailyLevelData.levelMaxUnlocked; }

	/**
	 * Every special-event getter goes through this check, so all of them tolerate a save without
	 * event data.
	 */
	private boolean hasEvent() { return specialEventData != null; }
	public IntSet getStartedEvent() { return hasEvent() ? specialEventData.startedEvent : null; }
	public IntIntMap getCollectItemCount() { return hasEvent() ? specialEventData.collectItemCount : null; }
	public IntIntMap getClaimedRewards() { return hasEvent() ? specialEventData.claimedRewards : null; }
	public IntIntMap getEventStateSpecial() { return hasEvent() ? specialEventData.eventState : null; }
	public IntIntMap getEventRewardTypeSpecial() { return hasEvent() ? specialEventData.eventRewardType : null; }
	public IntSet getOnceStartedEventSpecial() { return hasEvent() ? specialEventData.onceStartedEvent : null; }
	public IntLongMap getEventEndTimeSpecial() { return hasEvent() ? specialEventData.eventEndTime : null; }
	public IntIntMap getEventLoopIdSpecial() { return hasEvent() ? specialEventData.eventLoopId : null; }
	public IntIntMap getRealEventRewardTypeSpecial() { return hasEvent() ? specialEventData.realEventRewardType : null; }
	public IntIntMap getVideoCountSpecial() { return hasEvent() ? specialEventData.videoCount : null; }
	public IntIntMap getLastEventUnclaimedRewardsSpecial() { return hasEvent() ? specialEventData.lastEventUnclaimedRewards : null; }
	/**
	 * 0 rather than null, since the count is a primitive.
	 */
	public int getLastEventExtraCollectedItemCountSpecial() { return hasEvent() ? specialEventData.lastEventExtraCollectedItemCount : 0; }

	/** Integer.MIN_VALUE when the save holds no depot data. */
	public int getCurrentDepotId() { return supplyDepotManagerData == null ? Integer.MIN_VALUE : supplyDepotManagerData.currentDepotId; }
	/**
	 * Valid only after getCurrentDepotId returned something other than Integer.MIN_VALUE, since
	 * this reads the depot data directly.
	 */
	public int getCurrentPriceId() { return supplyDepotManagerData.currentPriceId; }
	public double getCoinLimit() { return supplyDepotManagerData.coinLimit; }
	public double getCurrentCoin() { return supplyDepotManagerData.currentCoin; }
	public long getLastFullTipTimestamp() { return supplyDepotManagerData.lastFullTipTimestamp; }

	public int[] getEvolveLevelsPlaneEvolve() { return evolveData == null ? null : evolveData.evolveLevels; }
	/**
	 * Call only after getEvolveLevelsPlaneEvolve returned non-null.
	 */
	public int[] getEvolveSubLevelsPlaneEvolve() { return evolveData.evolveSubLevels; }
	public int[] getLevelsDroneEvolve() { return droneEvolveData == null ? null : droneEvolveData.levels; }
	/**
	 * Like the next getter, valid only after getLevelsDroneEvolve returned non-null.
	 */
	public int[] getSubLevelsDroneEvolve() { return droneEvolveData.subLevels; }
	public int[] getDroneVideosDroneEvolve() { return droneEvolveData.droneVideos; }

	public IntLongMap getPopupStartTime() { return popupData == null ? null : popupData.popupStartTime; }
	/**
	 * These popup getters assume getPopupStartTime found popup data.
	 */
	public IntSet getPopupPurchased() { return popupData.popupPurchased; }
	public IntSet getPopupTodayPurchased() { return popupData.todayPurchased; }
	public IntSet getPopupStartedPopup() { return popupData.startedPopup; }

	/**
	 * A null result here means no VIP data came back, and getVipPoint and getVipPurchaseState must
	 * not be called.
	 */
	public IntIntMap getVipRewardClaimState() { return vip == null ? null : vip.rewardClaimState; }
	public int getVipPoint() { return vip.vipPoint; }
	public IntIntMap getVipPurchaseState() { return vip.purchaseState; }
}
