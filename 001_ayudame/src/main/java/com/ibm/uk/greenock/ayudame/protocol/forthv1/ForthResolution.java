package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Resolution and colour depth message, marshalled as three words: depth, X resolution, Y resolution.
 */
public class ForthResolution {

	// Fields
	private int resXWord;
	private int resYWord;
	private int depthWord;
	
	public  ForthResolution() {
		this.resXWord = 0;
		this.resYWord = 0;
		this.depthWord = 0;
	}
	
	/**
	 * @param resXWord is the X resolution (length).
	 * @param resYWord is the Y resolution (height).
	 * @param depthWord is the bit-depth.
	 */
	public ForthResolution(int resXWord, int resYWord, int depthWord) {
		this.resXWord = resXWord;
		this.resYWord = resYWord;
		this.depthWord = depthWord;
	}

	/**
	 * @param message is the binary message to be stored in this object.
	 * @param isBigEndian is true if the message is big-endian.
	 * 
	 * @throws ForthBadParametersException if the message is too short.
	 */
	public ForthResolution(byte[] message, boolean isBigEndian) throws ForthBadParametersException {
		// Only the first 6 bytes are read; extra bytes are ignored.
		if (message.length < 6) {
			throw(new ForthBadParametersException());
		}
		final byte[] depth = new byte[2];
		final byte[] resX = new byte[2];
		final byte[] resY = new byte[2];
		// The wire order is depth, then X, then Y, which differs from the constructor argument
		// order of X, Y, depth.
		for (int count = 0; count < 2; ++count) {
			depth[count] = message[count];
			resX[count] = message[2 + count];
			resY[count] = message[2 * 2 + count];
		}
		if (isBigEndian) {
			this.depthWord = IBMDefs.word_From_Big_Endian(depth);
			this.resXWord = IBMDefs.word_From_Big_Endian(resX);
			this.resYWord = IBMDefs.word_From_Big_Endian(resY);
		}
		else {
			this.depthWord = IBMDefs.word_From_Little_Endian(depth);
			this.resXWord = IBMDefs.word_From_Little_Endian(resX);
			this.resYWord = IBMDefs.word_From_Little_Endian(resY);
		}
	}
		
	/**
	 * @param isBigEndian is true if big-endian is to be used.
	 * @return a block of bytes that correspond to the present fields in the right order
	 * and in the right endianness, ready for sending. 
	 */
	public byte[] toBytes(boolean isBigEndian) {
		byte[] depth;
		byte[] resY;
		byte[] resX;
		byte[] message;
		if (isBigEndian) {
			depth = IBMDefs.word_To_Big_Endian(this.depthWord);
			resY = IBMDefs.word_To_Big_Endian(this.resYWord);
			resX= IBMDefs.word_To_Big_Endian(this.resXWord);	
		}
		else {
			depth = IBMDefs.word_To_Little_Endian(this.depthWord);
			resY = IBMDefs.word_To_Little_Endian(this.resYWord);
			resX= IBMDefs.word_To_Little_Endian(this.resXWord);	
		}
		// Each word helper is expected to return 2 bytes, making a 6 byte message that the
		// byte-array constructor can read back.
		message = new byte[depth.length + resY.length + resX.length];
		int messagePosn = 0;
		for (int count = 0; count < depth.length; ++count) {
			message[messagePosn] = depth[count];
			++messagePosn;
		}
		// X must be written before Y to match the decoder, even though resY is converted first
		// above.
		for (int count = 0; count < resX.length; ++count) {
			message[messagePosn] = resX[count];
			++messagePosn;
		}
		for (int count = 0; count < resY.length; ++count) {
			message[messagePosn] = resY[count];
			++messagePosn;
		}
		return(message);
	}
	
	/**
	 * @param outBytes will be updated with a marshalled form of this object.
	 * @param bigEndian is true is big-endian marshalling is required.
	 * 
	 * @return the number of bytes written.
	 * @throws IOException should not happen.
	 */
	public long toByteArrayStream(ByteArrayOutputStream outBytes, boolean bigEndian) throws IOException {
		// This repeats the layout of toBytes; both must keep depth, X, Y order.
		byte[] depth;
		byte[] resX;
		byte[] resY;
		if (bigEndian) {
			depth = IBMDefs.word_To_Big_Endian(this.depthWord);
			resY = IBMDefs.word_To_Big_Endian(this.resYWord);
			resX= IBMDefs.word_To_Big_Endian(this.resXWord);	
		}
		else {
			depth = IBMDefs.word_To_Little_Endian(this.depthWord);
			resY = IBMDefs.word_To_Little_Endian(this.resYWord);
			resX= IBMDefs.word_To_Little_Endian(this.resXWord);	
		}
		outBytes.write(depth);
		outBytes.write(resX);
		outBytes.write(resY);
		// The returned count is the total written, normally 6.
		return(depth.length + resY.length + resX.length);
	}
	
	// The normal get/set methods.
	public int getDepthWord() {
		return this.depthWord;
	}
	public void setDepthWord(int depthWord) {
		this.depthWord = depthWord;
	}
	public int getResXWord() {
		return this.resXWord;
	}
	public void setResXWord(int resXWord) {
		this.resXWord = resXWord;
	}
	public int getResYWord() {
		return this.resYWord;
	}
	public void setResYWord(int resYWord) {
		this.resYWord = resYWord;
	}
	
}
