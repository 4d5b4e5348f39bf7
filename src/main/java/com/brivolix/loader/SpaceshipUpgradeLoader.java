package com.brivolix.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.brivolix.loader.beans.SpaceshipUpgradeBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the spaceship upgrade CSV table into SpaceshipUpgradeBeans, keyed by SpaceshipUpgradeBean id, in file order.
 */
public class SpaceshipUpgradeLoader extends AsynchronousAssetLoader<SpaceshipUpgradeLoader.SpaceshipUpgradeBeans, SpaceshipUpgradeLoader.Parameter> {

	private SpaceshipUpgradeBeans beans;

	public SpaceshipUpgradeLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		beans = new SpaceshipUpgradeBeans();
		CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
		try {
			// Line one is a comment; line two is the header naming the SpaceshipUpgradeBean fields.
			reader.skipLine();
			reader.readHeaders();
			while (reader.readRecord()) {
				// Only rows marked "*" in the "*" column are loaded.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				SpaceshipUpgradeBean bean = LoaderParse.parse(reader, SpaceshipUpgradeBean.class);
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
	public SpaceshipUpgradeBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return beans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class SpaceshipUpgradeBeans extends ArrayMap<Integer, SpaceshipUpgradeBean> {
	}

	static public class Parameter extends AssetLoaderParameters<SpaceshipUpgradeBeans> {
	}
}
