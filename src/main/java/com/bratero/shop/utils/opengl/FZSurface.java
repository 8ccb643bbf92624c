/*
 * A GL surface view asking for an OpenGL ES 2 context with 8-bit RGBA and a 16-bit depth buffer.
 * It becomes translucent and sits on top of other views once a renderer is set.
 */
package com.bratero.shop.utils.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class FZSurface extends GLSurfaceView
{
    private boolean		initialized = false;

    public FZSurface(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    }

    @Override
    public void setRenderer(Renderer renderer)
    {
        super.setRenderer(renderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        initialized = true;
    }

    /**
     * Surface callbacks reach the base class only after setRenderer, because GLSurfaceView creates
     * its rendering thread there.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (initialized)
            super.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        if (initialized)
            super.surfaceChanged(holder, format, w, h);
    }
}
