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
import com.brivolix.loader.beans.DailyAdsRewardBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Loads the daily ads reward CSV table into DailyAdsRewardBeans, keyed by DailyAdsRewardBean id, in file order.
 */
public class DailyAdsRewardLoader extends AsynchronousAssetLoader<DailyAdsRewardLoader.DailyAdsRewardBeans, DailyAdsRewardLoader.Parameter> {

	private DailyAdsRewardBeans beans;

	public DailyAdsRewardLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		beans = new DailyAdsRewardBeans();
		InputStream in = file.read();
		CsvReader reader = new CsvReader(in, Charset.defaultCharset());
		try {
			// Line one is a comment; line two is the header naming the DailyAdsRewardBean fields.
			reader.skipLine();
			reader.readHeaders();
			while (reader.readRecord()) {
				// Only rows marked "*" in the "*" column are loaded.
				if (!"*".equals(reader.get("*"))) {
					continue;
				}
				DailyAdsRewardBean bean = LoaderParse.parse(reader, DailyAdsRewardBean.class);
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
	public DailyAdsRewardBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return beans;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class DailyAdsRewardBeans extends ArrayMap<Integer, DailyAdsRewardBean> {
	}

	static public class Parameter extends AssetLoaderParameters<DailyAdsRewardBeans> {
	}
}
