package com.bratero.shop.utils.opengl;

import android.opengl.GLSurfaceView;

/**
 * Abstract renderer class
 * 
 */
public abstract class FZAbstractRenderer implements GLSurfaceView.Renderer, FZIRenderer {

}
