/*
 * Builds MobBoostBeans, a String-keyed map of MobBoostBean, from a CSV table for the AssetManager.
 * Unlike the other table loaders, it discards two records before the header row. Otherwise it has
 * the same flow: rows marked "*" go through LoaderParse, the beans are collected in a field during
 * loadAsync, and loadSync returns them.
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
import com.brivolix.loader.beans.MobBoostBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

public class MobBoostLoader extends AsynchronousAssetLoader<MobBoostLoader.MobBoostBeans, MobBoostLoader.Parameter> {
	MobBoostBeans mobBoostBeans;
	public MobBoostLoader(FileHandleResolver resolver) {
		super(resolver);
	}
	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		mobBoostBeans = new MobBoostBeans();
		InputStream input = file.read();
		CsvReader reader = new CsvReader(input, Charset.defaultCharset());
		try {
			// This table has two records ahead of its header row, so both are dropped before
			// readHeaders.
			reader.skipRecord();
			reader.skipRecord();
			//读取头文件
			reader.readHeaders();
			while (reader.readRecord()) {
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				MobBoostBean bean = LoaderParse.parse(reader, MobBoostBean.class);
				if (bean != null) {
					// The map key is whatever getId returns, used as a String key here.
					mobBoostBeans.put(bean.getId(), bean);
				}
			}
		} catch (Exception e) {
			// A failure stops reading and is only printed. Beans added earlier are kept.
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(input);
		}
	}

	@Override
	public MobBoostBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return mobBoostBeans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	/**
	 * Keys are Strings, so lookups must use the id's text form.
	 */
	static public class MobBoostBeans extends ArrayMap<String, MobBoostBean> {
	}

	static public class Parameter extends AssetLoaderParameters<MobBoostBeans> {
	}
}
