/*
 * Loads a bitmap for an image URL or local path on a background thread and shows it in an FZImage
 * once done. A static map from source URL to cached file path is shared by every instance.
 * doInBackground runs download, which tries the mapped file first, otherwise fetches the source
 * and writes a PNG copy into the cache folder before recording it. A null result drops the mapping
 * so a later request retries. onPostExecute then hands the bitmap to the view, and the static
 * clear resets the map and wipes the folder.
 */
package com.bratero.shop.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.bratero.shop.dao.connection.FZSSLHelper;
import com.bratero.shop.manager.FZFileManager;
import com.bratero.shop.utils.ui.FZImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Image caching system. Includes a table of references to image files on disk, for future access, and allows images to be accessed through an
 * AsyncTasks
 * 
 */
public class FZImageCache extends AsyncTask<Void, Void, Void> {

	static private final String LOG_TAG = FZImageCache.class.getSimpleName();

	public static final String CACHE_FOLDER = "_cache_";

	/**
	 * Null until the first addToCache or clear; keys are the exact URL strings passed to the
	 * constructor.
	 */
	static private Map<String, String> _cacheTable = null;

	private String _url = null;
	private FZImage _imageView = null;

	private Bitmap _bitmap = null;

	/**
	 * Constructor for the cache system, with an image view as input
	 * @param view		FZImage in which to display the image
	 * @param url		Path to the image (either on disk or online)
	 */
	public FZImageCache(FZImage view, String url) {
		_imageView = view;
		_url = url;
		_bitmap = null;
	}

	/**
	 * Clear the cache table and disk.
	 */
	public static void clear() {
		FZLogger.i(LOG_TAG, "Clearing image cache");
		_cacheTable = new HashMap<String, String>();
		// The cache folder itself is deleted too; storeToDisk recreates it with mkdirs before the
		// next write.
		delete(new File(FZFileManager.getCacheFolderPath()));
	}

	/**
	 * Recursively delete a file or folder on disk
	 */
	private static void delete(File f) {
		// Each child is deleted, then recursed into, because delete fails on a non-empty subfolder
		// until its own children are gone; the final f.delete() then removes the emptied folder.
		if (f.isDirectory())
			for (File c : f.listFiles()) {
				c.delete();
				delete(c);
			}
		f.delete();
	}

	/**
	 * On a first request the URL is not mapped, so storeToDisk fetches it and addToCache maps it;
	 * if that fetch yields null, the new mapping is removed again. A mapped file that no longer
	 * decodes is also fetched again and remapped.
	 */
	private void download() {
		if (isOndisk(_url))
			_bitmap = loadFromDisk(new File(_cacheTable.get(_url)));
		if (_bitmap == null) {
			_bitmap = storeToDisk();
			addToCache(getImageFilename());
		}
		if (_bitmap == null)
			removeFromCache();
	}

	private String getImageFilename() {
		// The cache file name depends only on what getFilename derives from the URL.
		return FZFileManager.getCacheFolderPath() + FZFileManager.getFilename(_url);
	}

	private boolean isOndisk(String url) {
		if (_cacheTable != null)
			return _cacheTable.containsKey(url);
		else
			return false;
	}

	private Bitmap loadFromDisk(File imageFile) {
		return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
	}

	/**
	 * Does not check that the mapped file still exists on disk.
	 */
	public static File getImageFromCache(String url) {
		if ((_cacheTable != null) && _cacheTable.containsKey(url))
			return new File(_cacheTable.get(url));
		return null;
	}

	@SuppressLint("DefaultLocale")
	private Bitmap storeToDisk() {
		Bitmap b = null;
		File cacheFolder = new File(FZFileManager.getCacheFolderPath());
		if (!cacheFolder.exists())
			cacheFolder.mkdirs();
		// The case-insensitive prefix test sends both http and https sources through
		// downloadBitmap; anything else is read as a local file. The write result is ignored, so
		// the bitmap is returned even if saving failed.
		if (_url.toLowerCase().startsWith("http")) {
			b = downloadBitmap(_url);
			@SuppressWarnings("unused")
			boolean res = bitmapToDisk(b, getImageFilename());
		}
		else {
			File imageFile = new File(_url);
			b = loadFromDisk(imageFile);
			@SuppressWarnings("unused")
			boolean res = bitmapToDisk(b, getImageFilename());
		}
		return b;
	}

	private void addToCache(String imageFilename) {
		if (_cacheTable == null)
			_cacheTable = new HashMap<String, String>();
		_cacheTable.put(_url, imageFilename);
	}

	private void removeFromCache() {
		if ((_cacheTable != null) && _cacheTable.containsKey(_url))
			_cacheTable.remove(_url);
	}

	@Override
	protected Void doInBackground(Void... params) {
		FZLogger.d(LOG_TAG, "Retrieving image: " + _url);
		download();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread and passes the bitmap on even when it is null.
		if (_imageView != null)
			_imageView.setImageBitmap(_bitmap);
	}

	/**
	 * A null bitmap throws inside the try, the stream is still closed by the finally, and false is
	 * returned.
	 */
	private boolean bitmapToDisk(Bitmap bmp, String filename) {
		boolean res = false;
		try {
			File f = new File(filename);
			f.createNewFile();
			FileOutputStream out = new FileOutputStream(filename);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			finally {
				out.close();
			}
			res = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@SuppressLint("DefaultLocale")
	private Bitmap downloadBitmap(String url) {
		HttpURLConnection http = null;
		Bitmap bmp;
		try {
			FZSSLHelper helper = new FZSSLHelper();
			http = helper.getSimpleHttpURLConnection(url);
			// Only status 302 is followed, by recursing on its location header; any other status
			// is decoded as image data.
			if (http.getResponseCode() == 302) {
				String newUrl = http.getHeaderField("location");
				bmp = downloadBitmap(newUrl);
			}
			else {
				bmp = BitmapFactory.decodeStream(new FlushedInputStream(http.getInputStream()));
			}
			return bmp;
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Also closes the response stream.
			if (http != null)
				http.disconnect();
		}
		// Reached only after an exception; the finally block has already disconnected.
		return null;
	}

	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0)
						break;
					else
						bytesSkipped = 1; // we read one byte
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
