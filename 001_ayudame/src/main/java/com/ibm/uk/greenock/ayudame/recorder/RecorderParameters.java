package com.ibm.uk.greenock.ayudame.recorder;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;

import java.awt.Color;
import java.awt.Font;

/**
 * Constants shared by the recorder, reader and player; separators here must match those in
 * RecorderPacket.
 */
public class RecorderParameters {	
	
	/* General parameters */
	public static final boolean RECORDER_ON				 	 = CompileTimeConstants.FEATURE_RECORD;		//Indicates if the recorder is switched on or switched off
	                                                                 			
	/**
	 * Compile-time flags are final, so changing them needs a rebuild.
	 */
	public static final boolean ABSOLUTE_SILENCE 		 	 = false;             
	public static final String  DEFAULT_DIRECTORY        	 = CompileTimeConstants.DEFAULT_TRANSFER_DIR;	
	public static final String  SAVE_DIRECTORY    		     = CompileTimeConstants.DEFAULT_TRANSFER_DIR;
	public static final String  FILE_NAME_HEADER			 = "";
	public static final String  FILE_NAME_EXTENSION			 = ".dat";
	
	/**
	 * Upper bound used by RecorderThread.setBufferSize; values above it are clamped down.
	 */
	public static final int     WRITER_BUFFER_SIZE	          = 20;
	
	public static final int     RECORDING_PACKETS_INTERVAL    = 1;
	public static final boolean WRITER_SHOULD_BE_COMPRESSED   = true;
		
	/* Parameters for the player application */
	public static final String  APP_TITLE 					 = " -- Player -- ";
	public static final boolean SHOW_BUFFER_STATUS 			 = true;
	public static final int     GUI_UPDATE_INTERVAL			 = 50;

	public static final String  TIMESTAMP_FORMAT			 = "[HH:mm:ss] ";
	public static final boolean DISPLAY_IS_THREADED 	 	 = false;
	
	public static final int READER_BUFFER_SIZE 				 = 20;

	/* Parameters used by the Player and Reader objects  */	
	public static final int PLAYER_IDLE_TIME 				 = 10;		//Time between packet processings when processing individual packets
	public static final int RECORDER_IDLE_TIME               = 100;
	public static final int READER_IDLE_TIME 				 = 10;

	/* Parameters used when file is compressed */
	public static final int COMPRESSED_CHUNCK_SIZE 		     = 50000;
	/**
	 * 1024 * 1024 = 1,048,576 bytes per uncompressed chunk.
	 */
	public static final int UNCOMPRESSED_CHUNCK_SIZE 	     = 1024 * 1024;
	public static final int DEFLATOR_BUFFER_SIZE		     = 5000;
	
	public static final String PARAMETER_SEPARATOR 		     = ":";
	public static final String SCREEN_DATA_SEPARATOR 	     = "a";	
	/**
	 * Same value as RecorderPacket.MARKER; the trailer and file header use this one.
	 */
	public static final String PACKET_SEPARATOR 		     = "%";
	public static final String PACKET_DELIMITER 		     = "$$ayudame$$";	
	public static final int MAX_USERNAME_SIZE 			     = 30;
	
	/**
	 * Leads the file header, followed by the compression mode digit.
	 */
	public static final String FILE_HEADER_MARK 			 = "%ay%";
	
	/* Runtime parameters */
	public static final boolean USER_IN_CONTROL_STICKY 		 = true;	//Sticky or movable bar
	public static final boolean USER_IN_CONTROL_BAR 		 = true;	//If the bar is switched on
	public static final boolean USER_IN_CONTROL_BAR_OVER_PANE= true;	//If when exiting the screen by the pane, the bar is drawn, or an intermediate image
	
	public static final Color BGCOLOR 			 			= Color.LIGHT_GRAY;
	public static final Color STARTCOLOUR 			 		= new Color(71  ,119 ,187 ,80 );    
	public static final Color ENDCOLOUR 			 		= new Color(71  ,119 ,240 ,180);    
	public static final Color TEXTCOLOR 			 		= new Color(180 ,25  ,25 ,230);     
	
	public static final int SAVE_ONE_CUE_IN_EVERY = 30;
	
	/**
	 * Mode 3 splits output into data, static and cue files and zips them together at stop.
	 */
	public static final int COMPRESSION_MODE = 3;
	public static final Font FONT = new Font("arial",Font.PLAIN, 10);
	public static final int FAST_FORWARD_SPEED = 4;
}
