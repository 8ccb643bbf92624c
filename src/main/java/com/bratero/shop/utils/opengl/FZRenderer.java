/*
 * Renders one 3D resource with jPCT-AE in a GLSurfaceView and spins it. onSurfaceChanged always
 * recreates the framebuffer; while no scene is kept it loads the textures, merges the OBJ parts
 * read with a patched MTL copy, and places the camera and light. It then keeps the listener as
 * _master so later calls only resize. onDrawFrame applies the rotation deltas set by
 * setTouchedDelta once, adds an idle spin unless the object is touched, and draws, stopping after
 * too many failed frames. unload empties the world and the object.
 */
package com.bratero.shop.utils.opengl;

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
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Concrete implementation of Renderer using the jpct AE library.
 * 
 */
public class FZRenderer extends FZAbstractRenderer {

	private static final String LOG_TAG = FZRenderer.class.getSimpleName();

	/**
	 * Set only after a successful build with a listener present; until then every onSurfaceChanged
	 * rebuilds the whole scene.
	 */
	private FZActivity _master;

	// idle rotation per frame, in radians (half a degree)
	private float defaultYRotation = -0.008726646f;

	private FrameBuffer _frameBuffer = null;
	private World _world = null;
	private RGBColor _backColor = new RGBColor(1, 1, 1, 0);
	/**
	 * Rotation deltas from setTouchedDelta; onDrawFrame applies each and resets it to zero, so one
	 * delta turns the object once.
	 */
	private float dX = 0, dY = 0;

	private boolean objectTouched = false;

	private Object3D _object3d = null;
	private Light _light = null;

	private FZRendererListener _listener;

	private FZ3DResource _resource;

	private boolean _renderingWorks = true;

	/**
	 * Since failRendering compares with >, rendering stops on the 11th failure in a row; a drawn
	 * frame resets _nbTries.
	 */
	private static int MAX_NB_TRIES = 10;
	private int _nbTries = 0;

	/**
	 * Constructor for the renderer
	 * @param listener	renderer listener
	 * @param res		3d resource
	 */
	public FZRenderer(FZRendererListener listener, FZ3DResource res) {
		_listener = listener;
		_resource = res;
	}

	@Override
	public void setTouchedDelta(float x, float y) {
		dX = x;
		dY = y;
	}

	@Override
	public void setObjectTouched(boolean b) {
		objectTouched = b;
	}

	/**
	 * The six values are read as three min/max pairs: 0/1 width, 2/3 height, 4/5 depth. The width
	 * is added to the depth before the hypotenuse: width 2, height 3, depth 4 gives d = 6 and
	 * sqrt(9 + 36) ≈ 6.71.
	 */
	private double getCameraDistance(float bbox[]) {
		double width = Math.abs(bbox[0] - bbox[1]);
		double height = Math.abs(bbox[2] - bbox[3]);
		double d = Math.abs(bbox[4] - bbox[5]);
		d += width;
		return Math.sqrt(Math.pow(height, 2) + Math.pow(d, 2));
	}

	private void setCameraSettings(Object3D obj, Camera camera) {
		float bbox[] = obj.getMesh().getBoundingBox();
		double d = getCameraDistance(bbox);
		SimpleVector v = obj.getTransformedCenter();
		// The camera sits that distance along +Z from the object's transformed center and is aimed
		// back at it.
		SimpleVector dist = new SimpleVector(0, 0, d);
		v.add(dist);
		camera.setPosition(v);
		camera.lookAt(obj.getTransformedCenter());
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		if (_frameBuffer != null)
			_frameBuffer.dispose();
		_frameBuffer = new FrameBuffer(w, h);
		// The new framebuffer size still applies when the kept scene is reused.
		if (_master != null) {
			return;
		}

		_world = new World();
		FZ3DObjectHelper helper = new FZ3DObjectHelper();
		String objFile = FZFileManager.getObjPath(_resource.getLocalFolderPath());
		String mtlFile = FZFileManager.getMtlPath(_resource.getLocalFolderPath());

		HashSet<String> textures = helper.getTextureFiles(mtlFile);
		for (String texture : textures) {
			helper.addTexture(_resource, texture);
		}
		// Runs only after every texture named in the MTL file has been added.
		TextureManager.getInstance().compress();
		FZTools.logTimeStamp("Bratero-JNI", "java Parsing", true);
		helper.loadFixedMtlFile(mtlFile);
		// The loader reads the ".tmp" copy written just before, not the original MTL file.
		_object3d = loadModel(objFile, mtlFile + FZ3DObjectHelper.TMP, 1f);
		// On failure the ".tmp" copy is left in place, drawing is disabled and the listener is
		// told once, then dropped.
		if (_object3d == null) {
			FZLogger.e(LOG_TAG, "Error loading 3D Object");
			_renderingWorks = false;
			if (_listener != null) {
				_listener.hideInfo();
				_listener = null;
			}
			return;
		} else {
			helper.unloadFixedMtl(mtlFile);
			FZTools.logTimeStamp("Bratero-JNI", "java Parsing", false);
		}

		_object3d.compile();
		_world.addObject(_object3d);
		_world.buildAllObjects();
		Camera cam = _world.getCamera();
		FZLogger.d(LOG_TAG, "FOV is set to " + cam.getFOV());
		setCameraSettings(_object3d, cam);
		_world.setAmbientLight(150, 150, 150);
		_light = new Light(_world);
		_light.setIntensity(255, 255, 255);
		SimpleVector v = cam.getPosition();
		// The light starts at the camera position moved by one unit down and one along -Z.
		SimpleVector v2 = new SimpleVector(0, -1, -1);
		v.add(v2);
		_light.setPosition(v);

		MemoryHelper.compact();
		// The cast requires the listener to be an FZActivity.
		if (_listener != null) {
			// The scene is built: later size changes keep it.
			_master = (FZActivity) _listener;
			_listener.hideInfo();
			_listener = null;
		}
		// FOV is the aspect ratio plus 0.15, e.g. 1080 by 1920 gives 0.5625 + 0.15 = 0.7125; the
		// early return above keeps this value on later resizes.
		cam.setFOV((float) w / (float) h + 0.15f);
		FZLogger.d(LOG_TAG, "GLSURFACE W=" + w + "  H=" + h);

	}

	/**
	 * Each loaded part is moved to the origin, rotated by pi around X with the rotation baked into
	 * its mesh and its matrix reset, then merged into one object. Returns null on I/O, memory or
	 * runtime errors.
	 */
	private Object3D loadModel(String objFName, String mtlFName, float scale) {
		try {
			File objFile = new File(objFName);
			File mtlFile = new File(mtlFName);
			Object3D[] model;
			try (InputStream objStream = new FileInputStream(objFile); InputStream mtlStream = new FileInputStream(mtlFile)) {
				model = Loader.loadOBJ(objStream, mtlStream, scale);
			}
			// An empty object with no polygons, used as the starting point for the merges.
			Object3D o3d = new Object3D(0);

			Object3D temp = null;

			int l = model.length;
			for (int i = 0; i < l; i++) {
				temp = model[i];
				temp.setCenter(SimpleVector.ORIGIN);
				temp.rotateX(-(float) Math.PI);
				temp.rotateMesh();
				temp.setRotationMatrix(new Matrix());
				temp.setCulling(false);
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

	/**
	 * Setup is left to onSurfaceChanged, which receives the surface size.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		// False after a failed load or repeated draw failures; frames are then skipped without
		// clearing the buffer.
		if (_renderingWorks) {
			if (dX != 0) {
				_object3d.rotateAxis(_object3d.getRotationMatrix().getYAxis(), -dX);
				dX = 0;
			}
			if (dY != 0) {
				_object3d.rotateX(-dY);
				dY = 0;
			}

			// The idle spin is a fixed amount per frame, so its speed follows the frame rate.
			if (!objectTouched) {
				_object3d.rotateAxis(_object3d.getRotationMatrix().getYAxis(), defaultYRotation);
			}

			_frameBuffer.clear(_backColor);
			try {
				_world.renderScene(_frameBuffer);
				_world.draw(_frameBuffer);
				_frameBuffer.display();
				_nbTries = 0;
			} catch (OutOfMemoryError e) {
				FZLogger.w(LOG_TAG, "ಥ_ಥ  OutOfMemoryError Renderer could not draw the object.");
				System.gc();
				failRendering();
			} catch (RuntimeException e) {
				FZLogger.w(LOG_TAG, "ಥ_ಥ  Renderer could not draw the object.");
				failRendering();
			} catch (Exception e) {
				FZLogger.w(LOG_TAG, "ಥ_ಥ  Renderer could not draw the object.");
				failRendering();
			}
		}

	}

	/**
	 * Counts a failed frame, and turns rendering off once the count passes MAX_NB_TRIES.
	 */
	private void failRendering() {
		_nbTries++;
		if (_nbTries > MAX_NB_TRIES) {
			FZLogger.e(LOG_TAG, "ಥ_ಥ  Rendering failed too much times. Giving up.");
			_renderingWorks = false;
		}
	}

	/**
	 * Remove objects from the world
	 */
	@Override
	public void unload() {
		// The framebuffer and the textures held by TextureManager are kept.
		if (_world != null)
			_world.removeAllObjects();
		if (_object3d != null)
			_object3d.clearObject();
	}
}
