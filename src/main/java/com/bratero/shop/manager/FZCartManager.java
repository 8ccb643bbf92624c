package com.bratero.shop.manager;

import com.bratero.shop.model.FZCart;
import com.bratero.shop.model.FZCartLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds the cart of the current session, and packs its files for the order upload.
 */
public class FZCartManager {
	private static FZCart _cart = new FZCart();

	public static FZCart getCart() {
		return _cart;
	}

	public static void clear() {
		_cart = new FZCart();
	}

	/**
	 * Zips, for every cart line, the model archive (its order line's game_base_file) and the cached
	 * preview image (its game_control_file), each once, into the main folder as TOKEN.zip.
	 */
	public static File makeUploadZipFile(String uploadToken) throws IOException {
		File zip = new File(FZFileManager.getMainFolderPath() + uploadToken + ".zip");
		zip.getParentFile().mkdirs();
		Set<String> names = new HashSet<String>();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			for (FZCartLine line : _cart.line()) {
				addEntry(out, names, new File(line.getArchivePathFile()));
				addEntry(out, names, new File(FZFileManager.getCacheFolderPath()
						+ FZFileManager.getFilename(line.getImgPreview())));
			}
		} finally {
			out.close();
		}
		return zip;
	}

	private static void addEntry(ZipOutputStream out, Set<String> names, File file) throws IOException {
		if (!file.isFile() || !names.add(file.getName())) {
			return;
		}
		out.putNextEntry(new ZipEntry(file.getName()));
		InputStream in = new FileInputStream(file);
		try {
			FZFileManager.copy(in, out, null, 0);
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
