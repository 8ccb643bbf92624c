/*
 * Stand-in for the jPCT-AE 3D renderer (com.threed.jpct), which no registry here serves. It draws
 * nothing: it only holds what the shop gives it. See README.md, "Stand-ins".
 */
package com.threed.jpct;

import android.graphics.Bitmap;

import java.io.InputStream;

public class Texture {
	public Texture(InputStream image) {
	}

	public Texture(Bitmap image) {
	}

	public void removeAlpha() {
	}
}
