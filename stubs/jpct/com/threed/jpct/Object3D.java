/*
 * Stand-in for the jPCT-AE 3D renderer (com.threed.jpct), which no registry here serves. It draws
 * nothing: it only holds what the shop gives it. See README.md, "Stand-ins".
 */
package com.threed.jpct;

public class Object3D {
	/** minX, maxX, minY, maxY, minZ, maxZ; null while the object has no vertex. */
	float[] box;
	private Matrix _rotation = new Matrix();

	public Object3D(int maxTriangles) {
	}

	Object3D(float[] box) {
		this.box = box;
	}

	/**
	 * An object holding both: its box spans both boxes.
	 */
	public static Object3D mergeObjects(Object3D a, Object3D b) {
		if (a.box == null || b.box == null) {
			return new Object3D(a.box == null ? b.box : a.box);
		}
		float[] box = new float[6];
		for (int i = 0; i < 6; i += 2) {
			box[i] = Math.min(a.box[i], b.box[i]);
			box[i + 1] = Math.max(a.box[i + 1], b.box[i + 1]);
		}
		return new Object3D(box);
	}

	public Mesh getMesh() {
		return new Mesh(box == null ? new float[6] : box);
	}

	public SimpleVector getTransformedCenter() {
		float[] b = box == null ? new float[6] : box;
		return new SimpleVector((b[0] + b[1]) / 2, (b[2] + b[3]) / 2, (b[4] + b[5]) / 2);
	}

	public Matrix getRotationMatrix() {
		return _rotation;
	}

	public void setRotationMatrix(Matrix m) {
		_rotation = m;
	}

	public void setCenter(SimpleVector center) {
	}

	public void rotateX(float angle) {
	}

	public void rotateAxis(SimpleVector axis, float angle) {
	}

	public void rotateMesh() {
	}

	public void setCulling(boolean culling) {
	}

	public void build() {
	}

	public void strip() {
	}

	public void compile() {
	}

	public void clearObject() {
		box = null;
	}
}
