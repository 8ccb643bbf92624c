/*
 * Checks the size screen. openSize sets a single resource, lets the product screen start the size
 * activity, builds it from that intent, and waits for its renderer. It then calls the renderer's
 * surface-size callback itself and returns once dimensions are shown. It keeps that product screen
 * in a static field so CheckoutTest can continue from it. Private renderer fields are read by
 * reflection to check that a second size change keeps the built scene. The tests then scroll the
 * wheel to the second size, add it to the cart, and check that a missing archive raises an error
 * that closes the screen.
 */
package com.bratero.shop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bratero.shop.BrateroShop;
import com.bratero.shop.ShopTestCase;
import com.bratero.shop.example.Host;
import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.manager.FZResourceManager;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZCartLine;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.opengl.FZAbstractRenderer;
import com.bratero.shop.utils.opengl.FZRenderer;
import com.bratero.shop.utils.ui.FZWheelSelecter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Size selection: the archive fetched and unpacked, the model rendered, sizes and prices on the
 * wheel, and the chosen size added to the cart.
 */
public class SizeSelectTest extends ShopTestCase {

	/** The product screen the last openSize went through. */
	static FZProductSelectActivity products;

	/**
	 * The host gives a single resource: the product screen opens its size screen at once.
	 */
	static FZSizeSelectActivity openSize(FZ3DResource resource) throws Exception {
		// With only one resource the product screen skips its pages and starts the size screen by
		// itself.
		new BrateroShop().setResources(List.of(resource));
		products = Robolectric.buildActivity(FZProductSelectActivity.class).setup().get();
		Intent intent = Host.waitFor(() -> shadowOf(products).getNextStartedActivity());
		assertEquals(FZSizeSelectActivity.class.getName(), intent.getComponent().getClassName());
		FZSizeSelectActivity size = Robolectric.buildActivity(FZSizeSelectActivity.class, intent).setup().get();
		// _renderer is private and set after the activity starts, so it is read by reflection
		// until it holds a value.
		Field f = FZSizeSelectActivity.class.getDeclaredField("_renderer");
		f.setAccessible(true);
		FZAbstractRenderer renderer = Host.waitFor(() -> {
			try {
				return (FZAbstractRenderer) f.get(size);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		// What the GL thread does once the surface has its size.
		renderer.onSurfaceChanged(null, 320, 400);
		TextView dimensions = (TextView) size.findViewById(FZTools.getId("fz_dimensions"));
		// The dimensions text is filled once the model is loaded and the surface is sized.
		Host.waitFor(() -> dimensions.getText().length() > 0);
		return size;
	}

	/**
	 * Reads a private field declared on type, which may be a superclass or subclass of the
	 * reference's static type, as when _world is read off FZRenderer.
	 */
	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** On a large hdpi screen, the size text grows by 4 sp. */
	@Test
	@Config(qualifiers = "+large-hdpi")
	public void chosenSizeGoesToTheCart() throws Exception {
		openStore();
		FZCartManager.clear();
		FZ3DResource robot = new FZ3DResource("http://127.0.0.1:8642/files/robot.zip",
				"http://127.0.0.1:8642/files/robot.png", "Robot");
		FZSizeSelectActivity size = openSize(robot);
		TextView dimensions = (TextView) size.findViewById(FZTools.getId("fz_dimensions"));
		// The first size measures 2.0 cm x 4.0 cm x 1.0 cm.
		assertEquals("2.0 cm x 4.0 cm x 1.0 cm", dimensions.getText().toString());
		assertTrue(dimensions.getWidth() > 0);
		// The fetched archive is unpacked into the resource's local folder, which must then
		// contain robot.obj.
		assertTrue(new File(robot.getLocalFolderPath() + "robot.obj").isFile());
		// The size text is 20 sp, and at hdpi density 1.5 that is 20 × 1.5 = 30 px.
		assertEquals(20 * 1.5f, ((TextView) size.findViewById(FZTools.getId("fz_size"))).getTextSize(), 0.01f);

		// A second size change, as on resume, keeps the scene that is built.
		FZAbstractRenderer renderer = (FZAbstractRenderer) field(size, FZSizeSelectActivity.class, "_renderer");
		Object world = field(renderer, FZRenderer.class, "_world");
		renderer.onSurfaceChanged(null, 320, 400);
		assertSame(world, field(renderer, FZRenderer.class, "_world"));

		FZWheelSelecter wheel = (FZWheelSelecter) size.findViewById(FZTools.getId("fz_size_selecter"));
		assertEquals(5, wheel.getAdapter().getCount());
		// Scrolling one row's height plus one pixel moves the selection to index 1. The second
		// size is 1.5 times the first: 3.0 x 6.0 x 1.5 cm.
		wheel.scrollListBy(wheel.getChildAt(1).getHeight() + 1);
		Host.waitFor(() -> wheel.getSelection() == 1);
		assertEquals("3.0 cm x 6.0 cm x 1.5 cm", dimensions.getText().toString());

		size.findViewById(FZTools.getId("fz_next_btn")).performClick();
		FZCartLine line = FZCartManager.getCart().get(0);
		// The cart line holds the chosen size's id 12, a unit price of 35.0, the archive's file
		// name, and a description naming the 6.0 cm height.
		assertEquals(12, line.getCompId());
		assertEquals(35.0, line.getUnitPrice(), 0);
		assertEquals("robot.zip", line.getArchiveFile());
		assertEquals("Robot - Size: 6.0 cm", line.getDescription());
		Intent cart = shadowOf(size).getNextStartedActivity();
		assertEquals(FZCartActivity.class.getName(), cart.getComponent().getClassName());
		assertTrue(size.isFinishing());
	}

	@Test
	public void missingArchiveShowsAnErrorAndCloses() throws Exception {
		openStore();
		// The server has no none.zip, and the preview path is empty.
		FZ3DResource none = new FZ3DResource("http://127.0.0.1:8642/files/none.zip", "", "None");
		// The resource is loaded locally and selected, so the size screen is built with no intent.
		FZResourceManager.getInstance().loadLocalResources(List.of(none));
		FZResourceManager.getInstance().setSelectedresource(none);
		FZSizeSelectActivity size = Robolectric.buildActivity(FZSizeSelectActivity.class).setup().get();
		android.app.AlertDialog error = Host.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(size.getString(FZTools.getStringId("fz_alert_msg_errorModelLoad")),
				shadowOf(error).getMessage().toString());
		// Confirming the model-load error closes the size screen.
		error.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(size::isFinishing));
	}
}
