/*
 * Stand-in for the jPCT-AE 3D renderer (com.threed.jpct), which no registry here serves. It draws
 * nothing: it only holds what the shop gives it. See README.md, "Stand-ins".
 */
package com.threed.jpct;

public class Camera {
	private float _fov = 1.25f;
	private SimpleVector _position = new SimpleVector(0, 0, 0);

	public float getFOV() {
		return _fov;
	}

	public void setFOV(float fov) {
		_fov = fov;
	}

	public SimpleVector getPosition() {
		return new SimpleVector(_position.x, _position.y, _position.z);
	}

	public void setPosition(SimpleVector position) {
		_position = new SimpleVector(position.x, position.y, position.z);
	}

	public void lookAt(SimpleVector target) {
	}
}
