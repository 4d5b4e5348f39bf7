/*
 * Binds named actors in a scene2d group to the chest contract: three open buttons with red-dot
 * badges, three hint labels and a help button. Clicks go to the presenter, while dialogs,
 * animations, screen refresh and the total chest count go to the Adapter supplied by the caller.
 * The presenter is set after construction, so the listeners built in the constructor only read it
 * when clicked. start and onScreenUpdated are the outside entry points that make the presenter
 * repaint.
 */
package com.brivolix.mvps.chest;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.managers.ChestManager;
import com.brivolix.utils.LabelUtils;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.Label4;
import com.brivolix.utils.CocosUtil;

public class ChestView implements ChestContracts.View {

  private ChestContracts.Presenter presenter;
  private final Group group;
  private Label4 []hints;

  /**
   * These are callbacks into the hosting screen, which carry out everything this view cannot do
   * with its own actors.
   */
  public interface Adapter {

    void updateScreen();

    void showClaimDialog(ChestManager.Result[] result, int chestType);

    void showBuyDiamondDialog(int price);

    /**
     * showGetChestAnimation calls this right before playItemFlyAnimation, with the same prop id
     * and count.
     */
    void reserveItemCountForItemFlyAnimation(int propId, int count);

    void playItemFlyAnimation(int propId, int count, float x, float y, Actor parent);

    void showHintDialog();

    void setChestCount(int count);
  }

  ChestView(Group group, ChestView.Adapter adapter) {
    this.group = group;
    this.adapter = adapter;

    // Each step looks up children by name, so the group must contain every named actor; findActor
    // returns null for a missing name.
    createButtons();
    createHintLabels();
    setupHelpButton();
  }

  private Actor helpButton;
  private void setupHelpButton() {
    helpButton = CocosUtil.findActor(group, "question_mark", Touchable.enabled);
    helpButton.addListener(new SoundButtonListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        presenter.onHelpClicked();
      }
    });
  }

  private void createHintLabels() {
    hints = new Label4[ChestContracts.CHEST_TYPE_COUNT];
    // Each label lands at the chest index that the presenter later passes to setHint.
    hints[ChestContracts.CHEST_RARE] =
        LabelUtils.replaceLabel((Label) group.findActor("rare_chest_hint"));
    hints[ChestContracts.CHEST_EPIC] =
        LabelUtils.replaceLabel((Label) group.findActor("epic_chest_hint"));
    hints[ChestContracts.CHEST_LEGEND] =
        LabelUtils.replaceLabel((Label) group.findActor("legend_chest_hint"));
  }

  private ButtonAdapter []buttons;
  private final ChestView.Adapter adapter;

  /**
   * Wraps one chest button group. It is both the button's click listener and the holder of its
   * diamond price, open text and red dot.
   */
  private static class ButtonAdapter extends SoundButtonListener {

    private final Group group;
    private final Actor diamondIcon;
    private final Label diamondFont;
    private final Actor openFont;
    private final Group redDot;
    private final Runnable onClicked;

    ButtonAdapter(Group group, Group redDot, Runnable onClicked) {
      this.group = group;
      diamondIcon = group.findActor("diamond_icon");
      diamondFont = (Label) group.findActor("diamond_font");
      openFont = group.findActor("open_font");
      this.redDot = redDot;
      this.onClicked = onClicked;

      RedDotHelper.setupRedDotAnimation(this.redDot);
      // Registering itself on the group means a click anywhere in the button group runs onClicked.
      group.addListener(this);
    }

    /**
     * With a count of 0 the button shows the diamond icon and price; with any chests it shows the
     * open text instead. The price text is updated either way, and the red dot receives the raw
     * count.
     */
    public void setState(int count, int diamondCount) {

      diamondFont.setVisible(count == 0);
      diamondIcon.setVisible(count == 0);
      openFont.setVisible(count != 0);
      diamondFont.setText(Integer.toString(diamondCount));

      RedDotHelper.setRedDotCount(redDot, count);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
      onClicked.run();
    }
  }

  private void createButtons() {

    buttons = new ButtonAdapter[ChestContracts.CHEST_TYPE_COUNT];

    buttons[ChestContracts.CHEST_RARE] = new ButtonAdapter(
        (Group) group.findActor("btn_rare_open"),
        (Group) group.findActor("rare_red_dot"),
        () -> presenter.onButtonClicked(ChestContracts.CHEST_RARE)
    );

    buttons[ChestContracts.CHEST_EPIC] = new ButtonAdapter(
        (Group) group.findActor("btn_epic_open"),
        (Group) group.findActor("epic_red_dot"),
        () -> presenter.onButtonClicked(ChestContracts.CHEST_EPIC)
    );

    buttons[ChestContracts.CHEST_LEGEND] = new ButtonAdapter(
        (Group) group.findActor("btn_legend_open"),
        (Group) group.findActor("legend_red_dot"),
        () -> presenter.onButtonClicked(ChestContracts.CHEST_LEGEND)
    );
  }

  @Override
  public void setButtonState(int index, int count, int price) {
    buttons[index].setState(count, price);
  }

  @Override
  public void updateScreen() {
    adapter.updateScreen();
  }

  @Override
  public void showClaimDialog(ChestManager.Result[] result, int chestType) {
    adapter.showClaimDialog(result, chestType);
  }

  @Override
  public void showBuyDiamondDialog(int price) {
    adapter.showBuyDiamondDialog(price);
  }

  @Override
  public void setPresenter(ChestContracts.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void setHint(int index, String hint) {
    hints[index].setText(hint);
  }

  @Override
  public void showGetChestAnimation(int index, int propId, int count) {
    // The button's stored group gives the fly animation its starting point.
    Actor button = buttons[index].group;
    adapter.reserveItemCountForItemFlyAnimation(propId, count);
    // Alignment 1 is libGDX Align.center, so the flight starts at the button's centre, in its
    // parent's coordinates.
    adapter.playItemFlyAnimation(propId, count, button.getX(1), button.getY(1), button.getParent());
  }

  @Override
  public void showHintDialog() {
    adapter.showHintDialog();
  }

  @Override
  public void setChestCount(int chestCount) {
    adapter.setChestCount(chestCount);
  }

  /**
   * This is the host's entry point, and setPresenter must already have run, as ChestFactory
   * arranges.
   */
  public void start() {
    presenter.start();
  }

  public void onScreenUpdated() {
    presenter.onScreenUpdated();
  }
}
