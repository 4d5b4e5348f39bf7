/*
 * Draws a background texture scrolling left at speed pixels per second, tiled with extra copies so
 * the screen stays covered, and drifts two star particle effects along with it. act advances
 * offsetX and the stars, and draw lays out up to three copies from offsetX.
 */
package com.brivolix.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

public class RollRegion extends Actor{
    private float offsetX;

    private float currentX = 0;
    public void setOffsetX(float offsetX) {
    }

    private float speed = 70;

    TextureRegion textureRegion;

    /**
     * num divides the region size; the height is then raised to at least adjustScreenHeight minus
     * 128, and the width is widened by 1.27 and scaled by the same factor as the height. Example:
     * a 720x1280 region with num 1 and adjustScreenHeight 1500 gives height 1372 and width about
     * 980.
     */
    public RollRegion(TextureRegion textureRegion, float speed, float num) {
        offsetX = 0;
        this.textureRegion = textureRegion;
        this.speed = speed;

        float height = textureRegion.getRegionHeight()/num;
        float width = textureRegion.getRegionWidth()/num;

        height = Math.max(height, Configuration.adjustScreenHeight-128);
        width = width*1.27f;
        width = width*(height/(textureRegion.getRegionHeight()/num));

        setHeight(height);
        setWidth(width);
        stars = new BaseParticleAnimation[2];
        stars[0] = new BaseParticleAnimation("animations/particle/star_blue", Assets.instance.game, true);
        stars[1] = new BaseParticleAnimation("animations/particle/star_blue", Assets.instance.game, true);
        // The stars start 720 apart, and act moves a star to x 1080 once it passes x -360, which
        // keeps that spacing.
        stars[0].setPosition(360, 640);
        stars[1].setPosition(360*3, 640);

    }

    private BaseParticleAnimation[] stars;

    @Override
    public void act(float delta) {
        super.act(delta);
        // A positive speed moves content left; the two checks keep offsetX within one width either
        // side of zero, and the first only fires with a negative speed.
        offsetX -= speed*delta;

        if(offsetX > getWidth()){
            offsetX -= getWidth();
        }
        if(offsetX < -getWidth()){
            offsetX += getWidth();
        }

        for(BaseParticleAnimation star : stars){
            star.act(delta);
            // Stars move at the same rate as the background so they appear fixed to it.
            star.setX(star.getX() - speed*delta);
            if(star.getX() < -360){
                star.setX(1080);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Color color = getColor();
        // Tints by the actor color and parent alpha; the original color is set back at the end so
        // later draws are not tinted.
        batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);
        currentX = (getX()+offsetX);
        batch.draw(textureRegion, currentX, getY(), getWidth(), getHeight());

        // A second copy fills the right gap when the first ends inside the screen width, and a
        // third fills the left gap when the first starts right of 0.
        if (getX()+offsetX + getWidth() <= Configuration.adjustScreenWidth) {
            batch.draw(textureRegion, getX()+offsetX + getWidth(), getY(), getWidth(), getHeight());
        }
        if (getX()+offsetX > 0) {
            batch.draw(textureRegion, getX()+offsetX - getWidth(), getY(), getWidth(), getHeight());
        }
        for(BaseParticleAnimation star : stars){
            star.draw(batch, parentAlpha);
        }
        batch.setColor(color);
    }

    public void setTextureRegion(TextureRegion textureRegion) {
        this.textureRegion = textureRegion;
    }
}
