// Stand-in for the game's servers, which are not rebuilt: the game server (server check, update
// check, data sync), the asset-package download server, the stage download server and the time
// server. It answers what the game's own clients send (GalaxyServerUtils, SyncQueue,
// PackageDownloadManager, StageDownloadManager, WebTime, ServerTimeFetcher) from the requests and
// from the files under its root, the assets folder.
package com.brivolix.stubs;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.brivolix.assets.AssetPackageData;
import com.brivolix.unityUtils.StageSplitBeanLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One HTTP server on the loopback address:
 * GET /check; POST /update {versionCode} (the newest version is the setting galaxy.latestVersion,
 * else the asker's); POST /sync {requestName: setData|getData, id, ...} (saves kept in memory);
 * POST /time {requestName: serverTime} (seconds); GET /(package url) (a zip of the files the
 * package lists, with stages.zip and version.txt); GET /stage?level= (the minor it has: 1 when
 * csv/stages_split holds the stage, else 0) and GET /stage/file?level=&amp;minor= (the stage and its
 * waves). A file it lacks answers 404, a request it cannot read 400.
 */
public class LocalServer {
	private interface Route {
		byte[] answer(HttpExchange exchange) throws Exception;
	}

	/** Starts the server; port 0 takes a free one (getAddress().getPort()). Stop it with stop(0). */
	public static HttpServer start(int port, File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		Map<String, JsonValue> saves = new ConcurrentHashMap<>();
		route(server, "/check", exchange -> json("{\"http\":true}"));
		route(server, "/update", exchange -> {
			int versionCode = request(exchange).getInt("versionCode");
			int newVersion = Math.max(versionCode, Integer.getInteger("galaxy.latestVersion", versionCode));
			return json("{\"newVersion\":" + newVersion + ",\"status\":" + (newVersion > versionCode ? 1 : 0) + ",\"data\":\"\"}");
		});
		route(server, "/sync", exchange -> {
			JsonValue request = request(exchange);
			String id = request.getString("id");
			switch (request.getString("requestName")) {
				case "setData":
					request.remove("requestName");
					request.remove("id");
					saves.put(id, request);
					return json("{\"result\":0}");
				case "getData":
					JsonValue save = saves.get(id);
					return json(save == null ? "{}" : save.toJson(JsonWriter.OutputType.json));
				default:
					throw new IllegalArgumentException("unknown request " + request.getString("requestName"));
			}
		});
		route(server, "/time", exchange -> {
			if (!"serverTime".equals(request(exchange).getString("requestName"))) {
				throw new IllegalArgumentException("unknown request");
			}
			return json("{\"serverTime\":" + System.currentTimeMillis() / 1000 + "}");
		});
		// any other path is a package, by the url of its DownloadInfo
		route(server, "/", exchange -> packageZip(root, exchange.getRequestURI().getPath().substring(1)));
		route(server, "/stage", exchange -> {
			Map<String, String> query = query(exchange);
			String level = query.get("level");
			File stage = new File(root, "csv/stages_split/stage" + Integer.parseInt(level) + ".bin");
			if (exchange.getRequestURI().getPath().equals("/stage")) {
				return json("{\"minor\":" + (stage.exists() ? 1 : 0) + "}");
			}
			String minor = query.get("minor");
			Map<String, File> files = new LinkedHashMap<>();
			files.put("stage" + level + "_" + minor + ".bin", stage);
			try (DataInputStream in = new DataInputStream(new FileInputStream(stage))) {
				for (String wave : StageSplitBeanLoader.decode(in).getWaveBeanIDs()) {
					files.put("wave" + wave + "_" + minor + ".bin", new File(root, "csv/waves/wave" + wave + ".bin"));
				}
			}
			return zip(files, null);
		});
		server.start();
		return server;
	}

	private static void route(HttpServer server, String path, Route route) {
		server.createContext(path, exchange -> {
			int status = 200;
			byte[] body;
			try {
				body = route.answer(exchange);
			} catch (FileNotFoundException e) {
				status = 404;
				body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				status = 400;
				body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	private static JsonValue request(HttpExchange exchange) {
		return new JsonReader().parse(exchange.getRequestBody());
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		return query;
	}

	private static byte[] json(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The package at that url: its skeletons, atlases with their pages and music, each taken from
	 * root/dstPath/ where it stands there, else from root/; stages.zip and version.txt.
	 */
	private static byte[] packageZip(File root, String url) throws IOException {
		AssetPackageData.PackageData data = null;
		for (AssetPackageData.PackageData packageData : AssetPackageData.PACKAGES_DATA) {
			if (packageData.downloadInfo.url.equals(url)) {
				data = packageData;
			}
		}
		if (data == null) {
			throw new FileNotFoundException("no package " + url);
		}
		String dstPath = data.downloadInfo.dstPath;
		Function<String, File> source = path -> {
			File own = new File(root, dstPath + "/" + path);
			return own.exists() ? own : new File(root, path);
		};
		List<String> paths = new ArrayList<>();
		for (String[] names : new String[][]{data.animationNames, data.necessaryAnimationNames}) {
			for (String name : names) {
				paths.add("animations/" + name + ".skel");
			}
		}
		for (String name : data.bulletAnimations) {
			paths.add("animations/bulletAnimation/" + name + ".skel");
		}
		for (String[] names : new String[][]{data.imageNames, data.smallImageNames}) {
			for (String name : names) {
				FileHandle atlas = new FileHandle(source.apply("image/" + name + ".atlas"));
				if (!atlas.exists()) {
					throw new FileNotFoundException("missing image/" + name + ".atlas");
				}
				paths.add("image/" + name + ".atlas");
				for (TextureAtlas.TextureAtlasData.Page page : new TextureAtlas.TextureAtlasData(atlas, atlas.parent(), false).getPages()) {
					paths.add("image/" + page.textureFile.path().substring(atlas.parent().path().length() + 1));
				}
			}
		}
		for (String name : data.musics) {
			paths.add("music/" + name + ".ogg");
		}
		Map<String, File> files = new LinkedHashMap<>();
		for (String path : paths) {
			files.put(path, source.apply(path));
		}
		Map<String, File> stages = new LinkedHashMap<>();
		for (String dir : new String[]{"stages", "stages_split", "waves"}) {
			File[] list = new File(root, "csv/" + dir).listFiles();
			for (File file : list == null ? new File[0] : list) {
				stages.put(dir + "/" + file.getName(), file);
			}
		}
		Map<String, byte[]> made = new LinkedHashMap<>();
		made.put("stages.zip", zip(stages, null));
		made.put("version.txt", String.valueOf(data.version).getBytes(StandardCharsets.UTF_8));
		return zip(files, made);
	}

	private static byte[] zip(Map<String, File> files, Map<String, byte[]> made) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				if (!entry.getValue().isFile()) {
					throw new FileNotFoundException("missing " + entry.getKey());
				}
				Files.copy(entry.getValue().toPath(), zip);
			}
			if (made != null) {
				for (Map.Entry<String, byte[]> entry : made.entrySet()) {
					zip.putNextEntry(new ZipEntry(entry.getKey()));
					zip.write(entry.getValue());
				}
			}
		}
		return bytes.toByteArray();
	}
}
