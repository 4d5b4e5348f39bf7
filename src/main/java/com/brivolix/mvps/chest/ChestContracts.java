/*
 * Declares the contract between the chest screen's presenter and view: the presenter takes clicks
 * and refresh calls, and the view renders button state, hints and counts and opens dialogs. Chests
 * are addressed by the view indices 0 to 2 below.
 */
package com.brivolix.mvps.chest;

import com.brivolix.managers.ChestManager;
import com.brivolix.mvps.BaseContracts;

public interface ChestContracts {

  interface Presenter extends BaseContracts.BasePresenter {
    void onButtonClicked(int index);

    void onHelpClicked();

    void start();

    void onScreenUpdated();
  }

  interface View extends BaseContracts.BaseView<Presenter> {
    void setButtonState(int index, int count, int price);

    void updateScreen();

    void showClaimDialog(ChestManager.Result[] result, int chestType);

    void showBuyDiamondDialog(int price);

    void setHint(int index, String hint);

    void showGetChestAnimation(int index, int propId, int count);

    void showHintDialog();

    void setChestCount(int chestCount);
  }

  /**
   * These are view-side chest indices, used as array positions in the view. CHEST_TYPE_COUNT is
   * both the array length and the loop bound.
   */
  int CHEST_RARE = 0;
  int CHEST_EPIC = 1;
  int CHEST_LEGEND = 2;
  int CHEST_TYPE_COUNT = 3;



}
