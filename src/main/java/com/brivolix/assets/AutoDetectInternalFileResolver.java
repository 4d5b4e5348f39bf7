package com.brivolix.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

/**
 * Resolves absolute paths (files of the downloaded packages) as absolute files and every other
 * path as an internal file.
 */
public class AutoDetectInternalFileResolver implements FileHandleResolver {
	@Override
	public FileHandle resolve(String fileName) {
		return new File(fileName).isAbsolute() ? Gdx.files.absolute(fileName) : Gdx.files.internal(fileName);
	}
}
