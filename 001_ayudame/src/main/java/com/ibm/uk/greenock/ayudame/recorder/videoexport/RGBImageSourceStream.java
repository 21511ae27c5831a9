/*
 * Supplies frames to a JMF processor from a zip archive whose entries are images named with a
 * numeric timestamp before the first dot. Each read either repeats the last decoded frame or
 * decodes the next entry, repeating it enough times at the configured frame rate to fill the gap
 * since the previous timestamp. Every call moves ProgressHandler's processing or exporting bar on
 * by one, chosen by reportTo. The archive is opened twice: ZipFile only supplies the entry count,
 * and ZipInputStream reads the entries in order. The stream ends when the handler is cancelled or
 * every entry has been read, and then both handles are closed.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferStream;
import javax.media.util.ImageToBuffer;

/*
 * This class is the Source stream for raw images that 
 * will be converted into video.
 */

public class RGBImageSourceStream implements PullBufferStream {
	private VideoFormat format;
	private int entries;

	private ZipInputStream zin;
	private ZipFile zf;
	private int frameRate;

	/**
	 * Counts the entries consumed so far; read ends the stream once this reaches entries.
	 */
	int nextImage = 0;

	boolean ended = false;
	long tillWhen = -1;
	long lastPacketTime = -1;
	long waitUntil = -1;
	/**
	 * Number of upcoming reads that will repeat lastBuf instead of decoding a new entry.
	 */
	int waitHowManyTimes = 0;
	int cumulativeRound = 0;
	long startTime = -1;

	private Buffer lastBuf;
	private boolean firstFrame;
	private ProgressHandler progressHandler;
	/**
	 * 1 selects the processing bar; any other value selects the exporting bar.
	 */
	private int reportTo;
	
	/*
	 * This is the constructor for the source stream
	 */
	public RGBImageSourceStream(ParametersBean parametersBean, ProgressHandler progressHandler, int reportTo) {
		this.frameRate = parametersBean.getProcessFrameRate();
		final int bitsPerPixel = 32;
		final int lineStride = parametersBean.getProcessSize()[0];

		final int rMask = 0xFF0000;
		final int gMask = 0xFF00;
		final int bMask = 0xFF;

		// Each pixel is one 32-bit int with red, green and blue masked as shown. Pixel stride is 1
		// and line stride is the width, so a 640x480 frame needs 307200 ints.
		this.format = new RGBFormat(new Dimension(parametersBean.getProcessSize()[0], parametersBean.getProcessSize()[1]),
				parametersBean.getProcessSize()[0] * parametersBean.getProcessSize()[1], Format.intArray, parametersBean.getProcessFrameRate(),
				bitsPerPixel, rMask, gMask, bMask, 1, lineStride, 0, -1);
		// If opening fails, the trace is printed and zin stays null, so the first read throws an
		// IOException instead.
		try {
			this.zf = new ZipFile(parametersBean.getProcessFile());
			this.entries = zf.size();

			this.zin = new ZipInputStream(new FileInputStream(parametersBean.getProcessFile()));
		} catch (IOException e) {
			e.printStackTrace();

		}
		this.progressHandler = progressHandler;
		this.reportTo = reportTo;
	}

	/*
	 * This method is called whenever JMF needs frames to convert to video
	 */
	public void read(Buffer buf) throws IOException {

		if (this.startTime == -1) {
			this.startTime = System.currentTimeMillis();
		}

		if (zin == null) {
			throw new IOException("Process file could not be opened");
		}

		// that's it folks, no more images
		if (progressHandler.isCanceled() || this.nextImage >= entries) {
			buf.setEOM(true);
			buf.setOffset(0);
			buf.setLength(0);
			zin.close();
			zf.close();

			ended = true;
			return;
		}
		long t = System.currentTimeMillis();

		// This runs before the repeat check, so the bar counts output frames, repeats included,
		// and not zip entries.
		if (progressHandler != null) {
			if (reportTo == 1)
				progressHandler.incProcessing(1);
			else progressHandler.incExporting(1);
		}

		// repeat the previous frame until the gap to the next recorded frame is filled
		if (waitHowManyTimes > 0) {
			buf.setData(this.lastBuf.getData());
			buf.setOffset(0);
			buf.setLength(this.lastBuf.getLength());
			buf.setFormat(format);
			buf.setFlags(buf.getFlags() | Buffer.FLAG_KEY_FRAME);
			waitHowManyTimes--;
			return;
		}
		if (this.firstFrame) {
			zin.getNextEntry();
			this.nextImage++;
			this.firstFrame = false;
		}
		ZipEntry ze = zin.getNextEntry();
		this.nextImage++;

		// The timestamp is the entry name up to the first dot; for example "12500.png" gives
		// 12500.
		long frameTime = Long.parseLong(ze.getName().split("\\.")[0]);
		int r = 0;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] cs = new byte[8192];
		// Reads the current entry in 8 KB chunks until ZipInputStream reports the end of that
		// entry.
		while ((r = zin.read(cs)) > 0) {
			bos.write(cs, 0, r);
		}
		bos.close();
		byte[] imageData = bos.toByteArray();

		Buffer imageBuf = ImageToBuffer.createBuffer(ImageIO.read(new ByteArrayInputStream(imageData)), frameRate);
		buf.setData(imageBuf.getData());
		// For the first decoded frame, the gap below is measured from the current wall-clock time.
		// A negative gap gives a count of zero or less, so no repeats follow.
		if (this.lastPacketTime == -1) {
			this.lastPacketTime = t;
		}

		this.lastBuf = imageBuf;

		long timeToWaitBeforeSendingThisFrame = (frameTime - lastPacketTime);
		this.waitUntil = t + timeToWaitBeforeSendingThisFrame;
		// The copies of this frame follow it and fill the gap since the previous entry. At 10 fps
		// the period is 1000/10 = 100 ms, so entries at 12500 and 12800 give 300/100 = 3 repeats.
		// Integer division truncates, so a 350 ms gap also gives 3.
		this.waitHowManyTimes = Math.round(timeToWaitBeforeSendingThisFrame / (1000 / this.frameRate));

		this.lastPacketTime = frameTime;

		buf.setOffset(0);
		buf.setLength(imageBuf.getLength());
		buf.setFormat(format);
		buf.setFlags(buf.getFlags() | Buffer.FLAG_KEY_FRAME);
		return;
	}

	/*
	 * Returns the format of the frames of this stream
	 */
	public Format getFormat() {
		return format;
	}

	public ContentDescriptor getContentDescriptor() {
		return new ContentDescriptor(ContentDescriptor.RAW);
	}

	/**
	 * No total length is reported for this stream.
	 */
	public long getContentLength() {
		return 0;
	}

	public boolean endOfStream() {
		return ended;
	}

	public Object[] getControls() {
		return null;
	}

	public Object getControl(String controlType) {
		return null;
	}

	/**
	 * Reports that reads don't block, although read decodes the next image synchronously within
	 * the call.
	 */
	public boolean willReadBlock() {
		return false;
	}
}
