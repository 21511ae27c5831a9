/*
 * Stand-in for JMF's native JPEG decoder (its native library is not in the JMF jar served by
 * Maven Central, and the jar holds no pure-Java JPEG decoder): decodes each JPEG frame with
 * ImageIO into 24-bit byte RGB or 32-bit packed-int RGB.
 */
package com.sun.media.codec.video.jpeg;

import com.sun.media.BasicCodec;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;

public class NativeDecoder extends BasicCodec {

	public NativeDecoder() {
		inputFormats = new Format[] { new VideoFormat(VideoFormat.JPEG) };
	}

	public String getName() {
		return "JPEG Decoder";
	}

	/**
	 * @return for a JPEG input, 24-bit byte RGB and 32-bit packed-int RGB of the same size.
	 */
	public Format[] getSupportedOutputFormats(Format in) {
		if (in == null) {
			return new Format[] { new RGBFormat() };
		}
		if (!(in instanceof VideoFormat) || !VideoFormat.JPEG.equalsIgnoreCase(in.getEncoding())) {
			return new Format[0];
		}
		VideoFormat video = (VideoFormat) in;
		Dimension size = video.getSize();
		int width = size == null ? Format.NOT_SPECIFIED : size.width;
		int height = size == null ? Format.NOT_SPECIFIED : size.height;
		float rate = video.getFrameRate();
		return new Format[] {
			new RGBFormat(size, width * height * 3, Format.byteArray, rate, 24,
					1, 2, 3, 3, width * 3, Format.FALSE, Format.NOT_SPECIFIED),
			new RGBFormat(size, width * height, Format.intArray, rate, 32,
					0xFF0000, 0x00FF00, 0x0000FF, 1, width, Format.FALSE, Format.NOT_SPECIFIED) };
	}

	public int process(Buffer in, Buffer out) {
		if (isEOM(in)) {
			propagateEOM(out);
			return BUFFER_PROCESSED_OK;
		}
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream((byte[]) in.getData(), in.getOffset(), in.getLength()));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			out.setDiscard(true);
			return BUFFER_PROCESSED_FAILED;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		int[] rgb = image.getRGB(0, 0, width, height, null, 0, width);
		RGBFormat format = (RGBFormat) outputFormat;
		Object data;
		if (format.getDataType() == Format.intArray) {
			data = rgb;
		} else {
			byte[] bytes = new byte[rgb.length * 3];
			for (int i = 0, j = 0; i < rgb.length; i++) {
				bytes[j++] = (byte) (rgb[i] >> 16);
				bytes[j++] = (byte) (rgb[i] >> 8);
				bytes[j++] = (byte) rgb[i];
			}
			data = bytes;
		}
		out.setData(data);
		out.setOffset(0);
		out.setLength(format.getDataType() == Format.intArray ? rgb.length : rgb.length * 3);
		out.setFormat(format);
		out.setFlags(in.getFlags());
		out.setTimeStamp(in.getTimeStamp());
		out.setSequenceNumber(in.getSequenceNumber());
		return BUFFER_PROCESSED_OK;
	}
}
