/*
 * Stand-in for the jPCT-AE 3D renderer (com.threed.jpct), which no registry here serves. It draws
 * nothing: it only holds what the shop gives it. See README.md, "Stand-ins".
 */
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
	private static final TextureManager INSTANCE = new TextureManager();
	private final Map<String, Texture> _textures = new HashMap<String, Texture>();

	public static TextureManager getInstance() {
		return INSTANCE;
	}

	/**
	 * A name already known keeps its first texture.
	 */
	public void addTexture(String name, Texture texture) {
		if (!_textures.containsKey(name)) {
			_textures.put(name, texture);
		}
	}

	public void compress() {
	}
}
