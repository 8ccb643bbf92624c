package com.bratero.shop.utils.opengl;

/**
 * Interface for an info listener on a renderer
 * 
 */
public interface FZRendererListener {

	public void showInfo(int resID);

	/**
	 * FZRenderer calls this at most once, after loading succeeds or fails.
	 */
	public void hideInfo();

}
