/*
 * Stand-in for the jPCT-AE 3D renderer (com.threed.jpct), which no registry here serves. It draws
 * nothing: it only holds what the shop gives it. See README.md, "Stand-ins".
 */
package com.threed.jpct;

public class Matrix {
	public SimpleVector getYAxis() {
		return new SimpleVector(0, 1, 0);
	}
}
