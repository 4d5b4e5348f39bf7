/*
 * Draws a connector between an anchor actor in one group and an anchor actor in another as a
 * stretched, rotated texture strip, recomputed on every act. actPosition reads both anchors in
 * stage coordinates and eases the drawn endpoints toward them. setLine then sets the texture span,
 * size, position and rotation that draw uses. The line removes itself when its start point moves
 * too fast or when the target group's user object is false, and it hides while the target group or
 * any ancestor is hidden.
 */
package com.brivolix.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Assets;

public class BossLine extends Actor{
	private float lastX1;
	private float lastY1;
	private float lastX2;
	private float lastY2;
	
	private Vector2 fromVec;
	private Vector2 toVec;
	
	private boolean showing;
	private float time;
	private static final float SHOW_TIME = 0.2f;
	/**
	 * Fraction of the line revealed, from 0 to 1; it starts at 1, so the line appears whole unless
	 * beginAni is called.
	 */
	private float showingPercent = 1;
	
	private Group beforeGroup;
	private Group group;
	private int level;
	
	private TextureRegion region;
	private float targetU2;
	private float targetV2;
	/**
	 * The region's untouched U2, V2 and pixel width, captured before setLine starts changing U2,
	 * so every frame scales from the original region.
	 */
	private float baseU2;
	private float baseV2;
	private float baseWidth;
	
	
	public BossLine(Group group,Group beforeGroup,int level){
		this.group = group;
		this.beforeGroup = beforeGroup;
		this.level = level;
		region = new TextureRegion(Assets.instance.levelUI.findRegion("bossLine"));
		baseU2 = region.getU2();
		baseV2 = region.getV2();
		baseWidth = region.getRegionWidth();
	}
	
	private void setLine(float x1,float y1,float x2,float y2){
		float dx = x2 - x1;
		float dy = y2 - y1;
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		float angle = MathUtils.atan2(dy, dx) * 57.29577951308232f;
		
		float ratio = len / baseWidth;
		
		// The U span grows with the length: with a 100 pixel base and a 50 pixel line, targetU2
		// sits halfway between U and baseU2, and setU2 then makes the region about 50 pixels wide
		// times showingPercent.
		targetU2 = MathUtils.lerp(region.getU(), baseU2, ratio);
		targetV2 = MathUtils.lerp(region.getV(), baseV2, ratio);
		
		region.setU2(MathUtils.lerp(region.getU(), targetU2, showingPercent));
		setSize(region.getRegionWidth(), region.getRegionHeight());
		// Size must be set first, because left alignment uses the height to put the left-middle
		// point on the start, which is also the rotation pivot.
		setPosition(x1, y1, Align.left);
		setOrigin(Align.left);
		setRotation(angle);
	}
	
	public void beginAni(){
		showing = true;
		time = 0;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if(showing){
			time += delta;
			showingPercent = Math.min(time / SHOW_TIME, 1);
			if(showingPercent >= 1){
				showing = false;
			}
		}
		
		actPosition(delta);
	}
	
	private void actPosition(float delta){
		String beforeString = "Up";
		String string = "Up";
		// If the previous group is higher, the line runs from its lower right anchor to this
		// group's upper left anchor; otherwise it runs from upper right to lower left.
		if(beforeGroup.getY() > group.getY()){
			beforeString = "Down";
		}else{
			string = "Down";
		}
		
		// The last endpoints are seeded with the anchors on the first call, so easing starts there
		// rather than at the origin.
		if(fromVec == null){
			fromVec = new Vector2();
			toVec = new Vector2();
			
			fromVec = beforeGroup.localToStageCoordinates(fromVec.set(beforeGroup.findActor("right" + beforeString).getX(), beforeGroup.findActor("right" + beforeString).getY()));
			toVec = group.localToStageCoordinates(toVec.set(group.findActor("left" + string).getX(), group.findActor("left" + string).getY()));
			
			lastX1 = fromVec.x;
			lastY1 = fromVec.y;
			lastX2 = toVec.x;
			lastY2 = toVec.y;
		}else{
			fromVec = beforeGroup.localToStageCoordinates(fromVec.set(beforeGroup.findActor("right" + beforeString).getX(), beforeGroup.findActor("right" + beforeString).getY()));
			toVec = group.localToStageCoordinates(toVec.set(group.findActor("left" + string).getX(), group.findActor("left" + string).getY()));
		}
		
		// Each endpoint closes a trackFloat times delta share of its remaining gap; with a factor
		// of 10 and a 0.016 second frame it moves 16 percent of the way.
		float x1 = MathUtils.lerp(lastX1, fromVec.x, LevelBossGroupNew.trackFloat * delta);
		float y1 = MathUtils.lerp(lastY1, fromVec.y, LevelBossGroupNew.trackFloat * delta);
		float x2 = MathUtils.lerp(lastX2, toVec.x, LevelBossGroupNew.trackFloat * delta);
		float y2 = MathUtils.lerp(lastY2, toVec.y, LevelBossGroupNew.trackFloat * delta);
		
		
		float vel = Vector2.len(x1 - lastX1, y1 - lastY1) / delta;
		if(vel > LevelBossGroupNew.distoryVel){
			remove();
		}
		
		setLine(x1, y1, x2, y2);
		
		// The group must carry a user object, and the line is dropped once that object equals
		// Boolean false.
		if(group.getUserObject().equals(false)){
			remove();
		}
		
		lastX1 = x1;
		lastY1 = y1;
		lastX2 = x2;
		lastY2 = y2;
		
		setVisible(checkGroupVisible());
	}
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1, 1, getRotation());
	}
	
	private boolean checkGroupVisible(){
		Group now = group;
		while (now != null) {
			if(!now.isVisible()){
				return false;
			}
			now = now.getParent();
		}
		return true;
	}
}
