/*
 * Runs the game's A/B tests. It sends DDNA engagement requests, turns their answers into a mission
 * data version and a set of feature switches, and keeps both in the "ga_ab_test" preferences so
 * later launches reuse them. create sets the shared instance, onCreate counts the launch and
 * starts both tests, and onLoadFinished settles any test whose answer has not arrived, using saved
 * values or variant A. Each test becomes determined once, by whichever comes first: a usable
 * remote answer or onLoadFinished. Later answers are ignored. Several public switches return fixed
 * values rather than test results.
 */
package com.brivolix.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.brivolix.LauncherListener;
import com.brivolix.assets.Configuration;

public class ABTestManager {
    private static final String LAUNCH_TIMES = "launchTimes";
    private static final String CURRENT_VERSION_KEY = "currentVersion";
    final private DDNAManager ddnaManager;
    private static ABTestManager instance;
    private final Preferences preferences;
    private final JsonReader jsonReader;
    /**
     * onCreate sets this before the engagements are built, because fillEngagement sends it as
     * "startTimes".
     */
    private int launchTimes;
    private final Storage storage;

    public static void create(DDNAManager ddnaManager) {
        instance = new ABTestManager(ddnaManager, new SettingDataStorage());
    }

    public static void create(DDNAManager ddnaManager, LauncherListener launcherListener) {
        create(ddnaManager);
    }

    public static ABTestManager getInstance() {
        return instance;
    }

    static class SettingDataStorage implements ABTestManager.Storage {
        @Override
        public int getCurrentVersion() {
            return Configuration.VERSION_CODE;
        }

        @Override
        public int getInstallVersion() {
            return Configuration.settingData.getInstallVersionCode();
        }
    }

    interface Storage {
        int getCurrentVersion();

        int getInstallVersion();
    }

    /**
     * Reads the preferences through Gdx.app, so this can only run once the libGDX application
     * exists. storage supplies the version codes sent with each engagement.
     */
    ABTestManager(DDNAManager ddnaManager, Storage storage) {
        preferences = Gdx.app.getPreferences("ga_ab_test");
        this.ddnaManager = ddnaManager;
        jsonReader = new JsonReader();
        this.storage = storage;
    }

    private CommonTest currentTest;
    private MissionDataTest missionDataTest;
    private FeatureTest featureTest;

    public void onCreate() {
        // This must run before the tests are created, because their create calls build the
        // engagement through fillEngagement, which reads launchTimes.
        launchTimes = updateLaunchTimes();
        missionDataTest = new MissionDataTest(preferences);
        // currentTest points at the mission test, so getVariantName reports that test's variant.
        currentTest = missionDataTest;
        currentTest.create();
        featureTest = new FeatureTest(preferences);
        featureTest.create();
    }

    /**
     * Handles the shared engagement logic. Each test listens for its DDNA response, and its
     * determined flag gates both the result handlers and every getter that calls checkDetermined.
     */
    abstract class BaseTest implements DDNAManager.EngagementListener {
        private final Preferences preferences;
        protected boolean determined;
        private String variantName;

        protected void markDetermined() {
            determined = true;
        }

        /**
         * The variant name is saved and reported to DDNAManager only when eventParams carry both
         * an engagement name and a variant name. The test is marked determined either way, so a
         * response without names still ends the wait.
         */
        protected void determinedByRemote(JsonValue result) {
            JsonValue eventParams = result.get("eventParams");
            if (eventParams != null) {
                String engagementName = eventParams.getString("responseEngagementName");
                String variantName = eventParams.getString("responseVariantName");
                if (engagementName != null && variantName != null) {
                    preferences.putString(testVariantStorageKey(), variantName);
                    preferences.flush();
                    this.variantName = variantName;
                    DDNAManager.getInstance().onABDetermined(engagementName, variantName);
                }
            }
            markDetermined();
        }

        protected void determinedByTimeout() {
            // Reuses a variant name saved by an earlier remote answer. With none saved, libGDX
            // returns "", which getVariantName reports as "None".
            variantName = preferences.getString(testVariantStorageKey());
            markDetermined();
        }

        BaseTest(Preferences preferences) {
            this.preferences = preferences;
            variantName = "";
        }

        @Override
        public void onCompleted(boolean completedSuccessfully, String responseBody) {
            // A failed request leaves the test undetermined, so onLoadFinished will settle it.
            if (completedSuccessfully) {
                JsonValue result = jsonReader.parse(responseBody);
                onResult(result);
            }
        }

        protected abstract void onResult(JsonValue result);

        @Override
        public void onError(Throwable e) {
            Gdx.app.log("AbTestManager", "Error occurred while requesting DDNA engagement", e);
        }

        protected Preferences getPreferences() {
            return preferences;
        }

        protected void checkDetermined() {
            if (!determined) {
                throw new IllegalStateException("not determined yet");
            }
        }

        protected abstract String testVariantStorageKey();

        public String getVariantName() {
            // Before determination the name is "", so callers can tell "not known yet" apart from
            // "None", which a determined test with no variant name returns.
            if (!determined)
                return "";
            String tmpVariantName = variantName;
            if (tmpVariantName.isEmpty()) {
                tmpVariantName = "None";
            }
            return tmpVariantName;
        }
    }

    abstract class CommonTest extends BaseTest {
        private static final String DECISION_POINT_NAME = "abTest";

        CommonTest(Preferences preferences) {
            super(preferences);
        }

        @Override
        protected void onResult(JsonValue result) {
            // A response that arrives after onLoadFinished has settled the test is dropped, so a
            // test's values never change within a run.
            if (determined) {
                return;
            }
            JsonValue parameters = result.get("parameters");
            // There are three outcomes. Valid parameters are used as sent. An answer with
            // eventParams but no valid parameters means variant A. Anything else leaves the test
            // open for onLoadFinished. In both decided cases the values are written to preferences
            // before the variant name is recorded.
            if (parameters != null && isValidParameters(parameters)) {
                Gdx.app.log("ABTestManager", "engagement returns parameters");
                readParametersFromRemote(parameters);
                storeToPreferences();
                determinedByRemote(result);
            } else if (result.has("eventParams")) {
                Gdx.app.log("ABTestManager", "engagement returns A");
                setToA();
                storeToPreferences();
                determinedByRemote(result);
            } else {
                Gdx.app.log("ABTestManager", "engagement returns nothing");
            }
        }

        protected void onLoadFinished() {
            if (!determined) {
                // Without a response, a previously saved result wins. Only a run with nothing
                // saved falls back to A, and that A is saved so the next launch reuses it.
                if (isStored()) {
                    Gdx.app.log("ABTestManager", "no remote engagement response, load from local.");
                    readFromPreferences();
                } else {
                    Gdx.app.log("ABTestManager", "engagement is too late, default to A");
                    setToA();
                    storeToPreferences();
                }
                determinedByTimeout();
            }
        }

        protected abstract boolean isValidParameters(JsonValue parameters);

        protected abstract void readParametersFromRemote(JsonValue parameters);

        protected abstract void storeToPreferences();

        protected abstract boolean isStored();

        protected abstract void setToA();

        protected abstract void readFromPreferences();

        public void create() {
            // Both tests use the single "abTest" decision point, and each sends its own request
            // with the same parameters.
            DDNAManager.Engagement engagement = ddnaManager.newEngagement(DECISION_POINT_NAME);
            fillEngagement(engagement);
            ddnaManager.requestEngagement(engagement, this);
        }

    }

    class MissionDataTest extends CommonTest {
        private static final String MISSION_DATA_VERSION_KEY = "missionData:version";
        private static final String MISSION_DATA_VARIANT_NAME_KEY = "missionData:variantName";
        private String version;

        MissionDataTest(Preferences preferences) {
            super(preferences);
        }

        @Override
        protected boolean isValidParameters(JsonValue parameters) {
            JsonValue value = parameters.get("missionTest12");
            // The value must be a JSON string. A missing key or a number makes the parameters
            // invalid, and onResult then falls back to checking eventParams.
            return value != null && value.isString();
        }

        @Override
        protected void readParametersFromRemote(JsonValue parameters) {
            String missionVersion = parameters.getString("missionTest12");
            // Only "B" is kept; any other string, such as "C", becomes "A".
            if(missionVersion.equals("B")){
                version = missionVersion;
            }else{
              version= "A";
            }
        }

        @Override
        protected void storeToPreferences() {
            getPreferences().putString(MISSION_DATA_VERSION_KEY, version).flush();
        }

        @Override
        protected boolean isStored() {
            return getPreferences().contains(MISSION_DATA_VERSION_KEY);
        }

        @Override
        protected void setToA() {
            version = "A";
        }

        @Override
        protected void readFromPreferences() {
            version = getPreferences().getString(MISSION_DATA_VERSION_KEY);
        }

        public String getDataVersion() {
            // Throws IllegalStateException until the test is determined, so callers must wait for
            // a response or for onLoadFinished.
            checkDetermined();
            if (version.equals("B")) {
                return version;
            } else {
                return "A";
            }
        }

        public boolean shouldShowGameFinishMissionState() {
            checkDetermined();
            return version.equals("B");
        }

        public boolean shouldLoginMissionUseNewTimeRange() {
            return version.equals("B");
        }

        @Override
        protected String testVariantStorageKey() {
            return MISSION_DATA_VARIANT_NAME_KEY;
        }
    }

    void fillEngagement(DDNAManager.Engagement engagement) {
        // The engagement carries the running version code, the install version code and this
        // version's launch count.
        engagement.putParam("nowVersion", storage.getCurrentVersion());
        engagement.putParam("installVersion", storage.getInstallVersion());
        engagement.putParam("startTimes", launchTimes);
    }

    /**
     * 这里直接写入固定的返回值
     */
    public boolean isEnergyEnabled() {
        return true;
    }

    public boolean isEnergyDetermined() {
        return true;
    }

    public boolean isDynamicAdShopItem() {
        return true;
    }

    protected int updateLaunchTimes() {
        // A missing entry reads as -1, so the first launch after install also counts as a new
        // version.
        boolean newVersion = preferences.getInteger(CURRENT_VERSION_KEY, -1) != Configuration.VERSION_CODE;
        int launchTimes;
        // Example: if the stored version equals VERSION_CODE and the stored count is 4, this
        // launch stores and returns 5. After an update the count restarts at 1.
        if (newVersion) {
            preferences.putInteger(CURRENT_VERSION_KEY, Configuration.VERSION_CODE);
            launchTimes = 1;
            preferences.putInteger(LAUNCH_TIMES, 1);
        } else {
            launchTimes = preferences.getInteger(LAUNCH_TIMES, 0) + 1;
            preferences.putInteger(LAUNCH_TIMES, launchTimes);
        }
        preferences.flush();
        return launchTimes;
    }

    public void onLoadFinished() {
        // Both tests must already exist, so onCreate has to be called before this.
        currentTest.onLoadFinished();
        featureTest.onLoadFinished();
    }

    public boolean isNewBackgroundUsed() {
        return true;
    }

    public boolean isNewPrepareDialogUsed() {
        return false;
    }

    public boolean isDynamicBattleSpinRewards() {
        return true;
    }

    public String getVariantName() {
        // Reports only the mission test's variant. The feature test keeps its variant name under
        // its own key, but that name is not returned here.
        return currentTest.getVariantName();
    }

    public String getDataVersion() {
        return missionDataTest.getDataVersion();
    }

    public boolean shouldShowGameFinishMissionState() {
        return missionDataTest.shouldShowGameFinishMissionState();
    }

    public boolean shouldLoginMissionUseNewTimeRange() {
        return missionDataTest.shouldLoginMissionUseNewTimeRange();
    }

    /**
     * The feature switches of the A/B test, read from the engagement's parameters of the same
     * names (booleans as 0/1) and saved in the preferences like the mission test. Variant A is
     * every switch off, an ad limit of DEFAULT_AD_LIMIT and popup group 0.
     */
    class FeatureTest extends CommonTest {
        private static final String PREFIX = "feature:";
        /**
         * Maps each name in FEATURES to its integer value. The map is filled from construction on,
         * so the getters return variant A values even before the test is determined.
         */
        private final ObjectIntMap<String> values = new ObjectIntMap<>();

        FeatureTest(Preferences preferences) {
            super(preferences);
            setToA();
        }

        @Override
        protected boolean isValidParameters(JsonValue parameters) {
            // Only adLimit is required. A response carrying other switches but no adLimit is
            // treated as variant A if it has eventParams.
            return parameters.has(AD_LIMIT);
        }

        @Override
        protected void readParametersFromRemote(JsonValue parameters) {
            // Resetting first means any switch missing from the response keeps its variant A
            // value. For example, {"adLimit": 20, "useSliderButton": 1} gives an ad limit of 20,
            // the slider button on and every other switch off.
            setToA();
            for (String name : FEATURES) {
                if (parameters.has(name)) values.put(name, parameters.get(name).asInt());
            }
        }

        @Override
        protected void storeToPreferences() {
            // Each name is stored under "feature:" plus the name, so "adLimit" becomes
            // "feature:adLimit".
            for (String name : FEATURES) getPreferences().putInteger(PREFIX + name, values.get(name, 0));
            getPreferences().flush();
        }

        @Override
        protected boolean isStored() {
            // The presence of the adLimit key stands for the whole saved set, because
            // storeToPreferences writes every name in one pass.
            return getPreferences().contains(PREFIX + AD_LIMIT);
        }

        @Override
        protected void setToA() {
            for (String name : FEATURES) values.put(name, 0);
            // FEATURES includes AD_LIMIT, so the loop above sets it to 0 and this line replaces
            // that with 30.
            values.put(AD_LIMIT, DEFAULT_AD_LIMIT);
        }

        @Override
        protected void readFromPreferences() {
            // A name missing from the saved set keeps its current in-memory value instead of
            // dropping to 0.
            for (String name : FEATURES) values.put(name, getPreferences().getInteger(PREFIX + name, values.get(name, 0)));
        }

        @Override
        protected String testVariantStorageKey() {
            return PREFIX + "variantName";
        }

        int get(String name) {
            return values.get(name, 0);
        }
    }

    private static final String AD_LIMIT = "adLimit";
    private static final int DEFAULT_AD_LIMIT = 30;
    /**
     * FeatureTest reads, saves and restores every name in this list. A new switch must be added
     * here, or its engagement parameter is ignored.
     */
    private static final String[] FEATURES = {AD_LIMIT, "popupNewPlayer", "popupOldPlayer", "combineTryPropWithTryLogic",
            "newMarketLogic", "bossPrepareCanChoosePlane", "failedLevelNoReward", "loadNewStage", "mobPaintRedWhenHit",
            "ownedPlaneFreeToChoose", "playerLevelUpWhenObtainingPlaneProp", "showFinishSupplyDepotHint", "showMobEnterWarning",
            "showNewAdRewards153", "useNewSignLogic", "usePowerDroneVibrate", "vibrateWhenMobDead", "useSliderButton"};

    private boolean feature(String name) {
        // Any nonzero value turns the switch on, so 2 counts as true just like 1.
        return featureTest.get(name) != 0;
    }

    /** The daily limit of rewarded videos. */
    public int getAdLimit() {
        // Returns 30 until a remote answer or a saved value sets another limit.
        return featureTest.get(AD_LIMIT);
    }

    public int popupNewPlayerABTestResult() {
        // Returns the group as sent, with 0 for variant A.
        return featureTest.get("popupNewPlayer");
    }

    public int popupOldPlayerABTestResult() {
        return featureTest.get("popupOldPlayer");
    }

    public boolean combineTryPropWithTryLogic() {
        return feature("combineTryPropWithTryLogic");
    }

    public boolean newMarketLogic() {
        return feature("newMarketLogic");
    }

    public boolean shouldBossPrepareCanChoosePlane() {
        return feature("bossPrepareCanChoosePlane");
    }

    public boolean shouldFailedLevelNoReward() {
        return feature("failedLevelNoReward");
    }

    public boolean shouldLoadNewStage() {
        return feature("loadNewStage");
    }

    public boolean shouldMobPaintRedWhenHit() {
        return feature("mobPaintRedWhenHit");
    }

    public boolean shouldOwnedPlaneFreeToChoose() {
        return feature("ownedPlaneFreeToChoose");
    }

    public boolean shouldPlayerLevelUpWhenObtainingPlaneProp() {
        return feature("playerLevelUpWhenObtainingPlaneProp");
    }

    public boolean shouldShowFinishSupplyDepotHint() {
        return feature("showFinishSupplyDepotHint");
    }

    public boolean shouldShowMobEnterWarning() {
        return feature("showMobEnterWarning");
    }

    public boolean shouldShowNewAdRewards153() {
        return feature("showNewAdRewards153");
    }

    public boolean shouldUseNewSignLogic() {
        return feature("useNewSignLogic");
    }

    public boolean shouldUsePowerDroneVibrate() {
        return feature("usePowerDroneVibrate");
    }

    public boolean shouldVibrateWhenMobDead() {
        return feature("vibrateWhenMobDead");
    }

    public boolean useSliderButton() {
        return feature("useSliderButton");
    }
}
