/*
 * Loads LevelBossBeans, a map from id to LevelBossBean, from a CSV table for the AssetManager.
 * loadAsync reads past one line and the header row, converts each row marked "*" into a bean with
 * LoaderParse, and stores the beans in the field. loadSync then hands that field back on the
 * render thread. Parsing and returning are split across the two calls, so they share the field.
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
import com.brivolix.loader.beans.LevelBossBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

public class LevelBossLoader extends AsynchronousAssetLoader<LevelBossLoader.LevelBossBeans, LevelBossLoader.Parameter> {
    /**
     * Holds the map built by the last loadAsync. It is package-visible and is replaced on every
     * load, not cleared.
     */
    LevelBossBeans levelBossBeans;
    public LevelBossLoader(FileHandleResolver resolver) {
        super(resolver);
    }
    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        levelBossBeans = new LevelBossBeans();
        InputStream input = file.read();
        CsvReader reader = new CsvReader(input, Charset.defaultCharset());
        try {
            reader.skipLine();
            //读取头文件
            reader.readHeaders();
            while (reader.readRecord()) {
                // The "*" column works as an on/off switch per row. Unmarked rows never reach
                // LoaderParse.
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                LevelBossBean bean = LoaderParse.parse(reader, LevelBossBean.class);
                if (bean != null) {
                    levelBossBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream from file.read() is closed quietly in finally, whether parsing finished
            // or threw. Close errors are swallowed.
            StreamUtils.closeQuietly(input);
        }
    }

    @Override
    public LevelBossBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return levelBossBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    /**
     * Exists so the asset can be requested by a plain class literal. It adds no behaviour to
     * ArrayMap.
     */
    static public class LevelBossBeans extends ArrayMap<Integer, LevelBossBean> {
    }

    static public class Parameter extends AssetLoaderParameters<LevelBossBeans> {
    }
}
