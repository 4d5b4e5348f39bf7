/*
 * Reads PlaneTipBeans, a map from id to PlaneTipBean, from a CSV table as an AssetManager asset.
 * After skipping one line and reading the header row, loadAsync keeps the rows marked "*" and
 * fills a bean for each with LoaderParse. The map is stored in a field, and loadSync returns it
 * afterwards.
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
import com.brivolix.loader.beans.PlaneTipBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

public class PlaneTipLoader extends AsynchronousAssetLoader<PlaneTipLoader.PlaneTipBeans, PlaneTipLoader.Parameter> {
    /**
     * Result of the last loadAsync. It is replaced, not merged, on each load.
     */
    private PlaneTipBeans tipBeans;

    public PlaneTipLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        tipBeans = new PlaneTipBeans();
        InputStream input = file.read();
        // The platform default charset decodes the file, so the encoding is not fixed by this
        // loader.
        CsvReader reader = new CsvReader(input, Charset.defaultCharset());
        try {
            reader.skipLine();
            //读取头文件
            reader.readHeaders();
            while (reader.readRecord()) {
                // For example, a row whose "*" cell is empty is skipped, while one holding "*" is
                // parsed.
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                PlaneTipBean bean = LoaderParse.parse(reader, PlaneTipBean.class);
                if (bean != null) {
                    tipBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes only the stream from file.read(), quietly, whether or not an exception
            // occurred.
            StreamUtils.closeQuietly(input);
        }
    }

    @Override
    public PlaneTipBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return tipBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Returning null means this asset depends on no other assets.
        return null;
    }

    static public class Parameter extends AssetLoaderParameters<PlaneTipBeans> {
    }

    /**
     * A concrete type lets AssetManager.load and get refer to this map by class.
     */
    static public class PlaneTipBeans extends ArrayMap<Integer, PlaneTipBean> {
    }
}
