/*
 * Holds app-wide settings as public static fields, some assignable at run time and some
 * compile-time constants, plus font file paths relative to the assets.
 */
package com.bratero.shop.utils;

/**
 * General utility class to store static parameters and constants
 */
public class FZConstants {

	// Configuration	-----------------------------------------------------------------------------------------------------------------------
	public static boolean SSL_ACCEPT_ALL = false;
	public static boolean VERBOSE_DEBUG = true;
	public static final boolean RENDERER_TEST = false;
	/**
	 * Starts at zero; being public and non-final, any code can assign it later.
	 */
	public static int SCREEN_SIZE = 0;
	
	// Fonts
	public static final String FONT_Handsean = "fonts/handsean.ttf";
	public static final String FONT_HelveticaNeue = "fonts/helveticaneue_condensedbold.otf";

}
