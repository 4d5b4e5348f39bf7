/*
 * Reads a JSON file into one GainEnergyConfig through libGDX's asset pipeline. The AssetManager
 * first calls loadAsync on a worker thread to parse the file, then calls loadSync on the render
 * thread, which returns the object stored in the shared field.
 */
package com.brivolix.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.brivolix.loader.beans.GainEnergyConfig;

public class GainEnergyConfigLoader extends AsynchronousAssetLoader<GainEnergyConfig, GainEnergyConfigLoader.Parameter> {

	private GainEnergyConfig config;

	public GainEnergyConfigLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		// Json matches the file's keys to GainEnergyConfig fields by name. A parse error is not
		// caught here, so it reaches the AssetManager.
		config = new Json().fromJson(GainEnergyConfig.class, file);
	}

	@Override
	public GainEnergyConfig loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return config;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	static public class Parameter extends AssetLoaderParameters<GainEnergyConfig> {
	}
}
