package com.brivolix.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.brivolix.loader.beans.PlayerBulletBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the player bullet CSV table into PlayerBulletBeans, keyed by PlayerBulletBean id, in file order.
 */
public class PlayerBulletLoader extends AsynchronousAssetLoader<PlayerBulletLoader.PlayerBulletBeans, PlayerBulletLoader.Parameter> {

	private PlayerBulletBeans beans;

	public PlayerBulletLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		beans = new PlayerBulletBeans();
		CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
		try {
			// Line one is a comment; line two is the header naming the PlayerBulletBean fields.
			reader.skipLine();
			reader.readHeaders();
			while (reader.readRecord()) {
				// Only rows marked "*" in the "*" column are loaded.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				PlayerBulletBean bean = LoaderParse.parse(reader, PlayerBulletBean.class);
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
	public PlayerBulletBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return beans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class PlayerBulletBeans extends ArrayMap<Integer, PlayerBulletBean> {
	}

	static public class Parameter extends AssetLoaderParameters<PlayerBulletBeans> {
	}
}
