package com.brivolix.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.brivolix.loader.beans.ChestTipBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the chest tip CSV table into ChestTipBeans, keyed by ChestTipBean id, in file order.
 */
public class ChestTipLoader extends AsynchronousAssetLoader<ChestTipLoader.ChestTipBeans, ChestTipLoader.Parameter> {

	private ChestTipBeans beans;

	public ChestTipLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		beans = new ChestTipBeans();
		CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
		try {
			// Line one is a comment; line two is the header naming the ChestTipBean fields.
			reader.skipLine();
			reader.readHeaders();
			while (reader.readRecord()) {
				// Only rows marked "*" in the "*" column are loaded.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				ChestTipBean bean = LoaderParse.parse(reader, ChestTipBean.class);
				if (bean != null) {
					beans.put(bean.getId(), bean);
				}
			}
		} catch (Exception e) {
			// Rows read before an error are kept.
			e.printStackTrace();
		} finally {
			reader.close();
		}
	}

	@Override
	public ChestTipBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return beans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class ChestTipBeans extends ArrayMap<Integer, ChestTipBean> {
	}

	static public class Parameter extends AssetLoaderParameters<ChestTipBeans> {
	}
}
