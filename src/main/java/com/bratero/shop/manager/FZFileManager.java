package com.bratero.shop.manager;

import android.content.Context;

import com.bratero.shop.dao.connection.FZOnProgressListener;
import com.bratero.shop.dao.connection.FZOutputStreamProgress;
import com.bratero.shop.dao.connection.FZSSLHelper;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.utils.FZImageCache;
import com.bratero.shop.utils.FZTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The plug-in's files: models downloaded or copied and unpacked in a folder each, and the image
 * cache, all in one main folder of the host app's cache.
 */
public class FZFileManager {
	private static final String MAIN_FOLDER = "bratero";

	/**
	 * The part of a path or URL after its last '/'.
	 */
	public static String getFilename(String pathOrUrl) {
		return pathOrUrl.substring(pathOrUrl.lastIndexOf('/') + 1);
	}

	/**
	 * Ends with a separator; empty before BrateroShop.initWithStoreIdentifier.
	 */
	public static String getMainFolderPath() {
		Context context = FZTools.getContext();
		if (context == null) {
			return "";
		}
		return new File(context.getCacheDir(), MAIN_FOLDER).getAbsolutePath() + "/";
	}

	public static String getCacheFolderPath() {
		return getMainFolderPath() + FZImageCache.CACHE_FOLDER + "/";
	}

	/**
	 * The first .obj file in the folder or below it, or null.
	 */
	public static String getObjPath(String folder) {
		return find(new File(folder), ".obj");
	}

	/**
	 * The first .mtl file in the folder or below it, or null.
	 */
	public static String getMtlPath(String folder) {
		return find(new File(folder), ".mtl");
	}

	private static String find(File folder, String extension) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				String found = f.isDirectory() ? find(f, extension)
						: f.getName().toLowerCase().endsWith(extension) ? f.getAbsolutePath() : null;
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void deleteMainFolderContent() {
		String main = getMainFolderPath();
		if (main.length() > 0) {
			File[] files = new File(main).listFiles();
			if (files != null) {
				for (File f : files) {
					delete(f);
				}
			}
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/**
	 * Copies in to out, telling the listener the share of total written so far when both are set.
	 */
	static void copy(InputStream in, OutputStream out, FZOnProgressListener listener, long total)
			throws IOException {
		OutputStream target = listener != null && total > 0 ? new FZOutputStreamProgress(out, listener, total) : out;
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > -1) {
			target.write(buffer, 0, len);
		}
		target.flush();
	}

	/**
	 * Downloads the resource's archive when its path is a URL, copies it otherwise, into the
	 * resource's local folder.
	 */
	public void downloadOrCopy(Context context, FZ3DResource resource, FZOnProgressListener listener)
			throws IOException {
		String path = resource.getPath();
		File folder = new File(resource.getLocalFolderPath());
		folder.mkdirs();
		File target = new File(folder, getFilename(path));
		InputStream in;
		long total;
		if (path.toLowerCase().startsWith("http")) {
			HttpURLConnection http = new FZSSLHelper().getHttpURLConnection(path);
			in = http.getInputStream();
			total = http.getContentLength();
		} else {
			File source = new File(path);
			in = new FileInputStream(source);
			total = source.length();
		}
		OutputStream out = new FileOutputStream(target);
		try {
			copy(in, out, listener, total);
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Unpacks folder + zipName into folder, telling the listener the share of entries done.
	 * Returns false when the archive can't be read.
	 */
	public boolean unpackZip(String folder, String zipName, FZOnProgressListener listener) {
		try (ZipFile zip = new ZipFile(new File(folder, zipName))) {
			int done = 0;
			for (ZipEntry entry : Collections.list(zip.entries())) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
						copy(in, out, null, 0);
					}
				}
				done++;
				if (listener != null) {
					listener.onUpdateProgress(100 * done / zip.size());
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
