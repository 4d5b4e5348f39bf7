/*
 * Decides what each chest button does and supplies chest counts, prices and reward hints to the
 * view. Clicks, start and screen updates come in from the view. The presenter queries the chest
 * manager, converting view indices 0 to 2 into manager types 1 to 3, and pushes results back
 * through view calls.
 */
package com.brivolix.mvps.chest;

import com.brivolix.assets.SettingData;
import com.brivolix.managers.ChestManager;

import java.util.Locale;

public class ChestPresenter implements ChestContracts.Presenter {

  private final ChestContracts.View view;
  private final ChestManager chestManager;
  private final SettingData settingData;
  private static final String RARE_HINT = "Open Common Chest To Get %d Rewards";
  private static final String EPIC_HINT = "Open Epic Chest To Get %d Rewards";
  private static final String LEGEND_HINT = "Open Legend Chest To Get %d Rewards";
  private static final String[] HINTS = { RARE_HINT, EPIC_HINT, LEGEND_HINT};

  ChestPresenter(ChestContracts.View view, ChestManager chestManager, SettingData settingData) {
    this.view = view;
    this.chestManager = chestManager;
    this.settingData = settingData;
  }

  public void setupDependency() {
    view.setPresenter(this);
  }

  @Override
  public void onButtonClicked(int index) {
    int chestType = getManagerChestType(index);

    // If at least one chest is owned, the click opens one. Otherwise it tries to buy one, and if
    // the purchase fails it asks the view to offer diamonds at that chest's price.
    if (chestManager.getChestCount(chestType) > 0) {
      ChestManager.Result[] result = chestManager.openChest(chestType);
      settingData.addTodayGameObtain(26);
      // A null result skips the claim dialog, but the screen is still refreshed.
      if (result != null) {
        view.showClaimDialog(result, chestType);
      }
      view.updateScreen();
    } else {
      if (chestManager.buyChest(chestType)) {
        // A bought chest is not opened; one chest prop is animated flying from its button instead.
        view.showGetChestAnimation(index, chestManager.getChestPropId(chestType), 1);
        view.updateScreen();
      } else {
        view.showBuyDiamondDialog(chestManager.getChestPrice(chestType));
      }
    }
  }

  @Override
  public void onHelpClicked() {
    view.showHintDialog();
  }

  @Override
  public void start() {
    updateState();
    updateHint();
  }

  @Override
  public void onScreenUpdated() {
    updateState();
  }

  // Maps the view's chest index to the manager's chest type.
  private int getManagerChestType(int i) {
    switch (i) {
      case ChestContracts.CHEST_RARE: return 1;
      case ChestContracts.CHEST_EPIC: return 2;
      case ChestContracts.CHEST_LEGEND: return 3;
    }
    // Any index other than the three chest indices ends here with an AssertionError.
    throw new AssertionError("unknown type " + i);
  }

  private void updateHint() {
    for (int i = 0; i < ChestContracts.CHEST_TYPE_COUNT; i++) {
      int type = getManagerChestType(i);
      int count = chestManager.getChestRewardItemsCount(type);

      // Locale.US keeps the number formatting fixed. For example, a count of 5 at index 1 gives
      // "Open Epic Chest To Get 5 Rewards".
      String hint = String.format(Locale.US, HINTS[i], count);
      view.setHint(i, hint);
    }
  }

  private void updateState() {
    int totalChestCount = 0;
    for (int i = 0; i < ChestContracts.CHEST_TYPE_COUNT; ++i) {
      int type = getManagerChestType(i);

      int count = chestManager.getChestCount(type);
      view.setButtonState(i, count, chestManager.getChestPrice(type));

      // The counts of all three types are summed for the view, so 2 rare, 0 epic and 1 legend give
      // 3.
      totalChestCount += count;
    }

    view.setChestCount(totalChestCount);
  }
}
