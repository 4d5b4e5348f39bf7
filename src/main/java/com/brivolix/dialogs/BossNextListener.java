/*
 * Wires the boss finish dialog's next button: the unlock state captured at construction is
 * forwarded to bossNext() once checkUnlimitedEnergyDialog lets the action run.
 */
package com.brivolix.dialogs;

import com.brivolix.utils.listeners.SoundButtonListener;

class BossNextListener extends SoundButtonListener {
    final BossFinishDialog dialog;
    final boolean nextDifficultyUnlocked;
    final int nextLevelId;
    final boolean noNextLevel;

    BossNextListener(BossFinishDialog dialog, boolean nextDifficultyUnlocked, int nextLevelId, boolean noNextLevel) {
        this.dialog = dialog;
        this.nextDifficultyUnlocked = nextDifficultyUnlocked;
        this.nextLevelId = nextLevelId;
        this.noNextLevel = noNextLevel;
    }

    @Override
    public void touchUpEffect() {
        // The base sound effect plays before the energy check.
        super.touchUpEffect();
        dialog.checkUnlimitedEnergyDialog(()->dialog.bossNext(nextDifficultyUnlocked, nextLevelId, noNextLevel));
    }
}
