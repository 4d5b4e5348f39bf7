package com.brivolix.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.brivolix.assets.AssetPackageData;
import com.brivolix.network.GalaxyServerUtils;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the asset packages of AssetPackageData from the server (GET of the package's url, a
 * zip) and unpacks each into its dstPath under the local content folder, where Assets.tryLoadPackage finds
 * it. There is one task per package index; the download dialog follows it. The instance exists
 * before create, since Assets asks for its package first: such a download starts in create.
 */
public class PackageDownloadManager {
	private static PackageDownloadManager instance;

	private FileHandle basePath;
	private boolean useClearText;
	private final IntMap<Task> tasks = new IntMap<>();
	private final IntArray waiting = new IntArray();

	/** The state of one download; written on the network thread, read by the game thread. */
	private static class Task {
		volatile int progress;
		volatile boolean failed, completed;
	}

	public static void create(File basePath, boolean useClearText) {
		PackageDownloadManager manager = getInstance();
		manager.basePath = Gdx.files.absolute(basePath.getAbsolutePath());
		manager.useClearText = useClearText;
		for (int i = 0; i < manager.waiting.size; i++) {
			manager.start(manager.waiting.get(i));
		}
		manager.waiting.clear();
	}

	public static PackageDownloadManager getInstance() {
		if (instance == null) {
			instance = new PackageDownloadManager();
		}
		return instance;
	}

	/** Starts downloading the package unless its download is running; a failed or finished one starts anew. */
	public void download(int packageIndex) {
		Task task = tasks.get(packageIndex);
		if (task != null && !task.failed && !task.completed) {
			return;
		}
		tasks.put(packageIndex, new Task());
		if (basePath == null) {
			waiting.add(packageIndex);
		} else {
			start(packageIndex);
		}
	}

	private void start(int packageIndex) {
		Task task = tasks.get(packageIndex);
		AssetPackageData.DownloadInfo info = AssetPackageData.PACKAGES_DATA[packageIndex].downloadInfo;
		FileHandle dst = basePath.child(info.dstPath);
		String url = GalaxyServerUtils.getServerUrl(useClearText) + "/" + info.url;
		GalaxyServerUtils.request(url, null, response -> {
			String header = response.getHeader("Content-Length");
			long length = header == null ? 0 : Long.parseLong(header);
			// unpacked beside the package first, so a broken download leaves the old package alone
			FileHandle part = dst.sibling(dst.name() + ".part");
			part.deleteDirectory();
			unzip(new FilterInputStream(response.getResultAsStream()) {
				long read;

				@Override
				public int read() throws IOException {
					int b = super.read();
					count(b < 0 ? -1 : 1);
					return b;
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					return count(super.read(b, off, len));
				}

				private int count(int n) {
					if (n > 0) {
						read += n;
						task.progress = (int) Math.min(99, read * 100 / Math.max(1, length));
					}
					return n;
				}
			}, part);
			dst.deleteDirectory();
			part.moveTo(dst);
			task.progress = 100;
			task.completed = true;
			Gdx.app.log("PackageDownloadManager", "package " + packageIndex + " downloaded");
		}, () -> task.failed = true);
	}

	/** Writes every file of the zip under dir, keeping the paths of its entries. */
	public static void unzip(InputStream in, FileHandle dir) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				if (!entry.isDirectory()) {
					FileHandle target = dir.child(entry.getName());
					if (!target.file().getCanonicalPath().startsWith(dir.file().getCanonicalPath() + File.separator)) {
						throw new IOException("Zip entry outside target folder: " + entry.getName());
					}
					try (OutputStream out = target.write(false)) {
						StreamUtils.copyStream(zip, out);
					}
				}
			}
		}
	}

	public boolean isTaskStarted(int packageIndex) {
		return tasks.containsKey(packageIndex);
	}

	public boolean isTaskFailed(int packageIndex) {
		Task task = tasks.get(packageIndex);
		return task != null && task.failed;
	}

	public boolean isTaskCompleted(int packageIndex) {
		Task task = tasks.get(packageIndex);
		return task != null && task.completed;
	}

	/** 0 to 100. */
	public int getProgress(int packageIndex) {
		Task task = tasks.get(packageIndex);
		return task == null ? 0 : task.progress;
	}
}
