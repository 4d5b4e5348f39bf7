// Stand-in for the CocoStudio layout reader (not served by any registry): one parsed CocoStudio export file.
package org.freyja.libgdx.cocostudio.ui.model;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/** The export's widget tree: nodes with classname, options and children. */
public class CCExport {
	public final JsonValue widgetTree;

	public CCExport(FileHandle file) {
		widgetTree = new JsonReader().parse(file).get("widgetTree");
	}
}
