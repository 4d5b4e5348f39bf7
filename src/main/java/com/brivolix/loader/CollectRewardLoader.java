/*
 * Parses a CSV table of collect rewards into an ID-keyed map for libGDX's AssetManager. The
 * manager calls loadAsync off the render thread to fill the collectRewardBeans field, then
 * loadSync, which returns that field as the asset, so both calls must run in that order on one
 * loader instance.
 */
package com.brivolix.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.brivolix.loader.beans.CollectRewardBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class CollectRewardLoader extends AsynchronousAssetLoader<CollectRewardLoader.CollectRewardBeans, CollectRewardLoader.Parameter> {

    private CollectRewardBeans collectRewardBeans;


    public CollectRewardLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        // A fresh map for each load keeps rows from an earlier file out of this result.
        collectRewardBeans = new CollectRewardBeans();
        CsvReader csvReader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // The first line is dropped and the second is read as headers, so the "*" marker
            // column can be looked up by name.
            csvReader.skipLine();
            csvReader.readHeaders();
            while (csvReader.readRecord()) {
                // Only rows whose "*" column holds exactly "*" are kept; an empty or different
                // marker skips the row.
                if (!"*".equals(csvReader.get("*"))) {
                    continue;
                }
                CollectRewardBean bean = LoaderParse.parse(csvReader, CollectRewardBean.class);
                if (bean != null) {
                    // ArrayMap.put replaces the value of an existing key, so with duplicate IDs
                    // the later row wins.
                    collectRewardBeans.put(bean.getID(), bean);
                }
            }
        } catch (Exception e) {
            // The error is printed and swallowed, so loadSync returns whatever rows were stored
            // before the failure.
            e.printStackTrace();
        } finally {
            csvReader.close();
        }
    }

    @Override
    public CollectRewardBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return collectRewardBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class CollectRewardBeans extends ArrayMap<Integer, CollectRewardBean> {
    }

    public static class Parameter extends AssetLoaderParameters<CollectRewardBeans> {
    }

}
