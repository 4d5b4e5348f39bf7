/*
 * Plays a Spine chest-opening animation inside the dialog group and places each claimed item where
 * its piece of the animation lands. createChestAnimation loads the skeleton, uses setupAnimation
 * to queue the opening and looping clips chosen by chestType, and applies a skin built from
 * claimResults so each of the five positions shows a common or a rare attachment. Spine events
 * named "1" carry a 1-based item index, and onSettled moves that item to its slot's world position
 * and shows it. The opening clip's length becomes the delay before the claim button.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.managers.ChestManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * 带动画的开箱子界面
 **/
public class AniChestClaimedDialog extends ChestClaimedDialog {
    /**
     * Created in createChestAnimation; onSettled and getLogMessage read its skeleton and track 0,
     * so neither may run before it exists.
     */
    private BaseAnimation chestAnimation;
    /**
     * Length in seconds of the opening clip, set by setupAnimation and returned by getClaimDelay;
     * it stays 0 until createChestAnimation has run.
     */
    private float claimButtonDelay;

    public AniChestClaimedDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void createChestAnimation() {
        // 羊皮动画
        chestAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/xz4.json", SkeletonData.class));
        setupAnimation();
        // Replaces the skeleton's skin so that each position draws the attachment matching its
        // result's rarity.
        chestAnimation.setSkin(generateSkin(chestAnimation, claimResults)); // 改配件的位置
        chestAnimation.addStateListener(new AnimationState.AnimationStateAdapter () {
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                // Each landing fires an event named "1" whose int value is the 1-based item id
                // that onSettled expects.
                if (event.getData().getName().equals("1")) {
                    // Actions.run defers onSettled to the group's next act step instead of running
                    // it inside the animation state's event dispatch.
                    group.addAction(Actions.run(() -> onSettled(event.getInt()))); // 落下来了
                }
            }
        });
        Actor chestPlaceholder = group.findActor("chest_placeholder");
        // Inserting right after the placeholder puts the animation at the placeholder's place in
        // the draw order.
        group.addActorAfter(chestPlaceholder, chestAnimation);
        // The skeleton origin is put at the placeholder's bottom centre.
        chestAnimation.setPosition(chestPlaceholder.getX(Align.bottom), chestPlaceholder.getY(Align.bottom));
    }

    private void setupAnimation() {
        String aniName, stableName;
        // Types 1, 2 and 3 map to the LAN, HONG and ZI clips; any other value throws, which aborts
        // createChestAnimation.
        switch (chestType) {
            case 1:
                aniName = "LAN";
                stableName = "LAN2";
                break;
            case 2:
                aniName = "HONG";
                stableName = "HONG2";
                break;
            case 3:
                aniName = "ZI";
                stableName = "ZI2";
                break;
            default:
                throw new AssertionError("unknown chestType " + chestType);
        }
        // Track 0 plays the opening clip once, and the looping clip is queued with delay 0 to
        // follow as soon as it ends.
        chestAnimation.setAnimation(0, aniName, false);
        chestAnimation.addAnimation(0, stableName, true, 0);
        // For example, a 2.5 s opening clip makes the claim button wait 2.5 s.
        claimButtonDelay = chestAnimation.getAnimationDuration(aniName);
    }

    /**
     * id is 1-based; only rarity exactly 0 picks the lan slot, so id 3 with rarity 1 gives
     * "zi_front_3".
     */
    private String getSlotName(int id) {
        if (claimResults[id - 1].rarity == 0) {
            // 普通
            return "lan_front_" + id;
        } else {
            // 稀有
            return "zi_front_" + id;
        }
    }

    /**
     * 动画中的某个物品落地了，展示之
     */
    final void onSettled(int id) {
        Skeleton skeleton = chestAnimation.getSkeleton();
        // Both items and claimResults are indexed with id - 1, so the event value must be between
        // 1 and their length.
        Item item = items[id - 1];
        Slot slot = skeleton.findSlot(getSlotName(id));
        // A null attachment here means the slot is showing nothing at this moment; that case is
        // logged and falls back to the bone origin.
        RegionAttachment region = (RegionAttachment) slot.getAttachment();
        if (region != null) {
            Vector2 position = new Vector2(region.getX(), region.getY());
            // The region's x and y are offsets in bone-local space; localToWorld turns them into
            // skeleton world coordinates via the bone's current transform.
            slot.getBone().localToWorld(position);
            item.setPosition(position.x, position.y);
        } else {
            // Any exception while logging is swallowed so the item is still positioned and shown.
            try {
                String msg = getLogMessage(id, skeleton);
                Gdx.app.log(AniChestClaimedDialog.class.getSimpleName(), msg);
                GalaxyAttackGame.launcherListener.getUserEventTracker().logError(
                        "nullAttachmentInOnSettled", msg,
                        AniChestClaimedDialog.class.getSimpleName());
            } catch (Exception ignored) {

            }
            item.setPosition(slot.getBone().getWorldX(), slot.getBone().getWorldY());
        }
        // Reached on both branches, so every settled item becomes visible.
        item.show();
    }

    /**
     * Builds a diagnostic line such as "type 2 id 3 TFFFF FFFFF claim 0 1 0  time 1.2", where each
     * T or F tells whether lan_front_1..5 and then zi_front_1..5 have a null attachment.
     */
    private String getLogMessage(int id, Skeleton skeleton) {
        StringBuilder msg = new StringBuilder();
        msg.append("type ").append(chestType).append(" id ").append(id).append(' ');
        for (int i = 0; i < 2; i++) {
            for (int j = 1; j <= 5; j++) {
                Slot slot = skeleton.findSlot((i == 0 ? "lan_front_" : "zi_front_") + j);
                msg.append(slot.getAttachment() == null ? "T" : "F");
            }
            msg.append(' ');
        }
        msg.append("claim ");
        ChestManager.Result[] claimResults = this.claimResults;
        for (ChestManager.Result result : claimResults) {
            msg.append(result.rarity).append(' ');
        }
        msg.append(" time ");
        // "null" is written when track 0 has no current entry.
        AnimationState.TrackEntry current = chestAnimation.getState().getCurrent(0);
        if (current != null) {
            msg.append(current.getAnimationTime());
        } else {
            msg.append("null");
        }
        return msg.toString();
    }

    /**
     * Fills a skin for five positions: a missing or null result, or rarity 0 or below, copies the
     * LAN skin's lan slots, otherwise the ZI skin's zi slots; rarities [0, 1] give rare only at
     * position 2.
     */
    private Skin generateSkin(BaseAnimation animation, ChestManager.Result[] results) {
        final SkeletonData skeletonData = animation.getSkeleton().getData();
        final Skin customSkin = new Skin("custom");
        final Skin skin1 = skeletonData.findSkin("LAN");
        final Skin skin2 = skeletonData.findSkin("ZI");

        // Scratch arrays shared by every copySlotIntoSkin call, which clears them first.
        Array<String> names = new Array<String>();
        Array<Attachment> attachments = new Array<Attachment>();
        for (int i = 0; i < 5; i++) {
            ChestManager.Result result = null;
            if (i < results.length) {
                result = results[i];
            }

            if (result == null || result.rarity <= 0) {
                copyPositionIntoSkin(i, skeletonData, false, skin1, customSkin, names, attachments);
                continue;
            }

            // 图片的前面和后面
            copyPositionIntoSkin(i, skeletonData, true, skin2, customSkin, names, attachments);
        }

        return customSkin;
    }

    /**
     * Converts the 0-based loop index to Spine's 1-based slot suffix and copies both the front and
     * back slots of that position.
     */
    private void copyPositionIntoSkin(
            int i, SkeletonData skeletonData,
            boolean isRare, Skin originalSkin, Skin generatedSkin, Array<String> names, Array<Attachment> attachments) {
        // spine中的索引是从1开始的
        i++;
        // 图片的前面和后面
        final int slotIndex1, slotIndex2;
        if (isRare) {
            slotIndex1 = skeletonData.findSlot("zi_front_" + i).getIndex();
            slotIndex2 = skeletonData.findSlot("zi_back_" + i).getIndex();
        } else {
            slotIndex1 = skeletonData.findSlot("lan_front_" + i).getIndex();
            slotIndex2 = skeletonData.findSlot("lan_back_" + i).getIndex();
        }

        copySlotIntoSkin(slotIndex1, originalSkin, generatedSkin, names, attachments, skeletonData);
        copySlotIntoSkin(slotIndex2, originalSkin, generatedSkin, names, attachments, skeletonData);
    }

    /**
     * Copies each attachment of one slot under its original name, pairing names and attachments by
     * index, so the two lookups are expected to list them in the same order.
     */
    private void copySlotIntoSkin(
            int slotIndex,
            Skin originalSkin, Skin generatedSkin,
            Array<String> names, Array<Attachment> attachments,
            SkeletonData skeletonData
    ) {
        // Cleared because the find calls add to the arrays and the arrays carry the previous
        // slot's entries.
        names.clear();
        attachments.clear();

        originalSkin.findNamesForSlot(slotIndex, names);
        originalSkin.findAttachmentsForSlot(slotIndex, attachments);

        for (int j = 0; j < names.size; j++) {
            generatedSkin.addAttachment(slotIndex, names.get(j), attachments.get(j));
        }
    }

    @Override
    protected Item createItem(Group parent, ChestManager.Result result) {
        Item item = super.createItem(parent, result);
        // The item's background is hidden, so only the item itself appears over the animation.
        item.hideBackground();
        return item;
    }

    /**
     * No delayed reveal is needed because onSettled shows each item when its landing event fires.
     */
    @Override
    protected void delayShowItems() {
        // 不需要
    }

    @Override
    protected float getClaimDelay() {
        // Equals the opening clip's length, so the claim button waits for the chest to finish
        // opening.
        return claimButtonDelay;
    }
}
