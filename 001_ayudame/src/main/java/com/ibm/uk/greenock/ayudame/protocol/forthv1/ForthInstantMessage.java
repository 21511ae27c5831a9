/*
 * Encodes and decodes a chat record: a 4-byte header of two word counts, then the user name and
 * the message. Each text is UTF-16BE with a two-byte zero terminator. The decoding constructor
 * reads the counts in the caller's byte order, checks that the text they announce fits in the
 * buffer, and trims each string. toBytes builds the record in a growing array with big-endian
 * counts. toByteArrayStream appends the same layout to a stream, with the counts in the chosen
 * order. Both encoders read userName and message, so these must be set before either one is
 * called.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to send Instant Messages
 */
public class ForthInstantMessage {
    /**
     * Logs each encoding fallback in which UTF-16BE is replaced by the platform default charset.
     */
    private static Logger logger = Logger
    	.getLogger(ForthInstantMessage.class.getName());

	
    public static final int MAX_USER_NAME_SIZE = 20;
    public static final int MAX_MESSAGE_SIZE   = 1024;
    
    /**
     * Byte length of the header: the name count word sits at offsets 0–1 and the message count
     * word at 2–3.
     */
    public static final int SIZE = 4; // the fixed part of the message
    
    private String userName;
    private String message;
    
	/**
	 * Counts in UTF-16 units as read from the header; the encoders write length()+1, so each count
	 * includes the terminator.
	 */
	private int userNameCharNumber;
	private int messageCharNumber;

	
    //  ****** Constructors ********* 
    public ForthInstantMessage(){
    	
    }
    /**
     * In case we use a network buffer , better to use this constructor
     * @param byteArray
     * @param bigEndian
     */
    public ForthInstantMessage(byte[] byteArray, boolean bigEndian) throws ForthIllegalPacketException{
        // This only checks that the header fits; the text lengths are checked once the counts are
        // known.
        if(byteArray.length < SIZE)throw new IllegalArgumentException();
        
        byte[] userNamecharNumberBuffer;
        byte[] messageCharNumberBuffer;
        
        userNamecharNumberBuffer = new byte[2];
        messageCharNumberBuffer = new byte[2];

        int i;
		for(i=0;i<2;i++) {
			userNamecharNumberBuffer[i] = byteArray[i];
			messageCharNumberBuffer[i]  = byteArray[i+2];
		}
        
		if(bigEndian) {
			this.userNameCharNumber = IBMDefs.word_From_Big_Endian(userNamecharNumberBuffer);
	        this.messageCharNumber  = IBMDefs.word_From_Big_Endian(messageCharNumberBuffer);
		}
		else {
			this.userNameCharNumber = IBMDefs.word_From_Little_Endian(userNamecharNumberBuffer);
	        this.messageCharNumber  = IBMDefs.word_From_Little_Endian(messageCharNumberBuffer);
		}
		
		// Each count covers 2 bytes per unit, and the sum is computed in long so large counts
		// cannot wrap around int. Example: counts 3 and 4 need 4 + 6 + 8 = 18 bytes, so a 17-byte
		// buffer is rejected.
		if(this.userNameCharNumber < 0 || this.messageCharNumber < 0
				|| (long) ForthInstantMessage.SIZE + 2L * this.userNameCharNumber + 2L * this.messageCharNumber > byteArray.length) {
			throw new IllegalArgumentException();
		}
		

		// Text is always decoded as UTF-16BE, whatever bigEndian says. trim() removes the trailing
		// zero unit that the count includes, together with any leading or trailing whitespace.
		try {
			this.userName  = new String(
										byteArray, 
										ForthInstantMessage.SIZE,
										this.userNameCharNumber*2, 
										 "UTF-16BE")
										.trim();
		
			this.message = new String(
										byteArray, 
										ForthInstantMessage.SIZE + this.userNameCharNumber*2,
										this.messageCharNumber*2, 
										"UTF-16BE")
										.trim();
												
		} catch (UnsupportedEncodingException e) {
	        logger.log(Level.WARNING, 
	                Messages.getString("ForthInstantMessage.LogMsgErrorMsgDecoding") + e); //$NON-NLS-1$
			// The fallback decodes the same byte ranges with the platform default charset.
			this.userName  = new String(byteArray, ForthInstantMessage.SIZE,this.userNameCharNumber*2).trim();		
			this.message = new String(byteArray, ForthInstantMessage.SIZE + this.userNameCharNumber*2,this.messageCharNumber*2).trim();			
		}
		
    }
    
    // ****** Methods
    public byte[] toBytes(){
    	// Always builds the record in big-endian order; this method takes no byte-order parameter.
    	byte[] byteArrayStream,userNamecharNumberBuffer,messageCharNumberBuffer, userNameGb, messageGb;
    	
    	byteArrayStream = new byte[ForthInstantMessage.SIZE]; //fixed part
    	
    	//Initialise 
    	userNamecharNumberBuffer = IBMDefs.word_To_Big_Endian(this.userName.length() + 1);
    	// Counts are length()+1 UTF-16 units, the extra unit being the terminator; for the name
    	// "Al" the word is 3.
    	messageCharNumberBuffer = IBMDefs.word_To_Big_Endian(this.message.length() + 1);
        
		byteArrayStream[0] = userNamecharNumberBuffer[0]; 		
		byteArrayStream[1] = userNamecharNumberBuffer[1]; 		
		byteArrayStream[2] = messageCharNumberBuffer[0]; 	
		byteArrayStream[3] = messageCharNumberBuffer[1]; 	
    	
		//Append the variable length    	   	
    	messageGb = null; 
    	try {
    		userNameGb = this.userName.getBytes("UTF-16BE");
    	} catch (UnsupportedEncodingException e) {
            logger.log(Level.WARNING, 
                Messages.getString("ForthInstantMessage.LogMsgErrorNameEncoding") + e);  //$NON-NLS-1$
    		userNameGb = this.userName.getBytes();     		
    	}
        		
    	// Arrays.copyOf pads the grown array with zeros, so the two-byte terminator after the name
    	// needs no explicit write.
    	int i, pos;
    	// room for the user name and its two-byte terminator
    	byteArrayStream = Arrays.copyOf(byteArrayStream, ForthInstantMessage.SIZE + userNameGb.length + 2);
        // The whole encoded name is copied, matching the count written in the header.
        for(pos = 0; pos < userNameGb.length; pos++) {
        	byteArrayStream[ForthInstantMessage.SIZE+pos] = userNameGb[pos];
        }

    	messageGb = null; 
    	try {
    		messageGb = this.message.getBytes("UTF-16BE");
    	} catch (UnsupportedEncodingException e) {
            logger.log(Level.WARNING, 
                Messages.getString("ForthInstantMessage.LogMsgErrorMsgEncoding") + e); //$NON-NLS-1$
    		messageGb = this.message.getBytes();     		
    	}
    	
    	// room for the message and its two-byte terminator
    	byteArrayStream = Arrays.copyOf(byteArrayStream, ForthInstantMessage.SIZE + userNameGb.length + 2 + messageGb.length + 2);
    	// The message starts after the header, the name bytes and the name's terminator, and
    	// copyOf has already left the final two zero bytes. For "Al" and "Hi!" the message starts
    	// at 4 + 4 + 2 = 10 and the record ends at 18.
    	for(i=0;i<messageGb.length;i++) {
    		byteArrayStream[ForthInstantMessage.SIZE+2+userNameGb.length +i] = messageGb[i];
    	}
     	
    	
    	return byteArrayStream;
    }
    
    /**
     * Appends the same layout as toBytes but writes the count words in the chosen byte order; the
     * text stays UTF-16BE either way. Returns the number of bytes appended.
     */
    public long toByteArrayStream(ByteArrayOutputStream data_buffer, boolean isBigEndian) throws IOException {
                                
        
    	byte[] userNamecharNumberBuffer, messageCharNumberBuffer, userNameGb, messageGb;
    	
    	userNamecharNumberBuffer = null;
    	messageCharNumberBuffer = null;
    	
    	if(isBigEndian) {
    		//Initialise 
    		userNamecharNumberBuffer = IBMDefs.word_To_Big_Endian(this.userName.length() + 1);
    		messageCharNumberBuffer = IBMDefs.word_To_Big_Endian(this.message.length() + 1);    
    	}
    	else {
    		//Initialise 
    		userNamecharNumberBuffer = IBMDefs.word_To_Little_Endian(this.userName.length() + 1);
    		messageCharNumberBuffer = IBMDefs.word_To_Little_Endian(this.message.length() + 1);
    	}

		//Append the variable length    	   	
    	messageGb = null; 
    	try {
    		userNameGb = this.userName.getBytes("UTF-16BE");
    	} catch (UnsupportedEncodingException e) {
            logger.log(Level.WARNING, Messages.getString("ForthInstantMessage.LogMsgErrorNameEncoding") + e);  //$NON-NLS-1$
    		userNameGb = this.userName.getBytes();     		
    	}

    	messageGb = null; 
    	try {
    		messageGb = this.message.getBytes("UTF-16BE");
    	} catch (UnsupportedEncodingException e) {
            logger.log(Level.WARNING, Messages.getString("ForthInstantMessage.LogMsgErrorMsgEncoding") + e); //$NON-NLS-1$
    		messageGb = this.message.getBytes();     		
    	}
        
		// Both counts go first, then the name, its two zero bytes, the message and its two zero
		// bytes. This order matches the offsets the decoding constructor reads.
		data_buffer.write(userNamecharNumberBuffer); 		
		data_buffer.write(messageCharNumberBuffer); 		
		data_buffer.write(userNameGb); 
		data_buffer.write(0); 				
		data_buffer.write(0); 
		data_buffer.write(messageGb);
		data_buffer.write(0); 				
		data_buffer.write(0); 
        
        // The result is 4 header bytes, plus both texts, plus two terminators of 2 bytes each; for
        // "Al" and "Hi!" this is 4 + 4 + 6 + 4 = 18.
        return ForthInstantMessage.SIZE + userNameGb.length + messageGb.length + 4;
    }
    
    
    // ******** getters and setters **********
    /**
     * @return Returns the message.
     */
    public String getMessage() {
        // After decoding, this is the trimmed text without its terminator.
        return message;
    }
    /**
     * @param message The message to set.
     */
    public void setMessage(String message) {
        this.message = message;
    }
    /**
     * @return Returns the userName.
     */
    public String getUserName() {
        // After decoding, this is the trimmed name without its terminator.
        return userName;
    }
    /**
     * @param userName The userName to set.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    
    
}
