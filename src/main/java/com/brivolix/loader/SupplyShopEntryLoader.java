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
import com.brivolix.loader.beans.SupplyShopEntryBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Loads the supply shop entry CSV table into SupplyShopEntryBeans, keyed by SupplyShopEntryBean id, in file order.
 */
public class SupplyShopEntryLoader extends AsynchronousAssetLoader<SupplyShopEntryLoader.SupplyShopEntryBeans, SupplyShopEntryLoader.Parameter> {

	private SupplyShopEntryBeans beans;

	public SupplyShopEntryLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		beans = new SupplyShopEntryBeans();
		InputStream input = file.read();
		CsvReader reader = new CsvReader(input, Charset.defaultCharset());
		try {
			// Line one is a comment; line two is the header naming the SupplyShopEntryBean fields.
			reader.skipLine();
			reader.readHeaders();
			while (reader.readRecord()) {
				// Only rows marked "*" in the "*" column are loaded.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				SupplyShopEntryBean bean = LoaderParse.parse(reader, SupplyShopEntryBean.class);
				if (bean != null) {
					beans.put(bean.getId(), bean);
				}
			}
		} catch (Exception e) {
			// Rows read before an error are kept.
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(input);
		}
	}

	@Override
	public SupplyShopEntryBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return beans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class SupplyShopEntryBeans extends ArrayMap<Integer, SupplyShopEntryBean> {
	}

	static public class Parameter extends AssetLoaderParameters<SupplyShopEntryBeans> {
	}
}
