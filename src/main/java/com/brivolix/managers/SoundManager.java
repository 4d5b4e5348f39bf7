/*
 * Plays the game's sound effects and background music from a single instance built by create.
 * onLoadFinished must run before any sound or music method, because it fills mSounds from the
 * AssetManager and wraps the preloaded tracks. Event methods map game events to sound IDs and pass
 * them through one of four throttles: a plain play, a minimum interval, a frequency limiter with
 * one queued shot, or a looping retained sound that stops once calls cease. update advances the
 * timers of the last two throttles and restarts looping tracks by hand. Stage and boss tracks are
 * created per game in onGameScreenInit and disposed by onGameScreenOut.
 */
package com.brivolix.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.brivolix.assets.AssetPackageData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;

import java.io.File;

public class SoundManager {

    /**
     * Sound IDs are indices into SOUND_FILENAMES, so each constant must equal the position of its
     * file name there; FAIL_COUNT is entry 20, fail_count.
     */
    private static final int FAIL_COUNT = 20;

    // common se
    private static final int BUTTON = 0;
    private static final int MENU_OPEN = 1;
    private static final int MENU_CLOSE = 2;
    private static final int PLANE_UPGRADE = 3;
    private static final int GET_COINS = 4;
    private static final int GET_ITEM = 5;
    private static final int PLANE_UNFOLD = 6;
    private static final int PLANE_UNLOCK = 7;
    private static final int LOADING = 8;

    private static final int ITEM_ACTIVE = 9;
    private static final int SHIELD_ACTIVE = 10;
    private static final int FULL_BOOM = 11;
    private static final int BOSS_WARN = 12;

    private static final int ENEMY_BOOM_1 = 13;
    private static final int PLANE_BOOM = 14;
    /**
     * IDs are not declared in order: 15, 16 and 18 sit between these and are declared with the
     * plane 8 and plane 10 constants.
     */
    private static final int BOSS_BOOM = 17;
    private static final int SUPER_ACTIVE = 19;

    private static final int PLANE8_MAX = 15;
    private static final int PLANE8_SHOOT = 16;

    /**
     * Receives every play of an ID listed in MASSIVE_SOUNDS in place of the Sound itself; set once
     * by the constructor.
     */
    private final MassiveSoundPlayer mMassiveSoundPlayer;


    /**
     * 外部需要检测soundmanager是否有效
     */
    private static SoundManager instance = null;
    /**
     * Each call builds a new instance that getInstance then returns. The base path becomes an
     * absolute libGDX FileHandle, under which downloaded package directories are resolved.
     */
    public static void create(MassiveSoundPlayer massiveSoundPlayer, File basePath, boolean useExtraMusic) {
        instance = new SoundManager(massiveSoundPlayer, Gdx.files.absolute(basePath.getAbsolutePath()), useExtraMusic);
    }
    /**
     * Returns null until create has run.
     */
    public static SoundManager getInstance() {
        return instance;
    }

    /**
     * Allocates one state slot per sound ID for each throttle, so any ID can be used with any of
     * them. mLastPlayingTime starts at zero, so the first interval-limited play of each ID always
     * passes. mSounds stays null until onLoadFinished.
     */
    SoundManager(MassiveSoundPlayer massiveSoundPlayer, FileHandle basePath, boolean useExtraMusic){
        mBasePath = basePath;
        mUseExtraMusic = useExtraMusic;
        this.mMassiveSoundPlayer = massiveSoundPlayer;
        mSoundRetainingInfos = new SoundRetainingInfo[SOUND_FILENAMES.length];
        for (int i = 0; i < mSoundRetainingInfos.length; i++) {
            mSoundRetainingInfos[i] = new SoundRetainingInfo();
        }

        mFrequencyLimitedSoundInfos = new FrequencyLimitedSoundInfo[SOUND_FILENAMES.length];
        for (int i = 0; i < mFrequencyLimitedSoundInfos.length; i++) {
            mFrequencyLimitedSoundInfos[i] = new FrequencyLimitedSoundInfo();
        }

        mLastPlayingTime = new long[SOUND_FILENAMES.length];

        mFrequencyMaximalLimitedSoundInfos = new FrequencyMaximalLimitedSoundInfo[SOUND_FILENAMES.length];
        for (int i = 0; i < mFrequencyMaximalLimitedSoundInfos.length; i++) {
            mFrequencyMaximalLimitedSoundInfos[i] = new FrequencyMaximalLimitedSoundInfo();
        }
    }

    public void onButtonTouched() {
        playSound(BUTTON, 1);
    }

    /**
     * AssetManager.get throws for a path that is not loaded, so every sound file must already be
     * loaded. Music goes through createMusicWrapper, which wraps null for a missing file. The two
     * spin tracks pass isMusic false, so they follow the sound setting rather than the music
     * setting, and they do not loop.
     */
    public void onLoadFinished() {
        mSounds = new Sound[SOUND_FILENAMES.length];
        for (int i = 0; i < SOUND_FILENAMES.length; i++) {
            String filename = SOUND_FILENAMES[i];
            mSounds[i] = Assets.instance.assetManager.get("sounds/" + filename + ".ogg");
        }

        mMenuMusic = createMusicWrapper(Assets.instance.assetManager, "music/" + MUSIC_FILENAMES[0] + ".ogg", true, true);
        mVictoryMusic = createMusicWrapper(Assets.instance.assetManager, "music/" + MUSIC_FILENAMES[1] + ".ogg", false, true);
        mDefeatMusic = createMusicWrapper(Assets.instance.assetManager, "music/" + MUSIC_FILENAMES[2] + ".ogg", false, true);
        mSpinMusic = createMusicWrapper(Assets.instance.assetManager, "music/" + MUSIC_FILENAMES[3] + ".ogg", false, false);
        mSpecialSpinMusic = createMusicWrapper(Assets.instance.assetManager, "music/" + MUSIC_FILENAMES[4] + ".ogg", false, false);
    }

    /**
     * The level-screen track comes from the first downloaded package under mBasePath. It is
     * adopted only if the AssetManager already holds it; otherwise mLevelScreenMusic stays null
     * and the level screen keeps the menu track.
     */
    public void onExAssetsLoadFinished() {
        if(!mUseExtraMusic) {
            return;
        }

        String packageName = AssetPackageData.PACKAGES_DATA[0].downloadInfo.dstPath;
        String musicPath = mBasePath.child(packageName).child("music/plane_menu.ogg").path();

        MusicWrapper musicWrapper = createMusicWrapper(Assets.instance.assetManager, musicPath, true, true);
        if(musicWrapper.music != null) {
            mLevelScreenMusic = musicWrapper;
        }
    }

    /**
     * A path the AssetManager has not loaded gives a wrapper with null music. Its play, stop and
     * update then only track state.
     */
    private MusicWrapper createMusicWrapper(AssetManager assetManager, String path, boolean looping, boolean isMusic){
        Music music = assetManager.isLoaded(path) ? assetManager.get(path) : null;
        MusicWrapper musicWrapper = new MusicWrapper(music, looping, isMusic);
        return musicWrapper;
    }

    /**
     * IDs listed in MASSIVE_SOUNDS go to the external player; the rest play directly on their
     * Sound. Each call scans that list linearly. Nothing plays while the sound setting is off.
     */
    private void playSound(int soundID, float volume) {
        if (isSoundEnabled()) {
            for (int i : MASSIVE_SOUNDS) {
                if (soundID == i) {
                    mMassiveSoundPlayer.play(mSounds[soundID], volume);
                    return;
                }
            }

            mSounds[soundID].play(volume);
        }
    }

    /**
     * Keeps one looping stream per ID alive while calls keep coming. Each call resets the
     * countdown to getRetainTime, updateRetainingSound counts it down, and the stream stops at
     * zero. Example: called every frame at 60 fps, the countdown returns to 0.1 before it can run
     * out. Once the calls stop, the loop ends about 0.1 s later. Only a changed volume is pushed
     * to the running stream.
     */
    private void retainSound(int soundID, float volume) {
        if (isSoundEnabled()) {
            SoundRetainingInfo info = mSoundRetainingInfos[soundID];
            info.remainingTime = getRetainTime(soundID);
            if (info.retaining) {
                if (info.volume != volume) {
                    mSounds[soundID].setVolume(info.streamId, volume);
                    info.volume = volume;
                }
            } else {
                // loop returns the stream id that setVolume and stop need later.
                info.streamId = mSounds[soundID].loop(volume);
                info.retaining = true;
                info.volume = volume;
            }
        }
    }

    /**
     * The comparison is strict and in milliseconds: with minInterval 500, a call exactly 500 ms
     * after the last accepted one is dropped and one at 501 ms plays. The timestamp is recorded
     * before playSound checks the sound setting, so a call made while sound is off still starts a
     * new interval.
     */
    private void playSoundWithMinimalInterval(int soundID, float volume, long minInterval) {
        long now = TimeUtils.millis();
        if (now - mLastPlayingTime[soundID] > minInterval) {
            mLastPlayingTime[soundID] = now;
            playSound(soundID, volume);
        }
    }

    public void update(float deltaTime) {
        // 1/30 秒
        deltaTime = Math.min(deltaTime, 1f / 30f);
        // With the cap, a long frame such as 0.5 s after a stall advances the timers by only 1/30
        // s. A retained loop is then not cut off, nor a queued shot fired early, by one big step.
        updateRetainingSound(deltaTime);
        updateFrequencyLimitedSound(deltaTime);

        // Only these four wrappers are polled, so only they get the manual restart of a looping
        // track; the victory, defeat and spin tracks are never restarted here.
        if (mMenuMusic != null) {
            mMenuMusic.update();
        }

        if (mStageMusic != null) {
            mStageMusic.update();
        }

        if (mStageBossMusic != null) {
            mStageBossMusic.update();
        }

        if (mLevelScreenMusic != null){
            mLevelScreenMusic.update();
        }
    }

    /**
     * Runs over every ID each frame. When an ID's timer runs out and a shot is queued, that shot
     * plays and the limit is added to the timer rather than replacing it, which keeps a steady
     * cadence. With no queued shot the ID goes idle. Example for PLANE2_ATTACK, limit 0.2: a shot
     * at 0 plays, shots at 0.05 and 0.1 only set pendingShoot to 1, and one shot plays at 0.2, so
     * two sounds result instead of three. Queued shots play on the Sound directly, not through the
     * massive player.
     */
    private void updateFrequencyLimitedSound(float deltaTime) {
        for (int i = 0; i < mFrequencyLimitedSoundInfos.length; i++) {
            FrequencyLimitedSoundInfo info = mFrequencyLimitedSoundInfos[i];
            info.remainingTime -= deltaTime;
            if (info.remainingTime <= 0) {
                if (info.pendingShoot > 0) {
                    info.pendingShoot--;
                    mSounds[i].play(info.volume);
                    info.remainingTime += getFrequencyLimitation(i);
                    info.remainingTime = Math.max(0, info.remainingTime);
                } else {
                    info.remainingTime = 0;
                    info.playing = false;
                }
            }
        }
    }

    private boolean isSoundEnabled() {
        return Configuration.settingData.isSound();
    }

    /**
     * A call from idle plays at once and starts the timer. Later calls while the timer runs only
     * set pendingShoot to 1, so any burst collapses into one deferred shot. The volume is stored
     * on every call, so the deferred shot uses the latest volume.
     */
    private void playFrequencyLimitedSound(int soundID, float volume) {
        if (!isSoundEnabled()) {
            return;
        }
        FrequencyLimitedSoundInfo info = mFrequencyLimitedSoundInfos[soundID];
        info.volume = volume;
        if (info.playing) {
            info.pendingShoot = 1;
        } else {
            info.playing = true;
            info.remainingTime = getFrequencyLimitation(soundID);
            mSounds[soundID].play(volume);
        }
    }

    /**
     * Allows up to limitTimes plays in a window of minInterval milliseconds that opens at the
     * first play; the window does not slide. Example with 128 ms and limit 1, as coins use: a play
     * at 0, a dropped call at 100, and a play at 129 that opens a new window. Calls dropped by the
     * limit do not extend the window.
     */
    private void playFrequencyMaximalLimitedSound(int soundID, float volume, long minInterval, int limitTimes) {
        if (!isSoundEnabled()) {
            return;
        }
        long now = TimeUtils.millis();
        FrequencyMaximalLimitedSoundInfo info = mFrequencyMaximalLimitedSoundInfos[soundID];
        if (now - info.firstTimestamp > minInterval) {
            info.playedTimes = 1;
            info.firstTimestamp = now;
            playSound(soundID, volume);
        } else {
            if (info.playedTimes < limitTimes) {
                info.playedTimes++;
                playSound(soundID, volume);
            }
        }
    }

    /**
     * Big and small coins use separate IDs, so each can sound once per 128 ms window,
     * independently of the other.
     */
    public void onCoinGetInGame(boolean isBig) {
        if (isBig) {
            playFrequencyMaximalLimitedSound(COIN_BIG, 1, 128, 1);
        } else {
            playFrequencyMaximalLimitedSound(COIN_SMALL, 1, 128, 1);
        }
    }

    /**
     * Counts down only the active loops. A loop is stopped here once its time runs out, whether
     * its caller stopped calling retainSound or retainSound was skipped because sound was switched
     * off.
     */
    private void updateRetainingSound(float deltaTime) {
        for (int soundID = 0; soundID < mSoundRetainingInfos.length; soundID++) {
            SoundRetainingInfo info = mSoundRetainingInfos[soundID];
            if (info.retaining) {
                info.remainingTime -= deltaTime;
                if (info.remainingTime <= 0) {
                    mSounds[soundID].stop(info.streamId);
                    info.retaining = false;
                }
            }
        }
    }

    /**
     * Calling stop before play restarts the track from the beginning if it is still playing.
     */
    public void onSpinStarted() {
        mSpinMusic.stop();
        mSpinMusic.play();
    }

    /**
     * A slot wheel has stopped.
     */
    public void onSpinWheelStop() {
        playSound(ITEM_ACTIVE, 1);
    }

    public void onSpecialSpinStarted() {
        mSpecialSpinMusic.stop();
        mSpecialSpinMusic.play();
    }


    public void onEnemyAOEBulletBoom() {
        playSound(AOE_BOOM, 1);
    }

    public void onEnemyRestrainBoom() {
        playSound(RESTRAIN_BOOM, 1);
    }

    /**
     * RESTRAIN_HIT is a retained loop, so it keeps sounding only while this method is called again
     * and again.
     */
    public void onEnemyRestrainHit() {
        retainSound(RESTRAIN_HIT, 1);
    }

    public void onEnemySplitBoom() {
        playSound(SPLIT_BOOM, 1);
    }


    public void onDialogOpened() {
        playSound(MENU_OPEN, 1);
    }

    public void onDialogClosed() {
        playSound(MENU_CLOSE, 1);
    }

    public void onPlaneUpgraded() {
        playSound(PLANE_UPGRADE, 1);
    }

    public void onGetCoins() {
        playSound(GET_COINS, 1);
    }

    public void onGetItems() {
        playSound(GET_ITEM, 1);
    }


    public void onUpgradeScreenPlaneTransform() {
        playSound(PLANE_UNFOLD, 1);
    }

    public void onUpgradeScreenPlaneUnlocked() {
        playSound(PLANE_UNLOCK, 1);
    }

    public void playLoadingCompletedSE() {
        playSound(LOADING, 1);
    }


    /**
     * Props and power-ups share this path, giving at most one ITEM_ACTIVE per 500 ms.
     * onSpinWheelStop plays the same ID without the check and does not update its timestamp.
     */
    public void onPlayerPlaneObtainProp() {
        playSoundWithMinimalInterval(ITEM_ACTIVE, 1, 500);
    }

    public void onPlayerPlaneObtainPowerUp() {
        onPlayerPlaneObtainProp();
    }

    public void onPlayerPlaneEnableShield() {
        playSound(SHIELD_ACTIVE, 1);
    }

    public void onPlayerUseBomb() {
        playSoundWithMinimalInterval(FULL_BOOM, 1, 250);
    }

    public void onBossWarning() {
        playSound(BOSS_WARN, 1);
    }

    /**
     * Mob kinds map to one of four explosion IDs; any kind not listed, including negative or new
     * kinds, gets ENEMY_BOOM_4. Each explosion ID has its own 128 ms window, so many deaths in one
     * group sound at most once per window.
     */
    public void onMobDead(int mobKind) {
        switch (mobKind) {
            case 1:
            case 13:
            case 14:
            case 22:
            case 23:
                playFrequencyMaximalLimitedSound(ENEMY_BOOM_3, 1, 128, 1);
                break;
            case 2:
            case 3:
            case 5:
            case 21:
            case 25:
                playFrequencyMaximalLimitedSound(ENEMY_BOOM_1, 1, 128, 1);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                playFrequencyMaximalLimitedSound(ENEMY_BOOM_2, 1, 128, 1);
                break;
            default:
                playFrequencyMaximalLimitedSound(ENEMY_BOOM_4, 1, 128, 1);
                break;
        }
    }


    /**
     * Uses a 64 ms window, half that of the mob explosions.
     */
    public void onStoneDead() {
        playFrequencyMaximalLimitedSound(STONE_BOOM, 1, 64, 1);
    }

    public void onPlayerDead() {
        playSound(PLANE_BOOM, 1);
    }

    public void onBossDead() {
        playSound(BOSS_BOOM, 1);
    }

    public void onPlayerPlaneObtainLevelMax() {
        playSound(SUPER_ACTIVE, 1);
    }

    public void onContinueCountDown() {
        playSound(FAIL_COUNT, 1);
    }




    /**
     * IDs 21 to 39 must keep matching the order of their file names in SOUND_FILENAMES.
     */
    private static final int PLANE1_ATTACK = 21;
    private static final int PLANE2_ATTACK = 22;
    private static final int PLANE3_ATTACK = 23;
    private static final int PLANE4_ATTACK_BUMBLE = 24;
    private static final int PLANE4_ATTACK_MISSILE = 25;
    private static final int PLANE5_ATTACK_LASER = 26;
    private static final int PLANE5_ATTACK_SHOOT = 27;
    private static final int PLANE6_ATTACK_BUMBLE = 28;
    private static final int PLANE6_ATTACK_BOOM = 29;
    private static final int PLANE7_ATTACK_LIGHTING = 30;
    private static final int PLANE7_ATTACK_MAGNET = 31;
    private static final int PLANE8_ATTACK_SHOOT = 32;
    private static final int PLANE8_ATTACK_SHOT = 33;
    private static final int PLANE4_TRACK = 34;
    private static final int PLANE6_BOOM = 35;
    private static final int PLANE9_ATTACK_LASER = 36;
    private static final int PLANE9_ATTACK_SHIELD = 37;
    private static final int PLANE9_DIVIDE = 38;
    private static final int PLANE9_ATTACK_SHOOT = 39;


    /**
     * The volume is computed from the level before the plane is chosen. A level outside the table
     * therefore throws ArrayIndexOutOfBoundsException, even for a plane or stage that plays
     * nothing. A stage with no branch plays nothing, for example stage 1 of plane 8. Plane 6 stage
     * 1 reuses PLANE3_ATTACK and so shares the frequency-limit state of plane 3 shots.
     */
    public void onPlaneShoot(int plane, int level, int stage){
        float levelVolume = getLevelVolume(plane, level, stage);
        switch (plane) {
            case 1:
                playSound(PLANE1_ATTACK, levelVolume);
                break;
            case 2:
                // 频率限制在0.2秒
                playFrequencyLimitedSound(PLANE2_ATTACK, levelVolume);
                break;
            case 3:
                // 频率限制在0.2秒
                playFrequencyLimitedSound(PLANE3_ATTACK, levelVolume);
                break;
            case 4:
                if (stage == 0) {
                    playFrequencyLimitedSound(PLANE4_ATTACK_BUMBLE, levelVolume);
                } else if (stage == 1) {
                    playFrequencyLimitedSound(PLANE4_TRACK, levelVolume);
                }
                break;
            case 5:
                if (stage == 0) {
                    // Continuous weapons use retainSound, so the loop lasts only while shots keep
                    // arriving.
                    retainSound(PLANE5_ATTACK_LASER, levelVolume);
                } else {
                    playSound(PLANE5_ATTACK_SHOOT, levelVolume);
                }
                break;
            case 6:
                if (stage == 0) {
                    playFrequencyLimitedSound(PLANE6_ATTACK_BUMBLE, levelVolume);
                } else if (stage == 1) {
                    playFrequencyLimitedSound(PLANE3_ATTACK, levelVolume);
                }
                break;
            case 7:
                if (stage == 0) {
                    retainSound(PLANE7_ATTACK_LIGHTING, levelVolume);
                } else {
                    playSoundWithMinimalInterval(PLANE7_ATTACK_MAGNET, levelVolume, 100);
                }
                break;
            case 8:
                switch (stage) {
                    case 0:
                        playFrequencyLimitedSound(PLANE8_ATTACK_SHOOT, levelVolume);
                        break;
                    case 2:
                        playSound(PLANE8_ATTACK_SHOT, levelVolume);
                        break;
                    case 3:
                        playFrequencyLimitedSound(PLANE8_SHOOT, levelVolume);
                        break;
                    case 4:
                        playSound(PLANE8_MAX, levelVolume);
                        break;
                }
                break;
            case 9:
                if (stage == 0) {
                    retainSound(PLANE9_ATTACK_LASER, levelVolume);
                } else if (stage == 1) {
                    // Stage 2 plays the same ID without the 10 ms check and does not refresh the
                    // timestamp that stage 1 uses.
                    playSoundWithMinimalInterval(PLANE9_ATTACK_SHOOT, levelVolume, 10);
                } else if (stage == 2){
                    playSound(PLANE9_ATTACK_SHOOT, levelVolume);
                }
                break;
            case 10:
                if (stage == 0) {
                    retainSound(PLANE10_CYCLONE, levelVolume);
                }
                break;
            case 1001:
                playSoundWithMinimalInterval(WINGMAN1_ATTACK, levelVolume, 100);
                break;
            case 1002:
                playSoundWithMinimalInterval(WINGMAN2_ATTACK, levelVolume, 100);
                break;
            case 1003:
                retainSound(WINGMAN3_ATTACK, levelVolume);
                break;
            case 1004:
                playSoundWithMinimalInterval(WINGMAN4_ATTACK, levelVolume, 100);
                break;
        }
    }

    /**
     * The level indexes the table directly, with 99 meaning the last entry; stage is not read.
     * Valid levels are 0 to 15 for planes and 0 to 10 for IDs above 1000, plus 99. Example: plane
     * 3 at level 2 gives 0.6. Level 0 gives 0, which plays silently for a plane, whereas ID 1001
     * at level 0 gets 0.5.
     */
    private float getLevelVolume(int plane, int level, int stage){
        if (plane > 1000) {
            if (level == 99) {
                return DRONE_LEVEL_VOLUME[DRONE_LEVEL_VOLUME.length-1];
            } else {
                return DRONE_LEVEL_VOLUME[level];
            }
        } else {
            if (level == 99) {
                return LEVEL_VOLUME[LEVEL_VOLUME.length-1];
            } else {
                return LEVEL_VOLUME[level];
            }
        }
    }

    /**
     * A plane 6 bullet that does not split.
     */
    public void onPlane6BulletBoom() {
        onPlane6BulletBoom(false);
    }

    /**
     * Split and unsplit bullets use different IDs, so each keeps its own 200 ms interval.
     */
    public void onPlane6BulletBoom(boolean splitted) {
        if (splitted) {
            playSoundWithMinimalInterval(PLANE6_BOOM, 1, 200);
        } else {
            playSoundWithMinimalInterval(PLANE6_ATTACK_BOOM, 1, 200);
        }
    }

    /**
     * getLevelVolume ignores the stage argument 4; only the level sets the volume.
     */
    public void onPlane9ShadowCreated(int level) {
        playSound(PLANE9_DIVIDE, getLevelVolume(9, level, 4));
    }

    public void onWhiteHoleBoom(int level) {
        playSoundWithMinimalInterval(PLANE10_ATTACK_BOOM, getLevelVolume(10, level, 1), 200);
    }

    public void onWhiteHoleShootMissile(int stage) {
    }



    public void onBlackHoleShoot(int level) {
        playSoundWithMinimalInterval(PLANE10_ATTACK_BLACK, getLevelVolume(10, level, 3), 200);
    }

    public void onDefenseBulletHit(int level) {
        playSound(PLANE10_ATTACK_STAR, getLevelVolume(10, level, 4));
    }

    public void onPlane10FirstBoom() {
        playSound(PLANE10_BOOM, 1);
    }

    /**
     * Plays the lightning sound once through playSound, leaving the retained-loop state of that ID
     * untouched.
     */
    public void onPlane10StartReform() {
        playSound(PLANE7_ATTACK_LIGHTING, 1);
    }

    public void onPlane10FinishReform() {
        playSound(PLANE10_REFORM, 1);
    }

    public void onPlane8Ignite(int level){
    }

    public void onPlane8Firing(int level) {
    }

    /**
     * Needs onLoadFinished first, because mMenuMusic is set there.
     */
    public void onMenuScreenInited() {
        mMenuMusic.play();

        if (mLevelScreenMusic != null) {
            mLevelScreenMusic.stop();
        }
    }

    /**
     * When the extra level-screen track was adopted, it replaces the menu track; otherwise the
     * menu track is played.
     */
    public void onLevelScreenInited(){
        // for replacing mMenuMusic
        if(mLevelScreenMusic == null) {
            mMenuMusic.play();
        } else  {
            mMenuMusic.stop();
            mLevelScreenMusic.play();
        }
    }

    /**
     * The level screen of the menu started: same music as onLevelScreenInited.
     */
    public void onMenuScreenStarted() {
        onLevelScreenInited();
    }

    /**
     * Only the wrappers listed here react to a settings change, and each one reads the setting
     * chosen by its own isMusic flag.
     */
    public void onMusicEnabledChanged() {
        mMenuMusic.onEnableChanged();
        mDefeatMusic.onEnableChanged();
        mVictoryMusic.onEnableChanged();

        if (mStageBossMusic != null) {
            mStageBossMusic.onEnableChanged();
        }
        if (mStageMusic != null) {
            mStageMusic.onEnableChanged();
        }
        if(mLevelScreenMusic != null){
            mLevelScreenMusic.onEnableChanged();
        }
    }

    /**
     * These two wrappers come from Gdx.audio.newMusic in onGameScreenInit, so they are disposed
     * here. Setting them to null lets the next onGameScreenInit draw a new random track.
     */
    private void stopAndDisposeGameMusic() {
        if (mStageMusic != null) {
            mStageMusic.stop();
            mStageMusic.dispose();
            mStageMusic = null;
        }

        if (mStageBossMusic != null) {
            mStageBossMusic.stop();
            mStageBossMusic.dispose();
            mStageBossMusic = null;
        }
    }

    /**
     * With shouldStopMusic true the stage track stays silent. The boss track is not started here;
     * onBossWaveStarted starts it.
     */
    public void onGameScreenStart(boolean shouldStopMusic) {
        mMenuMusic.stop();

        if (!shouldStopMusic) {
            if (mStageMusic != null) {
                mStageMusic.play();
            }
        }

        if(mLevelScreenMusic != null){
            mLevelScreenMusic.stop();
        }
    }

    /**
     * Existing tracks are kept, so the random choice is made once per game until onGameScreenOut
     * disposes them. The boss track is created only when shouldPlayBossMusic is true. Resetting
     * mStageEnterBossWave makes a later resume choose the stage track.
     */
    public void onGameScreenInit(boolean shouldStopMusic, boolean shouldPlayBossMusic) {
        if (mStageMusic == null && !shouldStopMusic) {
            FileHandle fileHandle = getRandomMusic(EXTRA_STAGE_MUSIC, FALLBACK_STAGE_MUSICS);
            mStageMusic = new MusicWrapper(Gdx.audio.newMusic(fileHandle), true, true);
        }

        if (mStageBossMusic == null && shouldPlayBossMusic) {
            FileHandle fileHandle = getRandomMusic(EXTRA_BOSS_MUSIC, FALLBACK_BOSS_MUSICS);
            mStageBossMusic = new MusicWrapper(Gdx.audio.newMusic(fileHandle), true, true);
        }

        mStageEnterBossWave = false;
    }

    /**
     * MathUtils.random(n) includes n, so the index covers both lists, fallbacks first. Extras
     * count only when extra assets are loaded and enabled. With one fallback and four extras,
     * index 0 gives stage and index 3 gives extra entry 2, stage4. If the chosen extra file is
     * missing in the package directory, a random internal fallback track is drawn instead.
     */
    private FileHandle getRandomMusic(String[] extraMusics, String[] fallbackMusics) {
        int index;
        if (Assets.instance.isExAssetsLoaded() && mUseExtraMusic) {
            index = MathUtils.random(extraMusics.length + fallbackMusics.length - 1);
        } else {
            index = MathUtils.random(fallbackMusics.length - 1);
        }

        String packageName = AssetPackageData.PACKAGES_DATA[0].downloadInfo.dstPath;
        FileHandle basePath = mBasePath.child(packageName);
        if (index >= fallbackMusics.length) {
            FileHandle file = basePath.child("music/" + extraMusics[index - fallbackMusics.length]+".ogg");
            if(file.exists()) {
                return file;
            } else {
                index = MathUtils.random(fallbackMusics.length - 1);
            }
        }
        return Gdx.files.internal("music/" + fallbackMusics[index] + ".ogg");
    }

    /**
     * Stops the stage track and any boss track ahead of the boss wave. The flag makes
     * onGameResumed choose the boss track from now on.
     */
    public void onEnterBossWave() {
        mStageEnterBossWave = true;

        if (mStageMusic != null) {
            mStageMusic.stop();
        }
        if (mStageBossMusic != null) {
            mStageBossMusic.stop();
        }
    }

    public void onBossWaveStarted() {
        if (mStageBossMusic != null) {
            mStageBossMusic.play();
        }
    }

    /**
     * Picks the track to resume from mStageEnterBossWave; a null wrapper leaves the game silent.
     */
    private void choosePlayStageMusic() {
        if (mStageEnterBossWave) {
            if (mStageBossMusic != null) {
                mStageBossMusic.play();
            }
        } else {
            if (mStageMusic != null) {
                mStageMusic.play();
            }
        }
    }

    private float getMusicResetTime(String musicName) {
        Float time = RESET_TIMES.get(musicName);
        if (time == null) {
            return 0;
        } else {
            return time;
        }
    }

    /**
     * Sound.stop without a stream id stops every playing instance of the boss warning.
     */
    public void onGameScreenOut() {
        stopAndDisposeGameMusic();
        mSounds[BOSS_WARN].stop();
        mVictoryMusic.stop();
        mDefeatMusic.stop();
    }

    public void onEnterBattleSpin(){
        mVictoryMusic.stop();
        mDefeatMusic.stop();
    }
    /**
     * The victory and defeat tracks do not loop and are not polled by update, so they play through
     * once.
     */
    public void onVictory() {
        if (mStageMusic != null) {
            mStageMusic.stop();
        }
        if (mStageBossMusic != null) {
            mStageBossMusic.stop();
        }
        mVictoryMusic.play();
    }

    public void onDefeat() {
        if (mStageMusic != null) {
            mStageMusic.stop();
        }
        if (mStageBossMusic != null) {
            mStageBossMusic.stop();
        }
        mDefeatMusic.play();
    }

    public void onGameFinished(boolean victory) {
        if (victory) {
            onVictory();
        } else {
            onDefeat();
        }
    }

    /**
     * pause clears each wrapper's playing flag, so neither update nor a settings change restarts
     * these tracks until onGameResumed.
     */
    public void onGamePaused() {
        if (mStageMusic != null) {
            mStageMusic.pause();
        }
        if (mStageBossMusic != null) {
            mStageBossMusic.pause();
        }
    }

    public void onGameResumed() {
        choosePlayStageMusic();
    }



    /**
     * Per-ID state of a retained loop: the stream being looped, its current volume, and the
     * seconds left before updateRetainingSound stops it.
     */
    private static class SoundRetainingInfo {
        private boolean retaining = false;
        private float remainingTime;
        private long streamId;
        private float volume;
    }

    /**
     * Per-ID frequency-limiter state. pendingShoot is only ever 0 or 1, and remainingTime counts
     * the seconds until the next shot may play.
     */
    private static class FrequencyLimitedSoundInfo {
        private float volume;
        private float remainingTime;
        private boolean playing;
        private int pendingShoot = 0;
    }

    /**
     * Start of the current window in epoch milliseconds and the plays counted in it. Both start at
     * zero, so the first call always opens a window.
     */
    private static class FrequencyMaximalLimitedSoundInfo {
        private long firstTimestamp;
        private int playedTimes;
    }

    public void onPlayerPlaneEnableInitShield() {
        playSound(PLANE_FLY, 1);
    }

    public void onPlayerPlaneOut(){
        playSound(PLANE_OUT, 1);
    }
    public void onBossTransform() {
        playSound(BOSS_FLY, 1);
    }

    /**
     * Seconds between shots for the frequency limiter, compared against the clamped frame time in
     * update. IDs not listed wait 1 s.
     */
    private float getFrequencyLimitation(int soundID) {
        switch (soundID) {
            case PLANE1_ATTACK:
            case PLANE2_ATTACK:
            case PLANE3_ATTACK:
            case PLANE6_ATTACK_BUMBLE:
            case PLANE8_ATTACK_SHOOT:
            case PLANE8_SHOOT:
                return 0.2f;
            case PLANE4_ATTACK_BUMBLE:
            case PLANE4_TRACK:
                return 0.3f;
            default:
                return 1.0f;
        }
    }

    /**
     * Every ID gets 0.1 s, so a retained loop survives gaps of up to about 0.1 s between calls.
     */
    private float getRetainTime(int soundID) {
        switch (soundID) {
            default:
                return 0.1f;
        }
    }

    /**
     * Epoch milliseconds of the last accepted play per ID, read and written only by
     * playSoundWithMinimalInterval.
     */
    private final long[] mLastPlayingTime;
    private final SoundRetainingInfo[] mSoundRetainingInfos;
    private final FrequencyLimitedSoundInfo[] mFrequencyLimitedSoundInfos;
    private final FrequencyMaximalLimitedSoundInfo[] mFrequencyMaximalLimitedSoundInfos;
    /**
     * Root under which downloaded package directories are resolved with child.
     */
    private final FileHandle mBasePath;
    private boolean mUseExtraMusic;
    /**
     * True from onEnterBossWave until the next onGameScreenInit.
     */
    private boolean mStageEnterBossWave;


    /**
     * Equals the 1000 boundary above which getLevelVolume uses drone volumes; onPlaneShoot handles
     * IDs 1001 to 1004.
     */
    public static final int DRONE_ID_OFFSET = 1000;

    private static final int WINGMAN1_ATTACK = 50;
    private static final int WINGMAN2_ATTACK = 51;
    private static final int WINGMAN3_ATTACK = 52;
    private static final int WINGMAN4_ATTACK = 53;

    private static final int BOSS_ATTACK_1 = 46;
    private static final int BOSS_ATTACK_2 = 47;
    private static final int BOSS_RELOAD = 48;
    private static final int BOSS_ATTACK_CHARGE = 49;
    private static final int AOE_BOOM = 54;
    private static final int RESTRAIN_BOOM = 55;
    private static final int RESTRAIN_HIT = 56;
    private static final int SPLIT_BOOM = 57;
    private static final int STONE_BOOM = 58;

    private static final int PLANE_FLY = 59;
    private static final int PLANE_OUT = 60;
    private static final int BOSS_FLY = 61;

    private static final int ENEMY_BOOM_2 = 62;
    private static final int ENEMY_BOOM_3 = 63;
    private static final int ENEMY_BOOM_4 = 64;

    private static final int COIN_BIG = 65;
    private static final int COIN_SMALL = 66;

    /**
     * Position is the sound ID. Each entry is loaded as sounds/ plus the name plus .ogg, and the
     * array length sizes every per-ID state array, so inserting an entry shifts all later IDs.
     */
    public static final String[] SOUND_FILENAMES = {
            //common se
            "button",
            "menu_open",
            "menu_close",
            "plane_upgrade",
            "get_coins",
            "get_item",
            "plane_unfold",
            "plane_unlock",
            "loading",

            "item_active",
            "shield_active",
            "full_boom",
            "boss_warn",

            "enemy_boom_1",
            "plane_boom",
            "plane8_max",
            "plane8_shoot",
            "boss_boom",
            "plane10_cyclone",
            "super_active",
            "fail_count",

            "plane1_attack",
            "plane2_attack",
            "plane3_attack",
            "plane4_attack_bumble",
            "plane4_attack_missle",
            "plane5_attack_lazer",
            "plane5_attack_shoot",
            "plane6_attack_bumble",
            "plane6_attack_boom",
            "plane7_attack_lighting",
            "plane7_attack_magnet",
            "plane8_attack_shoot",
            "plane8_attack_shot",
            "plane4_track",
            "plane6_boom",
            "plane9_attack_lazer",
            "plane9_attack_shield",
            "plane9_divide",
            "plane9_attack_shoot",


            "plane10_attack_lazer",
            "plane10_attack_boom",
            "plane10_attack_star",
            "plane10_boom",
            "plane10_reform",
            "plane10_attack_black",

            "boss_attack_1",
            "boss_attack_2",
            "boss_reload",
            "boss_attack_charge",

            "wingman1_attack",
            "wingman2_attack",
            "wingman3_attack",
            "wingman4_attack",

            "aoe_boom",
            "restrain_boom",
            "restrain_hit",
            "split_boom",
            "stone_boom",

            "plane_fly",
            "plane_out",
            "boss_fly",

            "enemy_boom_2",
            "enemy_boom_3",
            "enemy_boom_4",

            "coin_big",
            "coin_small",
    };

    /**
     * onLoadFinished reads these by position: 0 menu, 1 victory, 2 defeat, 3 spin, 4 special spin.
     */
    public static final String[] MUSIC_FILENAMES = {
            "menu",
            "victory", "defeat",
            "spin", "special_spin",
    };

    /**
     * Fallback tracks are internal files and are always available to getRandomMusic.
     */
    public static final String[] FALLBACK_STAGE_MUSICS = {
        "stage",
    };
    public static final String[] FALLBACK_BOSS_MUSICS = {
            "boss",
    };

    /**
     * Extra tracks are read from the first downloaded package and drawn only when extra assets are
     * loaded and mUseExtraMusic is true.
     */
    public static final String[] EXTRA_STAGE_MUSIC = {
            "stage2", "stage3", "stage4", "stage5",
    };
    public static final String[] EXTRA_BOSS_MUSIC = {
            "boss2", "boss3", "boss4",
    };

    private static final ArrayMap<String, Float> RESET_TIMES = new ArrayMap<String, Float>();

    static {
        RESET_TIMES.put("menu", 69.75f);
        RESET_TIMES.put("boss", 30.65f);
        RESET_TIMES.put("boss2", 30.65f);
        RESET_TIMES.put("boss3", 30.9f);
        RESET_TIMES.put("boss4", 30.9f);
        RESET_TIMES.put("stage", 30.65f);
        RESET_TIMES.put("stage2", 30.65f);
        RESET_TIMES.put("stage3", 28.15f);
        RESET_TIMES.put("stage4", 37.55f);
        RESET_TIMES.put("stage5", 52.15f);
        RESET_TIMES.put("plane_menu", 28.15f);
    }

    private static final int PLANE10_ATTACK_LASER = 40;
    private static final int PLANE10_ATTACK_BOOM = 41;
    private static final int PLANE10_ATTACK_STAR = 42;
    private static final int PLANE10_BOOM = 43;
    private static final int PLANE10_REFORM = 44;
    private static final int PLANE10_ATTACK_BLACK = 45;
    private static final int PLANE10_CYCLONE = 18;

    private static final int[] COMMON_EFFECTS = {
            BUTTON,
            MENU_OPEN,
            MENU_CLOSE,
            GET_COINS,
            GET_ITEM,
    };

    private static final int[] GAME_EFFECTS = {
            ITEM_ACTIVE,
            SHIELD_ACTIVE,
            FULL_BOOM,
            BOSS_WARN,
            ENEMY_BOOM_1,
            PLANE_BOOM,
            BOSS_BOOM,
            SUPER_ACTIVE,
            FAIL_COUNT,

            BOSS_ATTACK_1,
            BOSS_ATTACK_2,
            BOSS_RELOAD,
            BOSS_ATTACK_CHARGE,

            WINGMAN1_ATTACK,
            WINGMAN2_ATTACK,
            WINGMAN3_ATTACK,
            WINGMAN4_ATTACK,
    };

    private static final int[][] PLANE_EFFECTS = {
            {PLANE1_ATTACK},
            {PLANE2_ATTACK},
            {PLANE3_ATTACK},
            {PLANE4_ATTACK_BUMBLE,
                    PLANE4_ATTACK_MISSILE,
            },
            {PLANE5_ATTACK_LASER, PLANE5_ATTACK_SHOOT},
            {PLANE6_ATTACK_BOOM, PLANE6_ATTACK_BUMBLE},
            {PLANE7_ATTACK_LIGHTING, PLANE7_ATTACK_MAGNET},
            {PLANE8_ATTACK_SHOOT,
                    PLANE8_ATTACK_SHOT,
                    PLANE8_SHOOT,
                    PLANE8_MAX,
            },
            {PLANE9_ATTACK_LASER,
                    PLANE9_ATTACK_SHIELD,
                    PLANE9_DIVIDE,
                    PLANE9_ATTACK_SHOOT,
            },
            {PLANE10_ATTACK_LASER,
                    PLANE10_ATTACK_BOOM,
                    PLANE4_ATTACK_MISSILE,
                    PLANE10_ATTACK_STAR,
                    PLANE10_BOOM,
                    PLANE7_ATTACK_LIGHTING,
                    PLANE10_REFORM,
                    PLANE10_ATTACK_BLACK
            },
    };

    /**
     * Indexed by plane level. Entry 0 is silent, and level 99 gets the last entry.
     */
    private static final float[] LEVEL_VOLUME = {0, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    /**
     * Volumes for IDs above 1000, 11 entries, starting at 0.5 so that level 0 still sounds.
     */
    private static final float[] DRONE_LEVEL_VOLUME = {0.5f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1f, 1f, 1f, 1f};

    /**
     * IDs that playSound routes through MassiveSoundPlayer; deferred shots from the frequency
     * limiter bypass this routing.
     */
    private static final int[] MASSIVE_SOUNDS = {
            PLANE8_MAX,
            PLANE6_ATTACK_BUMBLE,
            PLANE1_ATTACK,
            PLANE2_ATTACK,
            PLANE3_ATTACK,
            ENEMY_BOOM_1,
            ENEMY_BOOM_2,
            ENEMY_BOOM_3,
            ENEMY_BOOM_4,

            COIN_BIG,
            COIN_SMALL,
            STONE_BOOM,
            ITEM_ACTIVE,
            PLANE8_SHOOT,
            PLANE4_TRACK,
            PLANE6_BOOM,
            PLANE7_ATTACK_MAGNET,
    };

    /**
     * Indexed by sound ID; null until onLoadFinished.
     */
    private Sound[] mSounds;

    // musics
    private MusicWrapper mMenuMusic;
    /**
     * Created per game by onGameScreenInit; null outside a game.
     */
    private MusicWrapper mStageMusic;
    private MusicWrapper mStageBossMusic;
    private MusicWrapper mVictoryMusic;
    private MusicWrapper mDefeatMusic;
    private MusicWrapper mSpinMusic;
    private MusicWrapper mSpecialSpinMusic;
    /**
     * Set only when the extra level-screen track is loaded; null otherwise, and every use checks
     * for null.
     */
    private MusicWrapper mLevelScreenMusic;

    // event handler
    public interface MassiveSoundPlayer {
        /**
         * Receives each play of a MASSIVE_SOUNDS ID with the requested volume.
         */
        void play(Sound sound, float volume);
    }

    /**
     * Tracks whether a track should be playing separately from the Music itself, so a track
     * requested while its setting is off can start once the setting is enabled. Looping comes from
     * update restarting an ended track, not from the Music object. music is null when the file was
     * not loaded.
     */
    static class MusicWrapper {
        private boolean looping;
        private boolean playing;
        private Music music;
        private final boolean isMusic;

        private MusicWrapper(Music music, boolean looping, boolean isMusic) {
            this.looping = looping;
            this.music = music;
            this.isMusic = isMusic;
        }

        /**
         * playing is set even when nothing starts, recording the request for onEnableChanged.
         */
        private void play() {
            if (isEnabled() && music != null) {
                music.play();
            }
            playing = true;
        }

        private void update() {
            if (music == null) {
                return;
            }
            if (!isEnabled()) {
                return;
            }
            if (!playing) {
                return;
            }
            if (!looping) {
                return;
            }

            // A looping track that has ended is rewound and started again. A track paused through
            // pause has playing false and is left alone.
            if (!music.isPlaying()) {
                music.setPosition(0);
                music.play();
            }
        }

        /**
         * isMusic selects the music setting; false means the track follows the sound setting.
         */
        private boolean isEnabled() {
            if (isMusic) {
                return Configuration.settingData.isMusic();
            } else {
                return Configuration.settingData.isSound();
            }
        }

        private void stop() {
            if (music != null) {
                music.stop();
            }
            playing = false;
        }

        /**
         * Switching the setting off stops the track but keeps the playing flag, so switching it
         * back on restarts looping tracks from the beginning. Non-looping tracks are not resumed.
         */
        private void onEnableChanged() {
            if (!isEnabled()) {
                if (music != null) {
                    music.stop();
                }
            } else if (looping && playing) {
                if (music != null) {
                    music.play();
                }
            }
        }

        /**
         * Only the stage and boss wrappers are disposed, from stopAndDisposeGameMusic.
         */
        private void dispose() {
            if (music != null) {
                music.dispose();
            }
        }

        /**
         * Unlike stop, this keeps the playback position, so a later play resumes. The cleared flag
         * stops update from restarting the track in the meantime.
         */
        public void pause() {
            if (music != null) {
                music.pause();
            }
            playing = false;
        }
    }

}
