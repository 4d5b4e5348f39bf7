/*
 * Turns a spin CSV table into an ID-keyed map for libGDX's AssetManager. loadAsync parses into the
 * slotBeans field off the render thread, and loadSync returns that field, so the same loader
 * instance must run loadAsync before loadSync.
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
import com.brivolix.loader.beans.SpinBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

public class SpinLoader extends AsynchronousAssetLoader<SpinLoader.SpinBeans, SpinLoader.Parameter> {

    private SpinBeans slotBeans;


    public SpinLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        // A new map each time, so one load's rows never mix with another's.
        slotBeans = new SpinBeans();
        InputStream input = file.read();
        CsvReader csvReader = new CsvReader(input, Charset.defaultCharset());
        try {
            csvReader.skipLine();
            // After the skipped first line, this line provides the column names used by get("*").
            csvReader.readHeaders();
            while (csvReader.readRecord()) {
                // The "*" column must equal "*" for a row to be loaded.
                if (!"*".equals(csvReader.get("*"))) {
                    continue;
                }
                SpinBean bean = LoaderParse.parse(csvReader, SpinBean.class);
                if (bean != null) {
                    // put overwrites any bean already stored under the same ID.
                    slotBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // The exception is printed, not rethrown, so the partial map is still returned.
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(input);
        }
    }

    @Override
    public SpinBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return slotBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class SpinBeans extends ArrayMap<Integer, SpinBean> {
    }

    /**
     * Package-private, unlike the other loaders' Parameter classes, so code outside this package
     * cannot name it.
     */
    static class Parameter extends AssetLoaderParameters<SpinBeans> {
    }

}
