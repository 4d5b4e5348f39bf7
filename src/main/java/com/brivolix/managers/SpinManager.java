/*
 * Tracks cooldowns for two big spins and runs a spin by handing that spin's bean to SpinHelper.
 * Each big spin has a free timer and an ad timer that count up: actTime adds elapsed time to both,
 * a free or ad spin resets its own timer to 0, and the spin becomes available again once the timer
 * passes 3600. The timers are kept in settingData through SettingDataStorage rather than in this
 * object.
 */
package com.brivolix.managers;

import com.badlogic.gdx.math.MathUtils;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.SpinBean;
import com.brivolix.utils.SpinHelper;

public class SpinManager {


	/**
	 * These type values equal the two spin ids the cooldown loops cover, 3 and 4.
	 */
	public static final int TYPE_BIG_NORMAL = 3;
	public static final int TYPE_BIG_SUPER = 4;
	/**
	 * Subtracting this start maps spin ids 3 and 4 to indexes 0 and 1 of the Data arrays.
	 */
	private static final int BIG_SPIN_START_ID = 3;
	private static final int BIG_SPIN_COUNT = 2;

	private static SpinManager instance;

	private final Storage storage;

	private SpinManager(Storage storage) {
		this.storage = storage;
	}

	/**
	 * SettingDataStorage holds no state of its own, so an instance replaced by create still reads
	 * and writes the same settingData.
	 */
	public static SpinManager getInstance(){
		if(instance == null){
			instance = new SpinManager(new SettingDataStorage());
		}
		return instance;
	}

	/**
	 * Builds the manager once the spin beans are loaded.
	 */
	public static void create() {
		instance = new SpinManager(new SettingDataStorage());
	}

	/**
	 * A new day makes the free spins of both big spins available again.
	 */
	public void onNewDayBegun() {
		for (int spinId = BIG_SPIN_START_ID; spinId < BIG_SPIN_START_ID + BIG_SPIN_COUNT; spinId++) {
			// 3601 is just past the 3600 threshold, so both spins pass the availability checks
			// straight away.
			storage.setFreeCDTime(spinId, 3601f);
		}
	}

	public boolean isFreeSpinAvailable(int spinId) {
		// The test is strictly greater, so a timer at exactly 3600 still waits.
		return storage.getFreeCDTime(spinId) > 3600f;
	}

	public boolean isAdSpinAvailable(int spinId) {
		return storage.getAdCDTime(spinId) > 3600f;
	}

	public int freeSpin(int spinId) {
		// Resetting to 0 before the draw starts the 3600 wait again.
		storage.setFreeCDTime(spinId, 0f);
		return spin(spinId);
	}

	public int adSpin(int spinId){
		storage.setAdCDTime(spinId, 0f);
		return spin(spinId);
	}

	private int spin(int spinId){
		SpinBean spinBean = storage.getSpinData(spinId);
		return SpinHelper.spin(spinBean);
	}

	public void actTime(float delta){
		for ( int spinId = BIG_SPIN_START_ID; spinId < BIG_SPIN_START_ID + BIG_SPIN_COUNT; spinId++ ) {
			storage.addAdCDTime(spinId, delta);
			storage.addFreeCDTime(spinId, delta);
		}
	}

	public int getBigSpinType() {
		if  (storage.getTotalCp() >= 200000) {
			return TYPE_BIG_SUPER;
		} else {
			return TYPE_BIG_NORMAL;
		}
	}


	/**
	 * Runs the same draw without touching either timer.
	 */
	public int coinSpin(int spinId){
		return spin(spinId);
	}

	public float getFreeSpinRemainCD(int spinId) {
		// Gives the remaining wait; for example, a timer at 1000 gives 2600, and a timer at 3601
		// after onNewDayBegun clamps to 0 rather than going negative.
		return MathUtils.clamp(3600f - storage.getFreeCDTime(spinId), 0f, 3600f);
	}

	private interface Storage{
		float getFreeCDTime(int spinId);
		void setFreeCDTime(int spinId, float freeCDTime);
		void addFreeCDTime(int spinId, float addFreeCDTime);
		float getAdCDTime(int spinId);
		void setAdCDTime(int spinId, float adCDTime);
		void addAdCDTime(int spinId, float addAdCDTime);
		SpinBean getSpinData(int spinId);
		int getTotalCp();
	}

	public static class SettingDataStorage implements Storage{

		@Override
		public float getFreeCDTime(int spinId) {
			return Configuration.settingData.getSpinManagerData().freeCDTime[spinId - BIG_SPIN_START_ID];
		}

		@Override
		public void setFreeCDTime(int spinId, float freeCDTime) {
			Configuration.settingData.getSpinManagerData().freeCDTime[spinId - BIG_SPIN_START_ID] = freeCDTime;
		}

		@Override
		public void addFreeCDTime(int spinId, float addFreeCDTime) {
			Data spinManagerData = Configuration.settingData.getSpinManagerData();
			// A negative stored timer is first raised to 0, and a delta of 0 or less is ignored,
			// so this path only moves the timer up.
			if (spinManagerData.freeCDTime[spinId - BIG_SPIN_START_ID] < 0) {
				spinManagerData.freeCDTime[spinId - BIG_SPIN_START_ID] = 0;
			}
			if (addFreeCDTime > 0) {
				spinManagerData.freeCDTime[spinId - BIG_SPIN_START_ID] += addFreeCDTime;
			}
		}

		@Override
		public float getAdCDTime(int spinId) {
			return Configuration.settingData.getSpinManagerData().adCDTime[spinId - BIG_SPIN_START_ID];
		}

		@Override
		public void setAdCDTime(int spinId, float adCDTime) {
			Configuration.settingData.getSpinManagerData().adCDTime[spinId - BIG_SPIN_START_ID] = adCDTime;
		}

		@Override
		public void addAdCDTime(int spinId, float addAdCDTime) {
			Data spinManagerData = Configuration.settingData.getSpinManagerData();
			if (spinManagerData.adCDTime[spinId - BIG_SPIN_START_ID] < 0) {
				spinManagerData.adCDTime[spinId - BIG_SPIN_START_ID] = 0;
			}
			if (addAdCDTime > 0) {
				spinManagerData.adCDTime[spinId - BIG_SPIN_START_ID] += addAdCDTime;
			}
		}

		@Override
		public SpinBean getSpinData(int spinId) {
			return Assets.instance.spinBeans.get(spinId);
		}

		@Override
		public int getTotalCp() {
			return Configuration.settingData.getTotalCp();
		}

		public static class Data{
			/**
			 * The arrays are sized by BIG_SPIN_COUNT, so only spin ids 3 and 4 fall in range; the
			 * defaults of 3601 make every spin available on a fresh Data.
			 */
			public float[] freeCDTime = new float[BIG_SPIN_COUNT];
			public float[] adCDTime = new float[BIG_SPIN_COUNT];

			public Data() {
				for (int i = 0; i < freeCDTime.length; i++) {
					freeCDTime[i] = 3601f;
					adCDTime[i] = 3601f;
				}
			}
		}
	}
}
