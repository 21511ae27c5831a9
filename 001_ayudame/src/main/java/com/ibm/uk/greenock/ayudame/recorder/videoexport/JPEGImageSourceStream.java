package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferStream;

/**
 * This class is a source stream which handles a buffer media
 * stream containing images.
 */
class JPEGImageSourceStream implements PullBufferStream {
	
	private VideoFormat format;
	private int entries;
	private ZipInputStream zin;
	private ZipFile zf;
	private int nextImage = 0; // index of the next image to be read.
	private boolean ended = false;
	// variables to control the refresh rate of the video
	private long lastPacketTime = -1;
	private long startTime = -1;
	private long deploymentTime = 0;
	
	private ProgressHandler progressHandler;
	private int reportTo;
	
	
	/**
	 * Initialize the stream from the zipped frames of the process file,
	 * using the process size and frame rate.
	 */
	public JPEGImageSourceStream(ParametersBean parametersBean,
			ProgressHandler progressHandler, int reportTo) {
		
		format = new VideoFormat(VideoFormat.JPEG, new Dimension(
				parametersBean.getProcessSize()[0], 
				parametersBean.getProcessSize()[1]), Format.NOT_SPECIFIED,
				Format.byteArray, parametersBean.getProcessFrameRate());
		
		// If opening fails the error is only printed and no entries are counted, so the first read
		// reports end of media.
		try {
			zf = new ZipFile(parametersBean.getProcessFile());
			entries = zf.size();
			zin = new ZipInputStream(new FileInputStream(parametersBean.getProcessFile()));
		} catch (IOException e) {
			e.printStackTrace();
			entries = 0;
		}
		
		this.progressHandler = progressHandler;
		this.reportTo = reportTo;
	}
	
	
	/**
	 * We should never need to block assuming data are read from files.
	 */
	public boolean willReadBlock() {
		return false;
	}
	
	
	/**
	 * This is called from the Processor to read a frame worth
	 * of video data.
	 */
	public void read(Buffer buf) throws IOException {
		
		if (startTime == -1) {
			startTime  = System.currentTimeMillis();
		}
		
		// Cancelling or running out of entries marks end of media once and closes both zip
		// handles. A later read on the same path would close them again.
		if (progressHandler.isCanceled() || nextImage >= entries) {
			// We are done. Set EndOfMedia.
			
			buf.setEOM(true);
			buf.setOffset(0);
			buf.setLength(0);
			
			if (zin != null) {
				zin.close();
			}
			if (zf != null) {
				zf.close();
			}
			
			ended = true;
			return;
		}
		
		// reportTo 1 counts toward processing and any other value toward exporting. The null check
		// comes after isCanceled has already been called on the handler.
		if (progressHandler != null) {
			if (reportTo == 1) {
				progressHandler.incProcessing(1);
			} else {
				progressHandler.incExporting(1);
			}
		}
		
		// the entry name holds the frame timestamp before the extension
		ZipEntry entry = zin.getNextEntry();
		nextImage++;
		long timestamp = Long.parseLong(entry.getName().split("\\.")[0]);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int readed;
		// Reading stops at the end of the current entry, where read returns -1.
		while ((readed = zin.read(buffer)) > 0) {
			out.write(buffer, 0, readed);
		}
		out.close();
		
		byte[] data = out.toByteArray();
		
		// Set the buffer information.
		buf.setData(data);
		
		// The first gap is measured from the first frame's own timestamp, so it starts at 0.
		if (lastPacketTime == -1) {
			lastPacketTime  = timestamp;
		}
		
		// Each later frame advances the media clock by the gap from the previous frame's
		// timestamp, at least 1 ms. Frames stamped 1000, 1040 and 1030 give steps of 40 then 1 ms.
		long increment = timestamp - lastPacketTime;
		if (increment < 1 && nextImage > 1) {
			increment = 1;
		}
		
		lastPacketTime = timestamp;
		
		buf.setOffset(0);
		buf.setLength(data.length);
		buf.setFormat(format);
		// One millisecond is 1,000,000 ns, so a 40 ms gap adds 40,000,000.
		deploymentTime += (increment * 1000000); // in nanoseconds
		buf.setTimeStamp(deploymentTime);
		// Every frame is marked as a key frame, since each JPEG decodes on its own.
		buf.setFlags(buf.getFlags() | Buffer.FLAG_KEY_FRAME);
	}
	   
	
	/**
	 * Return the format of each video frame.  That will be JPEG.
	 */
	public Format getFormat() {
			return format;
	}

	public ContentDescriptor getContentDescriptor() {
		return new ContentDescriptor(ContentDescriptor.RAW);
	}

	public long getContentLength() {
		return 0;
	}

	public boolean endOfStream() {
		return ended;
	}

	public Object[] getControls() {
		return null;
	}

	public Object getControl(String type) {
		return null;
	}
	
}
