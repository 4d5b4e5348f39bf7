/*
 * Produces MissionDutyBeans, a map from id to MissionDutyBean, out of a CSV table for libGDX's
 * AssetManager. loadAsync discards the first line, reads headers, filters rows on the "*" marker,
 * and lets LoaderParse fill a bean per row by matching fields to headers. The built map waits in a
 * field, and the following loadSync call returns it on the render thread.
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
import com.brivolix.loader.beans.MissionDutyBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

public class MissionDutyLoader extends AsynchronousAssetLoader<MissionDutyLoader.MissionDutyBeans, MissionDutyLoader.Parameter> {
    /**
     * Package-visible result holder. It is rebuilt on every call to loadAsync.
     */
    MissionDutyBeans missionDutyBeans;
    public MissionDutyLoader(FileHandleResolver resolver) {
        super(resolver);
    }
    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        missionDutyBeans = new MissionDutyBeans();
        InputStream input = file.read();
        // Uses the platform default charset, so non-ASCII text depends on the machine's setting.
        CsvReader reader = new CsvReader(input, Charset.defaultCharset());
        try {
            reader.skipLine();
            //读取头文件
            reader.readHeaders();
            while (reader.readRecord()) {
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                MissionDutyBean bean = LoaderParse.parse(reader, MissionDutyBean.class);
                if (bean != null) {
                    // A null bean is dropped. A repeated id overwrites the bean stored under it
                    // before.
                    missionDutyBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Errors end the loop early but are not rethrown, so the AssetManager sees a
            // successful load.
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(input);
        }
    }

    @Override
    public MissionDutyBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return missionDutyBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // A null result tells the AssetManager that no other assets must load first.
        return null;
    }

    static public class MissionDutyBeans extends ArrayMap<Integer, MissionDutyBean> {
    }

    /**
     * Holds no settings. It exists only to satisfy the loader's generic parameter type.
     */
    static public class Parameter extends AssetLoaderParameters<MissionDutyBeans> {
    }
}
