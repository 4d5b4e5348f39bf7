/*
 * Turns a CSV table into GuideBeans, a map from id to GuideBean, for libGDX's AssetManager.
 * loadAsync skips the first line and reads the header row. It keeps only rows marked with "*" and
 * passes each kept row to LoaderParse, which fills a bean by matching field names to column
 * headers. The map is held in a field between loadAsync and loadSync, so loadSync returns whatever
 * the most recent loadAsync built.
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
import com.brivolix.loader.beans.GuideBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class GuideLoader extends AsynchronousAssetLoader<GuideLoader.GuideBeans, GuideLoader.Parameter> {

    private GuideBeans guideBeans;

    public GuideLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        guideBeans = new GuideBeans();
        // The bytes are decoded with the platform's default charset, so the same CSV can read
        // differently on machines whose defaults differ.
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            reader.skipLine();
            //读取头文件
            reader.readHeaders();
            while (reader.readRecord()) {
                // Only rows whose column headed "*" holds exactly "*" become beans. A row with a
                // blank or any other mark in that column is skipped.
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                GuideBean bean = LoaderParse.parse(reader, GuideBean.class);
                if (bean != null) {
                    guideBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reader.close();
        }
    }

    @Override
    public GuideBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return guideBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    static public class Parameter extends AssetLoaderParameters<GuideBeans> {
    }

    static public class GuideBeans extends ArrayMap<Integer, GuideBean> {
    }
}
