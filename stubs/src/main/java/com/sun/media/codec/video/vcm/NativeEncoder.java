/*
 * Stand-in for JMF's native VCM Encoder (it encodes RGB frames with the Windows Video
 * Compression Manager, through a native library that the JMF jar served by Maven Central does
 * not hold, and the jar has no pure-Java encoder for it): like the native codec without its library, it offers no output format, so the
 * exporter does not offer its chain.
 */
package com.sun.media.codec.video.vcm;

import com.sun.media.BasicCodec;

import javax.media.Buffer;
import javax.media.Format;

public class NativeEncoder extends BasicCodec {

	public NativeEncoder() {
		inputFormats = new Format[0];
	}

	public String getName() {
		return "VCM Encoder";
	}

	public Format[] getSupportedOutputFormats(Format in) {
		return new Format[0];
	}

	public int process(Buffer in, Buffer out) {
		return BUFFER_PROCESSED_FAILED;
	}
}
