/*
 * Stand-in for the jPCT-AE 3D renderer (com.threed.jpct), which no registry here serves. It draws
 * nothing: it only holds what the shop gives it. See README.md, "Stand-ins".
 */
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
	private final List<Object3D> _objects = new ArrayList<Object3D>();
	private final Camera _camera = new Camera();

	public void addObject(Object3D object) {
		_objects.add(object);
	}

	public void removeAllObjects() {
		_objects.clear();
	}

	public void buildAllObjects() {
	}

	public Camera getCamera() {
		return _camera;
	}

	public void setAmbientLight(int r, int g, int b) {
	}

	public void renderScene(FrameBuffer buffer) {
	}

	public void draw(FrameBuffer buffer) {
	}
}
