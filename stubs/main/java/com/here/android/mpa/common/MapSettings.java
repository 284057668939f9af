// Stand-in for the map/navigation SDK class com.here.android.mpa.common.MapSettings. Nothing is cached
// on disk, so the path is only kept.
package com.here.android.mpa.common;

public class MapSettings {
	private static String diskCacheRootPath;

	public static boolean setDiskCacheRootPath(String path) {
		diskCacheRootPath = path;
		return true;
	}
}
