package com.brivolix.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

/**
 * Shows a big picture that is kept out of the atlases: a single texture file of a folder is
 * loaded into an Image when activated, and released when it changes or on dispose.
 */
public class BigAvatarManager implements Disposable {
    private static final String EXTENSION = ".webp";

    protected final Image image;
    private final FileHandle folder;
    private String textureName;
    private boolean fitTextureSize;
    private String loadedName;
    private Texture texture;
    private TextureRegionDrawable drawable;

    public BigAvatarManager(Image image, FileHandle folder) {
        this.image = image;
        this.folder = folder;
    }

    /**
     * Chooses the picture shown by the next activate(). With fitTextureSize the image takes the
     * size of the texture, otherwise it keeps the size of the layout.
     */
    public void setTextureName(String name, boolean fitTextureSize) {
        this.textureName = name;
        this.fitTextureSize = fitTextureSize;
    }

    /**
     * Loads the chosen picture if it is not the one shown. A missing file leaves the image as it
     * is.
     */
    public void activate() {
        if (textureName == null) {
            return;
        }
        if (!textureName.equals(loadedName)) {
            FileHandle file = folder.child(textureName + EXTENSION);
            if (!file.exists()) {
                return;
            }
            releaseTexture();
            texture = new Texture(file);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            drawable = new TextureRegionDrawable(texture);
            loadedName = textureName;
        }
        // a subclass may have given the image another drawable meanwhile
        if (image.getDrawable() != drawable) {
            image.setDrawable(drawable);
            if (fitTextureSize) {
                image.setSize(texture.getWidth(), texture.getHeight());
            }
            setPicOrigin();
        }
    }

    /**
     * Origin used for scale and rotation of the picture; by default its bottom centre.
     */
    protected void setPicOrigin() {
        image.setOrigin(Align.bottom);
    }

    private void releaseTexture() {
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        drawable = null;
        loadedName = null;
    }

    @Override
    public void dispose() {
        if (texture != null && image.getDrawable() == drawable) {
            image.setDrawable(null);
        }
        releaseTexture();
    }
}
