package com.bratero.shop.utils.opengl;

/**
 * What the size screen asks of its renderer: turn the model by touch, and let it go.
 */
public interface FZIRenderer {

	/**
	 * The rotation to apply at the next frame, from a finger's move.
	 */
	void setTouchedDelta(float x, float y);

	/**
	 * While touched, the model does not spin by itself.
	 */
	void setObjectTouched(boolean touched);

	/**
	 * Frees the model.
	 */
	void unload();
}
