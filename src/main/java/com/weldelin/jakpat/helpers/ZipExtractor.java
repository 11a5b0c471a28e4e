/*
 * Empties a target folder and unpacks a zip archive into it. cleanBeforeExtract removes the old
 * tree depth-first. extract then recreates folders and writes each file, using isInside to check
 * that every resolved path stays under the target folder. extract returns false as soon as an
 * entry falls outside that folder or a folder or file can't be created, and any files already
 * written stay in place. Each step is logged to Logcat and, when logging is on, to the app log.
 */
package com.weldelin.jakpat.helpers;

import android.util.Log;

import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.jakpat.factories.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class ZipExtractor {
	private static final String TAG = ZipExtractor.class.getSimpleName();

	public static void cleanBeforeExtract(GITApplication app, String path) {
		File file = new File(path);
		if (file.exists())
			deleteDir(app, file);
	}

	private static void deleteDir(GITApplication app, File dir) {
		File[] files = dir.listFiles();
		// Children are deleted first because File.delete fails on a folder that is not empty.
		for (File f : files) {
			if (f.isDirectory())
				deleteDir(app, f);
			else {
				log(app, "delete file " + f.getName());
				f.delete();
			}
		}
		log(app, "delete folder " + dir.getName());
		dir.delete();
	}

	public static boolean extract(GITApplication app, String path, File file)
			throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
				new FileInputStream(file)));
		File base = new File(path + "/");
		File dir;
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			String name = entry.getName();
			if (!entry.isDirectory()) {
				// entries at the archive root have no parent folder
				int slash = name.lastIndexOf("/");
				// For "img/a/b.png" the last slash is at index 5, giving folder "img/a". For
				// "index.html" the index is -1, giving an empty folder, so no directory is made.
				String folder = slash < 0 ? "" : name.substring(0, slash);
				if (folder.length() > 0) {
					dir = new File(path + "/" + folder);
					if (!isInside(base, dir)) {
						log(app, "entry outside target folder " + name);
						return false;
					}
					if (!dir.exists())
						if (!dir.mkdirs()) {
							log(app, "failed to create " + dir.getAbsolutePath());
							return false;
						}
				}
				file = new File(path + "/" + name);
				if (!isInside(base, file)) {
					log(app, "entry outside target folder " + name);
					return false;
				}
				if (!file.exists())
					if (!file.createNewFile()) {
						log(app, "failed to create " + file.getAbsolutePath());
						return false;
					}
				FileOutputStream fos = new FileOutputStream(file);
				// Only the current entry is copied, because the zip stream reports end of data at
				// the entry's boundary.
				IOUtils.copy(zis, fos);
				log(app, "extract " + name);
				fos.flush();
				fos.close();
				zis.closeEntry();
			} else {
				dir = new File(path + "/" + name);
				if (!isInside(base, dir)) {
					log(app, "entry outside target folder " + name);
					return false;
				}
				if (!dir.exists())
					if (!dir.mkdirs()) {
						log(app, "failed to create " + dir.getAbsolutePath());
						return false;
					}
			}
		}
		zis.close();
		return true;
	}

	/**
	 * Canonical paths resolve "..": with base /t, target /t/../x becomes /x and fails. The
	 * separator prefix stops /tx from counting as inside /t.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	private static void log(GITApplication app, String message) {
		if (app.isLogging())
			Logger.appendLog(app, TAG + "; " + message);
		Log.d(TAG, message);
	}
}
