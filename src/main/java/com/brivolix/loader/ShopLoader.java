/*
 * Builds an ID-keyed map of shop rows from a CSV file for libGDX's AssetManager. loadAsync parses
 * on a background thread into the shopBeans field, and loadSync then returns that same field, so
 * the calls must come in that order on one loader instance.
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
import com.badlogic.gdx.utils.StreamUtils;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

public class ShopLoader extends AsynchronousAssetLoader<ShopLoader.ShopBeans, ShopLoader.Parameter> {

    ShopBeans shopBeans;

    public ShopLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        // Replaced on every load, so the map holds rows from the current file only.
        shopBeans = new ShopBeans();
        InputStream input = file.read();
        CsvReader csvReader = new CsvReader(input, Charset.defaultCharset());
        try {
            csvReader.skipLine(); // skip first row
            // The headers come from the second line, since the first was just skipped; lookups
            // such as "*" below depend on them.
            csvReader.readHeaders();
            while (csvReader.readRecord()) {
                // A row counts only if its "*" column is exactly "*"; other rows are ignored.
                if (!"*".equals(csvReader.get("*"))) {
                    continue;
                }
                ShopBean bean = LoaderParse.parse(csvReader, ShopBean.class);
                if (bean != null) {
                    // Keyed by getId(); a repeated ID overwrites the earlier bean.
                    shopBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Failures are only printed, so a partly read table is still handed out by loadSync.
            e.printStackTrace();
        } finally {
            // The raw stream from file.read() is closed here rather than through the reader.
            StreamUtils.closeQuietly(input);
        }
    }

    @Override
    public ShopBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return shopBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class ShopBeans extends ArrayMap<Integer, ShopBean> {
    }

    public static class Parameter extends AssetLoaderParameters<ShopBeans> {
    }

}
