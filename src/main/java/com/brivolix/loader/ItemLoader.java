/*
 * Builds ItemBeans, a map from item_id to ItemBean, from a CSV table for libGDX's AssetManager.
 * The asynchronous phase parses every marked row with LoaderParse into a fresh map kept in a
 * field, and the synchronous phase returns that map unchanged. The row layout is one skipped line,
 * then a header row, then data.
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
import com.brivolix.loader.beans.ItemBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class ItemLoader extends AsynchronousAssetLoader<ItemLoader.ItemBeans, ItemLoader.Parameter> {

    private ItemBeans itemBeans;

    public ItemLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        itemBeans = new ItemBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            reader.skipLine();
            //读取头文件
            reader.readHeaders();
            while (reader.readRecord()) {
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                ItemBean bean = LoaderParse.parse(reader, ItemBean.class);
                if (bean != null) {
                    // The key comes from item_id. A repeated item_id replaces the earlier bean,
                    // because ArrayMap.put overwrites the value of an existing key.
                    itemBeans.put(bean.getItem_id(), bean);
                }
            }
        } catch (Exception e) {
            // Any exception ends reading. Rows parsed before it stay in the map, and loadSync
            // still returns that partial map without reporting the failure.
            e.printStackTrace();
        } finally {
            reader.close();
        }
    }

    @Override
    public ItemBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return itemBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    /**
     * A concrete subclass gives the AssetManager a class literal for this asset type, which a
     * generic ArrayMap<Integer, ItemBean> cannot provide.
     */
    static public class ItemBeans extends ArrayMap<Integer, ItemBean> {
    }

    static public class Parameter extends AssetLoaderParameters<ItemBeans> {
    }


}
