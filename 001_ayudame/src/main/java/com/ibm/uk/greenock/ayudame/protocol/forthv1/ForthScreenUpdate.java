package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Screen update message, marshalled as: depth byte, X resolution word, Y resolution word,
 * update type byte (1 full screen, 3 blocks), element count word, data length dword, then the
 * data. A full screen holds the pixels row by row; a block update holds, per block, a row byte
 * and a column byte (in units of 32 pixels) followed by 32x32 pixels.
 */
public class ForthScreenUpdate {

	/** Packed size without the data. */
	public final static int SCREEN_UPDATE_SIZE = 12;

	private int depthByte;
	private int resXWord;
	private int resYWord;
	private int typeByte;
	private int countWord;
	private ByteArrayOutputStream data;

	public ForthScreenUpdate(int depth, int resX, int resY, int type, int count, ByteArrayOutputStream data) {
		this.depthByte = depth;
		this.resXWord = resX;
		this.resYWord = resY;
		this.typeByte = type;
		this.countWord = count;
		this.data = (data != null) ? data : new ByteArrayOutputStream();
	}

	/**
	 * @param message the packed message.
	 * @param isBigEndian whether the numbers are big-endian.
	 * @throws ForthBadParametersException if the message is shorter than its header or its data length.
	 */
	public ForthScreenUpdate(byte[] message, boolean isBigEndian) throws ForthBadParametersException {
		if (message.length < SCREEN_UPDATE_SIZE) {
			throw new ForthBadParametersException();
		}
		byte[] resX = { message[1], message[2] };
		byte[] resY = { message[3], message[4] };
		byte[] count = { message[6], message[7] };
		byte[] length = { message[8], message[9], message[10], message[11] };
		depthByte = message[0] & 0xff;
		typeByte = message[5] & 0xff;
		long dataLength;
		if (isBigEndian) {
			resXWord = IBMDefs.word_From_Big_Endian(resX);
			resYWord = IBMDefs.word_From_Big_Endian(resY);
			countWord = IBMDefs.word_From_Big_Endian(count);
			dataLength = IBMDefs.dword_From_Big_Endian(length);
		} else {
			resXWord = IBMDefs.word_From_Little_Endian(resX);
			resYWord = IBMDefs.word_From_Little_Endian(resY);
			countWord = IBMDefs.word_From_Little_Endian(count);
			dataLength = IBMDefs.dword_From_Little_Endian(length);
		}
		if (dataLength < 0 || dataLength > message.length - SCREEN_UPDATE_SIZE) {
			throw new ForthBadParametersException();
		}
		data = new ByteArrayOutputStream((int) dataLength);
		data.write(message, SCREEN_UPDATE_SIZE, (int) dataLength);
	}

	/**
	 * @return the number of bytes written.
	 */
	public long toByteArrayStream(ByteArrayOutputStream outBytes, boolean bigEndian) throws IOException {
		outBytes.write(depthByte);
		if (bigEndian) {
			outBytes.write(IBMDefs.word_To_Big_Endian(resXWord));
			outBytes.write(IBMDefs.word_To_Big_Endian(resYWord));
			outBytes.write(typeByte);
			outBytes.write(IBMDefs.word_To_Big_Endian(countWord));
			outBytes.write(IBMDefs.dword_To_Big_Endian(data.size()));
		} else {
			outBytes.write(IBMDefs.word_To_Little_Endian(resXWord));
			outBytes.write(IBMDefs.word_To_Little_Endian(resYWord));
			outBytes.write(typeByte);
			outBytes.write(IBMDefs.word_To_Little_Endian(countWord));
			outBytes.write(IBMDefs.dword_To_Little_Endian(data.size()));
		}
		data.writeTo(outBytes);
		return SCREEN_UPDATE_SIZE + data.size();
	}

	public int getDepthByte() {
		return depthByte;
	}

	public int getResXWord() {
		return resXWord;
	}

	public int getResYWord() {
		return resYWord;
	}

	public int getTypeByte() {
		return typeByte;
	}

	public int getCountWord() {
		return countWord;
	}

	public ByteArrayOutputStream getData() {
		return data;
	}
}
