/*
 * Plays a pack-opening spine animation and then hands its rewards on to CardBagObtainedDialog. The
 * opener sets the static cardBagType and results before showDialog; the constructor copies and
 * clears them. The skeleton is queued on a private AssetManager in syncLoad, loading advances in
 * act each frame, and the animation actor is built once it is ready. When the animation completes,
 * or on back, the dialog closes once and opens the obtained dialog with the same bag type and
 * results.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.AutoDetectInternalFileResolver;
import com.brivolix.constants.Constant;
import com.brivolix.loader.commonLoader.StandAloneSkeletonDataLoader;
import com.brivolix.managers.RewardsManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.widgets.DynamicLoadedAnimation;

public class CardBagOpenDialog extends BaseDialog {
    public static final int BAG_COMMON = 0;
    public static final int BAG_RARE = 1;
    public static final int BAG_LEGEND = 2;

    /**
     * Handoff fields read once by the constructor and reset, so they must be set before each
     * showDialog call.
     */
    public static int cardBagType = CardBagOpenDialog.BAG_RARE;
    public static boolean isopenSingleCard = true;
    public static Array<RewardsManager.Result> results;

    private Array<RewardsManager.Result> mresults;
    private boolean mIsOpenSingleCard;


    private final AssetManager assetManager;
    private DynamicLoadedAnimation ani;
    private BaseAnimation baseAnimation;
    private final String[] skinNames = {"haung", "lan", "lv"};
    private String aniName = "standalone_animations/home/kabao_tx.skel";

    /**
     * Keeps the close-and-reopen step to one run when both the animation end and a back press
     * arrive.
     */
    private boolean clicked;
    private int mcardBagType;

    public CardBagOpenDialog(Group group, BaseScreen screen) {
        super(group, screen);
        mcardBagType = cardBagType;
       cardBagType = -1;
       mIsOpenSingleCard = false;

       mresults = results;
       results = null;
       assetManager = createAssetManager();

    }

    private void onScreenClicked() {
        if (!clicked) {
            clicked = true;
            close();

            showCardBagObtainedDialog();
        }
    }

    private void showCardBagObtainedDialog() {
        // Without results nothing follows and the dialog just closes.
        if (mresults == null) return;
        CardBagObtainedDialog.cardType = mcardBagType;
        CardBagObtainedDialog.results = mresults;
        screen.showDialog("cocos/dialogs/cardBagObtainedDialog.json", CardBagObtainedDialog.class);
    }

    @Override
    protected void syncLoad() {
        super.syncLoad();
        // Only queued here; the load progresses as act calls update on the same manager.
        assetManager.load(aniName, SkeletonData.class);
    }

    @Override
    public void showAnimation() {
        group.setOrigin(Constant.BASE_WIDTH / 2, Constant.BASE_HEIGHT / 2);
        group.setVisible(true);
        layer.setVisible(true);

        GalaxyAttackGame.resumeInputProcessor();
    }

    @Override
    protected void disposeResources() {
        super.disposeResources();
        if (ani != null) {
            ani.unload();
        }
        // Unloads the skeleton and disposes the manager, which this dialog creates and owns.
        assetManager.unload(aniName);
        assetManager.dispose();
    }

    @Override
    protected void hideAnimation() {
        onDialogStartClosing();
        layer.remove();
        removeDialogGroup();
    }

    @Override
    public void onBack() {
        onScreenClicked();
    }


    /**
     * Skeleton files go through StandAloneSkeletonDataLoader, which shares the manager's file
     * resolver.
     */
    protected AssetManager createAssetManager() {
        AssetManager assetManager = new AssetManager(new AutoDetectInternalFileResolver());
        assetManager.setLoader(SkeletonData.class, new StandAloneSkeletonDataLoader(assetManager.getFileHandleResolver()));
        return assetManager;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        assetManager.update();
        // The null check builds the actor only once; nothing is drawn until loading finishes.
        if (baseAnimation == null && assetManager.isLoaded(aniName, SkeletonData.class)) {
            createCardSpineDirect(assetManager.get(aniName, SkeletonData.class));
        }
    }

    private void createCardSpineDirect(SkeletonData skeletonData){
        baseAnimation = new BaseAnimation(skeletonData);
        group.addActor(baseAnimation);
        // Centred horizontally at height 650 in the dialog group.
        baseAnimation.setPosition(group.getWidth() / 2, 650, Align.center);
        baseAnimation.setSkin(getSkinName(mcardBagType));
        // Plays once without looping, so its completion triggers the close.
        baseAnimation.setAnimation(0, "kabao", false);

        baseAnimation.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                // Deferred with postRunnable so the close runs outside the spine state callback.
                Gdx.app.postRunnable(() -> onScreenClicked());
            }
        });
    }

    /**
     * Bag type 4 maps to lan, 5 to haung, and every other value, including the -1 reset, to lv.
     */
    private String getSkinName(int cardbagType) {
        switch (cardbagType) {
            case 4:
                return "lan";
            case 5:
                return "haung";
            default:
                return "lv";
        }
    }

    /**
     * Builds the animation through DynamicLoadedAnimation instead, choosing the skin by indexing
     * skinNames with the bag type.
     */
    public void createCardBagSpine() {
        ani = new DynamicLoadedAnimation(assetManager, "standalone_animations/home/kabao_tx.skel");
        group.addActor(ani);
        ani.setPosition(group.getWidth() / 2, 650, Align.center);
        ani.setSkinName(skinNames[mcardBagType]);
        ani.setAnimation("kabao", false);

        ani.setAnimationListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);

                Gdx.app.postRunnable(() -> onScreenClicked());
            }
        });
    }


    @Override
    public boolean isBigDialog() {
        return true;
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }
}
