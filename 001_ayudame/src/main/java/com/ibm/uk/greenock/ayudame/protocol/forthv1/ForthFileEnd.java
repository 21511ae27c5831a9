/*
 * Wraps a single dword ID and converts it to and from its 4-byte form in either byte order,
 * building a new array or appending to a stream. The decoding constructor and the encoders must be
 * given the same byte-order flag for the ID to round-trip.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ForthFileEnd {

	/**
     * IF_FILE_END: gives the file ID as a dword
     */
	private long idDWord;
	
	
    //  ****** Constructors ********* 
    public ForthFileEnd(){
    	// The default ID is 0.
    	this.idDWord = 0;
    }
    
    public ForthFileEnd(long idDWord){
    	this.idDWord = idDWord;
    }
    
    public ForthFileEnd(byte[] byteArray, boolean bigEndian) throws ForthBadParametersException{
    	// Only buffers shorter than 4 bytes are rejected; a longer buffer is handed whole to the
    	// IBMDefs helper.
    	if(byteArray.length<4)throw new ForthBadParametersException();
    	
    	if(bigEndian) {
    		this.idDWord = IBMDefs.dword_From_Big_Endian(byteArray);
    	}
    	else {
    		this.idDWord = IBMDefs.dword_From_Little_Endian(byteArray);
    	}
    }
    
    // ****** Methods
    public byte[] toBytes(boolean isBigEndian) {
    	byte[] idBuffer;
    	
    	if(isBigEndian) {
    		idBuffer = IBMDefs.dword_To_Big_Endian(this.idDWord);
    	}
    	else {
    		idBuffer = IBMDefs.dword_To_Little_Endian(this.idDWord);
    	}
    	
    	return idBuffer;
    }
    
    public long toByteArrayStream(ByteArrayOutputStream data_buffer, boolean isBigEndian) throws IOException {
        byte[] idBuffer;
        
        if(isBigEndian) {
        	idBuffer = IBMDefs.dword_To_Big_Endian(this.idDWord);    
        } else {
        	idBuffer = IBMDefs.dword_To_Little_Endian(this.idDWord);
        }
        
        data_buffer.write(idBuffer);     
        
        // Returns the number of bytes appended, which is the length of the encoded ID.
        return idBuffer.length;
    }
    
    
    // ******** getters and setters **********
	public long getIdDWord() {
		return idDWord;
	}
	public void setIdDWord(long idDWord) {
		this.idDWord = idDWord;
	}
}
