package com.bratero.shop.model;

import com.bratero.shop.manager.FZFileManager;

/**
 * A 3D model the shop sells: its archive (a URL or a local path), its preview image and its name.
 * The remote resource list holds these three fields.
 */
public class FZ3DResource {
	private String path;
	private String preview;
	private String name;

	public FZ3DResource(String path, String preview, String name) {
		this.path = path;
		this.preview = preview;
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public String getForPreview() {
		return preview;
	}

	public String get3DModelName() {
		return name;
	}

	/**
	 * The folder the archive is copied and unpacked into, named after the archive, in the plug-in's
	 * main folder. Ends with a separator.
	 */
	public String getLocalFolderPath() {
		String archive = FZFileManager.getFilename(path);
		int dot = archive.lastIndexOf('.');
		return FZFileManager.getMainFolderPath() + (dot > 0 ? archive.substring(0, dot) : archive) + "/";
	}
}
