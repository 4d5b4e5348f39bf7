/*
 * Reads slot definitions from a CSV file into a map keyed by ID for libGDX's AssetManager. The
 * background loadAsync fills the slotBeans field, and loadSync returns it afterwards, so each load
 * depends on loadAsync having run first on the same instance.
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
import com.brivolix.loader.beans.SlotBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

public class SlotLoader extends AsynchronousAssetLoader<SlotLoader.SlotBeans, SlotLoader.Parameter> {

    SlotBeans slotBeans;

    public SlotLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        // Recreated per load so no entries carry over from a previous file.
        slotBeans = new SlotBeans();
        InputStream input = file.read();
        CsvReader csvReader = new CsvReader(input, Charset.defaultCharset());
        try {
            csvReader.skipLine(); // skip first row
            // Line one is skipped; line two supplies column names for the named lookups that
            // follow.
            csvReader.readHeaders();
            while (csvReader.readRecord()) {
                // Rows without "*" in the "*" column are skipped.
                if (!"*".equals(csvReader.get("*"))) {
                    continue;
                }
                // A null result from LoaderParse.parse is dropped below instead of being stored.
                SlotBean bean = LoaderParse.parse(csvReader, SlotBean.class);
                if (bean != null) {
                    // When two rows share an ID, put keeps the later one.
                    slotBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, is printed, and leaves the map partly filled.
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(input);
        }
    }

    @Override
    public SlotBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return slotBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null tells AssetManager there are no dependencies to load first.
        return null;
    }

    public static class SlotBeans extends ArrayMap<Integer, SlotBean> {
    }

    public static class Parameter extends AssetLoaderParameters<SlotBeans> {
    }

}
