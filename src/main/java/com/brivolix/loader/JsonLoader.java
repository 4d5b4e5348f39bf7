package com.brivolix.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Loads a JSON file into an object of the given class; libGDX Json maps the keys onto its fields.
 */
public class JsonLoader<T> extends AsynchronousAssetLoader<T, JsonLoader.Parameter<T>> {

	private final Class<T> type;
	private T object;

	public JsonLoader(FileHandleResolver resolver, Class<T> type) {
		super(resolver);
		this.type = type;
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter<T> parameter) {
		// A parse error reaches the AssetManager.
		Json json = new Json();
		// A JsonValue field keeps its part of the file as it is, for the code that reads it.
		json.setSerializer(JsonValue.class, new Json.ReadOnlySerializer<JsonValue>() {
			@Override
			public JsonValue read(Json json, JsonValue jsonData, Class type) {
				return jsonData;
			}
		});
		object = json.fromJson(type, file);
	}

	@Override
	public T loadSync(AssetManager manager, String fileName, FileHandle file, Parameter<T> parameter) {
		return object;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter<T> parameter) {
		return null;
	}

	static public class Parameter<T> extends AssetLoaderParameters<T> {
	}
}
