/*
 * Parses a level table in CSV form into LevelBeans keyed by level id for libGDX's AssetManager.
 * Each row carrying "*" in its "*" column is filled by LoaderParse and stored. Rows where
 * LoaderParse returns null are left out. The result sits in a field until loadSync returns it.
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
import com.brivolix.loader.beans.LevelBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

public class LevelLoader extends AsynchronousAssetLoader<LevelLoader.LevelBeans, LevelLoader.Parameter> {

	private LevelBeans levelBeans;

	public LevelLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		levelBeans = new LevelBeans();
		InputStream input = file.read();
		// The reader decodes with the platform default charset, not a fixed one.
		CsvReader reader = new CsvReader(input, Charset.defaultCharset());
		try {
			reader.skipLine();
			//读取头文件
			reader.readHeaders();
			while (reader.readRecord()) {
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				LevelBean bean = LoaderParse.parse(reader, LevelBean.class);
				if (bean != null) {
					// If two rows share an id, the later row wins, because put replaces the value
					// already stored for that key.
					levelBeans.put(bean.getId(), bean);
				}
			}
		} catch (Exception e) {
			// The error is only printed, so a broken row leaves a shorter map rather than a failed
			// load.
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(input);
		}
	}

	@Override
	public LevelBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return levelBeans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class LevelBeans extends ArrayMap<Integer, LevelBean> {
	}

	/**
	 * Carries no options. It only ties the loader's parameter type to LevelBeans.
	 */
	static public class Parameter extends AssetLoaderParameters<LevelBeans> {
	}
}
