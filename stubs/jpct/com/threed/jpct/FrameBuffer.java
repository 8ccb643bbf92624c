/*
 * Stand-in for the jPCT-AE 3D renderer (com.threed.jpct), which no registry here serves. It draws
 * nothing: it only holds what the shop gives it. See README.md, "Stand-ins".
 */
package com.threed.jpct;

public class FrameBuffer {
	public FrameBuffer(int width, int height) {
	}

	public void clear(RGBColor color) {
	}

	public void display() {
	}

	public void dispose() {
	}
}
