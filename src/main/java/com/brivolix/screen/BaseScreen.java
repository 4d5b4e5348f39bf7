/*
 * Base class for every screen: it builds a Cocos Studio layout into a stage, keeps a stack of open
 * dialogs and drives a timed lifecycle through ScreenState. show() loads assets and the layout,
 * fades in from black and lays out groups; render() advances stateTime and calls start() once the
 * fade-in has elapsed, which installs input. end(clz) removes input and fades to black; render()
 * then waits until shared assets finish loading and the fade-out has elapsed, and out() builds the
 * pending screen by reflection, hands it to the game and disposes this one.
 */
package com.brivolix.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.AutoDetectInternalFileResolver;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.gameGroup.DebugGroup;
import com.brivolix.loader.commonLoader.StandAloneSkeletonDataLoader;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.managers.SpinManager;
import com.brivolix.ui.ItemFlyGroupV2;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.LayerUtils;
import com.brivolix.utils.Log;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.TopResourceDisplayManager;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.esotericsoftware.spine.SkeletonData;

import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

import org.freyja.libgdx.cocostudio.ui.model.CCExport;
import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

public class BaseScreen extends CocosUtil implements Screen{
	protected GalaxyAttackGame game;
	protected Stage stage;
	protected Group dialogsGroup;
	/**
	 * Open dialogs in opening order; the top of the stack is the newest and is the one that
	 * handles back.
	 */
	protected Stack<BaseDialog> dialogs = new Stack<BaseDialog>();
	/**
	 * Name of the layout loaded in show(), read as cocos/<TAG>.json.
	 */
	protected String TAG = "";
	/**
	 * Fade-out and fade-in lengths in seconds; render() waits each plus 0.02 before the state
	 * advances.
	 */
	protected float outTime = 0.3f;
	protected float inTime = 0.3f;
	protected Actor layer;
	protected ScreenState state;
	/**
	 * Seconds spent in the current state; setState() resets it to zero and it stops growing while
	 * paused.
	 */
	protected float stateTime;
	protected boolean screenPaused;
	/**
	 * Screen class built by out() after end() has been called.
	 */
	protected Class pendingScreen;
	private TopResourceDisplayManager topResourceDisplayManager;
	/** The screen's own loader of standalone skeletons (.skel); advanced every frame, freed with the screen. */
	protected final AssetManager assetManager = new AssetManager(new AutoDetectInternalFileResolver());
	
	/*游戏时间*/
	public static float gameTime;


	/**
	 * Starts in the structure state; the stage shares the game's viewport and batch, and the
	 * skeleton loader lets this screen's assetManager load SkeletonData.
	 */
	public BaseScreen(GalaxyAttackGame game) {
		setState(ScreenState.structure);
		this.game = game;
		this.stage = new Stage(game.getViewport(),GalaxyAttackGame.getBatch());
		assetManager.setLoader(SkeletonData.class, new StandAloneSkeletonDataLoader(assetManager.getFileHandleResolver()));
		WebTime.checkTimeEvent();
		Configuration.checkLocalNextWeek();
	}
	
	public enum ScreenState{
		structure,//结构的意思是结构已经创建完了
		show,
		start,//start的时候按键和事件才会生效
		end,
		out
	}

	public enum VideoPendingAction {
		none,
	}

	public enum RechargePendingAction {
		none
	}
	
	@Override
	public void show() {
		setState(ScreenState.show);
		// syncLoad() only queues work; finishLoading() then blocks until it is done, so init() can
		// use the assets.
		syncLoad();
		assetManager.finishLoading();
		loadFromJson(TAG);
		if(scene != null)
			stage.addActor(scene);
		fadeIn();//默认显示一个黑屏，然后在这里隐藏
		layout();
		init();
		update();//必须要更新一下
	}
	
	/** Queues on assetManager what the screen needs loaded before it shows. */
	protected void syncLoad(){
	}

	/*不同的界面做不同的事情*/
	protected void init(){
		/*banner*/
		if(this instanceof GameScreen){
			GalaxyAttackGame.launcherListener.showBanner(false);	
		}else {
			GalaxyAttackGame.launcherListener.showBanner(false);
		}
		
		initTouch();//普通界面点击产生粒子效果
		initDebug();
		initAddActor();
	}
	protected void initAddActor() {
	};
	
	/**
	 * Taps on any screen but GameScreen spawn a particle effect 15 units below the tap point.
	 */
	private void initTouch() {
		if (this instanceof GameScreen) {
			return;//此时是游戏界面
		}

		this.stage.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				super.tap(event, x, y, count, button);

				BaseParticleAnimation animation = new BaseParticleAnimation(
						"animations/particle/chukonglizi5", Assets.instance.ui);
				animation.setPosition(x, y-15);
				stage.addActor(animation);
			}
		});
	}

	/**
	 * The debug group sits on the scene and is shown only when Configuration.goldenFinger is set.
	 */
	private void initDebug() {
		/*添加顶层的测试用的，用于开发人员来进行测试*/
		debugGroup = new DebugGroup(this);
		scene.addActor(debugGroup);
		if (Configuration.goldenFinger) {
			debugGroup.setVisible(true);
		} else {
			debugGroup.setVisible(false);
		}
	}

	/**
	 * The black layer starts opaque on the scene, fades over inTime and then removes itself.
	 */
	protected void fadeIn() {
		layer = LayerUtils.createLayer();
		scene.addActor(layer);
		layer.setColor(0, 0, 0, 1);
		layer.addAction(Actions.sequence(Actions.fadeOut(inTime), Actions.removeActor()));
	}
	
	protected void start(){//给子类提供时间来完成自定义的事件，在keyProcessor，InputProcessor之前
		// Guards against a second call re-adding the stage and key processor.
		if(state == ScreenState.start)
			return;
		setState(ScreenState.start);//前戏做完了，可以开始游戏了
		GalaxyAttackGame.addInputProcessor(stage);
		GalaxyAttackGame.resumeInputProcessor();
		initKeyProcessor();//点击安卓的返回或者ESC键要监听到
		initButtons();
	}
	
	protected void initButtons(){
		Actor actor = findActor("btn_back", Touchable.enabled);
		if(actor != null){
			actor.addListener(new SoundButtonListener(){
				public void touchUpEffect() {
					super.touchUpEffect();//播放声音
					BaseScreen.this.back();
				}
			});	
		}
		ScreenUtils.setupCoinAndDiamond(scene,this);
	}
	
	/**
	 * Uses a preloaded CCExport when the shared asset manager already holds one, since get(...,
	 * false) returns null instead of throwing; otherwise, or when building from it throws, the
	 * JSON file is parsed directly.
	 */
	public void loadFromJson(String screen){
		CCExport export = (CCExport) Assets.instance.assetManager.get("cocos/" + screen + ".json", false);
		if(export == null){
			scene = parseScene("cocos/" + screen + ".json");
		}else {
			try {
				scene = GalaxyAttackGame.getCocoStudioUIEditor().createGroup(export);
			} catch (Exception e) {
				e.printStackTrace();
				scene = parseScene("cocos/" + screen + ".json");
			}
		}
		scene.setTransform(false);
		scene.setTouchable(Touchable.childrenOnly);
		dialogsGroup = (Group) findActor("dialogs");
		if(dialogsGroup != null){
			// Moving the dialogs group to the last index makes dialogs draw above the rest of the
			// scene.
			dialogsGroup.setZIndex(scene.getChildren().size);//放到最后一个
			dialogsGroup.setTouchable(Touchable.childrenOnly);
		}
	}

	public void addActorBeforeUI(Actor actor) {
		stage.getRoot().addActorBefore(scene, actor);
	}

	/**
	 * The dialog is built through getAniClass, so an Ani variant is used when one exists; it needs
	 * a (Group, BaseScreen) constructor. Any failure is printed and gives null, leaving the stack
	 * unchanged if it happened before the push.
	 */
	public BaseDialog showDialog(String src, Class<? extends BaseDialog> dialogclass){
		try {
			Group scene = parseScene(src);
			BaseDialog dialog = (BaseDialog) getAniClass(dialogclass).getConstructor(Group.class,BaseScreen.class).newInstance(scene,this);
			dialogs.push(dialog);
			dialog.show(dialogsGroup);
			dialog.update();//必须放在show（dialogsGroup）的后面
			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void initKeyProcessor() {
		// Back and Escape call back() on key release only while GuideManager allows it.
		GalaxyAttackGame.addInputProcessor(new  InputAdapter(){
			public boolean keyUp(int keycode) {
				if(keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE){
					if(GuideManager.getInstance().isBackEnabled())
						BaseScreen.this.back();
				}
				return super.keyDown(keycode);
			}
		});
	}
	
	/**
	 * Each group named in GROUP_NAME is taken from the layout or created empty, so groups[] never
	 * holds null afterwards.
	 */
	private void layout() {
		for (int i = 0; i < GROUP_NAME.length; i++) {
			groups[i] = (Group) scene.findActor(GROUP_NAME[i]);
			if (groups[i] == null) {
				groups[i] = new Group();
				scene.addActor(groups[i]);
			}
			groups[i].setTouchable(Touchable.childrenOnly);
			groups[i].setTransform(false);
		}
		
		float height = stage.getHeight();
		// Aligns the top group with the stage's top edge and centres the middle group and dialogs;
		// for example, with a stage height of 1400 and a base height of 1280, top gets y 120 and
		// the others 60.
		groups[TOP].setY(height - Constant.BASE_HEIGHT);
		groups[CENTER].setY((height - Constant.BASE_HEIGHT)/2);
		
		dialogsGroup.setY((height - Constant.BASE_HEIGHT)/2);
	}
	
	/**
	 * Also creates the top resource display on the first call, so itemFly() and
	 * updateTopResourceDisplayManager() rely on update() having run, as show() does.
	 */
	public void update(){//屏幕变化的时候update下，dialog也响应的update下
		for (BaseDialog dialog:dialogs) {
			dialog.update();
		}
		if (topResourceDisplayManager == null) {
			topResourceDisplayManager =  TopResourceDisplayManager.create(scene);	
		}
		//更新最顶部的显示
		updateTopResourceDisplayManager();
	}
	
	public TopResourceDisplayManager getTopResourceDisplayManager() {
		return topResourceDisplayManager;
	}
	
	public void handleVideoSkippedAction(PendingAction pendingAction){
		GalaxyAttackGame.onVideoAdFinished();
		DDNAManager.getInstance().onVideoAdSkipped(pendingAction);
		switch (pendingAction) {
		case none:
			break;
			default:
				for (BaseDialog dialog : dialogs) {
					dialog.handleVideoSkippedAction(pendingAction);
				}
				break;
		}
	}
	
	/**
	 * Notifies the game and analytics, counts the view, passes any action other than none to every
	 * open dialog, records obtains 20 and 18, logs the event, then refreshes the screen.
	 */
	public void handleVideoPendingAction(PendingAction pendingAction){
		GalaxyAttackGame.onVideoAdFinished();
		DDNAManager.getInstance().onVideoAdWatched(pendingAction);
		Configuration.settingData.increaseVideoWatchTimes();
		switch (pendingAction) {
		case none:
			break;
			default:
				for (BaseDialog dialog : dialogs) {
					dialog.handleVideoPendingAction(pendingAction);
				}
				break;
		}
		
		Configuration.settingData.addTodayGameObtain(20);
		Configuration.settingData.addTotalGameObtain(18);
		GalaxyAttackGame.launcherListener.getUserEventTracker().logUserAction("VideoAdWatched", pendingAction.toString());
		update();//播放完视频,要更新一下
	}

	public void handleRechargePendingAction(int pendingAction){
		for (BaseDialog dialog : dialogs) {
			dialog.handleRechargePendingAction(pendingAction);
		}
		update();
	}
	
	@Override
	public void dispose() {
		for (BaseDialog dialog:dialogs) {
			dialog.dispose();
		}
		if(stage != null){
			stage.dispose();
			stage = null;
			assetManager.dispose();
		}
	}
	

	@Override
	public void render(float delta) {
		SoundManager.getInstance().update(delta);
		// Advances queued loads on this screen's assetManager without blocking.
		assetManager.update();
		stage.act();
		stage.draw();
		// Frame time is capped at 1/30 second for timers, so a 0.1 second frame counts as about
		// 0.033.
		float deltaTime = Math.min(delta, 1 / 30f);
		if (topResourceDisplayManager != null)
			topResourceDisplayManager.act(deltaTime);
		for (BaseDialog dialog : dialogs)
			dialog.act(deltaTime);
		if(!screenPaused){//paused的时候时间不继续往前跑
			stateTime += deltaTime;
		}
		//一定要等所有的资源加载完之后才切换
		if(state == ScreenState.end && Assets.instance.assetManager.update(10)){
			if(stateTime > outTime + 0.02f){
				setState(ScreenState.out);
				out();
			}
		}
		if(state == ScreenState.show){
			if(stateTime > inTime + 0.02f){
				start();
			}
		}
		updateGameTime(delta);
	}
	
	private DebugGroup debugGroup;
	/**
	 * The cast applies to gameTime before the division, giving whole minutes; for example, 119.9
	 * plus 0.2 moves from minute 1 to minute 2 and records obtain 28 once. gameTime takes the raw
	 * delta, while the timers below get it clamped to between 0 and 1.
	 */
	private void updateGameTime(float delta) {
		int preTime = (int) gameTime / 60;
		int laterTime = (int) (gameTime + delta) / 60;
		//两次不等 算作一分钟了!
		if (preTime < laterTime) {
			Configuration.settingData.addTodayGameObtain(28);
			Log.log("baseScreen", "gameTime------->" + Configuration.settingData.getTodayGameObtain(28));
		}
		gameTime +=delta;
		delta = MathUtils.clamp(delta, 0f, 1f);
		Configuration.settingData.actTigerQuanTime(delta);
		Configuration.settingData.actTigerAdsTime(delta);
		SpinManager.getInstance().actTime(delta);
	}

	/**
	 * Returns false when the top dialog took the back press, true when no dialog is open, so
	 * subclasses can act only on true.
	 */
	protected boolean back() {
		if (dialogs.size() > 0) {
			BaseDialog peek = dialogs.peek();
			if (peek != null) {
				peek.onBack();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The next screen is built with a constructor taking the game's class and set on the game
	 * before this screen is disposed; a constructor's own runtime exception is rethrown unwrapped.
	 */
	protected void out(){
		try {
			BaseScreen screen = (BaseScreen) getAniClass(pendingScreen).getConstructor(game.getClass()).newInstance(game);
			game.setScreen(screen);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if(cause instanceof RuntimeException){
				throw (RuntimeException) cause;
			}else {
				throw new RuntimeException(cause);
			}
		}
		dispose();
	}

	protected Class getAniClass(Class clz){//反射
		// When Configuration.poor is set, the given class is used without looking up a variant.
		if(Configuration.poor)
			return clz;
		String className = clz.getSimpleName();
		// For example, com.brivolix.dialogs.FooDialog is looked up as com.brivolix.dialogs.AniFooDialog, and
		// the given class is kept if that lookup fails.
		className = clz.getPackage().getName() + ".Ani"+className;
		try {
			return Class.forName(className);
		} catch (Exception e) {
		}
		return clz;
	}

	public void removeDialog(BaseDialog baseAnimationDialog) {
		dialogs.remove(baseAnimationDialog);
	}
	
	/**
	 * Ignored while already ending or when no target class is given.
	 */
	public void end(Class clz){
		if(state == ScreenState.end)
			return;
		if(clz == null)
			return;
		pendingScreen = clz;
		setState(ScreenState.end);
		GalaxyAttackGame.clearInputProcessor();
		fadeOut();
	}
	
	/**
	 * Reuses the fade-in layer when it exists; after fadeIn it has removed itself, so it is added
	 * again to the stage, set transparent and cleared of old actions before it fades to opaque
	 * over outTime.
	 */
	protected void fadeOut(){
		if(layer == null)
			layer = LayerUtils.createLayer();
		layer.setColor(0, 0, 0, 0);
		stage.addActor(layer);
		layer.getActions().clear();
		layer.addAction(Actions.sequence(Actions.fadeIn(outTime)));
	}
	
	/**
	 * Uses an updater from the top resource display for the given type.
	 */
	public void itemFly(int type, int amount, float x, float y, Actor currentGold) {
		itemFly(type, amount, x, y, currentGold, topResourceDisplayManager.newUpdater(type));
	}
	
	public void itemFly(int type, int amount, float x, float y, Actor currentGold, ItemFlyGroupV2.Updater updater){
		// Zero or negative amounts show nothing; type 1 plays the coin sound and every other type
		// the item sound.
		if(amount <= 0){
			return;
		}
		if(type == 1){
			SoundManager.getInstance().onGetCoins();
		}else {
			SoundManager.getInstance().onGetItems();
		}
		ItemFlyGroupV2 itemFlyGroup = new ItemFlyGroupV2(type, amount, x, y, currentGold, updater);
		stage.addActor(itemFlyGroup);
	}
	
	public GalaxyAttackGame getGame() {
		return game;
	}
	
	public Stage getStage() {
		return stage;
	}
	
	public BaseDialog getTopDialog(){
		if(dialogs.size()==0){
			return null;
		}
		return dialogs.peek();
	}
	
	public Stack<BaseDialog> getDialogs(){
		return dialogs;
	}

	public float getInTime() {
		return inTime;
	}

	public float getOutTime() {
		return outTime;
	}

	public void setState(ScreenState state) {
		Log.log("BaseScreen", "setState------->"+state);
		this.state = state;
		stateTime  = 0;
	}
	
	public ScreenState getState() {
		return state;
	}
	
	public Group parseScene(String cocosTs){
		return CCScene.parse(GalaxyAttackGame.getCocoStudioUIEditor(), cocosTs);
	}

	public static void formatString(Label label, int styleIndex, int id){
		formatString(label, styleIndex, ZGame.instance.formatString(id));
	}
	
	/**
	 * Style 0, 1 and 2 pick the green, yellow and purple fonts, and any other value the blue one.
	 * The font metrics are changed on the shared font object, so every label using it is affected;
	 * the label keeps its own font color.
	 */
	public static void formatString(Label label, int styleIndex, String string){
		BitmapFont font;
		switch (styleIndex) {
		case 0:
			font = Assets.instance.fontMap.get("green_50");
			break;
		case 1:
			font = Assets.instance.fontMap.get("yellow_50");
			break;
		case 2:
			font = Assets.instance.fontMap.get("purple_50");
			break;
			default:
				font = Assets.instance.fontMap.get("blue_50");
				break;
		}
		font.setUseIntegerPositions(false);
		font.getData().ascent = 0f;
		font.getData().capHeight = font.getLineHeight();// fix centerY
		label.setStyle(new Label.LabelStyle(font, label.getStyle().fontColor));
		label.setText(string);
	}
	
	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
	}

	@Override
	public void hide() {
		
	}
	
	@Override
	public void pause() {
		screenPaused = true;
	}
	
	@Override
	public void resume() {
		// The display is refreshed before timers resume.
		update();
		screenPaused = false;
	}
	
	public void updateTopResourceDisplayManager() {
		// Shows props 1 and 2 from the saved settings.
		topResourceDisplayManager.update(Configuration.settingData.getProp(1), Configuration.settingData.getProp(2));
	}
}
