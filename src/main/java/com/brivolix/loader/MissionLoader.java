/*
 * Loads MissionBeans, a map from id to MissionBean, from a CSV table for libGDX's AssetManager.
 * Marked rows are turned into beans by LoaderParse during loadAsync and stored in a field that
 * loadSync later returns. The expected layout is one leading line, one header row, then data rows.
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
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class MissionLoader extends AsynchronousAssetLoader<MissionLoader.MissionBeans, MissionLoader.Parameter> {
	MissionBeans missionBeans;
	public MissionLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		missionBeans = new MissionBeans();
		CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
		try {
			reader.skipLine();
			//读取头文件
			reader.readHeaders();
			while (reader.readRecord()) {
				// Rows lacking the "*" marker, such as notes or disabled entries, are passed over.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
                MissionBean bean = LoaderParse.parse(reader, MissionBean.class);
				if (bean != null) {
					missionBeans.put(bean.getId(), bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing goes through the reader, which was handed the stream from file.read(). No
			// separate handle to that stream is kept.
			reader.close();
		}
	}

	@Override
	public MissionBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return missionBeans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	/**
	 * Concrete subtype so this map can be named by a class literal when loading.
	 */
	static public class MissionBeans extends ArrayMap<Integer, MissionBean> {
	}

	static public class Parameter extends AssetLoaderParameters<MissionBeans> {
	}
}
