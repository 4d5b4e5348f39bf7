/*
 * Lets a scene2d Group draw its children either straight to the batch or, when shader messages are
 * queued, through a shader. With messages queued, draw renders the children into an offscreen
 * framebuffer sized to the adjusted screen, loads the message values into the shader as uniforms,
 * and draws the framebuffer texture as one image at the stage origin. The queue is cleared after
 * each shaded draw, so a caller must send messages again every frame to keep the effect. The
 * framebuffer texture, the image and its drawable are shared between the constructor and each
 * shaded draw.
 */
package com.brivolix.utils.zlibgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.brivolix.assets.Configuration;

public class ShaderGroup extends Group implements Disposable{//class to apply a shader to any Actor in stage.

    private Array<ZShaderMessage> messages = new Array<ZShaderMessage>();

    Vector2 localPosition = new Vector2();


    /**
     * The framebuffer and the shader are built when the object is created, so it must be created
     * where a GL context exists.
     */
    FrameBuffer frameBuffer =
            new FrameBuffer(Pixmap.Format.RGBA8888,(int)Configuration.adjustScreenWidth,(int)Configuration.adjustScreenHeight,false);
    ShaderProgram shaderProgram = new ShaderProgram(Gdx.files.internal("shader/vertex.glsl"),Gdx.files.internal("shader/fragment.glsl"));
    Image rootImage;
    TextureRegionDrawable drawable;

    public ShaderGroup(){
        rootImage = new Image(frameBuffer.getColorBufferTexture());
        drawable = (TextureRegionDrawable) rootImage.getDrawable();
    }

    @Override
    public void draw(Batch batch, float parentAlpha){
        if(messages.size == 0)
            super.draw(batch,parentAlpha);
        else{
            // Flushing first sends vertices already batched to the screen, so they do not end up
            // in the framebuffer.
            batch.flush();
            frameBuffer.begin();
            // Clearing to fully transparent keeps areas without children see-through in the final
            // image.
            Gdx.gl.glClearColor(0f,0f,0f,0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            super.draw(batch,parentAlpha);
            // The children's batched vertices must be flushed before end(), or they would be drawn
            // after the framebuffer is unbound.
            batch.flush();
            frameBuffer.end();
            shaderDraw(batch,shaderProgram,frameBuffer);
            // Clearing means the next frame draws plainly unless new messages arrive.
            messages.clear();
        }
    }

    private void shaderDraw(Batch batch,ShaderProgram shaderProgram,FrameBuffer frameBuffer){
        setShaderProgram(shaderProgram);
        System.out.println(shaderProgram.getLog());
        batch.setShader(shaderProgram);
        // The region is pointed at the current color texture before each shaded draw.
        drawable.getRegion().setTexture(frameBuffer.getColorBufferTexture());
        localPosition.setZero();
        // The image is drawn in the parent's coordinates, so converting the stage origin to them
        // places the screen-sized image at stage (0,0), whatever this group's own position.
        getParent().stageToLocalCoordinates(localPosition);
        rootImage.setPosition(localPosition.x,localPosition.y);
        rootImage.draw(batch,1f);
        // Resetting to the default shader lets actors drawn later render normally.
        batch.setShader(null);
    }

    private void setShaderProgram(ShaderProgram shaderProgram){
        // begin() binds the program so the setUniformf calls below apply to it.
        shaderProgram.begin();


        shaderProgram.setUniformf("rt_w",Configuration.adjustScreenWidth);
        shaderProgram.setUniformf("rt_h",Configuration.adjustScreenHeight);

        // Messages are applied in the order they were sent, so a later value for the same name
        // overwrites an earlier one, including rt_w or rt_h.
        for(ZShaderMessage zShaderMessage:messages){
            for(int i = 0 ; i < zShaderMessage.attributeNames.length;i++){
                String attributeName = zShaderMessage.attributeNames[i];
                float []attributeValues = zShaderMessage.attributeValues[i];
                // The array length picks the uniform size, so {0.5f, 1f} sets a vec2, while
                // lengths of 0 or more than 4 set nothing.
                switch (attributeValues.length){
                    case 1:
                        shaderProgram.setUniformf(attributeName,attributeValues[0]);
                        break;
                    case 2:
                        shaderProgram.setUniformf(attributeName,attributeValues[0],attributeValues[1]);
                        break;
                    case 3:
                        shaderProgram.setUniformf(attributeName,attributeValues[0],attributeValues[1],attributeValues[2]);
                        break;
                    case 4:
                        shaderProgram.setUniformf(attributeName,attributeValues[0],attributeValues[1],
                                                                attributeValues[2],attributeValues[3]);
                        break;
                }
            }
        }
        shaderProgram.end();
    }

    /**
     * The message stays queued until the next draw.
     */
    public void sendMessage(ZShaderMessage zShaderMessage){
        messages.add(zShaderMessage);
    }

    @Override
    public void dispose(){
        // Both GL resources are released, so the group must not be drawn afterwards.
        frameBuffer.dispose();
        shaderProgram.dispose();
    }
}
