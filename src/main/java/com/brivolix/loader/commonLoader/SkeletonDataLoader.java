/*
 * Loads a Spine skeleton as an asynchronous libGDX asset and resolves its attachments against a
 * set of texture atlases. getDependencies names the atlases, so the AssetManager loads them first.
 * loadAsync then fetches those same atlases with manager.get, reads the binary ".skel" file that
 * shares the requested file's name, and keeps the result in the skeletonData field for loadSync to
 * hand back. The poor flag picks both the atlas list and the "_small" or "_normal" suffix, so the
 * two methods build the same paths.
 */
package com.brivolix.loader.commonLoader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.AssetPackageData;
import com.brivolix.spine.MAtlasAttachmentLoader;

import java.util.ArrayList;

public class SkeletonDataLoader extends AsynchronousAssetLoader<SkeletonData, SkeletonDataLoader.Parameter> {
    /**
     * loadAsync fills this field and loadSync returns it, so one loader instance carries a single
     * result between the two phases of a load.
     */
    SkeletonData skeletonData;
    private final boolean poor;
    private final FileHandle basePath;

    public SkeletonDataLoader(FileHandleResolver resolver, boolean poor, FileHandle basePath) {
        super(resolver);
        this.poor = poor;
        this.basePath = basePath;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        String name = file.nameWithoutExtension();

        skeletonData = new SkeletonData();
        String suffix = getSuffix();
        ArrayList <TextureAtlas> textureAtlases = new ArrayList<TextureAtlas>(getAtlasNames().length);
        for (String atlasName : getAtlasNames()) {
            // These paths must match the descriptors built in getDependencies, or the atlas may
            // not be loaded yet when manager.get asks for it. For example, with poor set and an
            // atlas named "x", the path is "animations_atlas/x_small.atlas".
            textureAtlases.add(manager.get("animations_atlas/" + atlasName + suffix, TextureAtlas.class));
        }
        MAtlasAttachmentLoader attachmentLoader = new MAtlasAttachmentLoader(textureAtlases, name);
        SkeletonBinary binary = new SkeletonBinary(attachmentLoader);
        // The skeleton takes the requested file's base name, so a request for "hero.json" reads
        // the sibling "hero.skel".
        FileHandle skel = file.sibling(file.nameWithoutExtension() + ".skel");
        // A skeleton of the downloaded package is not internal: it is read from the package folder.
        if (!skel.exists()) skel = basePath.child(AssetPackageData.PACKAGES_DATA[0].downloadInfo.dstPath).child(skel.path());
        skeletonData = binary.readSkeletonData(skel);
    }

    @Override
    public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return skeletonData;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        Array dependencies = new Array();
        String suffix = getSuffix();
        for (String atlasName : getAtlasNames()) {
            dependencies.add(new AssetDescriptor<TextureAtlas>("animations_atlas/" + atlasName + suffix, TextureAtlas.class));
        }
        return dependencies;
    }

    private String getSuffix() {
        return poor ? "_small.atlas" : "_normal.atlas";
    }

    private String[] getAtlasNames() {
        return poor ? GalaxyAttackGame.necessaryAnimationAtlas : GalaxyAttackGame.fullAnimationAtlas;
    }

    static public class Parameter
            extends
            AssetLoaderParameters<SkeletonData> {

    }
}
