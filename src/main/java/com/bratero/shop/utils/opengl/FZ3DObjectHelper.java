package com.bratero.shop.utils.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.util.BitmapHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class doing fixes on model files and providing functions to access information about them.
 * 
 */
public class FZ3DObjectHelper {

	private static final String LOG_TAG = FZ3DObjectHelper.class.getSimpleName();

	/**
	 * Temporary extension added to fixed files
	 */
	public static final String TMP = ".tmp";

	/**
	 * Writes a fixed copy of 'mtlFile' in which black diffuse colours (Kd 0 0 0) are replaced by a dark grey.
	 * @param mtlFile	Path to the model mtl file
	 */
	public void loadFixedMtlFile(String mtlFile) {
		// Matches only the exact six-decimal form, with the keyword in any case. "kd 0.000000
		// 0.000000 0.000000" is replaced, but "Kd 0 0 0" is left as is.
		String fixPattern = "[kK][dD]\\ 0\\.000000\\ 0\\.000000\\ 0\\.000000";
		String fixed = "Kd 0.100000 0.100000 0.100000";

		File mtl = new File(mtlFile);
		try {
			// The source file is left unchanged. Callers load the .tmp copy and remove it with
			// unloadFixedMtl.
			File tmpFile = new File(mtlFile + TMP);
			tmpFile.createNewFile();
			BufferedReader in = new BufferedReader(new FileReader(mtl));
			BufferedWriter out = new BufferedWriter(new FileWriter(tmpFile));
			String line;
			while ((line = in.readLine()) != null)
				out.write(line.replaceAll(fixPattern, fixed) + "\n");
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the fixed copy of the mtl file
	 * @param mtlFile	Path to the model mtl file
	 */
	public void unloadFixedMtl(String mtlFile) {
		File tmpFile = new File(mtlFile + TMP);
		if (tmpFile.exists())
			tmpFile.delete();
	}

	/**
	 * Get all textures file names from a given model mtl file
	 * @param mtlFile	Path to the model mtl file
	 * @return Set of textures files used by the model
	 */
	public HashSet<String> getTextureFiles(String mtlFile) {

		// Names may hold only letters, digits, '-' and '_'. "map_Kd tex/wood.jpg" yields
		// "wood.jpg", and "WOOD.JPG" yields nothing because the extension match is case-sensitive.
		String[] patterns = { "([a-zA-Z0-9\\-\\_]+\\.jpg)", "([a-zA-Z0-9\\-\\_]+\\.png)", "([a-zA-Z0-9\\-\\_]+\\.jpeg)" };
		HashSet<String> filenames = new HashSet<String>();

		File f = new File(mtlFile);

		try {
			InputStream is = new FileInputStream(f);
			String mtlString = FZTools.convertStreamToString(is);
			for (String pattern : patterns) {
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(mtlString);
				while (m.find()) {
					if (!filenames.contains(m.group(1)))
						filenames.add(m.group(1));
				}
			}
		} catch (Exception e) {
			// On any read error, returns whatever was already collected, possibly an empty set.
			e.printStackTrace();
		}
		return filenames;
	}

	/**
	 * Adds a texture to the TextureManager
	 * @param res		3D resource
	 * @param textName	Name of the texture file
	 */
	public void addTexture(FZ3DResource res, String textName) {
		FZLogger.d(LOG_TAG, "Adding texture : " + textName);
		String fname = res.getLocalFolderPath() + textName;
		try {
			Texture texture;
			try (InputStream is = new FileInputStream(fname)) {
				texture = new Texture(is);
			}
			texture.removeAlpha();
			TextureManager.getInstance().addTexture(textName, texture);
		} catch (OutOfMemoryError e) {
			FZLogger.w(LOG_TAG, "OutOfMemoryError, Could not load " + textName);

		} catch (Exception e) {
			// A null result from the retry throws inside the inner try and is only logged.
			Texture fixedTexture = getFixedTexture(fname); // try to load the texture in a different way
			try {
				fixedTexture.removeAlpha();
				TextureManager.getInstance().addTexture(textName, fixedTexture);
			} catch (Exception e1) {
				FZLogger.w(LOG_TAG, "Could not load " + textName);
			}
		}
	}

	private Texture getFixedTexture(String fname) {
		Texture t = null;
		try {
			FZLogger.i(LOG_TAG, "Rescaling texture");
			Bitmap bmp = decodeFile(fname);
			if (bmp == null)
				return null;
			// Both sides are resized to the power of two chosen by FZTools.
			int w = FZTools.getNearestPowerOfTwo(bmp.getWidth());
			int h = FZTools.getNearestPowerOfTwo(bmp.getHeight());
			t = new Texture(BitmapHelper.rescale(bmp, w, h));
		} catch (Exception | OutOfMemoryError e) {
		}
		return t;
	}

	/**
	 * Retries with inSampleSize 1, 2, 3 and so on after each OutOfMemoryError. The loop ends on
	 * any other outcome, including a null bitmap for an unreadable file.
	 */
	private Bitmap decodeFile(String filename) {
		Bitmap bitmap = null;
		boolean done = false;
		int downsampleBy = 1;
		BitmapFactory.Options opt = new BitmapFactory.Options();

		while (!done) {
			try {
				opt.inSampleSize = downsampleBy;
				bitmap = BitmapFactory.decodeFile(filename, opt);
				done = true;
			} catch (OutOfMemoryError e) {
				downsampleBy++;
			}
		}

		return bitmap;
	}

}
