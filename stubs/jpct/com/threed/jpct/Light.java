/*
 * Stand-in for the jPCT-AE 3D renderer (com.threed.jpct), which no registry here serves. It draws
 * nothing: it only holds what the shop gives it. See README.md, "Stand-ins".
 */
package com.threed.jpct;

public class Light {
	public Light(World world) {
	}

	public void setIntensity(float r, float g, float b) {
	}

	public void setPosition(SimpleVector position) {
	}
}
