/*
 * Builds a horizontally scrolling picker of ten planes, laid out twice side by side in two
 * identical rows so the pane can wrap around endlessly. Each item is a Group built by the Adapter
 * from a layout file, and tapping its bgGroup either selects that plane or, when the plane's prop
 * stock is zero, opens a purchase dialog. The selected id lives in chooseNum, and updatePropGroup
 * redraws the selection marker and stock labels in both copies. act shifts the scroll position by
 * half the content width near either end.
 */
package com.brivolix.ui;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.BuyItemsDialog;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class PreparePlanePane extends ScrollPane{

    /**
     * Supplies what the pane cannot do itself: parseScene turns a layout path into an actor tree
     * whose named children (bgGroup, plane_item_icon, prop_font, prop_max, plane_item_choose) are
     * looked up later, and showDialog opens a dialog from a layout path.
     */
    public interface Adapter{
        Group parseScene(String json);
        void showDialog(String json, Class<? extends BaseDialog> cls);
    }

    private final Adapter adapter;
    private final Table table;
    /**
     * Plane id from 1 to 10 that is currently selected; it is matched against the id in both
     * copies, so the same plane is marked in each half.
     */
    private int chooseNum;


    /**
     * Ignores the culling area the scroll pane hands its widget, so this table's children are not
     * culled against the visible region.
     */
    static class NoCullTable extends Table{

        @Override
        public void setCullingArea(Rectangle cullingArea) {
        }
    }

    public int getChooseNum() {
        return chooseNum;
    }

    public PreparePlanePane(Adapter adapter, int chooseNum) {
        super(null);
        this.adapter = adapter;
        this.chooseNum = chooseNum;
        table = new NoCullTable();
        Table table1 = new Table();
        Table table2 = new Table();

        table1.setName("table1");
        table2.setName("table2");

        // Both halves must hold the same sequence so that a jump of half the table width shows
        // identical content.
        this.table.add(table1);
        this.table.add(table2);
        table.setTransform(true);
        setActor(this.table);

        for(int i = 1; i <= 10; i ++){
            Actor actor = addPlane(i);
            // Negative padding of 60 on each side makes neighbouring items overlap by 120 in
            // total, which the 240/2 below subtracts back out.
            table1.add(actor).pad(-60);
        }

        for(int i = 1; i <= 10; i ++){
            Actor actor = addPlane(i);
            table2.add(actor).pad(-60);
        }

        // Layout must run before cell and table widths are read; otherwise they are still zero and
        // the first scroll lands in the wrong place.
        validate();
        // Example: with items 400 wide the step is 280, so for chooseNum 3 and a table1 width W
        // the scroll starts at W-250+560, inside the second half, leaving room to scroll either
        // way before wrapping.
        float actorWidth = table1.getCells().first().getActorWidth()-240.0f/2;
        setScrollX(table1.getWidth()-500.0f/2+(chooseNum-1)*actorWidth);
        // Applies the new position at once instead of easing toward it.
        updateVisualScroll();
    }

    /**
     * Builds one item for a plane id; ids 1 to 10 select the icon region and index
     * Constant.preparePlaneDialogPropArray.
     */
    protected Group addPlane(int id){
        Group group = createTableChildren();
        group.setName("plane" + id);
        Image plane_item_icon = (Image)group.findActor("plane_item_icon");
        plane_item_icon.setDrawable(new TextureRegionDrawable(Assets.instance.bigUI.findRegion("prepare_plane" + id)));

        // Plane 1 needs no prop: its count label is hidden, prop_max stays visible, and a tap
        // selects it without a stock check.
        if (id == 1) {
            Actor prop_font = group.findActor("prop_font");
            prop_font.setVisible(false);
            group.findActor("bgGroup").addListener(new LClickListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    // A release that ends a drag is not treated as a tap.
                    if(isPanning()){
                        return;
                    }
                    chooseNum = id;
                    updatePropGroup();
                }
            });
        } else {
            final int propId = Constant.preparePlaneDialogPropArray[id];
            // Used only for the first label; the stock is read again at tap time and in
            // updatePropGroup.
            final int prop = Configuration.settingData.getProp(propId);
            ((Label) group.findActor("prop_font")).setText("" + prop);
            Actor prop_max = group.findActor("prop_max");
            prop_max.setVisible(false);
            group.findActor("bgGroup").addListener(new LClickListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    if(isPanning()){
                        return;
                    }
                    // Read fresh because purchases or use may have changed the stock since the
                    // item was built.
                    int prop = Configuration.settingData.getProp(propId);
                    if (prop > 0) {
                        chooseNum = id;
                        updatePropGroup();
                    } else {
                        // A price of -1 means the prop cannot be bought here, so the tap does
                        // nothing.
                        int price = Constant.PREPARE_PROPS_PRICE_COIN[propId];
                        if(price!=-1){
                            // The dialog reads these static fields, so they have to be set before
                            // showDialog.
                            BuyItemsDialog.propsId=propId;
                            BuyItemsDialog.type=1;
                            BuyItemsDialog.boostPrice = price;
                            adapter.showDialog("cocos/dialogs/buyItemsDialog.json",BuyItemsDialog.class);
                        }
                    }
                }
            });
        }

        BaseAnimation plane_item_choose = new BaseAnimation(Assets.instance.assetManager.get("animations/feijixuanze.json", SkeletonData.class));
        ZGame.instance.changeToAnimation(group.findActor("plane_item_choose"), plane_item_choose, "feijixuanze", 1, 5.5f, 0);

        return group;
    }

    /**
     * Only bgGroup takes input: every direct child is made untouchable first and bgGroup is then
     * re-enabled, so icons and labels drawn over it do not swallow taps.
     */
    private Group createTableChildren(){
        Group group = adapter.parseScene("cocos/group/preparePlaneItem.json");

        for(Actor child : group.getChildren()){
            child.setTouchable(Touchable.disabled);
        }
        group.findActor("bgGroup").setTouchable(Touchable.enabled);

        return group;
    }

    /**
     * Public hook to refresh markers and counts, for example after a purchase changes the stock.
     */
    public void update() {
        updatePropGroup();
    }

    private void updatePropGroup() {
        // Walks all twenty items: i from 1 to 10 addresses table1 and 11 to 20 table2, with j the
        // plane id in both; plane 1 gets an effectively unlimited count.
        for (int i = 1; i <= 20; i++) {
            int type = (i>10)?2:1;
            Group itemGroup = ((Group)((Table)table.findActor("table"+type)).findActor("plane"+(i>10?i-10:i)));
            final Actor choose = itemGroup.findActor("plane_item_choose");
            int j = i>10?i-10:i;
            int count;
            if(j==1){
                count = Integer.MAX_VALUE;
            }else{
                int itemId = Constant.preparePlaneDialogPropArray[j];
                count = Configuration.settingData.getProp(itemId);
            }
            if(j == chooseNum){
                choose.setVisible(true);
                if(choose instanceof BaseAnimation){
                    final BaseAnimation pc = (BaseAnimation)choose;
                    // The chosen item plays the switch animation once, then on completion returns
                    // to the looping idle animation and drops its listeners so the handler runs
                    // only once.
                    pc.setAnimation(0, "fjxzqh", false);
                    pc.addStateListener(new AnimationState.AnimationStateAdapter(){
                        @Override
                        public void complete(AnimationState.TrackEntry entry) {
                            super.complete(entry);
                            ((BaseAnimation) choose).setAnimation(0, "feijixuanze", true);
                            ((BaseAnimation) choose).clearStateListener();
                        }
                    });
                }
                ((Label)itemGroup.findActor("prop_font")).setText(""+(count-1));
            }else{
                // The chosen label shows one fewer than the stock to reflect the prop this
                // selection will use, so 3 in stock reads 2; others show the full stock.
                choose.setVisible(false);
                ((Label)itemGroup.findActor("prop_font")).setText(""+count);
            }
        }
    }

    @Override
    public void act(float delta) {
        // Because the halves are identical, jumping half the table width keeps the same items on
        // screen: below 100 the scroll jumps forward, and past getMaxX() minus the pane width
        // minus 100 it jumps back.
        super.act(delta);
        // Wrap around between the two identical halves to scroll endlessly
        if(getScrollX() < 100){
            setScrollX(getScrollX() + table.getWidth()/2);
            updateVisualScroll();
        }else if(getScrollX() > getMaxX() - getWidth() - 100){
            setScrollX(getScrollX() - table.getWidth()/2);
            updateVisualScroll();
        }
    }
}
