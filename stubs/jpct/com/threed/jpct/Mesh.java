/*
 * Stand-in for the jPCT-AE 3D renderer (com.threed.jpct), which no registry here serves. It draws
 * nothing: it only holds what the shop gives it. See README.md, "Stand-ins".
 */
package com.threed.jpct;

public class Mesh {
	private final float[] _box;

	Mesh(float[] box) {
		_box = box;
	}

	/**
	 * minX, maxX, minY, maxY, minZ, maxZ.
	 */
	public float[] getBoundingBox() {
		return _box.clone();
	}
}
