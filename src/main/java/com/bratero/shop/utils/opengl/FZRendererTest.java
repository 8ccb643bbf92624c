/*
 * Loads a 3D model (OBJ geometry, MTL materials and JPG/PNG textures) from a resource's local
 * folder into a jPCT world and draws it every frame, with a slow idle spin and touch-driven
 * rotation. onSurfaceChanged builds the scene while _master is null. It registers each texture
 * named in the MTL, writes a temporary MTL copy with all-zero diffuse colours raised, loads the
 * model from that copy, frames the camera and light, then hands the listener over to _master.
 * Touch code sets the deltas and touched flag, which onDrawFrame consumes. Consecutive draw
 * failures are counted, and too many stop drawing for good. unload empties the world and clears
 * the loaded objects.
 */
package com.bratero.shop.utils.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bratero.shop.activities.FZActivity;
import com.bratero.shop.manager.FZFileManager;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.BitmapHelper;
import com.threed.jpct.util.MemoryHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FZRendererTest extends FZAbstractRenderer {

    private static final String TMP = ".tmp";
    private static final String LOG_TAG = FZRenderer.class.getSimpleName();

    private List<Object3D>			_objects;
    private FZActivity              _master;
	/**
	 * Angle added about each object's Y axis on every frame while no touch is in progress,
	 * producing a constant idle spin.
	 */
	private float defaultYRotation = -0.008726646f;

    private FrameBuffer _frameBuffer = null;
    private World _world = null;
    private RGBColor _backColor = new RGBColor(1, 1, 1, 0);
    /**
     * Pending drag rotations from the touch side; onDrawFrame applies each nonzero delta once and
     * resets it to zero, so one drag step is never applied twice.
     */
    private float dX = 0;
    private float dY = 0;
    private boolean		objectTouched = false;
    private Light _light = null;
    private FZRendererListener		_listener;
    private FZ3DResource			_resource;
    /**
     * Cleared when the model fails to load or after too many consecutive draw failures;
     * onDrawFrame then draws nothing.
     */
    boolean	renderingWorks = true;
    /**
     * Count of consecutive draw failures; every successful frame resets it, so only an unbroken
     * run of failures longer than MAX_TRY stops rendering.
     */
    int nbTries = 0;
    int MAX_TRY = 20;

    public FZRendererTest(FZRendererListener listener, FZ3DResource res)
    {
        _listener = listener;
        _resource = res;
    }

    public void setTouchedDelta( float x, float y )
    {
        dX = x;
        dY = y;
    }

    public void setObjectTouched( boolean value )
    {
        objectTouched = value;
    }

    /**
     * Adds the x and z extents into one width and takes the hypotenuse with the y extent, using
     * index pairs 0/1, 2/3 and 4/5. For extents 2, 4 and 2 this gives sqrt((2+2)^2 + 4^2) ≈ 5.66.
     */
    private double getCameraDistance( float[] boundingBox )
    {
        double deltaX = Math.abs(boundingBox[0] - boundingBox[1]);
        double deltaY = Math.abs(boundingBox[2] - boundingBox[3]);
        double deltaZ = Math.abs(boundingBox[4] - boundingBox[5]);

        double cameraDistance = Math.sqrt(Math.pow(deltaX + deltaZ, 2)
                + Math.pow(deltaY, 2));

        return cameraDistance;
    }

    /**
     * Only the first loaded part frames the camera. The camera is placed cameraDistance along +z
     * from that part's center and aimed at it, then raised by a thirteenth of the part's height
     * while keeping the direction set by lookAt.
     */
    private void setCameraSettings( Camera cam )
    {
        Object3D	obj = _objects.get(0);
        // Get the object's bounding box
        float[] boundingBox = obj.getMesh().getBoundingBox();

        double cameraDistance = getCameraDistance(boundingBox);
        double deltaY = Math.abs(boundingBox[2] - boundingBox[3]);
        SimpleVector v = obj.getTransformedCenter();
        v.add( new SimpleVector(0, 0, cameraDistance));
        cam.setPosition( v);
        cam.lookAt( obj.getTransformedCenter());
        v.add(new SimpleVector(0, deltaY / 13.0f, 0));
        cam.setPosition( v);
    }

    @Override
    public void onSurfaceChanged( GL10 gl, int w, int h )
    {
        // The frame buffer is recreated on every size change so that it always matches the surface
        // dimensions, even when the scene itself is not rebuilt.
        if (_frameBuffer != null)
            _frameBuffer.dispose();
        _frameBuffer = new FrameBuffer(w, h);

        if (_master == null)
        {
            _world = new World();
            String objFile = FZFileManager.getObjPath(_resource.getLocalFolderPath());
            String mtlFile = FZFileManager.getMtlPath(_resource.getLocalFolderPath());

            // Compute the texture files to add
            HashSet<String> textures = getTextureFiles(mtlFile);

            // Add textures
            for (String texture : textures)
                addTexture(_resource, texture);

            // Compress the textures
            TextureManager.getInstance().compress();

            // Textures are registered with TextureManager before the model loads, so the loader
            // can find them under the file names the MTL uses.
            FZTools.logTimeStamp("Bratero-JNI", "java Parsing", true);
            // Load the mtl file, with fixed kd
            loadFixedMtlFile(mtlFile);
            // Load the model
            loadModel(objFile, mtlFile + TMP, 1f);
            // loadModel leaves _objects null when reading or parsing fails. The listener is still
            // told to hide its info and is then dropped, and onDrawFrame will draw nothing.
            if (_objects == null)
            {
                FZLogger.e(LOG_TAG, "Error loading 3D Object");
                renderingWorks = false;
                if (_listener != null)
                {
                    _listener.hideInfo();
                    _listener = null;
                }
                return;
            }
            // The temporary MTL copy is deleted only after a successful load; the failure path
            // above returns before reaching this line.
            unloadFixedMtl(mtlFile);
            FZTools.logTimeStamp("Bratero-JNI", "java Parsing", false);
            _world.buildAllObjects();
            Camera cam = _world.getCamera();
            FZLogger.d(LOG_TAG, "FOV is set to " + cam.getFOV());
            setCameraSettings(cam);
            _world.setAmbientLight(150, 150, 150);
            _light = new Light(_world);
            _light.setIntensity(255, 255, 255);
            // The light is placed at the camera position offset by (0, -1, -1), so it follows
            // wherever setCameraSettings put the camera.
            SimpleVector lVec = cam.getPosition();
            lVec.add(new SimpleVector(0f, -1f, -1f));
            _light.setPosition(lVec);


            MemoryHelper.compact();
            if (_listener != null)
            {
                // The scene is built: later size changes keep it.
                _master = (FZActivity) _listener;
                _listener.hideInfo();
                _listener = null;
            }
            // The field of view is the aspect ratio plus 0.15 and is set only while the scene is
            // built. For example, a 1080x1920 surface gives 0.5625 + 0.15 = 0.7125.
            cam.setFOV(1.0f * w / (float)h + 0.15f);
            FZLogger.d(LOG_TAG, "GLSURFACE W=" + w + "  H=" + h);
        }
    }

    /**
     * Collects the distinct .jpg and .png names made of letters, digits, hyphens and underscores
     * that appear anywhere in the MTL text. Only the file-name part of a path matches. If reading
     * fails, the error is printed and the names found so far are returned, possibly none.
     */
    private HashSet<String> getTextureFiles( String filename )
    {
        String patterns[] = { "([a-zA-Z0-9\\-\\_]+\\.jpg)", "([a-zA-Z0-9\\-\\_]+\\.png)" };

        Pattern	current_pattern;
        String	fileString;
        HashSet<String>	filenames = new HashSet<String>();

        File file = new File(filename);
        try
        {
            InputStream stream = new FileInputStream(file);
            fileString = FZTools.convertStreamToString(stream);
            for (String pattern : patterns)
            {
                current_pattern = Pattern.compile(pattern);
                final Matcher m = current_pattern.matcher(fileString);
                while (m.find()) {
                    if (!filenames.contains(m.group(1)))
                        filenames.add(m.group(1));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return filenames;
    }

    /**
     * Writes mtlFile + ".tmp", copying each line but replacing a Kd (either letter case) of
     * exactly 0.000000 in all three channels with 0.1 each, so all-black diffuse materials come
     * out dark grey. Every line is ended with "\n", and the loader reads this copy rather than the
     * original.
     */
    private void loadFixedMtlFile( String mtlFile )
    {
        String	fixPattern = "[kK][dD]\\ 0\\.000000\\ 0\\.000000\\ 0\\.000000";
        String	fixed = "Kd 0.100000 0.100000 0.100000";
        String	line = null;

        File	file = new File(mtlFile);
        try
        {
            File	tmp = new File(mtlFile + TMP);
            tmp.createNewFile();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            BufferedWriter writer = new BufferedWriter(new FileWriter(tmp));
            while ((line = reader.readLine()) != null)
            {
                writer.write(line.replaceAll(fixPattern, fixed) + "\n");
            }
            reader.close();
            writer.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void unloadFixedMtl( String mtlFile )
    {
        File	f = new File(mtlFile + TMP);
        if (f.exists())
            f.delete();
    }

    /**
     * The texture path is the resource folder path with the name appended directly. An
     * OutOfMemoryError skips the texture. Any other exception retries with getFixedTexture's
     * downsampled, power-of-two copy; if that returns null, the failure is caught by the inner try
     * and only logged.
     */
    private void addTexture( FZ3DResource res, String textName )
    {
        FZLogger.d(LOG_TAG, "Adding texture : " + textName);
        String fname = res.getLocalFolderPath() + textName;
        try {
            Texture	texture;
            try (InputStream stream = new FileInputStream(fname))
            {
                texture = new Texture(stream);
            }
            texture.removeAlpha();
            TextureManager.getInstance().addTexture(textName, texture);
        }
        catch (OutOfMemoryError e)
        {
            FZLogger.e(LOG_TAG, "OutOfMemoryError, Could not load " + textName);
        }
        catch (Exception e1)
        {
            Texture texture = getFixedTexture(fname);
            try {
                texture.removeAlpha();
                TextureManager.getInstance().addTexture(textName, texture);
            }
            catch (Exception e) {
                FZLogger.e(LOG_TAG, "Could not load " + textName);
            }
        }
    }

    /**
     * Tries inSampleSize 1, 2, 3 and so on, increasing by one after each OutOfMemoryError until a
     * decode call returns; that returned bitmap may still be null for an unreadable file.
     */
    private Bitmap decodeFile(String fname)
    {
        boolean done = false;
        int downsampleBy = 1;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        while (!done)
        {
            options.inSampleSize = downsampleBy++;
            try
            {
                bitmap = BitmapFactory.decodeFile(fname, options);
                done = true;
            }
            catch (OutOfMemoryError e)
            {
                // retry with a larger sample size
            }
        }
        return bitmap;
    }

    /**
     * Returns null if decoding yields nothing or any exception or OutOfMemoryError occurs.
     * Otherwise each side is rescaled to FZTools.getNearestPowerOfTwo of its original size.
     */
    private Texture getFixedTexture( String fname )
    {
        Texture texture = null;
        try {
            FZLogger.i(LOG_TAG, "Rescaling texture");
            Bitmap bmp = decodeFile(fname);
            if (bmp == null)
                texture = null;
            else
            {
                int x = FZTools.getNearestPowerOfTwo(bmp.getWidth());
                int y = FZTools.getNearestPowerOfTwo(bmp.getHeight());
                texture = new Texture(BitmapHelper.rescale(bmp, x, y));
            }
        } catch (Exception e1) {
        } catch (OutOfMemoryError e) {
        }
        return texture;
    }

    /**
     * Each part is moved to the origin and flipped by π about X. The flip is baked into the mesh
     * and the rotation matrix is reset, so frame rotations start from identity. Parts go into both
     * the world and _objects, and a merged, built and stripped copy is returned. IO, memory and
     * runtime failures return null, leaving _objects null if they happen before the list is
     * created.
     */
    private Object3D loadModel( String objFName, String mtlFName, float scale )
    {
        Object3D[] model = null;

        try
        {
            File objFile = new File(objFName);
            File mtlFileHandle = new File(mtlFName);
            try (InputStream objStream = new FileInputStream(objFile);
                    InputStream mtlStream = new FileInputStream(mtlFileHandle))
            {
                model = Loader.loadOBJ(objStream, mtlStream, scale);
            }
            Object3D o3d = new Object3D(0);

            _objects = new ArrayList<Object3D>();
            for (int i = 0; i < model.length; i++) {
                Object3D temp = model[i];
                temp.setCenter(SimpleVector.ORIGIN);
                temp.rotateX(-(float)Math.PI);

                temp.rotateMesh();

                temp.setRotationMatrix(new Matrix());
                temp.setCulling(false);
                _world.addObject(temp);
                _objects.add(temp);
                o3d = Object3D.mergeObjects(o3d, temp);
            }
            o3d.build();
            o3d.strip();
            o3d.setCulling(false);
            return o3d;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onSurfaceCreated( GL10 gl, EGLConfig config )
    {
    }

    @Override
    public void onDrawFrame( GL10 gl )
    {
        if (renderingWorks && (_objects != null && _objects.size() != 0))
        {
            // Drag deltas become rotations about each object's own Y axis, read from its current
            // rotation matrix, and about X. Each delta is then cleared.
            if (dX != 0)
            {
                for (Object3D obj : _objects) {
                    obj.rotateAxis(obj.getRotationMatrix().getYAxis(),
                            -dX);
                }
                dX = 0;
            }
            if (dY != 0)
            {
                for (Object3D obj : _objects)
                    obj.rotateX(-dY);
                dY = 0;
            }
            // The idle spin runs only while no touch is in progress, so it does not fight the
            // user's drag.
            if (!objectTouched)
                for (Object3D obj : _objects)
                    obj.rotateAxis(obj.getRotationMatrix().getYAxis(),
                            defaultYRotation);
            _frameBuffer.clear(_backColor);
            try {
                _world.renderScene(_frameBuffer);
                _world.draw(_frameBuffer);
                _frameBuffer.display();
                // A successful frame resets the failure count, so earlier isolated failures do not
                // add up.
                nbTries = 0;
            }
            catch (OutOfMemoryError e) {
                FZLogger.w(LOG_TAG, "ಥ_ಥ  OutOfMemoryError Renderer could not draw the object.");
                System.gc();
                failRendering();
            }
            catch (RuntimeException e) {
                FZLogger.w(LOG_TAG, "ಥ_ಥ  Renderer could not draw the object.");
                failRendering();
            }
            catch (Exception e) {
                FZLogger.w(LOG_TAG, "ಥ_ಥ  Renderer could not draw the object.");
                failRendering();
            }
        }
    }


    /**
     * With MAX_TRY at 20, rendering is disabled on the 21st consecutive failure, since the check
     * is strictly greater than.
     */
    private void failRendering() {
        nbTries++;
        if (nbTries > MAX_TRY) {
            FZLogger.e(LOG_TAG, "ಥ_ಥ  Rendering failed too much times. Giving up.");
            renderingWorks = false;
        }
    }

    /**
     * Removes every object from the world and clears each loaded part. The frame buffer and the
     * textures registered with TextureManager are left as they are.
     */
    @Override
    public void unload()
    {
        if (_world != null)
            _world.removeAllObjects();
        if (_objects != null)
        {
            for (Object3D obj : _objects)
                obj.clearObject();
        }
    }
}
