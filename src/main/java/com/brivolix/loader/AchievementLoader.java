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
import com.brivolix.loader.beans.AchievementBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Loads the achievement CSV table into AchievementBeans, keyed by AchievementBean id, in file order.
 */
public class AchievementLoader extends AsynchronousAssetLoader<AchievementLoader.AchievementBeans, AchievementLoader.Parameter> {

	private AchievementBeans beans;

	public AchievementLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		beans = new AchievementBeans();
		InputStream input = file.read();
		CsvReader reader = new CsvReader(input, Charset.defaultCharset());
		try {
			// Line one is a comment; line two is the header naming the AchievementBean fields.
			reader.skipLine();
			reader.readHeaders();
			while (reader.readRecord()) {
				// Only rows marked "*" in the "*" column are loaded.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				AchievementBean bean = LoaderParse.parse(reader, AchievementBean.class);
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
	public AchievementBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return beans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class AchievementBeans extends ArrayMap<Integer, AchievementBean> {
	}

	static public class Parameter extends AssetLoaderParameters<AchievementBeans> {
	}
}
