package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class PicsExportThread extends Thread {

	private String fileName;
	
	/** the zip output stream for the image file contents */
	private ZipOutputStream zos;
	/** buffer with the images to save */
	private LinkedList imagesBuffer;
	/** buffer with the names of the files */
	private LinkedList namesBuffer;
	/** run flag */
	private volatile boolean running;
	
	/** last time used as an entry name */
	private long lastTime;

	/**
	 * Initiates the Thread, and with it the ZIP output stream configured to write
	 * a named file. 
	 * \param export_file name of the ZIP file to write the pictures to
	 */
	public PicsExportThread(String export_file) throws VideoExportException{
		
		// -1 comes before any real timestamp, so the first added time is kept as it is.
		lastTime=-1;
		this.fileName=export_file;
		
		try {
			zos = new ZipOutputStream( new FileOutputStream(export_file));
		} catch (IOException e) {
			e.printStackTrace();
			throw new VideoExportException(1);
		}
		imagesBuffer = new LinkedList();
		namesBuffer = new LinkedList();		
		running = true;
	}
	
	
	/**
	 * The run method, which starts the export losely coupled to the GUI
	 */
	public void run(){
		// This loop busy-waits without sleeping; writeEntry is synchronized, so entries are
		// written one at a time.
		while(running){
			//write this buffer to file
			if(!imagesBuffer.isEmpty())
				writeEntry();
		}
	}

	
	public synchronized void stopThread() throws VideoExportException{
		// Clearing the flag first makes run stop; the rest of the buffer is then drained here
		// before the stream is closed, so no queued image is lost.
		running = false;
		//process the remaining images
		while(!imagesBuffer.isEmpty())
			writeEntry();		
		//close the stream
		try {
			zos.flush();
			zos.finish();
			zos.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new VideoExportException(2);
		}
		this.interrupt();
	}
	
	
	/**
	 * Adds the image plus actual time to the buffer lists
	 * \param image image to be punched in the ZIP file
	 * \param lt actual local time, at which the image for the video occurred
	 */
	public synchronized void addEntry(BufferedImage image, long lt) {
		//pay attention to incremental file names
		while(lt <= lastTime)
			lt++;
		lastTime=lt;
		
		imagesBuffer.add(image);
		namesBuffer.add(String.valueOf(lt));
	}
	
	
	/**
	 * Removes an entry from the buffer lists and writes
	 * it into the ZIP file 
	 */
	protected synchronized void writeEntry(){
		
		//get the image and the name
		try{
			// The emptiness check is repeated inside the lock because run checks the buffer
			// without holding it.
			if(imagesBuffer.isEmpty()) //probably, this was emptied elsewhere in the meantime
				return;
			BufferedImage img = (BufferedImage) imagesBuffer.removeFirst();
			String name = (String) namesBuffer.removeFirst();
			
			//punch it into the next entry
			ZipEntry zipEntry = new ZipEntry(name+".jpg");
			zos.putNextEntry(zipEntry);
			ImageIO.write(img, "jpg", zos);
			zos.closeEntry();
			
		}catch(IOException ieo){
			ieo.printStackTrace();
		}
	}


	public String getFileName() {
		return fileName;
	}


	public boolean isRunning() {
		return running;
	}
	
	




}
