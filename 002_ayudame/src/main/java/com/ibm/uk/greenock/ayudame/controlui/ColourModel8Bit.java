package com.ibm.uk.greenock.ayudame.controlui;

import java.awt.image.IndexColorModel;

/**
 * The colour model of 8-bit screen data: each pixel byte holds 3 bits of red, 3 bits of
 * green and 2 bits of blue (RRRGGGBB).
 */
public class ColourModel8Bit extends IndexColorModel {

	public ColourModel8Bit() {
		super(8, 256, component(5, 7), component(2, 7), component(0, 3));
	}

	/**
	 * @return the 256 intensities of the colour component held at bit shift with the bit mask
	 */
	private static byte[] component(int shift, int mask) {
		byte[] values = new byte[256];
		for (int i = 0; i < 256; i++) {
			values[i] = (byte) (((i >> shift) & mask) * 255 / mask);
		}
		return values;
	}
}
