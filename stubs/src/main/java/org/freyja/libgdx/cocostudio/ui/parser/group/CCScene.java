// Stand-in for the CocoStudio layout reader (not served by any registry): reads a layout file into a Group.
package org.freyja.libgdx.cocostudio.ui.parser.group;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.freyja.libgdx.cocostudio.ui.CocoStudioUIEditor;
import org.freyja.libgdx.cocostudio.ui.model.CCExport;

public class CCScene {
	/** Builds the layout at the internal path (e.g. "cocos/load.json") with the editor's atlases and fonts. */
	public static Group parse(CocoStudioUIEditor editor, String path) {
		return editor.createGroup(new CCExport(Gdx.files.internal(path)));
	}
}
