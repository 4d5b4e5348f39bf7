// Stand-in for the CocoStudio layout reader (not served by any registry): builds scene2d actors from CocoStudio export JSON.
package org.freyja.libgdx.cocostudio.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;

import org.freyja.libgdx.cocostudio.ui.model.CCExport;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a layout's widget tree into actors: Panel/Layout (and unknown classnames) a Group, ImageView an
 * Image, Button a Button (a TextButton when it has text), CheckBox an ImageButton, Label/LabelBMFont/
 * LabelAtlas a Label, TextField a TextField, LoadingBar an Image, ScrollView/ListView a ScrollPane over a
 * Group. Images are looked up by name in the region map, then in the atlases (file name without folder
 * and extension, then the path without extension), then as a file under dirName.
 */
public class CocoStudioUIEditor {
	/** Told of each image a layout names that cannot be found. */
	public interface ImageReporter {
		void report(String imageName, Throwable throwable);
	}

	public static ImageReporter reporter;

	// Textures read from files, shared by all editors so that each file is read once.
	private static final Map<String, TextureRegion> fileRegions = new HashMap<>();
	private static TextureRegion white;

	private final Map<String, TextureRegion> regions;
	private final Map<String, BitmapFont> fonts;
	private BitmapFont defaultFont;
	private final Collection<TextureAtlas> atlases;
	private String dirName = "";

	/**
	 * regions: loose images by name (may be null); fonts: by file name, e.g. "font/name.fnt"; defaultFont:
	 * for labels whose font is not in the map (null: libGDX's own font); atlases: kept, not copied, so
	 * atlases added to the collection later are seen.
	 */
	public CocoStudioUIEditor(Map<String, TextureRegion> regions, Map<String, BitmapFont> fonts, BitmapFont defaultFont,
			Collection<TextureAtlas> atlases) {
		this.regions = regions;
		this.fonts = fonts;
		this.defaultFont = defaultFont;
		this.atlases = atlases;
	}

	/** The folder that image files not found in the atlases are read from. */
	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public Group createGroup(CCExport export) {
		Group holder = new Group();
		add(holder, export.widgetTree, 0, 0);
		Actor top = holder.getChildren().first();
		if (holder.getChildren().size == 1 && top instanceof Group) {
			top.remove();
			return (Group) top;
		}
		// A root that holds no children as a group: its children stand beside it.
		holder.setSize(top.getWidth(), top.getHeight());
		return holder;
	}

	private void add(Group parent, JsonValue node, float offsetX, float offsetY) {
		String type = node.getString("classname", "Panel");
		JsonValue o = node.get("options");
		if (o == null) {
			o = new JsonValue(JsonValue.ValueType.object);
		}
		boolean layout = type.equals("Panel") || type.equals("Layout") || type.equals("ScrollView") || type.equals("ListView");
		float ax = o.getFloat("anchorPointX", layout ? 0 : 0.5f), ay = o.getFloat("anchorPointY", layout ? 0 : 0.5f);
		Actor actor = create(type, o, ax);
		if (o.getFloat("width", 0) > 0) {
			actor.setWidth(o.getFloat("width"));
		}
		if (o.getFloat("height", 0) > 0) {
			actor.setHeight(o.getFloat("height"));
		}
		// Cocos places the anchor point at (x, y) and turns clockwise.
		float w = actor.getWidth(), h = actor.getHeight();
		actor.setOrigin(ax * w, ay * h);
		actor.setPosition(o.getFloat("x", 0) + offsetX - ax * w, o.getFloat("y", 0) + offsetY - ay * h);
		actor.setScale(o.getFloat("scaleX", 1) * (o.getBoolean("flipX", false) ? -1 : 1),
				o.getFloat("scaleY", 1) * (o.getBoolean("flipY", false) ? -1 : 1));
		actor.setRotation(-o.getFloat("rotation", 0));
		actor.setVisible(o.getBoolean("visible", true));
		actor.setName(o.getString("name", null));
		actor.setColor(o.getInt("colorR", 255) / 255f, o.getInt("colorG", 255) / 255f, o.getInt("colorB", 255) / 255f,
				o.getInt("opacity", 255) / 255f);
		Group holder = actor instanceof ScrollPane ? (Group) ((ScrollPane) actor).getActor()
				: actor instanceof Group ? (Group) actor : null;
		boolean touch = o.getBoolean("touchAble", type.equals("Button") || type.equals("CheckBox") || type.equals("TextField")
				|| actor instanceof ScrollPane);
		actor.setTouchable(touch ? Touchable.enabled : holder != null ? Touchable.childrenOnly : Touchable.disabled);
		parent.addActor(actor);

		JsonValue children = node.get("children");
		if (children == null) {
			return;
		}
		Array<JsonValue> sorted = new Array<>();
		for (JsonValue child : children) {
			sorted.add(child);
		}
		sorted.sort((a, b) -> Integer.compare(zOrder(a), zOrder(b)));
		for (JsonValue child : sorted) {
			if (holder != null) {
				add(holder, child, 0, 0);
			} else {
				// Children of a widget that is no group go into its parent, at the same place.
				add(parent, child, actor.getX(), actor.getY());
			}
		}
	}

	private static int zOrder(JsonValue node) {
		JsonValue o = node.get("options");
		return o == null ? 0 : o.getInt("ZOrder", 0);
	}

	private Actor create(String type, JsonValue o, float anchorX) {
		switch (type) {
		case "ImageView":
			return new Image(drawable(path(o, "fileNameData"), o, "scale9Enable"));
		case "Button": {
			Drawable up = drawable(path(o, "normalData"), o, "scale9Enable");
			Drawable down = drawable(path(o, "pressedData"), o, "scale9Enable");
			String text = o.getString("text", "");
			Button button;
			if (text.isEmpty()) {
				button = new Button(new Button.ButtonStyle(up, down, null));
			} else {
				TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(up, down, null, font(o));
				style.fontColor = new Color(o.getInt("textColorR", 255) / 255f, o.getInt("textColorG", 255) / 255f,
						o.getInt("textColorB", 255) / 255f, 1);
				button = new TextButton(text, style);
			}
			button.getStyle().disabled = drawable(path(o, "disabledData"), o, "scale9Enable");
			button.setTransform(true);
			return button;
		}
		case "CheckBox": {
			ImageButton box = new ImageButton(new ImageButton.ImageButtonStyle(drawable(path(o, "backGroundBoxData"), o, ""),
					drawable(path(o, "backGroundBoxSelectedData"), o, ""), null, null, null,
					drawable(path(o, "frontCrossData"), o, "")));
			box.setChecked(o.getBoolean("selectedState", false));
			box.setTransform(true);
			return box;
		}
		case "Label":
		case "LabelBMFont":
		case "LabelAtlas": {
			Label label = new Label(o.getString("text", o.getString("stringValue", "")), new Label.LabelStyle(font(o), Color.WHITE));
			// Without an alignment the text grows from the anchor, as cocos labels do.
			int h = o.has("hAlignment") ? o.getInt("hAlignment") : anchorX < 0.25f ? 0 : anchorX > 0.75f ? 2 : 1;
			int v = o.getInt("vAlignment", 1);
			label.setAlignment((h == 0 ? Align.left : h == 2 ? Align.right : Align.center)
					| (v == 0 ? Align.top : v == 2 ? Align.bottom : Align.center));
			if (o.getFloat("areaWidth", 0) > 0) {
				label.setWrap(true);
				label.setSize(o.getFloat("areaWidth"), o.getFloat("areaHeight", label.getPrefHeight()));
			} else {
				label.setSize(label.getPrefWidth(), label.getPrefHeight());
			}
			return label;
		}
		case "TextField": {
			TextField field = new TextField(o.getString("text", ""), new TextField.TextFieldStyle(font(o), Color.WHITE, null, null, null));
			field.setMessageText(o.getString("placeHolder", null));
			if (o.getBoolean("maxLengthEnable", false)) {
				field.setMaxLength(o.getInt("maxLength", 0));
			}
			field.setPasswordMode(o.getBoolean("passwordEnable", false));
			return field;
		}
		case "LoadingBar": {
			// Shows the part of the bar that percent gives, at the texture's own size.
			TextureRegion region = region(path(o, "textureData"));
			if (region == null) {
				return new Image();
			}
			boolean fromRight = o.getInt("direction", 0) == 1;
			int w = Math.round(region.getRegionWidth() * o.getFloat("percent", 100) / 100f);
			Image bar = new Image(new TextureRegion(region, fromRight ? region.getRegionWidth() - w : 0, 0, w, region.getRegionHeight()));
			bar.setScaling(Scaling.none);
			bar.setAlign(fromRight ? Align.right : Align.left);
			bar.setSize(region.getRegionWidth(), region.getRegionHeight());
			return bar;
		}
		case "ScrollView":
		case "ListView": {
			Group content = new Group();
			content.setSize(o.getFloat("innerWidth", o.getFloat("width", 0)), o.getFloat("innerHeight", o.getFloat("height", 0)));
			ScrollPane pane = new ScrollPane(content);
			int direction = o.getInt("direction", 1);
			pane.setScrollingDisabled(direction == 1, direction == 2);
			boolean bounce = o.getBoolean("bounceEnable", false);
			pane.setOverscroll(bounce, bounce);
			pane.setTransform(true);
			return pane;
		}
		default: {
			Group group = new Group();
			Drawable background = drawable(path(o, "backGroundImageData"), o, "backGroundScale9Enable");
			if (background == null && o.getInt("colorType", 0) == 1) {
				background = new TextureRegionDrawable(white()).tint(new Color(o.getInt("bgColorR", 255) / 255f,
						o.getInt("bgColorG", 255) / 255f, o.getInt("bgColorB", 255) / 255f, o.getInt("bgColorOpacity", 255) / 255f));
			}
			if (background != null) {
				Image image = new Image(background);
				image.setSize(o.getFloat("width", 0), o.getFloat("height", 0));
				image.setTouchable(Touchable.disabled);
				group.addActor(image);
			}
			return group;
		}
		}
	}

	private static String path(JsonValue o, String key) {
		JsonValue data = o.get(key);
		return data == null || !data.isObject() ? null : data.getString("path", null);
	}

	private Drawable drawable(String path, JsonValue o, String scale9Key) {
		TextureRegion region = region(path);
		if (region == null) {
			return null;
		}
		if (!o.getBoolean(scale9Key, false)) {
			return new TextureRegionDrawable(region);
		}
		int[] split = region instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) region).findValue("split") : null;
		if (split == null) {
			// Cap insets count from the top left of the image.
			int x = o.getInt("capInsetsX", 0), y = o.getInt("capInsetsY", 0);
			split = new int[] {x, Math.max(0, region.getRegionWidth() - x - o.getInt("capInsetsWidth", 0)), y,
					Math.max(0, region.getRegionHeight() - y - o.getInt("capInsetsHeight", 0))};
		}
		return new NinePatchDrawable(new NinePatch(region, split[0], split[1], split[2], split[3]));
	}

	private TextureRegion region(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		String name = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(0, path.lastIndexOf('.')) : path;
		String base = name.substring(name.lastIndexOf('/') + 1);
		if (regions != null) {
			for (String key : new String[] {path, name, base}) {
				if (regions.get(key) != null) {
					return regions.get(key);
				}
			}
		}
		for (TextureAtlas atlas : atlases) {
			if (atlas != null) {
				TextureRegion region = atlas.findRegion(base);
				if (region == null) {
					region = atlas.findRegion(name);
				}
				if (region != null) {
					return region;
				}
			}
		}
		FileHandle file = Gdx.files.internal(dirName + path);
		TextureRegion region = fileRegions.get(file.path());
		if (region == null && file.exists()) {
			region = new TextureRegion(new Texture(file));
			fileRegions.put(file.path(), region);
		}
		if (region == null && reporter != null) {
			reporter.report(path, new GdxRuntimeException("image not found: " + path));
		}
		return region;
	}

	private BitmapFont font(JsonValue o) {
		for (String name : new String[] {path(o, "fileNameData"), path(o, "charMapFileData"), path(o, "fontFile"), o.getString("fontName", null)}) {
			if (name != null && !name.isEmpty()) {
				BitmapFont font = fonts.get(name);
				if (font == null) {
					String file = name.substring(name.lastIndexOf('/') + 1);
					font = fonts.get("font/" + (file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file) + ".fnt");
				}
				if (font != null) {
					return font;
				}
			}
		}
		if (defaultFont == null) {
			defaultFont = new BitmapFont();
		}
		return defaultFont;
	}

	private static TextureRegion white() {
		if (white == null) {
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			white = new TextureRegion(new Texture(pixmap));
			pixmap.dispose();
		}
		return white;
	}
}
