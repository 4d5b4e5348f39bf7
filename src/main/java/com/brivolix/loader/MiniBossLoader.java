/*
 * Reads MiniBossBeans, a map from id to MiniBossBean, from a CSV table during AssetManager
 * loading. The first line is skipped and the next row is taken as column names. Only rows marked
 * "*" are turned into beans by LoaderParse. loadAsync must run before loadSync for the same load,
 * since loadSync only returns the field that loadAsync fills.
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
import com.brivolix.loader.beans.MiniBossBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

public class MiniBossLoader extends AsynchronousAssetLoader<MiniBossLoader.MiniBossBeans, MiniBossLoader.Parameter> {
    /**
     * Shared between the two loading phases. It is replaced with a new map at the start of each
     * loadAsync.
     */
    MiniBossBeans miniBossBeans;
    public MiniBossLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        miniBossBeans = new MiniBossBeans();
        InputStream in = file.read();
        CsvReader reader = new CsvReader(in, Charset.defaultCharset());
        try {
            reader.skipLine();
            //读取头文件
            reader.readHeaders();
            while (reader.readRecord()) {
                // reader.get("*") looks the cell up by header name, so the marker column can sit
                // anywhere in the row.
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                MiniBossBean bean = LoaderParse.parse(reader, MiniBossBean.class);
                if (bean != null) {
                    miniBossBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream opened above is closed quietly, even when parsing throws partway through
            // the file.
            StreamUtils.closeQuietly(in);
        }
    }

    @Override
    public MiniBossBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return miniBossBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    /**
     * A named subclass so the AssetManager can register and return this map type by class.
     */
    static public class MiniBossBeans extends ArrayMap<Integer, MiniBossBean> {
    }

    static public class Parameter extends AssetLoaderParameters<MiniBossBeans> {
    }
}
