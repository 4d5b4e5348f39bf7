package com.brivolix.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.brivolix.loader.beans.DroneUnlockBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the drone unlock CSV table into DroneUnlockBeans, keyed by DroneUnlockBean id, in file order.
 */
public class DroneUnlockLoader extends AsynchronousAssetLoader<DroneUnlockLoader.DroneUnlockBeans, DroneUnlockLoader.Parameter> {

	private DroneUnlockBeans beans;

	public DroneUnlockLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		beans = new DroneUnlockBeans();
		CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
		try {
			// Line one is a comment; line two is the header naming the DroneUnlockBean fields.
			reader.skipLine();
			reader.readHeaders();
			while (reader.readRecord()) {
				// Only rows marked "*" in the "*" column are loaded.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				DroneUnlockBean bean = LoaderParse.parse(reader, DroneUnlockBean.class);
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
	public DroneUnlockBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return beans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class DroneUnlockBeans extends ArrayMap<Integer, DroneUnlockBean> {
	}

	static public class Parameter extends AssetLoaderParameters<DroneUnlockBeans> {
	}
}
