/*
 * Loads a Spine binary skeleton through libGDX's AssetManager. getDependencies names the atlas
 * beside the skeleton file, so the manager loads that atlas first. loadAsync then fetches the
 * atlas and reads the skeleton against it into a shared field. loadSync hands that result to the
 * manager and clears the field.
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

/**
 * Loads a Spine binary skeleton that has its own atlas: "x.skel" takes its images from "x.atlas"
 * beside it.
 */
public class StandAloneSkeletonDataLoader extends AsynchronousAssetLoader<SkeletonData, StandAloneSkeletonDataLoader.Parameter> {
    SkeletonData skeletonData;

    public StandAloneSkeletonDataLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    /**
     * Swaps the text after the last dot for "atlas"; for example "spine/hero.skel" becomes
     * "spine/hero.atlas". fileName must contain a dot.
     */
    private static String getAtlasPath(String fileName) {
        return fileName.substring(0, fileName.lastIndexOf('.')) + ".atlas";
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        // This get succeeds only because getDependencies declared the same path, so the manager
        // has already loaded the atlas by now.
        TextureAtlas atlas = manager.get(getAtlasPath(fileName), TextureAtlas.class);
        skeletonData = new SkeletonBinary(atlas).readSkeletonData(file);
    }

    @Override
    public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        SkeletonData result = skeletonData;
        // Clearing the field keeps the loader from holding the skeleton after handing it over.
        skeletonData = null;
        return result;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        Array<AssetDescriptor> dependencies = new Array<>();
        // Declaring the atlas here makes the manager load it before loadAsync runs and tie its
        // lifetime to this skeleton.
        dependencies.add(new AssetDescriptor<>(getAtlasPath(fileName), TextureAtlas.class));
        return dependencies;
    }

    static public class Parameter extends AssetLoaderParameters<SkeletonData> {
    }
}
