package com.brivolix.assets;

/**
 * The asset packages downloaded after install. Each lists the files it holds; Assets loads them
 * from <content folder>/<dstPath> once version.txt there matches the version.
 */
public class AssetPackageData {
	/** Where a package comes from and where it is unpacked. */
	public static class DownloadInfo {
		/** Path of the package archive on the package server. */
		public final String url;
		/** Folder under the local content folder. */
		public final String dstPath;

		public DownloadInfo(String url, String dstPath) {
			this.url = url;
			this.dstPath = dstPath;
		}
	}

	public static class PackageData {
		public final int version;
		public final DownloadInfo downloadInfo;
		/** Skeletons under animations/, all of them and those low-end devices load. */
		public final String[] animationNames, necessaryAnimationNames;
		/** Skeletons under animations/bulletAnimation/, loaded with the full animations only. */
		public final String[] bulletAnimations;
		/** Atlases under image/, normal and small textures. */
		public final String[] imageNames, smallImageNames;
		/** Tracks under music/. */
		public final String[] musics;

		public PackageData(int version, DownloadInfo downloadInfo, String[] animationNames, String[] necessaryAnimationNames,
				String[] bulletAnimations, String[] imageNames, String[] smallImageNames, String[] musics) {
			this.version = version;
			this.downloadInfo = downloadInfo;
			this.animationNames = animationNames;
			this.necessaryAnimationNames = necessaryAnimationNames;
			this.bulletAnimations = bulletAnimations;
			this.imageNames = imageNames;
			this.smallImageNames = smallImageNames;
			this.musics = musics;
		}
	}

	/**
	 * Battle skeletons of the package: the effects of planes above 3 and of the stages the package
	 * brings. What a screen, dialog or battle reads without asking isPackageLoaded is in the base
	 * load (GalaxyAttackGame.baseAnimationName), since a first session runs without the package.
	 */
	private static final String[] EX_NECESSARY_ANIMATIONS = {
			"liuguang", "boom_10", "boom_10b", "plane10_ult", "xuanwo", "yq_bao", "dianliu", "jiguanggj", "laser_hit", "laser1",
			"baozha", "zhuizong", "shufu", "boss13_laser", "boss33_laser_10006", "boss33_laser_10007", "freak1_zd",
			"xiaoguaibing", "xiaoguaibingdong"};
	/** The rest are effects of screens and dialogs that nothing opens: old level screens, finish dialogs, slot machine. */
	private static final String[] EX_ANIMATIONS = concat(EX_NECESSARY_ANIMATIONS, new String[]{"chixu_laohuji", "defeat",
			"victory", "feijixuanguan", "huoxing_lhj", "laohuji_end", "xgboss", "xuanguan1"});

	public static final PackageData[] PACKAGES_DATA = {
			new PackageData(1, new DownloadInfo("packages/ex_assets_1.zip", "ex_assets"),
					EX_ANIMATIONS, EX_NECESSARY_ANIMATIONS, new String[0],
					new String[]{"bigUI", "hugeUI_normal"},
					new String[]{"bigUI", "hugeUI_small"},
					new String[]{"plane_menu", "stage2", "stage3", "stage4", "stage5", "boss2", "boss3", "boss4"}),
	};

	private static String[] concat(String[] a, String[] b) {
		String[] result = new String[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
