package com.eltanix.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the SDK's asset folders to the card and tells whether they are there.
 */
public class FileUtils {

	private static final String TAG = "FileUtils_PASS_Eltanix";
	private static final String CARD_DIR = "/mnt/sdcard/eltanix/";

	/**
	 * Copies assets/dir and all below it to dest/dir/. An asset folder that does not exist copies
	 * nothing.
	 */
	public static void copyAssetsFolder(Context context, String dir, String dest) {
		AssetManager assets = context.getAssets();
		try {
			// A folder lists its entries and a file lists none, so an entry-less name is opened as
			// a file.
			String[] names = assets.list(dir);
			if (names != null && names.length > 0) {
				for (String name : names) {
					copyAssetsFolder(context, dir + "/" + name, dest);
				}
				return;
			}
			// A missing asset makes open throw FileNotFoundException, which is only logged at
			// debug level.
			InputStream in = assets.open(dir);
			File target = new File(dest, dir);
			// The copy mirrors the asset path under dest, so the parent folders are made first.
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "no asset " + dir);
		} catch (IOException e) {
			Log.e(TAG, "copy " + dir + " failed", e);
		}
	}

	/**
	 * True when the card has no copy of the resource folder.
	 */
	public static boolean verifyResourceNeedUpdate(Context context) {
		// Only existence counts: any folder at this path, even an empty one, means no update.
		return !new File(CARD_DIR + "resource").exists();
	}

	/**
	 * True when the card has no copy of the scene folder.
	 */
	public static boolean verifySceneNeedUpdate(Context context) {
		return !new File(CARD_DIR + "scene").exists();
	}

	/**
	 * The folder DebugFileUtils writes its files to.
	 */
	public static String getDataDirectory() {
		File dir = new File(CARD_DIR + "data");
		// The path is returned whether or not mkdirs could create it.
		dir.mkdirs();
		return dir.getPath();
	}
}
