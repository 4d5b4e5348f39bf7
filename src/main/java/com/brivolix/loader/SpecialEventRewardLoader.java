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
import com.brivolix.loader.beans.SpecialEventRewardBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Loads the special event reward CSV table into SpecialEventRewardBeans, keyed by SpecialEventRewardBean id, in file order.
 */
public class SpecialEventRewardLoader extends AsynchronousAssetLoader<SpecialEventRewardLoader.SpecialEventRewardBeans, SpecialEventRewardLoader.Parameter> {

	private SpecialEventRewardBeans beans;

	public SpecialEventRewardLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		beans = new SpecialEventRewardBeans();
		InputStream input = file.read();
		CsvReader reader = new CsvReader(input, Charset.defaultCharset());
		try {
			// Line one is a comment; line two is the header naming the SpecialEventRewardBean fields.
			reader.skipLine();
			reader.readHeaders();
			while (reader.readRecord()) {
				// Only rows marked "*" in the "*" column are loaded.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				SpecialEventRewardBean bean = LoaderParse.parse(reader, SpecialEventRewardBean.class);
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
	public SpecialEventRewardBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return beans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class SpecialEventRewardBeans extends ArrayMap<Integer, SpecialEventRewardBean> {
	}

	static public class Parameter extends AssetLoaderParameters<SpecialEventRewardBeans> {
	}
}
