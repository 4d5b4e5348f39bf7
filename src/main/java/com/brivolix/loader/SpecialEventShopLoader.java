package com.brivolix.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the special event shop CSV table into SpecialEventShopBeans, keyed by ShopBean id, in file order.
 */
public class SpecialEventShopLoader extends AsynchronousAssetLoader<SpecialEventShopLoader.SpecialEventShopBeans, SpecialEventShopLoader.Parameter> {

	private SpecialEventShopBeans beans;

	public SpecialEventShopLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		beans = new SpecialEventShopBeans();
		CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
		try {
			// Line one is a comment; line two is the header naming the ShopBean fields.
			reader.skipLine();
			reader.readHeaders();
			while (reader.readRecord()) {
				// Only rows marked "*" in the "*" column are loaded.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				ShopBean bean = LoaderParse.parse(reader, ShopBean.class);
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
	public SpecialEventShopBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return beans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class SpecialEventShopBeans extends ArrayMap<Integer, ShopBean> {
	}

	static public class Parameter extends AssetLoaderParameters<SpecialEventShopBeans> {
	}
}
