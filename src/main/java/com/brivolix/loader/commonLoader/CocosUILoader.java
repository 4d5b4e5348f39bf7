/*
 * Reads a layout file for libGDX's AssetManager in two phases. loadAsync parses it on the loader
 * thread into a shared field, and loadSync then returns that result and clears the field. The
 * manager calls the two for one asset in that order, so the field carries exactly one pending
 * result between them.
 */
package com.brivolix.loader.commonLoader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import org.freyja.libgdx.cocostudio.ui.model.CCExport;

/**
 * Parses a CocoStudio layout export in the loading thread, so screens build their scene from it
 * without reading the file again.
 */
public class CocosUILoader extends AsynchronousAssetLoader<CCExport, CocosUILoader.Parameter> {
    CCExport export;

    public CocosUILoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        export = new CCExport(file);
    }

    @Override
    public CCExport loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        CCExport result = export;
        // Dropping the reference stops the loader from keeping the export alive after the manager
        // owns it.
        export = null;
        return result;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // A null result tells AssetManager that this asset has nothing else to load first.
        return null;
    }

    static public class Parameter extends AssetLoaderParameters<CCExport> {
    }
}
