package com.ibm.uk.greenock.ayudame.recorder;

/**
 * One timestamped recorder event, serialised as DELIMITER id MARKER timestamp MARKER type MARKER
 * length MARKER data DELIMITER.
 */
public class RecorderPacket {

	
	/**
	 * Not final, so a change here alters every packet written afterwards;
	 * RecorderParameters.PACKET_SEPARATOR must hold the same value for reader and writer to agree.
	 */
	public static String MARKER 	  = "%"; 		//char marking the begining or end of fiels in an entry
	/**
	 * Must stay equal to RecorderParameters.PACKET_DELIMITER, since readers split entries on it.
	 */
	public static String DELIMITER 	  = "$$ayudame$$"; 	//chars marking the begining and end of an entry
	

	/**
	 * Type codes are stored as numbers in recordings, so existing values must never be renumbered.
	 */
	public static final int TYPE_SCREEN_UPDATE 				= 0;
	public static final int TYPE_DISCONNECTED_SCREEN 		= 1;
	public static final int TYPE_ACTIVATE_VIEW 				= 2;
	public static final int TYPE_DISABLE_VIEW 				= 3;
	public static final int TYPE_NEW_FILE_START 			= 4;
	public static final int TYPE_NEW_FILE_END 				= 5;
	public static final int TYPE_NEW_FILE_CHUNK 			= 6;
	public static final int TYPE_TRANSFER_ABORTED 			= 7;
	public static final int TYPE_NEW_CHAT_MESSAGE 			= 8;
	public static final int TYPE_NEW_PRIVATE_CHAT_MESSAGE 	= 9;
	public static final int TYPE_NEW_SYSINFO 				= 10;
	public static final int TYPE_SESSION_CONTROL_GRANTED 	= 11;
	public static final int TYPE_SESSION_CONTROL_REVOKED 	= 12;
	
	//// Events added by the Recorder ////////
	public static final int TYPE_CONNECTION_STARTED 			= 13;
	/**
	 * Codes continue from the last protocol type; new events must take the next unused number.
	 */
	public static final int TYPE_CONNECTION_FAILED 				= 14;
	public static final int TYPE_CONNECTION_SUCCESS 			= 15;
	public static final int TYPE_DISCONNECTED 					= 16;
	public static final int TYPE_AUTHENTICATION_STARTED 		= 17;
	public static final int TYPE_AUTHENTICATION_SUCCESS 		= 18;
	public static final int TYPE_AUTHENTICATION_FAILED 			= 19;
	public static final int TYPE_NEW_CHAT_MESSAGE_SENT 			= 20;
	public static final int TYPE_INPUT_STARTED 					= 21;
	public static final int TYPE_INPUT_ENDED 					= 22;
	public static final int TYPE_PERFORMED_ACTION 				= 23;
	public static final int TYPE_CLIPBOARD_SENT 				= 24;
	public static final int TYPE_CLIPBOARD_PULL 				= 25;
	public static final int TYPE_SESSION_CHANGE_REQUEST 			= 26;
	public static final int TYPE_SESSION_CHANGE_REFUSED 			= 27;
	public static final int TYPE_SESSION_CHANGE_ACCEPTED 		= 28;	
	public static final int TYPE_SCREEN_CAPTURE			 		= 29;
	public static final int TYPE_ACCELERATION_ENABLED	 		= 30;
	public static final int TYPE_ACCELERATION_DISABLED	 		= 31;
	public static final int TYPE_COLLABORATION_START_REQUEST	= 32;
	public static final int TYPE_COLLABORATION_STOP			 	= 33;
	public static final int TYPE_COLLABORATION_NEW_CONNECTION	= 34; 
	public static final int TYPE_COLLABORATION_ENDED			= 35;
	public static final int TYPE_CONTROL_CHANGED				= 36;
	public static final int TYPE_RECORDING_STARTED				= 37;
	public static final int TYPE_RECORDING_ENDED				= 38;
	public static final int TYPE_INPUT_BLOCKED					= 39;
	public static final int TYPE_INPUT_UNBLOCKED				= 40;
	public static final int TYPE_CUE_POINT						= 41;
	public static final int TYPE_COLLABORATION_START_ACCEPTED	= 42;
	public static final int TYPE_COLLABORATION_START_REJECTED	= 43;
	public static final int TYPE_CONTROL_REQUEST				= 44;
	public static final int TYPE_CONTROL_REQUEST_RECEIVED		= 45;
	public static final int TYPE_CONTROL_REQUEST_ACCEPTED		= 46;
	public static final int TYPE_CONTROL_REQUEST_DENIED			= 47;
	public static final int TYPE_CONTROL_FORFEIT				= 48;
	
	/**
	 * Action codes for TYPE_PERFORMED_ACTION-style events; also persisted, so keep values stable.
	 */
	public static final int ACTION_LOCK_WORKSTATION 		= 0;
	public static final int ACTION_DISABLE_PRIVACY	 		= 1;
	public static final int ACTION_ENABLE_PRIVACY   		= 2;
	public static final int ACTION_INJECT_CTRL_ALT_DEL		= 3;
	public static final int ACTION_INJECT_ALT_F4			= 4;
	public static final int ACTION_INJECT_ALT_TAB			= 5;
	public static final int ACTION_OPEN_URL					= 6;
	public static final int ACTION_TOOL						= 7;
	
	
	private int id;			//Id of the recording session
	private long timeStamp;	//time at which the entry was written	
	private int type; 		//type of event
	private byte[] data;	//event data, may be null
	
	
	/**
	 * Creates a Recorder packet
	 * @param id id of the recording
	 * @param timeStamp timestamp label of the packet
	 * @param type type of the packet
	 * @param data the data content of the packet
	 */
	public RecorderPacket(int id, long timeStamp, int type, byte[] data)
	{
		this.id = id;
		this.timeStamp = timeStamp;
		this.type = type;
		this.data = data;
	}
	
	/**
	 * Gets the id of the recording
	 * @return Returns the id of the recording
	 */
	public int getID()
	{
		return id;
	}
	
	/**
	 * The time when the packet was saved
	 * @return time when the packet was saved
	 */
	public long getTimestamp()
	{
		return timeStamp;
	}
	
	/**
	 * Gets the type of entry
	 * @return Returns the event type of this entry 
	 */
	public int getType()
	{
		return type;
	}	
	
	/**
	 * Gets the data size of the packet
	 * @return returns the size of the data block (can be zero for some packet types)
	 */
	public int getDataSize()
	{
		// A null payload counts as zero bytes, which keeps the length field consistent with
		// toString.
		if(data==null)
			{return 0;}
		
		return data.length;
	}	
	
	
	/**
	 * Gets the data block for this packet
	 * @return Returns the data block
	 */
	public byte[] getData()
	{
		// Callers get an empty array rather than null, so they can read length without a null
		// check.
		if(data==null)
			{return new byte[0];}
		
		return data;
	}
	
	
	/**
	 * Gets the string representation of the packet 'ready to be saved' (i.e. trailed and headed with delimiters)
	 * @return Returns the string to save
	 */
	public String toString()
	{
		// The length field counts bytes while the data is appended as decoded text, so for
		// multi-byte content the two can differ.
		return new StringBuffer().append(DELIMITER)
								 .append(String.valueOf(id))
								 .append(MARKER)
								 .append(timeStamp)
								 .append(MARKER)
								 .append(type)		
								 .append(MARKER).append((data==null)?0:data.length)							 
								 .append(MARKER).append((data==null)?"":new String(data))
								 .append(DELIMITER)
								 .toString();
	}
	
	
	/**
	 * Gets the short string representation of this entry
	 * @return Returns a string representation of this enertry without the data contect
	 */	
	public String toStringShort()
	{
		// Same layout as toString but the payload is replaced by "..." for logging; the length
		// field still shows the real size.
		return new StringBuffer().append(DELIMITER)
								 .append(String.valueOf(id))
								 .append(MARKER)
								 .append(timeStamp)
								 .append(MARKER)
								 .append(type)								 
								 .append(MARKER)
								 .append((data==null)?0:data.length)
								 .append(MARKER)
								 .append((data==null)?"":"...")
								 .append(DELIMITER)
								 .toString();
	}	
		
	/**
	 * Gets this entry as an array of bytes ready to be written to the file
	 * @return Returns the entry as a byte array
	 */
	public byte[] getBytes()
	{
		// A null payload is written as an empty data block
		byte[] data = getData();
		
		//Create the header of the entry as string
		String header =  new StringBuffer().append(DELIMITER)
								 	  	   .append(String.valueOf(id))
								 	  	   .append(MARKER)
								 	  	   .append(timeStamp)
								 	  	   .append(MARKER)
								 	  	   .append(type)							 
								 	  	   .append(MARKER)
								 	  	   .append(data.length)
								 	  	   .append(MARKER)
								 		   .toString();
		
		//Create the resulting array capable to hold all the data (header+data+trailer)
		byte[] packet= new byte[header.length()+data.length+DELIMITER.length()];
		
		//Get the header as a raw byte array		
		byte[] rawHeader = header.getBytes();
		
		//Get the trailer as a raw byte array
		byte[] trailer = DELIMITER.getBytes();
		
		// Header, payload and trailer are laid out back to back; the array size assumes one byte
		// per header character, which holds for the ASCII digits and markers used here.
		int currIndex=0;		
		
		//Add the header to the final array
        System.arraycopy(rawHeader, 0, packet, currIndex, rawHeader.length);           
        // Advance past the header so the payload starts right after the last MARKER.
        currIndex += rawHeader.length;
        
        //Add the binary data to the final array
        System.arraycopy(data, 0, packet, currIndex, data.length);          
        // The trailer goes directly after the payload, closing the entry with the same delimiter
        // that opened it.
        currIndex += data.length;        

        //Add the trailer to the final array
        System.arraycopy(trailer, 0, packet, currIndex, trailer.length);           		 
        
        // Like getDataSize and toString, this method treats a null payload as zero bytes.
        return packet;
	}	
	
}
