package com.ibm.uk.greenock.ayudame.recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Background writer that drains a queue of packets to the recording files; queue access goes
 * through synchronized methods.
 */
public class RecorderThread extends Thread {

	
	private LinkedList packetsToWrite; 	//List of packets received from the EventRecorder
	/**
	 * When full, addEntry writes the oldest packet on the caller's thread before queuing the new
	 * one, so the queue never grows past this size.
	 */
	private int maxPacketsToWrite = 20;	//Max number of packets to write. When reached, the next packet is written before adding a new one
	private FileOutputStream fos; 		//Output stream to write the packets to the file
	private int bytesSoFar;				//Data saved so far
	private FileOutputStream cos;		//Output stream to save the cues	
	private FileOutputStream sos;		//Output stream to save the static information
	private ZipOutputStream zos;		//Output stream to compress the danmic file
	private int staticBytesSoFar;		//Static data saved so far
	private DeflaterOutputStream dos;	//Output stream to compress the Volatile file
	private OutputStream os;		 	//Output stream to write the packets to the  (to be switched off/on when needed)
	private boolean threadStopped = false; //Flag that indicates the control if the thread has been stopped
	private int compressionMode;		//Compression mode. Specifies if the data is compressed or not, and how
	private String fileName;			//Name of the log file to save
	private File volatileDataFile;		//Volatile information file
	private File staticDataFile;		//Static infrmation file
	private File cuesFile;				//Cues information file
	
	
	/**
	 * Creates a RecorderThread to write the packets to the file. The Thread is initialised in the constructor
	 * @param fileName
	 * @param compressionMode
	 * @throws IOException
	 */
	public RecorderThread(String fileName, int compressionMode) 
	throws IOException
	{		
		// Opens the output files immediately, so a bad path fails at construction.
		initialize(fileName, compressionMode);
	}
	
	
	/**
	 * Initialises the thread with the parameters neded for that
	 * @param fileName
	 * @param compressionMode
	 * @throws IOException
	 */
	public synchronized void initialize(String fileName, int compressionMode) 					   						  					   
	throws IOException
	{
		// The thread name carries the file name to help identify it in thread dumps.
		this.setName("Event Recorder Recorder Thread ["+fileName+"]");
		packetsToWrite = new LinkedList();		
		
		volatileDataFile = new File(fileName);
		staticDataFile = new File(fileName+".static");
		cuesFile = new File(fileName+".cues");

		// Mode 3 leaves os unset; the zip stream is created lazily on the first volatile packet.
		if(compressionMode==3)
		{
			fos = new FileOutputStream(volatileDataFile);
			cos = new FileOutputStream(cuesFile);
			sos = new FileOutputStream(staticDataFile);
			staticBytesSoFar = 0;
		}
		else
		{
		    // Mode 2 splits static and volatile data like mode 3 but writes them uncompressed.
		    if(compressionMode==2)
		    {
		    	fos = new FileOutputStream(volatileDataFile);
				cos = new FileOutputStream(cuesFile);
				sos = new FileOutputStream(staticDataFile);
				staticBytesSoFar = 0;
				os = fos;
			} 
			else if(compressionMode==1)
			{
				// Mode 1 deflates a single file; mode 0 and any other value write it raw.
				fos = new FileOutputStream(volatileDataFile);
				dos = new DeflaterOutputStream(fos);
				os = dos;
			}	   
			else { 
				fos = new FileOutputStream(volatileDataFile);		
				os = fos;
			}
		}
		
	    bytesSoFar = 0;
		this.compressionMode = compressionMode;
		threadStopped = false;
		this.fileName = fileName;
	}
		
	
		
	/**
	 * Adss a new entry to the thread
	 * @param packet
	 */
	public synchronized void addEntry(RecorderPacket packet)
	{	
		// Flush one packet synchronously when full, which applies back pressure to producers.
		if(packetsToWrite.size()>=maxPacketsToWrite)
		{
			writePacket();
		}
		
		packetsToWrite.add(packet);
	}
	
	
	/**
	 * Sets the value of the maximum size of the buffer, clamped between 10 and WRITER_BUFFER_SIZE
	 */
	public synchronized void setBufferSize(int newValue)
	{
		// Clamp order gives 10 precedence: any value ends in 10..WRITER_BUFFER_SIZE, e.g. 5
		// becomes 10 and 50 becomes 20.
		if(newValue>RecorderParameters.WRITER_BUFFER_SIZE) {newValue=RecorderParameters.WRITER_BUFFER_SIZE;}
		if(newValue<10) {newValue=10;}
				
		maxPacketsToWrite = newValue;
	}
	
	
	/**
	 * Gets the current size of the buffer
	 */
	public synchronized int getBufferSize()
	{
		return maxPacketsToWrite;
	}
	
	
		
	/**
	 * Stops the thread
	 */
	public synchronized void stopThread(int exitCode)
	{
		// Set first so run() exits its loop and the IOException handler does not re-enter
		// stopThread.
		threadStopped = true;
		
		try
		{	
			// Drain everything still queued before the trailer is built so bytesSoFar is final.
			while(!packetsToWrite.isEmpty())
			{
				writePacket();
			}
			
			String trailerStr="";				

			//Append the trailer
			//First indicate exit time
			trailerStr+=RecorderParameters.PACKET_SEPARATOR; 
			// Each trailer field is right-aligned to 14 chars, giving a fixed-width trailer
			// readers can locate from the file end.
			trailerStr += spaces(String.valueOf(System.currentTimeMillis()),14);
			
			//Now, the exit code
			trailerStr+=RecorderParameters.PACKET_SEPARATOR; 
			trailerStr += spaces(String.valueOf(exitCode),14);			
			
			//And, the amount of bytes generated:
			//First indicate a separator
			trailerStr+=RecorderParameters.PACKET_SEPARATOR; 
			trailerStr += spaces(String.valueOf(bytesSoFar),14);
			
			//Close with a final separator
			trailerStr+=RecorderParameters.PACKET_SEPARATOR;			
			
			// Cue and static files must be closed before they are read back into the zip.
			if(compressionMode==3) {
				if(cos!=null) {cos.close();}
				if(sos!=null) {sos.close();}
				
				// If no volatile packet was ever written, create the zip now so the archive still
				// has a "data" entry.
				if(zos==null) { 
					zos = new ZipOutputStream(fos);
					zos.putNextEntry(new ZipEntry("data"));
					os = zos;
				}
				
				zos.closeEntry();
				
				zos.putNextEntry(new ZipEntry("static"));				
				RandomAccessFile rafS = new RandomAccessFile(staticDataFile, "r");				
				byte[] data = new byte[(int) rafS.length()];
				
				rafS.readFully(data);                
				rafS.close();
				zos.write(data);							
				zos.closeEntry();
				
				zos.putNextEntry(new ZipEntry("cues"));				
				RandomAccessFile rafC = new RandomAccessFile(cuesFile, "r");								
				byte[] dataC = new byte[(int) rafC.length()];
				
				rafC.readFully(dataC);                
				rafC.close();
				
				zos.write(dataC);			
				zos.closeEntry();
				
				zos.finish();
								
				// Closing the zip also closes fos underneath it.
				os.close(); 
				
				// Temporary side files are removed once copied into the archive; if in use,
				// deletion is retried at JVM exit.
				if(! staticDataFile.delete()) { 
					staticDataFile.deleteOnExit();
				}
				
				if(! cuesFile.delete()) {
					cuesFile.deleteOnExit();
				}
				
			} else { //Other compression modes
				os.close(); 
				if(cos!=null) {cos.close();}
				if(sos!=null) {sos.close();}				
			}
			
			// The trailer is appended outside any compression, after the archive or stream is
			// closed.
			FileOutputStream newOS = new FileOutputStream(fileName, true);			
			newOS.write(trailerStr.getBytes());
			newOS.close();
			
		  } 
		  catch(IOException e) { 
			  // Disk-full and volume-changed errors were already reported from writePacket, so
			  // only other failures trigger crash().
			  if((!e.getMessage().startsWith("There is not enough space on the disk"))
					  && (!e.getMessage().startsWith("write beyond end of stream"))
					  && (!e.getMessage().startsWith("The volume for a file has been externally altered so that the opened file is no longer valid"))
			  ) {
				  EventRecorder.getInstance().crash();
				  e.printStackTrace();
			  }
			  
		  } catch(NullPointerException e) {
			  EventRecorder.getInstance().crash();
			  e.printStackTrace();
		  }	
		
		// Wakes run() if it is sleeping so the thread ends promptly.
		interrupt();
	}
	
	
	
	/**
	 * @see java.lang.Runnable.run()
	 */
	public void run()
	{
		// Reads the queue and flag without holding the lock between iterations.
		try {
			while(!threadStopped) 
			{
				if(!packetsToWrite.isEmpty())
				{			
					writePacket();					
				} 
				else {
					// Polling interval when idle; new packets wait up to RECORDER_IDLE_TIME ms.
					sleep(RecorderParameters.RECORDER_IDLE_TIME);
				}
			}
		}
		catch(InterruptedException e) {
			
		}
	}	
	
	
	/**
	 * Writes the next available event to the file	
	 */
	private synchronized void writePacket() 
	{		
		// Empty queue is a no-op, so callers may invoke this freely.
		if(packetsToWrite.isEmpty())
		{
			return;
		}
		
		RecorderPacket packet;			
		
		packet = (RecorderPacket)packetsToWrite.removeFirst();
			
		
		try
		{							
		  //Write the header that identifies this file as an Ayudame File			
		  if(packet.getType()==RecorderPacket.TYPE_RECORDING_STARTED) 
		  {
			  // The file header is written straight to fos, uncompressed, before any packet data,
			  // so readers can learn the mode first.
			  String header = RecorderParameters.FILE_HEADER_MARK+
							  compressionMode+
							  RecorderParameters.PACKET_SEPARATOR+							  
							  spaces(System.getProperty("user.name"),RecorderParameters.MAX_USERNAME_SIZE)+
							  RecorderParameters.PACKET_SEPARATOR+
							  System.currentTimeMillis()+
							  RecorderParameters.PACKET_SEPARATOR;		  							  
			  
			  fos.write(header.getBytes());
			  fos.flush();			  			  			  
			  // Header bytes count towards bytesSoFar, which cue offsets reference.
			  bytesSoFar += header.length();
		  }
			
		  // Cues record timestamp:volatileOffset:staticOffset so playback can seek both streams;
		  // e.g. "5000:1200:300".
		  if(packet.getType() == RecorderPacket.TYPE_CUE_POINT && compressionMode>=2 ) {
			  String cueInfo = ""+packet.getTimestamp()+RecorderParameters.PARAMETER_SEPARATOR+bytesSoFar+RecorderParameters.PARAMETER_SEPARATOR+this.staticBytesSoFar+"\n";
			  cos.write(cueInfo.getBytes());
		  }
			
	      //Thje packet is compressed or it is not static
          if(compressionMode<2 || packet.getType()==RecorderPacket.TYPE_SCREEN_UPDATE 
        		|| packet.getType()==RecorderPacket.TYPE_NEW_FILE_CHUNK || packet.getType()==RecorderPacket.TYPE_CUE_POINT){ 
          	//Then put it into the compressed file
		      if(compressionMode==3 && zos==null) {			  	 
				 // Created after the raw header so the zip begins after it in the same file.
				 zos = new ZipOutputStream(fos);
				 zos.putNextEntry(new ZipEntry("data"));
				 os = zos;
			  }
          	// Screen updates, file chunks and cues go to the volatile stream; other types go to
          	// the static file in modes 2 and 3.
          	os.write(packet.getBytes());
          	// In the zip mode this counts uncompressed bytes, not bytes on disk.
          	bytesSoFar+=packet.getBytes().length;
          } else {
                	//Else put it into the another file
          		sos.write(packet.getBytes());
          		staticBytesSoFar+=packet.getBytes().length;          		
          		sos.flush();
          }
			  			  			  
		} 
		catch(IOException e)
		{			
			 // Error text is matched by prefix; a null message would throw here.
			 if(e.getMessage().startsWith("There is not enough space on the disk")) 
			 { 
				 // Skip when already stopping, since stopThread itself calls writePacket.
				 if(!threadStopped) {
					 JOptionPane.showMessageDialog(new JFrame(),"Recording stopped. \nThere is not enough space on the disk");					
					 EventRecorder.getInstance().crash();
					 stopThread(0);
				 }
			 }
			 else if(e.getMessage().startsWith("write beyond end of stream"))
			 {
				 if(!threadStopped) {
					 JOptionPane.showMessageDialog(new JFrame(),"Recording stopped. \nThere is not enough space on the disk");					
					 EventRecorder.getInstance().crash();
					 stopThread(0);
				 }
			 }
			 else if(e.getMessage().startsWith("The volume for a file has been externally altered so that the opened file is no longer valid"))
			 {
				if(!threadStopped) {
					 JOptionPane.showMessageDialog(new JFrame(),"Recording stopped. \nThe volume for a file has been externally altered so that the opened file is no longer valid");				
					 EventRecorder.getInstance().crash();
					 stopThread(0);
				 }				 
			 }				 
			 else { 
				 EventRecorder.getInstance().crash();
				 e.printStackTrace();
			 }
		}		
	
	}
	
	private String spaces(String str, int size)
	{
		if(str.length()>size)
		{
			return str.substring(0,size);
		}
		else
		{
			while(str.length()<size)
			{
				str = " "+str;
			}
			
			return str;
		}
	}

	
}
