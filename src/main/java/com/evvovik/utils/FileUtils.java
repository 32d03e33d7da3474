/*
 * Builds the app's storage paths under an evvovik folder at the external storage root and offers
 * small file helpers. init must run before any path field is read, because the fields stay null
 * until then.
 */
package com.evvovik.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The app's folders on external storage. Every path ends with "/" so that callers append a file
 * name; init() sets them and makes the folders.
 */
public class FileUtils {

	/**
	 * Static paths that callers join with a file name, as in IMAGE_CACHE + "x.png".
	 */
	public static String APP;
	public static String AUDIO;
	public static String IMAGE_CACHE;
	public static String DOWNLOAD_TEMP_PATH;

	public static void init() {
		String root = Environment.getExternalStorageDirectory().getPath() + "/evvovik/";
		APP = root + "app/";
		AUDIO = root + "audio/";
		IMAGE_CACHE = root + "image/";
		DOWNLOAD_TEMP_PATH = root + "temp/";
		// mkdirs also creates the shared root folder; its result is not checked, and a folder that
		// already exists is left as it is.
		new File(APP).mkdirs();
		new File(AUDIO).mkdirs();
		new File(IMAGE_CACHE).mkdirs();
		new File(DOWNLOAD_TEMP_PATH).mkdirs();
	}

	/** The part of a url or path after its last "/". */
	public static String getName(String url) {
		// With no "/" lastIndexOf gives -1, so the whole string comes back; "a/b/c.png" gives
		// "c.png" and "a/b/" gives "".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean isExists(String path) {
		return new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static void moveFile(String from, String to) throws IOException {
		// renameTo reports failure only by returning false, so that is turned into an exception
		// the caller must handle.
		if (!new File(from).renameTo(new File(to))) {
			throw new IOException("cannot move " + from + " to " + to);
		}
	}
}
