package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalHeaderException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

/**
 * A fixed 16-byte header: type word (2), endian flag (1), pad (1), size (4), compressed size (4),
 * pad (4).
 */
public class ForthNetHeader
{
	/** 
	 * The size of the header packet used in FORTH protocol communications
	 */
	public static final int SIZE_OF_FORTH_NET_HEADER = 16;

	public int typeWord;		 // command type
	/**
	 * Records the byte order of the payload that follows. The header itself is always big-endian.
	 */
	public boolean bigEndian;    // packet endian type
	public int pad1Byte;    // padding to keep aligned
	public long sizeDWord;        // may be compressed size of attached text frame
						  // if gzipped (deflated)
	public long compressedSizeDWord; // non-zero if deflated
	public boolean deflated;
    public long pad2DWord;         // pad to 16 bytes

	public ForthNetHeader()
	{
	}
	
	public ForthNetHeader(byte[] rawHeaderBytes) throws ForthIllegalHeaderException	
	{
		// The length must be exactly 16 bytes. A shorter or longer array throws before anything is
		// parsed.
		if (rawHeaderBytes.length != SIZE_OF_FORTH_NET_HEADER)
		{
			throw new ForthIllegalHeaderException();
		}
		
		// the header is always read as big-endian
		
		byte[] temp;
		int i = 0;
		
		// create 2 byte array
		temp = new byte [] { rawHeaderBytes [i++], rawHeaderBytes [i++] };
			
		// store this part of the header
		this.typeWord = (int) IBMDefs.word_From_Big_Endian(temp);
			
		// extract the endianess flag
		this.bigEndian = (rawHeaderBytes [i++] != 0);
			
		// get padding byte, for alignment reasons
		this.pad1Byte = rawHeaderBytes [i++] & 0xFF;
			
		// get the following 32 bits of the header
		temp = new byte [4];
			
		for (int j = 0; j < temp.length; j++) 
		{
			temp [j] = rawHeaderBytes [i++];
	    }

		this.sizeDWord = IBMDefs.dword_From_Big_Endian (temp);
			
		// get next 32 bits of the header that is non-zero if deflated
		temp = new byte [4] ; // create 4 byte array
			
		for (int j = 0; j < temp.length; j++) 
		{
			temp [j] = rawHeaderBytes [i++] ;
	    }

		this.compressedSizeDWord = IBMDefs.dword_From_Big_Endian (temp);
			
	    // deflated is derived only when parsing. toBytes writes compressedSizeDWord as it is, so
	    // that field and deflated must be kept consistent by the caller.
	    this.deflated = (this.compressedSizeDWord != 0);
			
		// get last 32 bits of the header and is further pad
		temp = new byte [4] ; // create 4 byte array
			
		for (int j = 0; j < temp.length; j++) 
		{
			temp [j] = rawHeaderBytes [i++] ;
	    }
		
		this.pad2DWord = IBMDefs.dword_From_Big_Endian (temp);
	}
	
	public byte[] toBytes()
	{
		// create 16 byte array
		byte[] tempArray = new byte [SIZE_OF_FORTH_NET_HEADER];

		// start writing to one word at a time.
		int i = 0;

		// write the data as big endian
		byte[] temp = IBMDefs.word_To_Big_Endian(this.typeWord);
				
		// The guard on i keeps every copy inside the 16 bytes. With 2 + 1 + 1 + 4 + 4 + 4 bytes, i
		// reaches exactly 16.
		for (int j = 0; j < temp.length && i < tempArray.length; j++, i++) 
		{
			tempArray [i] = temp[j];
		}

		// write the endianess
		tempArray[i++] = (byte) ((this.bigEndian) ? 1 : 0); 
				
		// write the padding
		tempArray[i++] = (byte) this.pad1Byte;
			
		// write the size word (even if not compressing)
		temp = IBMDefs.dword_To_Big_Endian (this.sizeDWord);
				
		for (int j = 0; j < temp.length && i < tempArray.length; j++, i++) 
		{
			tempArray [i] = temp [j];
		}
				
        // write to next 32 bits the compression indicator that is non-zero if deflated.
        temp = IBMDefs.dword_To_Big_Endian(this.compressedSizeDWord);
				
		for (int j = 0; j < temp.length && i < tempArray.length; j++, i++) 
		{
			tempArray [i] = temp [j];
		}
				
        // write last 32 bits of the header for further padding
		temp = IBMDefs.dword_To_Big_Endian(this.pad2DWord);
				
		for (int j = 0; j < temp.length && i < tempArray.length; j++, i++) 
		{
			tempArray [i] = temp [j];
		}
		
		return tempArray;
	}

}
