/*
 * Loading screen: the constructor loads the loading screen's own atlas, layout and font plus CSV
 * data, blocking until they are done. show builds the layout and queues the full asset load.
 * render polls the asset manager and switches screens only once loading has finished and more than
 * LOAD_MIN_TIME seconds have passed. The progress bar and label follow the smaller of real
 * progress and the elapsed-time fraction, and they never go down.
 */
package com.brivolix.screen;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;

import org.freyja.libgdx.cocostudio.ui.model.CCExport;
import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

public class LoadScreen extends ScreenAdapter {
	GalaxyAttackGame game;
	Stage stage;
	private static float LOAD_MIN_TIME = 1f;
	TextureAtlas loadAtlas;
	float percent;
	float time;
	public static Group loadGroup;
	public static float baseHeight;
	public LoadScreen(GalaxyAttackGame game) {
		super();
		this.game = game;
		stage = new Stage(game.getViewport(), GalaxyAttackGame.getBatch());

		Assets.instance.assetManager.load("image/load.atlas", TextureAtlas.class);
		Assets.instance.assetManager.load("cocos/load.json", CCExport.class);
		// The font parameter names load.atlas, so the font's glyphs come from that atlas, which is
		// queued just above.
		BitmapFontLoader.BitmapFontParameter para = new BitmapFontLoader.BitmapFontParameter();
		para.atlasName ="image/load.atlas";
		Assets.instance.assetManager.load("cocos/font/loadFont.fnt",BitmapFont.class, para);

		Assets.instance.loadCsv();

		// Blocks until everything queued is loaded, so the get calls below succeed.
		Assets.instance.finishLoading();

		Assets.instance.loadFinishCsv();

		Assets.instance.load = Assets.instance.assetManager.get("image/load.atlas");
		Assets.instance.fontMap.put("loadFont", Assets.instance.assetManager.get("cocos/font/loadFont.fnt"));

		loadAtlas = Assets.instance.load;

		// The viewport's world size is recorded for fitScreen's scaling.
		Configuration.adjustScreenWidth = game.getViewport().getWorldWidth();
		Configuration.adjustScreenHeight = game.getViewport().getWorldHeight();
	}

	@Override
	public void show() {
		super.show();
		loadGroup = CCScene.parse(GalaxyAttackGame.getLoadCocoStudioUIEditor(),  "cocos/load.json");
		fitScreen(loadGroup);

		stage.addActor(loadGroup);
		Assets.instance.load();
		// The bar's full height is saved before it is set to zero; render scales it back up by
		// percent.
		baseHeight = loadGroup.findActor("bar").getHeight();
		loadGroup.findActor("bar").setHeight(0);

		initBlackBar((Group) loadGroup.findActor("load_shadow"));
	}

	public static void fitScreen(Group loadGroup) {
		loadGroup.findActor("fit").setScaleY(Configuration.adjustScreenHeight / 1280f);
		Actor logo = loadGroup.findActor("logo");
		// Centres are scaled in proportion to the height; for loading, a centre at 640 on 1280
		// moves to 800 when the adjusted height is 1600, while gate_lock moves by half the
		// difference, here 160.
		logo.setY(logo.getY(Align.center) / Constant.BASE_HEIGHT * Configuration.adjustScreenHeight, Align.center);
		loadGroup.findActor("gate_lock").setY(loadGroup.findActor("gate_lock").getY() //端到中
				+ (Configuration.adjustScreenHeight - 1280) / 2f);
		loadGroup.findActor("loading").setY(loadGroup.findActor("loading").getY(Align.center) / 1280f * Configuration.adjustScreenHeight, Align.center);
	}

	public static void initBlackBar(Group group) {
		// Slides left 62 units over one second and then snaps back, repeating forever.
		group.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-62f, 0f, 1f),
				Actions.moveBy(62f, 0f, 0f))));
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// update(100) gives the asset manager up to 100 ms per frame; the switch needs both a
		// finished load and enough elapsed time.
		if (Assets.instance.assetManager.update(100) && time > LOAD_MIN_TIME) {
			Assets.instance.loadfinished();
			// If the guide is unfinished, the game goes straight into a GameScreen with fixed
			// battle info instead of the menu.
			if (Configuration.settingData.isGuideFinished()) {
				if (Configuration.poor) {
					game.setScreen(new MenuScreen(game));
				} else {
					game.setScreen(new AniMenuScreen(game));
				}
			} else {
				GameScreen.battleInfo = new GameInfo.BattlePrepareInfo(1999);
				game.setScreen(new GameScreen(game));
			}
		} else {
			float p = Assets.instance.assetManager.getProgress();
			float p1 = time / LOAD_MIN_TIME;
			// Example: progress 0.9 at 0.5 s gives 0.5 and a label of 50%; the greater-than check
			// keeps the bar from shrinking.
			if (Math.min(p, p1) > percent) {
				percent = Math.min(p, p1);
				stage.getRoot().findActor("bar").setHeight(percent * baseHeight);
				((Label) stage
						.getRoot()
						.findActor("percent"))
						.setText((int) (percent * 100) + "%");
			}
		}

		stage.act(delta);
		stage.draw();
		// time grows after the check, so on the first frame it is 0.
		time += delta;
	}

}
