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
import com.brivolix.loader.beans.SkinBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Loads the skin CSV table into SkinBeans, keyed by SkinBean id, in file order.
 */
public class SkinLoader extends AsynchronousAssetLoader<SkinLoader.SkinBeans, SkinLoader.Parameter> {

	private SkinBeans beans;

	public SkinLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		beans = new SkinBeans();
		InputStream in = file.read();
		CsvReader reader = new CsvReader(in, Charset.defaultCharset());
		try {
			// Line one is a comment; line two is the header naming the SkinBean fields.
			reader.skipLine();
			reader.readHeaders();
			while (reader.readRecord()) {
				// Only rows marked "*" in the "*" column are loaded.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				SkinBean bean = LoaderParse.parse(reader, SkinBean.class);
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
	public SkinBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return beans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class SkinBeans extends ArrayMap<Integer, SkinBean> {
	}

	static public class Parameter extends AssetLoaderParameters<SkinBeans> {
	}
}
