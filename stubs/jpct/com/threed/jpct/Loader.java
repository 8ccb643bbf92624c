/*
 * Stand-in for the jPCT-AE 3D renderer (com.threed.jpct), which no registry here serves. It draws
 * nothing: it only holds what the shop gives it. See README.md, "Stand-ins".
 */
package com.threed.jpct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Loader {
	/**
	 * One object for the whole OBJ, whose mesh has the bounding box of its vertices ("v" lines),
	 * times scale. The material file is read through and closed.
	 */
	public static Object3D[] loadOBJ(InputStream obj, InputStream mtl, float scale) {
		float[] box = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(obj, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] p = line.trim().split("\\s+");
				if (p.length >= 4 && p[0].equals("v")) {
					if (box == null) {
						box = new float[] { Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE,
								Float.MAX_VALUE, -Float.MAX_VALUE };
					}
					for (int axis = 0; axis < 3; axis++) {
						float value = Float.parseFloat(p[axis + 1]) * scale;
						box[2 * axis] = Math.min(box[2 * axis], value);
						box[2 * axis + 1] = Math.max(box[2 * axis + 1], value);
					}
				}
			}
			reader.close();
			mtl.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return new Object3D[] { new Object3D(box) };
	}
}
