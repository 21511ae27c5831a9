package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;
import com.ibm.uk.greenock.ayudame.lib.Misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wire layout: 4-byte file ID, then 4-byte total size, then the name as a C string starting at
 * offset 8.
 */
public class ForthFileStart {
    /**
     *name : Name of the file, globally unique between TX-RX
     */
	private String name;
	
    /**
     *IF_FILE_START: gives the file ID as a dword
     */
	private long idDWord;
	
	
    /**
     * IF_FILE_START: gives the TOTAL size of the file
     * as a dword 
     */
	private long totalDWord;
	
	
    //  ****** Constructors ********* 
	public ForthFileStart(){
		this.name = new String();
		this.idDWord = 0;
		this.totalDWord = 0;
	}
	
	public ForthFileStart(long idDWord, long totalDWord, String name){
		this.name = name;
		this.idDWord = idDWord;
		this.totalDWord = totalDWord;
	}
	
	/**
	 * At least 8 bytes are needed for the two dwords. Everything from offset 8 to the end of the
	 * array is treated as the name.
	 */
	public ForthFileStart(byte[] byteArray, boolean bigEndian) throws ForthBadParametersException{
		//Check the basic array requirements
	    if(byteArray.length < 8)throw new ForthBadParametersException();
	    
    	byte[] idDWordBuffer;
    	byte[] totalDWordBuffer;
    	int i;
    	
    	idDWordBuffer = new byte[4];
    	totalDWordBuffer = new byte[4];     	
    	// Both dwords are copied in one pass: bytes 0-3 hold the ID and bytes 4-7 hold the total
    	// size.
    	for(i=0;i<4;i++) {
    		idDWordBuffer[i] = byteArray[i];
    		totalDWordBuffer[i] = byteArray[i+4];
    	}
    	
    	if(bigEndian) {
    		this.idDWord = IBMDefs.dword_From_Big_Endian(idDWordBuffer);
        	this.totalDWord = IBMDefs.dword_From_Big_Endian(totalDWordBuffer);
    	}
    	else {
    		this.idDWord = IBMDefs.dword_From_Little_Endian(idDWordBuffer);
        	this.totalDWord = IBMDefs.dword_From_Little_Endian(totalDWordBuffer);    		
    	}
    	
    	// When the array is exactly 8 bytes, the name is read from a zero-length span.
    	this.name = Misc.from_C_String(byteArray, 8, byteArray.length-8); //Give the name and remove trailing zero if required.
    	
		
	}
	
	//****** Methods
	public byte[] toBytes(boolean isBigEndian) {
		byte[] byteArrayStream,nameBuffer, idBuffer, totalBuffer;
					
		// A null name is replaced by "noname" and stored back into the field, so serialising
		// changes the object's state.
		if(this.name == null) {
			this.name = new String("noname");
		}
		
		if(isBigEndian) {
	    	idBuffer = IBMDefs.dword_To_Big_Endian(this.idDWord);
	    	totalBuffer = IBMDefs.dword_To_Big_Endian(this.totalDWord);
		}
		else {
	    	idBuffer = IBMDefs.dword_To_Little_Endian(this.idDWord);
	    	totalBuffer = IBMDefs.dword_To_Little_Endian(this.totalDWord);			
		}
		
		nameBuffer = Misc.to_C_String(this.name);
		
		//build the byteArray
		//-------------------
		byteArrayStream = new byte[idBuffer.length + totalBuffer.length + nameBuffer.length];
		
		int i, pos;
		
		pos = 0;	
		for(i=0;i<idBuffer.length;i++) {
			byteArrayStream[pos] = idBuffer[i];
			pos++;
		}
		for(i=0;i<totalBuffer.length;i++) {
			byteArrayStream[pos] = totalBuffer[i];
			pos++;
		}
		for(i=0;i<nameBuffer.length;i++) {
			byteArrayStream[pos] = nameBuffer[i];
			pos++;
		}				
		
		return byteArrayStream;
	}
	
    /**
     * Writes the same field order as toBytes and returns the byte count. It also replaces a null
     * name with "noname".
     */
    public long toByteArrayStream(ByteArrayOutputStream data_buffer, boolean isBigEndian) throws IOException {
        //This method builds a ByteArrayOutputStream to which data from other streams can be added and then saved
    	byte[] nameBuffer;
        byte[] idBuffer;
        byte[] totalBuffer;

        if(this.name == null) {
			this.name = new String("noname");
		}
        
        if(isBigEndian) {
        	idBuffer = IBMDefs.dword_To_Big_Endian(this.idDWord);    
        	totalBuffer = IBMDefs.dword_To_Big_Endian(this.totalDWord);    
        } else {
        	idBuffer = IBMDefs.dword_To_Little_Endian(this.idDWord);
        	totalBuffer = IBMDefs.dword_To_Little_Endian(this.totalDWord);    
        }
        
        nameBuffer = Misc.to_C_String(this.name);
        
        data_buffer.write(idBuffer);
        data_buffer.write(totalBuffer);
        data_buffer.write(nameBuffer);      
        
        return (idBuffer.length + totalBuffer.length + nameBuffer.length);
    }

    
    // ******** getters and setters **********
    
    public long getIdDWord() {
		return idDWord;
	}

	public void setIdDWord(long id_dword) {
		this.idDWord = id_dword;
	}
	/**
	 * This method gives the file name. This name is supposed to be globally unique
	 * between TX and RX.
	 */
	
	public String getName() {
		return name;
	}
	
	/**
	 * This method sets the name value and is applied to TX only (File Transmission)
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * IF_FILE_START: gives the TOTAL size of the file
     * as a dword 
     */
	public long getTotalDWord() {
		return totalDWord;
	}

	/**
	 * IF_FILE_START: gives the TOTAL size of the file
     * as a dword 
	 */
	public void setTotalDWord(long total) {
		this.totalDWord = total;
	}
    
}
