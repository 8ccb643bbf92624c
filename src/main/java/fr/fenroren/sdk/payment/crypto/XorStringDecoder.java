/*
 * Decodes a byte array back into a string by XOR-ing it with a 16-byte key that is derived from an
 * integer seed. decodeXor is static and reads none of the class's static fields, so its output
 * depends only on its two arguments.
 */
package fr.fenroren.sdk.payment.crypto;

public class XorStringDecoder {

	public static int[] xorKey = {-63, 72, -78, -90, 50, -192, -15, 92, -159, -173, 25, -121, -174, 46, -80, -32, 105, -181,
		-73, 35, -144, -33, 51, -21, -130, 70, -126, -85, 162, -108, -25, 79, -111, -41, 64, -97, -174, 99, -25, -120,
		59, -84, -174, 1, -7, -69, 116, -176, -175, 163, -160, -63, 135, -82, -176, 190, -89, -73, 124, -199, -64, 133,
		-194, -175, 46, -114, -78, 141, -82, -44, 37, -15, -163, 190, -57, -114, 174, -136, -134, 78, -190, -125, 93,
		-104, -170, 183, -121, -170, 102, -151};
	public static int constantB = 100;
	public static int constantC = 2913;
	public static int constantD = 669;
	public static int constantE = 7501;
	public static int constantF = 2650;
	public static int constantG = 8596;
	public static int constantH = 7492;
	public static int constantI = 5947;
	public static int constantJ = 5668;
	public static int constantK = 4597;
	public static int constantL = 7414;
	public static int constantM = 4506;
	public static int constantN = 5121;
	public static int constantO = 9014;
	public static int constantP = 3454;
	public static int constantQ = 9232;
	public static int constantR = 5580;
	public static int constantS = 3584;
	public static int constantT = 3559;
	public static int constantU = 0x45;
	public static int constantV = 5704;
	public static int constantW = 7784;
	public static int constantX = 3382;
	public static int constantY = 6481;
	public static int constantZ = 1842;



	/**
	 * The seed drives a linear congruential sequence; each step yields one key byte, and that key
	 * is repeated over the input. An empty array yields an empty string. The bytes are turned into
	 * text with the platform default charset.
	 */
	public static final String decodeXor(byte[] encoded, int offset) {

		// derive the 16-byte xor key from the seed

		byte[] xorKeyBytes = new byte[16];
		int xorConstant1 = offset;
		for (int i = 0; i < 16; i++) {
			// linear congruential step
			xorConstant1 = ((xorConstant1 * 22801 + 22000) % 34181);
			xorKeyBytes[i] = (byte) (xorConstant1 % 255);
		}

		int n  = 0;
		byte[] unscrambled = new byte[encoded.length];
		for (byte b : encoded) {
			// The cast to short and the implicit widening in ^ both sign-extend, but the cast back
			// to byte keeps only the low 8 bits. The result is therefore a plain bytewise XOR.
			short xor = (short) b;
			unscrambled[n]  = (byte) (xor ^ xorKeyBytes[n % xorKeyBytes.length]);
			n++;
		}
		String result = new String(unscrambled);
		return result;

	}

}
