/*
 * Checks the model-file steps of the shop's manager classes. An archive is fetched into its model
 * folder either by copying a local path or by downloading a URL, and in both cases the last
 * progress value reported is 100. Unpacking then reports its own progress and makes the OBJ and
 * MTL paths findable, while a corrupt or missing archive returns false. The last test builds the
 * upload zip from cart lines. Because the cart is reached through static calls, it is cleared
 * before each test.
 */
package com.bratero.shop.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratero.shop.ShopTestCase;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZCartLine;
import com.bratero.shop.utils.FZTools;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The model archive copied or downloaded with progress and unpacked, and the upload zip.
 */
public class FilesTest extends ShopTestCase {
	/**
	 * Collects each percentage handed to the progress callbacks, in the order they arrive.
	 */
	private final List<Integer> progress = new ArrayList<Integer>();

	@Before
	public void init() {
		// FZTools is given a live Robolectric activity before any manager call in the test.
		FZTools.init(Robolectric.buildActivity(Activity.class).setup().get());
		FZCartManager.clear();
	}

	@Test
	public void localArchiveIsCopiedWithProgressAndUnpacked() throws Exception {
		File archive = new File(dataDir(), "robot.zip");
		FZ3DResource robot = new FZ3DResource(archive.getAbsolutePath(), "robot.png", "Robot");
		// The resource's path is a local file, so the call copies it rather than downloading it.
		new FZFileManager().downloadOrCopy(null, robot, progress::add);
		assertEquals(100, (int) progress.get(progress.size() - 1));
		String folder = robot.getLocalFolderPath();
		assertTrue(folder.endsWith("/robot/"));
		// Right after the copy the folder holds only the zip, so no OBJ path is found.
		assertNull(FZFileManager.getObjPath(folder));

		progress.clear();
		assertTrue(new FZFileManager().unpackZip(folder, "robot.zip", progress::add));
		// The unpack of this archive reports exactly two values, 50 and then 100.
		assertEquals(List.of(50, 100), progress);
		assertEquals(folder + "robot.obj", FZFileManager.getObjPath(folder));
		assertEquals(folder + "robot.mtl", FZFileManager.getMtlPath(folder));

		// Clearing the main folder also removes the model folder inside it.
		FZFileManager.deleteMainFolderContent();
		assertFalse(new File(folder).exists());
	}

	@Test
	public void remoteArchiveIsDownloaded() throws Exception {
		// The file is saved under the last segment of the URL, and its bytes must equal the data
		// copy.
		FZ3DResource dice = new FZ3DResource("http://127.0.0.1:8642/files/dice.zip", "dice.png", "Dice");
		new FZFileManager().downloadOrCopy(null, dice, progress::add);
		assertArrayEquals(Files.readAllBytes(new File(dataDir(), "dice.zip").toPath()),
				Files.readAllBytes(new File(dice.getLocalFolderPath() + "dice.zip").toPath()));
		assertEquals(100, (int) progress.get(progress.size() - 1));
	}

	@Test
	public void unreadableArchiveIsNotUnpacked() throws Exception {
		File folder = new File(FZFileManager.getMainFolderPath(), "broken");
		folder.mkdirs();
		Files.write(new File(folder, "broken.zip").toPath(), "not a zip".getBytes());
		// Bytes that are not a zip make unpackZip return false and leave no OBJ behind. A null
		// progress callback is accepted.
		assertFalse(new FZFileManager().unpackZip(folder.getPath(), "broken.zip", null));
		assertNull(FZFileManager.getObjPath(folder.getPath()));
		// A zip name that does not exist in the folder also returns false.
		assertFalse(new FZFileManager().unpackZip(folder.getPath(), "none.zip", null));
	}

	@Test
	public void uploadZipHoldsEachArchiveAndPreviewOnce() throws Exception {
		File archive = new File(FZFileManager.getMainFolderPath() + "robot/robot.zip");
		archive.getParentFile().mkdirs();
		Files.copy(new File(dataDir(), "robot.zip").toPath(), archive.toPath());
		// The preview goes in the cache folder under the name the image URL ends with.
		File preview = new File(FZFileManager.getCacheFolderPath() + "robot.png");
		preview.getParentFile().mkdirs();
		Files.copy(new File(dataDir(), "robot.png").toPath(), preview.toPath());
		// Two lines share one archive and one preview, so the zip must not repeat either file.
		for (int i = 0; i < 2; i++) {
			FZCartLine line = new FZCartLine();
			line.setArchivePathFile(archive.getPath());
			line.setImgPreview("http://127.0.0.1:8642/files/robot.png");
			FZCartManager.getCart().addCartLine(line);
		}

		// The zip takes its file name from the token passed in.
		File zip = FZCartManager.makeUploadZipFile("token-1");
		assertEquals("token-1.zip", zip.getName());
		List<String> names = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				names.add(e.getName());
			}
		}
		// Each file appears once, with the archive first and then the preview.
		assertEquals(List.of("robot.zip", "robot.png"), names);
	}
}
