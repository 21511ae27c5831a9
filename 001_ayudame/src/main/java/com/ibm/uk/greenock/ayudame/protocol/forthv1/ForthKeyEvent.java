/*
 * Carries one keyboard event as four 16-bit words (action, type, key code and a fourth word) and
 * converts it to and from an 8-byte record. The decoding constructor splits the first eight bytes
 * into 2-byte slices at offsets 0, 2, 4 and 6 and decodes each slice in the caller's byte order.
 * toBytes encodes the same four words at the same offsets into a new array, and toByteArrayStream
 * appends them to a stream. Values are stored as given, without range checks.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ForthKeyEvent {
	
	/**
	 * 0: key release (UP); 1: key pressed (DOWN)
	 */
	private int actionWord;
	
	/** 0: other key; 1: directional key */
	private int typeWord;
	
	/**
	 * <pre>System.Windows.Forms.Keys Enum clr format. DOT NET VALUE</pre>
	 */
	private int keyWord;
	
	/**
	 * Fourth word of the record, stored at offsets 6–7. It has no documented codes here and is
	 * carried through as given.
	 */
	private int unicodeWord;
	
    // ******** Constructors ********* 
    public ForthKeyEvent(){
    	// The all-zero default means action 0 (key release) and type 0 (other key), per the field
    	// notes.
    	this.actionWord = 0;
    	this.typeWord = 0;
    	this.keyWord = 0;
    	this.unicodeWord = 0;
    }
    
    public ForthKeyEvent(int actionWord, int typeWord, int keyWord, int unicodeWord){
    	this.actionWord = actionWord;
    	this.typeWord = typeWord;
    	this.keyWord = keyWord;
    	this.unicodeWord = unicodeWord;
    }
    
    public ForthKeyEvent(byte[] byteArray, boolean bigEndian) throws ForthBadParametersException{
    	// Arrays shorter than 8 bytes are rejected with the checked exception, and bytes past
    	// offset 7 are ignored.
    	if(byteArray.length<8)throw new ForthBadParametersException();
    	
    	byte[] actionWordBuffer;
    	byte[] typeWordBuffer;
    	byte[] keyWordBuffer;
    	byte[] unicodeWordBuffer;
    	int i;
    	
    	actionWordBuffer = new byte[2];
    	typeWordBuffer   = new byte[2];
    	keyWordBuffer    = new byte[2];
    	unicodeWordBuffer = new byte[2];
    	     	
    	// Each pass copies byte i of every field, so slice k takes bytes 2k and 2k+1.
    	for(i=0;i<2;i++) {
    		actionWordBuffer[i]  = byteArray[i];
    		typeWordBuffer[i]    = byteArray[i+2];
    		keyWordBuffer[i]     = byteArray[i+4];
    		unicodeWordBuffer[i] = byteArray[i+6];
    	}
    	
    	// One flag governs all four words, so a record must be read with the byte order it was
    	// written in.
    	if(bigEndian) {
    		this.actionWord = IBMDefs.word_From_Big_Endian(actionWordBuffer);
    		this.typeWord   = IBMDefs.word_From_Big_Endian(typeWordBuffer);
    		this.keyWord    = IBMDefs.word_From_Big_Endian(keyWordBuffer);
    		this.unicodeWord    = IBMDefs.word_From_Big_Endian(unicodeWordBuffer);
    	}
    	else {
    		this.actionWord = IBMDefs.word_From_Little_Endian(actionWordBuffer);
    		this.typeWord   = IBMDefs.word_From_Little_Endian(typeWordBuffer);
    		this.keyWord    = IBMDefs.word_From_Little_Endian(keyWordBuffer);
    		this.unicodeWord    = IBMDefs.word_From_Little_Endian(unicodeWordBuffer);
    	}
    }
    
    // ****** Methods
    public byte[] toBytes(boolean isBigEndian) {
    	byte[] byteArrayStream;
    	
    	// The result has a fixed size of 8 bytes: four words of 2 bytes each.
    	byteArrayStream = new byte[8];
    	
    	byte[] actionWordBuffer;
    	byte[] typeWordBuffer;
    	byte[] keyWordBuffer;
    	byte[] unicodeWordBuffer;
    	
    	// Under the little-endian flag, all four words are encoded little-endian here, matching
    	// the decoding constructor.
    	if(isBigEndian) {
    		actionWordBuffer = IBMDefs.word_To_Big_Endian(this.actionWord);
        	typeWordBuffer = IBMDefs.word_To_Big_Endian(this.typeWord);
        	keyWordBuffer = IBMDefs.word_To_Big_Endian(this.keyWord);
        	unicodeWordBuffer = IBMDefs.word_To_Big_Endian(this.unicodeWord);    		
    	}
    	else {
    		actionWordBuffer = IBMDefs.word_To_Little_Endian(this.actionWord);
        	typeWordBuffer = IBMDefs.word_To_Little_Endian(this.typeWord);
        	keyWordBuffer = IBMDefs.word_To_Little_Endian(this.keyWord);
        	unicodeWordBuffer = IBMDefs.word_To_Little_Endian(this.unicodeWord);    		
    	}
    	
    	
    	int i;
    	// Copies the first two bytes of each encoded word into the same offsets the constructor
    	// reads. With keyWord 0x41, big-endian order puts 0x00 0x41 at offsets 4–5, and
    	// little-endian order puts 0x41 0x00 there.
    	for(i=0;i<2;i++) {
    		byteArrayStream[i] = actionWordBuffer[i];
    		byteArrayStream[i+2] = typeWordBuffer[i];
    		byteArrayStream[i+4] = keyWordBuffer[i];
    		byteArrayStream[i+6] = unicodeWordBuffer[i];
    	}

    	return byteArrayStream;
    }
    
    /**
     * Appends the same four words in the same order as toBytes, under the same flag. Returns the
     * count written, which is the sum of the four buffer lengths.
     */
    public long toByteArrayStream(ByteArrayOutputStream data_buffer, boolean isBigEndian) throws IOException {
        
    	byte[] actionWordBuffer;
    	byte[] typeWordBuffer;
    	byte[] keyWordBuffer;
    	byte[] unicodeWordBuffer;
    	
    	if(isBigEndian) {
    		actionWordBuffer = IBMDefs.word_To_Big_Endian(this.actionWord);
    		typeWordBuffer = IBMDefs.word_To_Big_Endian(this.typeWord);
    		keyWordBuffer = IBMDefs.word_To_Big_Endian(this.keyWord);
    		unicodeWordBuffer = IBMDefs.word_To_Big_Endian(this.unicodeWord);    		
    	}
    	else {
    		actionWordBuffer = IBMDefs.word_To_Little_Endian(this.actionWord);
    		typeWordBuffer = IBMDefs.word_To_Little_Endian(this.typeWord);
    		keyWordBuffer = IBMDefs.word_To_Little_Endian(this.keyWord);
    		unicodeWordBuffer = IBMDefs.word_To_Little_Endian(this.unicodeWord);     		
    	}
        
        // The order action, type, key, fourth word must match the offsets used by the decoding
        // constructor.
        data_buffer.write(actionWordBuffer);
        data_buffer.write(typeWordBuffer);
        data_buffer.write(keyWordBuffer);
        data_buffer.write(unicodeWordBuffer);
        
        return (actionWordBuffer.length + typeWordBuffer.length + keyWordBuffer.length + unicodeWordBuffer.length);
    }
    
    
    public int getActionWord() {
		return this.actionWord;
	}
	/**
	 * The setters store any int unchanged; how a value outside 0–65535 is encoded depends on the
	 * IBMDefs word helpers.
	 */
	public void setActionWord(int action) {
		this.actionWord = action;
	}
	public int getKeyWord() {
		return this.keyWord;
	}
	public void setKeyWord(int key) {
		this.keyWord = key;
	}
	public int getTypeWord() {
		return this.typeWord;
	}
	public void setTypeWord(int type) {
		this.typeWord = type;
	}		

	public int getUnicodeWord() {
		return this.unicodeWord;
	}
	public void setUnicodeWord(int unicode) {
		this.unicodeWord = unicode;
	}		
}
