// Stand-in for the modified libGDX's CpuPolygonSpriteBatch (stock libGDX 1.11.0 lacks it): the game's batch, a PolygonSpriteBatch.
package com.badlogic.gdx.graphics.g2d;

/** The stage batch; Spine skeletons draw through it as through any PolygonSpriteBatch. */
public class CpuPolygonSpriteBatch extends PolygonSpriteBatch {
	public CpuPolygonSpriteBatch() {
		super();
	}
}
