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
import com.brivolix.loader.beans.SupplyShopSlotBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Loads the supply shop slot CSV table into SupplyShopSlotBeans, keyed by SupplyShopSlotBean id, in file order.
 */
public class SupplyShopSlotLoader extends AsynchronousAssetLoader<SupplyShopSlotLoader.SupplyShopSlotBeans, SupplyShopSlotLoader.Parameter> {

	private SupplyShopSlotBeans beans;

	public SupplyShopSlotLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		beans = new SupplyShopSlotBeans();
		InputStream in = file.read();
		CsvReader reader = new CsvReader(in, Charset.defaultCharset());
		try {
			// Line one is a comment; line two is the header naming the SupplyShopSlotBean fields.
			reader.skipLine();
			reader.readHeaders();
			while (reader.readRecord()) {
				// Only rows marked "*" in the "*" column are loaded.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				SupplyShopSlotBean bean = LoaderParse.parse(reader, SupplyShopSlotBean.class);
				if (bean != null) {
					beans.put(bean.getId(), bean);
				}
			}
		} catch (Exception e) {
			// Rows read before an error are kept.
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	@Override
	public SupplyShopSlotBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return beans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class SupplyShopSlotBeans extends ArrayMap<Integer, SupplyShopSlotBean> {
	}

	static public class Parameter extends AssetLoaderParameters<SupplyShopSlotBeans> {
	}
}
