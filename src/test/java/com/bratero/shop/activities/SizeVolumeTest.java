/*
 * Checks that calculateVolume gives a model's width, height and depth rescaled so that their
 * product is one unit of volume, read from an OBJ file on disk. The helper writes a closed box of
 * any size, and the cases compare boxes of different shape and equal volume. A missing file and a
 * flat model both give three zeros.
 */
package com.bratero.shop.activities;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The size of a model at one unit of volume, through FZSizeSelectActivity's native method.
 */
@RunWith(RobolectricTestRunner.class)
public class SizeVolumeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A closed box from the origin to (x, y, z): quads, some written as x/y/z and negative indices. */
	private String box(double x, double y, double z) throws Exception {
		StringBuilder obj = new StringBuilder("# box\n");
		// The three nested loops put the corners in the order 1 (0,0,0), 2 (0,0,z), 3 (0,y,0), 4
		// (0,y,z), 5 (x,0,0), 6 (x,0,z), 7 (x,y,0), 8 (x,y,z), which the face lines below index
		// from 1.
		for (double a : new double[] { 0, x })
			for (double b : new double[] { 0, y })
				for (double c : new double[] { 0, z })
					obj.append("v ").append(a).append(' ').append(b).append(' ').append(c).append('\n');
		obj.append("vn 0 0 1\nf 1 2 4 3\nf 5/1/1 7/1/1 8/1/1 6/1/1\nf 1//1 5//1 6//1 2//1\n");
		// Negative indices count back from the last vertex written: -6, -5, -1, -2 are 3, 4, 8, 7,
		// the face at height y.
		obj.append("f -6 -5 -1 -2\nf 1 3 7 5\nf 2 6 8 4\n");
		File f = tmp.newFile();
		Files.write(f.toPath(), obj.toString().getBytes());
		return f.getPath();
	}

	@Test
	public void sizeOfOneUnitOfVolume() throws Exception {
		FZSizeSelectActivity activity = new FZSizeSelectActivity();
		// The 1 by 2 by 4 box has volume 8, whose cube root is 2, so each edge is halved: 0.5, 1,
		// 2. The 2 by 2 by 2 cube has the same volume and becomes 1, 1, 1.
		assertArrayEquals(new float[] { 0.5f, 1f, 2f }, activity.calculateVolume(box(1, 2, 4)), 1e-5f);
		assertArrayEquals(new float[] { 1f, 1f, 1f }, activity.calculateVolume(box(2, 2, 2)), 1e-5f);
	}

	@Test
	public void unreadableOrOpenModelsGiveNoSize() throws Exception {
		FZSizeSelectActivity activity = new FZSizeSelectActivity();
		assertArrayEquals(new float[3], activity.calculateVolume("/no/such/model.obj"), 0f);
		File flat = tmp.newFile();
		// All three points lie at z = 0, so the model has no depth and encloses no volume.
		Files.write(flat.toPath(), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n".getBytes());
		assertArrayEquals(new float[3], activity.calculateVolume(flat.getPath()), 0f);
	}
}
